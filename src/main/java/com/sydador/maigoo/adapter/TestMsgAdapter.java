/*
 * Feeds a ListView of chat-style message groups and picks one of four row layouts for each group:
 * the user's own messages on the right, other text messages on the left, a center block of
 * picture-and-title entries, or a plain center text row. Rows are recycled through holder objects
 * kept in each row's tag. Each entry inside a center block carries its index in the group's item
 * list as its tag, so the click handlers can find the entry again. A tap on an entry opens a
 * detail screen with its URL, while a long press shows one shared popup whose share and collect
 * buttons are rebound to the pressed entry. Batch additions re-sort the list by ascending group
 * id, and a single added group takes the next id above the last one.
 */
package com.sydador.maigoo.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.sydador.maigoo.App_;
import com.sydador.maigoo.DetailActivity_;
import com.sydador.maigoo.MainActivity;
import com.sydador.maigoo.MsgListActivity_;
import com.sydador.maigoo.R;
import com.sydador.maigoo.bean.CollectManage;
import com.sydador.maigoo.bean.MsgGroup;
import com.sydador.maigoo.bean.MsgItem;
import com.sydador.maigoo.imgcache.AnimateFirstDisplayListener;
import com.sydador.maigoo.tools.DateParseUtil;
import com.sydador.maigoo.tools.MyString;
import com.sydador.maigoo.tools.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TestMsgAdapter extends BaseAdapter {

    // 图片加载动画
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    // 数据内容
    private List<MsgGroup> items = new ArrayList<MsgGroup>();
    // 弹出菜单
    private PopupWindow popupWindow;
    /**
     * Inflated once in the constructor and shared by every row. Each long press gives its collect,
     * share and background views new click listeners.
     */
    private View popView;
    private View collectView;
    private View shareView;
    private View ll_pop;
    /**
     * Comparator used only by the batch addContentItem to keep groups in ascending id order.
     */
    private MySort mySort;
    // 父布局
    private View popParent;

    // 上下文
    private Context context;
    /**
     * Inflates the four row layouts in getView and the popup layout in the constructor.
     */
    private LayoutInflater inflater;
    // 消息的参数定义
    // 左边消息
    public static final int TYPE_MSG_LEFT_UI = 0;
    // 中间消息
    public static final int TYPE_MSG_CENTER_UI = 1;
    // 右边消息
    public static final int TYPE_MSG_RIGHT_UI = 2;
    // 中间无搜索结果UI
    public static final int TYPE_MSG_CENTER_NO_SEARCH_RESULT = 3;
    // 图片显示
    private DisplayImageOptions options;
    /**
     * Large stub and error image, used for the big picture of a first-level entry.
     */
    private DisplayImageOptions options1;
    /**
     * Default-avatar stub, used when loading the user's own avatar for right-side rows.
     */
    private DisplayImageOptions options2;

    /**
     * Builds the popup and the three image option sets once, so every later getView call can reuse
     * them. The popup is sized FILL_PARENT in both directions, so its ll_pop background covers the
     * window it is shown in.
     */
    public TestMsgAdapter(Context context) {
        this.context = context;
        mySort = new MySort();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popView = inflater.inflate(R.layout.long_select_show_menu, null);
        collectView = popView.findViewById(R.id.tv_collect);
        shareView = popView.findViewById(R.id.tv_share);
        ll_pop = popView.findViewById(R.id.ll_pop);
        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        // Small stub and error image, used for the pictures of ordinary second-level entries.
        options = new DisplayImageOptions.Builder().showStubImage(R.drawable.img_load_error)
                .showImageForEmptyUri(R.drawable.img_load_error) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.img_load_error) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory().cacheOnDisc().build();

        options1 = new DisplayImageOptions.Builder().showStubImage(R.drawable.img_load_error_large)
                .showImageForEmptyUri(R.drawable.img_load_error_large) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.img_load_error_large) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory().cacheOnDisc().build();
        options2 = new DisplayImageOptions.Builder().showStubImage(R.drawable.noavatar)
                .showImageForEmptyUri(R.drawable.noavatar) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.noavatar) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory().cacheOnDisc().build();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // ListView keeps one recycle bin per view type and indexes them by getItemViewType. The
        // four TYPE_ constants 0 to 3 must therefore stay below this count, and a new layout needs
        // both changed.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // The own-message flag is checked first. A group with isMyMsg 1 and contentid "0" still
        // gets the right layout. Any contentid other than "0" or "1", null included, falls to the
        // no-result layout, because "0".equals(null) is false.
        MsgGroup msg = items.get(position);
        if (msg.getIsMyMsg().intValue() == 1)
            return TYPE_MSG_RIGHT_UI;
        else {
            String contentid = msg.getContentid();
            if ("0".equals(contentid))
                return TYPE_MSG_CENTER_UI;
            else if ("1".equals(contentid))
                return TYPE_MSG_LEFT_UI;
            else
                return TYPE_MSG_CENTER_NO_SEARCH_RESULT;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            // In seconds, matching addtime, which is parsed below as a seconds count and
            // subtracted from this value.
            long now = System.currentTimeMillis() / 1000;
            final int type = getItemViewType(position);
            ViewHolderLeft viewHolderLeft = null;
            ViewHolderCenter viewHolderCenter = null;
            ViewHolderCenterNoResult viewHolderCenterNoResult = null;
            ViewHolderRight viewHolderRight = null;

            // 图片单击、长按监听器
            ItemLongClickListener longClickListener = new ItemLongClickListener(position);
            ItemClickListener clickListener = new ItemClickListener(position);

            final MsgGroup entity = items.get(position);
            // ListView passes back only rows of the same view type, so the cast of the tag in the
            // reuse branch matches the holder created here for that type.
            if (convertView == null) {
                switch (type) {
                // 左侧UI
                case TYPE_MSG_LEFT_UI:
                    convertView = inflater.inflate(R.layout.msg_text_left, null);
                    viewHolderLeft = new ViewHolderLeft();
                    viewHolderLeft.tv_push_time = (TextView) convertView.findViewById(R.id.tv_push_time);
                    viewHolderLeft.iv_admin_icon = (ImageView) convertView.findViewById(R.id.iv_admin_icon);
                    viewHolderLeft.tv_admin_content = (TextView) convertView.findViewById(R.id.tv_admin_content);
                    convertView.setTag(viewHolderLeft);
                    break;
                // 中间View
                case TYPE_MSG_CENTER_UI:
                    convertView = inflater.inflate(R.layout.msg_text_center, null);
                    // The center row bound last.
                    popParent = convertView;
                    viewHolderCenter = new ViewHolderCenter();
                    viewHolderCenter.tv_push_time = (TextView) convertView.findViewById(R.id.tv_push_time);
                    viewHolderCenter.ll_test_msg_content_group = (LinearLayout) convertView.findViewById(R.id.ll_test_msg_content_group);
                    convertView.setTag(viewHolderCenter);
                    break;
                case TYPE_MSG_CENTER_NO_SEARCH_RESULT:
                    convertView = inflater.inflate(R.layout.msg_text_center_no_result, null);
                    viewHolderCenterNoResult = new ViewHolderCenterNoResult();
                    viewHolderCenterNoResult.tv_no_msg = (TextView) convertView.findViewById(R.id.tv_no_msg);
                    convertView.setTag(viewHolderCenterNoResult);
                    break;
                // 右侧UI
                case TYPE_MSG_RIGHT_UI:
                    convertView = inflater.inflate(R.layout.msg_text_right, null);
                    viewHolderRight = new ViewHolderRight();
                    viewHolderRight.tv_send_time = (TextView) convertView.findViewById(R.id.tv_send_time);
                    viewHolderRight.iv_my_icon = (ImageView) convertView.findViewById(R.id.iv_my_icon);
                    viewHolderRight.tv_my_content = (TextView) convertView.findViewById(R.id.tv_my_content);
                    convertView.setTag(viewHolderRight);
                    break;
                }
            } else {
                switch (type) {
                case TYPE_MSG_LEFT_UI:
                    viewHolderLeft = (ViewHolderLeft) convertView.getTag();
                    break;
                case TYPE_MSG_CENTER_UI:
                    viewHolderCenter = (ViewHolderCenter) convertView.getTag();
                    break;
                case TYPE_MSG_RIGHT_UI:
                    viewHolderRight = (ViewHolderRight) convertView.getTag();
                    break;
                case TYPE_MSG_CENTER_NO_SEARCH_RESULT:
                    viewHolderCenterNoResult = (ViewHolderCenterNoResult) convertView.getTag();
                    break;
                }
            }
            // 另处理
            if (type == TYPE_MSG_LEFT_UI) {
                // A non-numeric addtime throws NumberFormatException here. The catch at the end of
                // the method prints it, and the row is returned partly bound.
                long time = Long.parseLong(entity.getAddtime());
                // The time label is hidden for messages under 300 seconds old: with now = 1000 and
                // addtime 800 the gap is 200, so no time shows.
                if (now - time < 300L)
                    viewHolderLeft.tv_push_time.setVisibility(View.GONE);
                else {
                    viewHolderLeft.tv_push_time.setVisibility(View.VISIBLE);
                    viewHolderLeft.tv_push_time.setText(DateParseUtil.getTime(entity.getAddtime()));
                }
                viewHolderLeft.tv_admin_content.setText(entity.getContent());
                // Left rows always show the bundled default avatar; no image is loaded for them.
                viewHolderLeft.iv_admin_icon.setImageDrawable(context.getResources().getDrawable(R.drawable.noavatar));

            } else if (type == TYPE_MSG_RIGHT_UI) {
                // 自己发送的
                long time = Long.parseLong(entity.getAddtime());
                if (now - time < 300L)
                    viewHolderRight.tv_send_time.setVisibility(View.GONE);
                else {
                    viewHolderRight.tv_send_time.setVisibility(View.VISIBLE);
                    viewHolderRight.tv_send_time.setText(DateParseUtil.getTime(entity.getAddtime()));
                }
                viewHolderRight.tv_my_content.setText(entity.getContent());
                // The user's avatar is loaded through the shared image loader when App_.userInfo
                // has a picture URL; otherwise the bundled default is set directly.
                if (App_.userInfo.getAppuserpic() != null) {
                    App_.imageLoader.displayImage(App_.userInfo.getAppuserpic(), viewHolderRight.iv_my_icon, options2, animateFirstListener);
                } else {
                    viewHolderRight.iv_my_icon.setImageDrawable(context.getResources().getDrawable(R.drawable.noavatar));
                }
            } else if (type == TYPE_MSG_CENTER_UI) {
                popParent = convertView;
                // A null or empty entry list hides both the time label and the content group (see
                // the else branch). A recycled center row then shows nothing.
                final List<MsgItem> datas = entity.getJsonData();
                if (null != datas && datas.size() > 0) {
                    long time = Long.parseLong(entity.getAddtime());
                    if (now - time < 300L)
                        viewHolderCenter.tv_push_time.setVisibility(View.GONE);
                    else {
                        viewHolderCenter.tv_push_time.setVisibility(View.VISIBLE);
                        viewHolderCenter.tv_push_time.setText(DateParseUtil.getTime(entity.getAddtime()));
                    }
                    viewHolderCenter.ll_test_msg_content_group.setVisibility(View.VISIBLE);
                    viewHolderCenter.tv_push_time.setText(DateParseUtil.getTime(entity.getAddtime()));
                    // The group is cleared before new entries are added. Without this, a recycled
                    // row would keep the entries of the group it showed before.
                    viewHolderCenter.ll_test_msg_content_group.removeAllViewsInLayout();
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Only the first entry can get the large layout, and only when its level is 1.
                    // Every other entry gets the small layout in the loop below.
                    MsgItem level1 = datas.get(0);
                    if (level1.getLevel() == 1) {
                        // 包含图片一级
                        View view = LayoutInflater.from(context).inflate(R.layout.test_content_item_level_1, null);
                        FrameLayout fl_first_view = (FrameLayout) view.findViewById(R.id.fl_first_view);
                        // Tag 0 is the entry's index in getJsonData. ItemClickListener and
                        // ItemLongClickListener read it back as the child position.
                        fl_first_view.setTag(0);
                        fl_first_view.setOnClickListener(clickListener);
                        fl_first_view.setOnLongClickListener(longClickListener);
                        ImageView iv_test_perfect_content_img1 = (ImageView) view.findViewById(R.id.iv_test_perfect_content_img1);
                        TextView tv_test_perfect_content_title1 = (TextView) view.findViewById(R.id.tv_test_perfect_content_title1);
                        App_.imageLoader.displayImage(level1.getPicUrl(), iv_test_perfect_content_img1, options1, animateFirstListener);
                        tv_test_perfect_content_title1.setText(level1.getTitle());
                        viewHolderCenter.ll_test_msg_content_group.addView(view, params);
                    }

                    // For levels [1,0,0], index 0 is skipped here because it already has the large
                    // view, and indexes 1 and 2 get small views tagged 1 and 2. For levels [0,0],
                    // both get small views tagged 0 and 1.
                    for (int i = 0; i < datas.size(); i++) {
                        final MsgItem entity1 = datas.get(i);
                        if (entity1.getLevel() == 1 && i == 0) {
                            continue;
                        }
                        View view = LayoutInflater.from(context).inflate(R.layout.test_content_item_level_0, null);
                        LinearLayout lv_second_view = (LinearLayout) view.findViewById(R.id.lv_second_view);
                        // The loop index is the tag, so the tag stays aligned with the entry list
                        // even though the first item may have been skipped.
                        lv_second_view.setTag(i);
                        lv_second_view.setOnClickListener(clickListener);
                        lv_second_view.setOnLongClickListener(longClickListener);
                        ImageView iv_test_perfect_content_img = (ImageView) view.findViewById(R.id.iv_test_perfect_content_img);
                        TextView tv_test_perfect_content_title = (TextView) view.findViewById(R.id.tv_test_perfect_content_title);
                        App_.imageLoader.displayImage(entity1.getPicUrl(), iv_test_perfect_content_img, options, animateFirstListener);
                        // Small-entry titles pass through MyString.stringFilter; the large first
                        // entry's title is set unfiltered.
                        tv_test_perfect_content_title.setText(MyString.stringFilter(entity1.getTitle()));
                        viewHolderCenter.ll_test_msg_content_group.addView(view, params);
                    }

                } else {
                    viewHolderCenter.tv_push_time.setVisibility(View.GONE);
                    viewHolderCenter.ll_test_msg_content_group.setVisibility(View.GONE);
                }
            } else if (type == TYPE_MSG_CENTER_NO_SEARCH_RESULT) {
                viewHolderCenterNoResult.tv_no_msg.setText(entity.getContent());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Returns 0 when the list is empty, or the id of the first group. After a batch add that is
     * the lowest id.
     */
    public int getFirstGroupId() {
        int id = 0;
        try {
            if (items != null && items.size() > 0) {
                MsgGroup group = items.get(0);
                id = group.getId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Returns -1 on an empty list, so the single-group addContentItem then assigns id 0.
     */
    public int getLastGroupId() {
        int id = -1;
        try {
            if (items != null && items.size() > 0) {
                MsgGroup group = items.get(items.size() - 1);
                id = group.getId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Null or empty input changes nothing and sends no change notice. Example: with ids [5,6], a
     * history batch [3,4] is prepended to give [3,4,5,6,5,6]-free [3,4,5,6] after the sort.
     * Because the sort orders by id, isHistory only affects where groups with equal ids land.
     * Collections.sort is stable, so prepended groups stay ahead of existing ones with the same
     * id.
     */
    public void addContentItem(List<MsgGroup> item, boolean isHistory) {
        try {
            if (item != null && item.size() > 0) {

                if (isHistory) {
                    items.addAll(0, item);
                } else {
                    items.addAll(item);
                }
                Collections.sort(items, mySort);
                notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addContentItem(String string) {
        // The new id is one above the last group's id. With ids 5 to 9 it gets 10; with an empty
        // list it gets 0.
        MsgGroup group = new MsgGroup(getLastGroupId() + 1, "", "", "", "-1", "", "", string, 0);
        try {
            // The group is appended without sorting. The list stays in ascending order only while
            // the last group holds the highest id.
            items.add(group);
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 左侧控件
     * 
     */
    private static class ViewHolderLeft {
        TextView tv_push_time;
        ImageView iv_admin_icon;
        TextView tv_admin_content;
    }

    /**
     * 中间控件
     * 
     */
    private static class ViewHolderCenter {
        TextView tv_push_time;
        LinearLayout ll_test_msg_content_group;
    }

    /**
     * 中间无搜索结果控件
     * 
     */
    private static class ViewHolderCenterNoResult {
        TextView tv_no_msg;
    }

    /**
     * 右侧控件
     * 
     */
    private static class ViewHolderRight {
        TextView tv_send_time;
        ImageView iv_my_icon;
        TextView tv_my_content;
    }

    /**
     * 字内容点击事件
     * 
     */
    private class ItemClickListener implements View.OnClickListener {

        // 消息的真实索引
        private int parentPosition;

        public ItemClickListener(int parent) {
            super();
            this.parentPosition = parent;
        }

        @Override
        public void onClick(View v) {
            try {
                // While the popup is open, a tap on any entry only closes it. The detail screen
                // opens on a tap made when the popup is closed.
                if (popupWindow.isShowing())
                    popupWindow.dismiss();
                else {
                    // The tag is the entry index set in getView, and parentPosition is the group's
                    // row position captured when the row was bound.
                    int childPosition = (Integer) v.getTag();
                    MsgGroup group = items.get(parentPosition);
                    List<MsgItem> datas = group.getJsonData();
                    MsgItem entityItem = datas.get(childPosition);
                    String url = entityItem.getContentUrl();
                    Intent intent = new Intent();
                    intent.setClass(context, DetailActivity_.class);
                    // DetailActivity_ receives the entry's content URL under the "url" extra.
                    intent.putExtra("url", url);
                    context.startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 图片单击、长按监听
     * 
     */
    private class ItemLongClickListener implements View.OnLongClickListener {

        // 消息的真实索引
        private int parentPosition;

        public ItemLongClickListener(int parent) {
            this.parentPosition = parent;
        }

        @Override
        public boolean onLongClick(View v) {
            try {
                // The pressed view gives the window to show in.
                popupWindow.showAtLocation(v, Gravity.CENTER, 0, popupWindow.getHeight());
                // The child index is read after the popup is shown. The collect, share and
                // background views are then all pointed at one listener for this entry.
                int childPosition = (Integer) v.getTag();
                MyClickListener clickListeners = new MyClickListener(childPosition, parentPosition);
                collectView.setOnClickListener(clickListeners);
                shareView.setOnClickListener(clickListeners);
                ll_pop.setOnClickListener(clickListeners);

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returning true consumes the long press, so the same touch does not also fire
            // ItemClickListener.onClick.
            return true;
        }
    }

    /**
     * Handles taps inside the shared popup for the entry chosen by the last long press. It looks
     * the entry up again by group and child index when tapped.
     */
    private class MyClickListener implements View.OnClickListener {
        private int childPos;
        private int parentPos;

        public MyClickListener(int childPos, int parentPos) {
            this.childPos = childPos;
            this.parentPos = parentPos;
        }

        @Override
        public void onClick(View v) {
            try {

                MsgGroup group = items.get(parentPos);
                List<MsgItem> datas = group.getJsonData();
                MsgItem entityItem = datas.get(childPos);

                String contentUrl = entityItem.getContentUrl();
                String imgUrl = entityItem.getPicUrl();
                String title = entityItem.getTitle();
                // Chosen by the tapped view's id. A tap on the ll_pop background matches neither
                // case and only reaches the dismiss below.
                switch (v.getId()) {
                // 分享
                case R.id.tv_share:
                    // Sharing goes through the static MsgListActivity_.instance, with the entry's
                    // title, content URL and picture URL.
                    MsgListActivity_.instance.showShare(title, contentUrl, imgUrl, null);
                    break;
                // 收藏
                case R.id.tv_collect:
                    CollectManage manage = new CollectManage(context);
                    // On a successful save, the collect screen held by MainActivity is told to
                    // reset its layout if it exists, and a success toast follows. Otherwise a
                    // failure toast is shown.
                    if (manage.saveCollect(title, contentUrl)) {
                        if (MainActivity.instance != null && MainActivity.instance.collectActivity != null)
                            MainActivity.instance.collectActivity.resetLayout();
                        ToastUtil.showToast(TestMsgAdapter.this.context, "收藏成功!");
                    } else {
                        ToastUtil.showToast(TestMsgAdapter.this.context, "收藏网址失败!");
                    }

                    break;
                default:
                    break;
                }
                // Reached after share, collect or a background tap, so each of them closes the
                // popup.
                popupWindow.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 排序
     * 
     */
    private class MySort implements Comparator<MsgGroup> {
        @Override
        public int compare(MsgGroup lhs, MsgGroup rhs) {
            // Orders by ascending id.
            return Integer.compare(lhs.getId(), rhs.getId());
        }
    }
}
