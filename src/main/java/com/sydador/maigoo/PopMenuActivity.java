/*
 * A pop-up menu over the detail page. Each button acts on DetailActivity_.instance to reload,
 * collect, share or close it, and then closes this menu. Touching the root layout just closes the
 * menu. It keeps no state of its own and needs the detail page's static instance to be set while
 * it is open.
 */
package com.sydador.maigoo;

import com.sydador.maigoo.bean.CollectManage;
import com.sydador.maigoo.tools.ToastUtil;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Touch;

@EActivity(R.layout.more_menu)
public class PopMenuActivity extends InitActivity {

    @Override
    @AfterInject
    public void init() {

    }

    @AfterViews
    public void afterview() {
    }

    @Touch(R.id.root_rl)
    public void touckevent() {
        finish();
    }

    @Click(R.id.btc)
    public void closeMainActivity() {
        // finish only schedules this menu's close; the 400 ms sleep then holds the calling thread
        // before the detail page is finished too.
        finish();
        // 延时后再关闭详情页
        try {
            Thread.sleep(400);
            DetailActivity_.instance.finish();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Click(R.id.btn_refresh)
    public void refresh() {
        DetailActivity_.instance.webView.reload();
        finish();
    }

    @Click(R.id.btn_collct_url)
    public void collctUrl() {
        try {
            String title = DetailActivity_.instance.getTitle().toString();
            String url = DetailActivity_.instance.getUrlString();
            CollectManage collectManage = new CollectManage(this);

            if (collectManage.saveCollect(title, url)) {
                // The collection screen on MainActivity is rebuilt only when saveCollect reports
                // success; an exception skips finish and leaves the menu open.
                MainActivity.instance.collectActivity.resetLayout();
                ToastUtil.showToast(this, "收藏网址成功！");
            } else {
                ToastUtil.showToast(this, "收藏网址失败！");
            }
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Click(R.id.btn_share)
    public void shareByIntent() {
        String title = DetailActivity_.instance.getTitle().toString(); // 页面标题
        String description = DetailActivity_.instance.description;
        String shareUrl = DetailActivity_.instance.getUrlString();
        // Title, URL and description come from the live detail page; the third argument is passed
        // to the inherited showShare as null.
        showShare(title, shareUrl, null, description);
        finish();
    }

}
