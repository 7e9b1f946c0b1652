/*
 * Hosts four fragments (home, collect, user, setting) in a ViewPager with bottom tabs, and runs
 * the collect page's manage and delete mode from its own title bar. init creates the fragments and
 * helpers. autoLayout fills the radioButtons and fragments lists in the same order, so indices 0–3
 * match the positions selectPage switches on; it then wires the adapter, places the new-message
 * badge, starts MaigooService and checks for updates. Tab clicks and swipes both end in
 * selectPage, which first leaves delete mode, then sets the title and moves the pager. The back
 * key needs two presses within two seconds to exit.
 */
package com.sydador.maigoo;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydador.maigoo.bean.CollectManage;
import com.sydador.maigoo.fragment.CollectFragmentActivity_;
import com.sydador.maigoo.fragment.HomeFragmentActivity_;
import com.sydador.maigoo.fragment.SettingFragmentActivity_;
import com.sydador.maigoo.fragment.UserFragmentActivity_;
import com.sydador.maigoo.service.MaigooService;
import com.sydador.maigoo.tools.DialogUtil;
import com.sydador.maigoo.tools.MyString;
import com.sydador.maigoo.tools.ToastUtil;
import com.sydador.maigoo.version.CheckVersion;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 运用ViewPager和Fragment实现底部导航
 */
@EActivity(R.layout.activity_main)
public class MainActivity extends InitActivity {

	/**
	 * Set in init; used as the context for toasts, dialogs and the helper objects.
	 */
	public static MainActivity instance;

	@ViewById(R.id.titletxt)
	protected TextView titletxt;// 顶部标题

	@ViewById(R.id.tv_new_msg2)
	protected TextView tv_new_msg2;

	@ViewById(R.id.home_title)
	protected ImageView home_title;// 主页图标

	@ViewById(R.id.tv_select_all)
	protected TextView tv_select_all;// 全选按钮

	@ViewById(R.id.tv_delete)
	protected TextView tv_delete;// 删除按钮

	@ViewById(R.id.tv_cancel)
	protected TextView tv_cancel;// 取消按钮

	@ViewById(R.id.ll_delete)
	protected LinearLayout ll_delete;

	@ViewById(R.id.home)
	protected RelativeLayout homeLayout;// 主页layout

	@ViewById(R.id.collect)
	protected RelativeLayout collectLayout;// 收藏layout

	@ViewById(R.id.user)
	protected RelativeLayout userLayout;// 用户layout

	@ViewById(R.id.setting)
	protected RelativeLayout settingLayout;// 设置layout

	@ViewById(R.id.main_tab_home)
	protected RadioButton main_tab_home;// 主页Radio

	@ViewById(R.id.main_tab_collect)
	protected RadioButton main_tab_collect;// 收藏Radio

	@ViewById(R.id.main_tab_user)
	protected RadioButton main_tab_user;// 用户Radio

	@ViewById(R.id.main_tab_setting)
	protected RadioButton main_tab_setting;// 设置Radio

	@ViewById(R.id.tv_edit_collect)
	public TextView tv_edit_collect;// 管理按钮

	// 声明ViewPager
	@ViewById(R.id.viewPager)
	protected ViewPager viewPager;

	/**
	 * Counts back presses; volatile because a background thread resets it to 0 after two seconds.
	 */
	private volatile int backnum = 0;

	// 装载Fragment的集合
	private List<Fragment> fragments = new ArrayList<Fragment>();

	// 装载四个RadioButton
	private List<RadioButton> radioButtons = new ArrayList<RadioButton>();

	/**
	 * Fragment instances are created once in init and returned by the adapter for their index;
	 * homeActivity is also stored in App_.homeActivity.
	 */
	public HomeFragmentActivity_ homeActivity;

	public UserFragmentActivity_ userActivity;

	public CollectFragmentActivity_ collectActivity;

	private SettingFragmentActivity_ settingActivity;

	private CheckVersion versionManager;

	private CollectManage collectManage;

	/**
	 * Incremented each time the collect tab is selected; hideDeleteUi touches the collect
	 * fragment's delete state only once this is above zero.
	 */
	private int collectActivityShowCount = 0;

	@Override
	@AfterInject
	public void init() {
		super.init();
		instance = this;
		homeActivity = new HomeFragmentActivity_();
		collectManage = new CollectManage(instance);
		versionManager = new CheckVersion(instance);
		userActivity = new UserFragmentActivity_();
		collectActivity = new CollectFragmentActivity_();
		settingActivity = new SettingFragmentActivity_();
		App_.homeActivity = homeActivity;
	}

	@AfterViews
	public void autoLayout() {
		try {
			// 把radiobutton放到集合中
			radioButtons.add(main_tab_home);
			radioButtons.add(main_tab_collect);
			radioButtons.add(main_tab_user);
			radioButtons.add(main_tab_setting);
			// 把需要切换的页面放到集合中
			fragments.add(homeActivity);
			fragments.add(collectActivity);
			fragments.add(userActivity);
			fragments.add(settingActivity);

			MyAdapter adapter = new MyAdapter(getSupportFragmentManager());
			// 四个页面都保留，后台服务的新消息角标在用户页打开前就能显示
			viewPager.setOffscreenPageLimit(3);
			// The adapter also listens for page changes, so a swipe updates the radio button and
			// title the same way a tab click does.
			viewPager.setAdapter(adapter);
			viewPager.setOnPageChangeListener(adapter);
			// 设置新消息位置
			setNewMsgPos();
			App.tv_new_msg2 = tv_new_msg2;

			// 启动后台服务
			Intent service = new Intent(instance, MaigooService.class);
			instance.startService(service);
			
			//检测新版本
			versionManager.checkUpdate(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 收藏页面取消按钮
	 */
	@Click(R.id.tv_cancel)
	protected void collectCancel() {
		// Leaves delete mode: hides the delete bar, brings back the manage button and title, and
		// lets the fragment restore its list.
		ll_delete.setVisibility(View.GONE);
		tv_edit_collect.setVisibility(View.VISIBLE);
		titletxt.setVisibility(View.VISIBLE);
		collectActivity.resetLayout();
	}

	/**
	 * 收藏页面删除按钮
	 */
	@SuppressLint("NewApi")
	@Click(R.id.tv_delete)
	protected void collectDelete() {
		try {
			// Asks for confirmation only if at least one row's checkbox is checked; with none
			// checked it shows a toast and returns.
			boolean isDelete = false;
			for (int i = 0; i < collectActivity.cbs.size(); i++) {
				CheckBox cb = collectActivity.cbs.get(i);
				if (cb.isChecked()) {
					isDelete = true;
					break;
				}
			}
			if (!isDelete) {
				ToastUtil.showToast(instance, "请选择要删除的记录");
				return;
			}

			// Only the dialog's delete button runs doDelete; the cancel button has no listener and
			// just closes the dialog.
			DialogUtil.createDialog(instance, false, -1, true, "提醒", true,
					"确定要删除吗?", false, null, true, "删除",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							doDelete();
						}

					}, true, "取消", null, false, false, null, null).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 收藏页面全选按钮
	 */
	@Click(R.id.tv_select_all)
	protected void collectSelectAll() {
		// Checks every row's checkbox but does not delete; deleting still needs the delete button.
		for (int i = 0; i < collectActivity.cbs.size(); i++) {
			CheckBox checkBox = collectActivity.cbs.get(i);
			checkBox.setChecked(true);
		}
	}

	// 点击主页标签
	@Click(R.id.home)
	protected void activityHome() {
		selectPage(0);
	}

	// 点击收藏标签
	@Click(R.id.collect)
	protected void activityCollect() {
		selectPage(1);
	}

	// 点击用户标签
	@Click(R.id.user)
	protected void activityUser() {
		selectPage(2);
	}

	// 点击设置标签
	@Click(R.id.setting)
	protected void activitySetting() {
		selectPage(3);
	}

	private void selectPage(int position) {
		// Runs first so a delete bar left open on the collect page does not remain when another
		// tab is shown.
		hideDeleteUi();
		titletxt.setVisibility(View.VISIBLE);
		switch (position) {
		case 0://主页
			home_title.setVisibility(View.VISIBLE);
			// On the home tab the logo image replaces the text title, which is hidden even though
			// its text is still set.
			titletxt.setVisibility(View.GONE);
			titletxt.setText("品牌网");
			break;
		case 1://收藏
			 home_title.setVisibility(View.GONE);
			titletxt.setVisibility(View.VISIBLE);
			titletxt.setText("收藏");
			collectActivityShowCount++;
			tv_edit_collect.setVisibility(View.VISIBLE);
			// A new listener replaces the previous one each time the collect tab is selected.
			tv_edit_collect.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 判断是否有收藏数据
					if (collectActivity.items != null
							&& collectActivity.items.size() <= 0)
						ToastUtil.showToast(instance, "还没有收藏过网址~");
					else {
						titletxt.setVisibility(View.GONE);
						tv_edit_collect.setVisibility(View.GONE);
						ll_delete.setVisibility(View.VISIBLE);
						collectActivity.showDeleteUi();
					}

				}

			});
			break;
		case 2://用户
			home_title.setVisibility(View.GONE);
			titletxt.setVisibility(View.VISIBLE);
			titletxt.setText("用户");
			break;
		case 3://设置
			home_title.setVisibility(View.GONE);
			titletxt.setVisibility(View.VISIBLE);
			titletxt.setText("设置");
			break;
		}
		// When this changes the page, onPageSelected calls selectPage again with the same
		// position, and that nested call targets the page that is already current.
		viewPager.setCurrentItem(position);
	}

	/* 页面适配及监听类 */
	private class MyAdapter extends FragmentPagerAdapter implements
			ViewPager.OnPageChangeListener {

		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int arg0) {
			// Returns the prebuilt instance at that index rather than creating a new fragment.
			return fragments.get(arg0);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// Reached on swipes as well as on tab clicks; keeps the radio button and the title bar
			// in step with the visible page.
			viewPager.setCurrentItem(arg0);
			radioButtons.get(arg0).setChecked(true);

			selectPage(arg0);
		}

	}

	/**
	 * 设置新消息位置(通用方法,适合所有分辨率)
	 * 
	 */
	private void setNewMsgPos() {
		// 获取屏幕宽度
		WindowManager wManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = wManager.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		// The multiply and divide are done in int before the result becomes a float; for a screen
		// 1080 px wide, 1080 * 5 / 8 = 675.
		float width2 = dm.widthPixels * 5 / 8;

		// The badge is a 7dp square placed 7 px below the top and 7 px to the right of the
		// five-eighths mark, e.g. left margin 682 on a 1080 px screen.
		int width = MyString.dip2px(instance, 7);
		int height = MyString.dip2px(instance, 7);

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
		lp.leftMargin = (int) width2 + 7;
		lp.topMargin = 7;
		tv_new_msg2.setLayoutParams(lp);
	}

	/**
	 * 删除收藏记录
	 */
	private void doDelete() {

		// Each checked box's tag is passed as the String key to deleteCollect; the layout is reset
		// only after every checked row has been processed.
		for (int i = 0; i < collectActivity.cbs.size(); i++) {
			CheckBox cbox = collectActivity.cbs.get(i);
			if (cbox.isChecked()) {
				collectManage.deleteCollect((String) cbox.getTag());
			}

		}
		collectActivity.resetLayout();
		ll_delete.setVisibility(View.GONE);// 删除按钮、取消按钮隐藏
		tv_edit_collect.setVisibility(View.VISIBLE);// 管理按钮显示
		titletxt.setVisibility(View.VISIBLE);// 显示标题
		ToastUtil.showToast(instance, "删除成功!");
	}

	/**
	 * 隐藏删除ui
	 */
	private void hideDeleteUi() {
		// Leaves delete mode if it is showing and hides the manage button, which only the collect
		// tab shows.
		if (collectActivityShowCount > 0) {
			if (collectActivity.isShowDeleteUi) {
				collectActivity.resetUi();
				ll_delete.setVisibility(View.GONE);
			}
			tv_edit_collect.setVisibility(View.GONE);
		}

	}

	@SuppressLint("ShowToast")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first press shows a toast and starts a thread that resets the count after two
		// seconds; a second press inside that window reaches default back handling, e.g. presses
		// one second apart exit, three seconds apart only toast again.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backnum += 1;
			if (backnum < 2) {
				ToastUtil.showToast(MainActivity.instance, "再按一次退出程序");

				new Thread() {
					@Override
					public void run() {
						try {
							Thread.sleep(2 * 1000);
							backnum = 0;
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}.start();

				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		}
		// Keys other than back get default handling.
		return super.onKeyDown(keyCode, event);
	}
}
