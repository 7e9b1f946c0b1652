/*
 * Shows a list of content groups, one row per group, each row holding a push time and the group's
 * items as an optional large first entry followed by smaller entries. Data comes in through
 * setData, which replaces the groups, or addContentItem, which merges more groups in. Both keep
 * groups in ascending group-id order through MySort and then refresh the list. getView rebuilds
 * each row's children on every bind and tags each child with its item index. The click listeners
 * combine that index with the row position to find the item in the current list. A tap opens the
 * item's URL in a detail screen, while a long press shows one shared popup whose collect and share
 * buttons are rewired to the pressed item.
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
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.sydador.maigoo.App_;
import com.sydador.maigoo.DetailActivity_;
import com.sydador.maigoo.MainActivity;
import com.sydador.maigoo.PerfectContentListActivity;
import com.sydador.maigoo.R;
import com.sydador.maigoo.bean.CollectManage;
import com.sydador.maigoo.bean.PerfectContentGroup;
import com.sydador.maigoo.bean.PerfectContentItem;
import com.sydador.maigoo.imgcache.AnimateFirstDisplayListener;
import com.sydador.maigoo.tools.DateParseUtil;
import com.sydador.maigoo.tools.MyString;
import com.sydador.maigoo.tools.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TestPerfectAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Groups in display order, ascending by group id after each setData or addContentItem; getView
	 * and all three listeners index into this list.
	 */
	private List<PerfectContentGroup> items = new ArrayList<PerfectContentGroup>();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Last group id read by getFirstGroupId; stays 0 until a non-empty list has been read.
	 */
	private int firstGroupId = 0;
	/**
	 * One popup and its buttons are built once and shared by every row; ItemLongClickListener
	 * re-points their click listeners to the item pressed last.
	 */
	private View popView,collectView,shareView,ll_pop;// popview item view
	private View popParent;
	private PopupWindow popupWindow;
	/**
	 * options serves the small item images and options1 the large first image; they differ only in
	 * the placeholder drawable.
	 */
	private DisplayImageOptions options;
	private DisplayImageOptions options1;
	private MySort mySort;
	public TestPerfectAdapter(Context context ) {
		// If anything here throws, the exception is printed and every field not yet assigned stays
		// null.
		try{
			this.context = context;

			mySort = new MySort();
			// init long select pop view;
			popView =  LayoutInflater.from(context).inflate(R.layout.long_select_show_menu, null);
			collectView = popView.findViewById(R.id.tv_collect);
			shareView = popView.findViewById(R.id.tv_share);
			ll_pop =  popView.findViewById(R.id.ll_pop);
			// The popup is sized to fill its parent; a tap on ll_pop reaches MyClickListener's
			// default branch, which only dismisses it.
			popupWindow = new PopupWindow(popView,ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

			options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.img_load_error)
			.showImageForEmptyUri(R.drawable.img_load_error)
			.showImageOnFail(R.drawable.img_load_error)
			.cacheInMemory()
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.cacheOnDisc()
			.build();

			options1 = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.img_load_error_large)
			.showImageForEmptyUri(R.drawable.img_load_error_large)
			.showImageOnFail(R.drawable.img_load_error_large)
			.cacheInMemory()
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.cacheOnDisc()
			.build();

		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * add content group item
	 * @param item
	 * @param isHistory unused
	 */
	public void addContentItem(List<PerfectContentGroup> item, boolean isHistory ){
		try{
			// Acts only when the first incoming group has at least one item; a null or empty list
			// is ignored. New groups go to the front and the sort restores id order, e.g. existing
			// ids [1,4] plus new [2] become [2,1,4] and then [1,2,4]. Item order inside the new
			// groups is kept as given.
			if(item != null && item.size() > 0 && item.get(0).getItems().size() > 0){
				items.addAll(0, item);
				Collections.sort(items,mySort);
				notifyDataSetChanged();
			}

		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * reset data
	 * @param item
	 */
	public void setData(List<PerfectContentGroup> item){
		try{
			// Same guard as addContentItem, so a null or empty list leaves the current groups
			// shown rather than clearing them.
			if(item != null && item.size() > 0 && item.get(0).getItems().size() > 0){
				items.clear();
				items.addAll(item);
				Collections.sort(items,mySort);			
				
				//sort item by item level;
				List<PerfectContentGroup> temps = items;
				PerfectContentGroup group ;
				// temps is the same list as items, so each remove followed by add at index i puts
				// the group back in place and the size never changes during the loop.
				for(int i = 0;i <temps.size();i++){
					group = temps.get(i);
					group = sortItemByLevel(group);
					items.remove(i);
					items.add(i, group);
				}
				notifyDataSetChanged();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * sort an item by item level
	 * @param group
	 * @return
	 */
	private PerfectContentGroup sortItemByLevel(PerfectContentGroup group){

		try{
			// This local shadows the adapter's items field; it is the group's own item list,
			// reordered in place.
			List<PerfectContentItem> items = group.getItems();
			if(items != null && items.size() > 0){

				PerfectContentItem item = null;
				// After the loop, item is the first level-1 item, or the last item if none has
				// level 1; e.g. levels [0,2,1,1] move the third item to the front, giving
				// [1,0,2,1].
				for(int i = 0;i < items.size();i++){
					 item = items.get(i);
					if(item.getLevel() == 1){
						break;
					}
				}
				
				// Moves the first level-1 item to the front, because getView draws only index 0 as
				// the large view. A group without a level-1 item keeps its order.
				if (item.getLevel() == 1) {
					items.remove(item);
					items.add(0, item);
				}
				group.setItems(items);
			}
			return group;
		}catch(Exception e){
			e.printStackTrace();
		}

		return group;
	}

	/**
	 * get first group ID, or -1 if there are no groups.
	 */
	public int getFirstGroupId() {
		try{
			// With no groups -1 is returned and the cached value is left as it was; if the lookup
			// throws, the previous cached value is returned.
			if(items == null || items.size() <= 0)
				return -1;
			this.firstGroupId = items.get(0).getGroupId();
		}catch(Exception e){
			e.printStackTrace();
		}
		return firstGroupId;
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
		// The row position doubles as the id, so an id points to a different group after the list
		// is re-sorted or merged.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			ViewHolder viewHolder;
			// New listeners on each bind capture this row position and look the group up again at
			// click time.
			ItemClickListener itemClickListener = new ItemClickListener(position);
			ItemLongClickListener longClickListener = new ItemLongClickListener(position);
			final PerfectContentGroup group = items.get(position);
			final List<PerfectContentItem> contentItems = group.getItems();
			 

			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.test_perfect_item, null);
				viewHolder = new ViewHolder();
				viewHolder.ll_test_perfect_content_group = (LinearLayout) convertView.findViewById(R.id.ll_test_perfect_content_group);
				viewHolder.tv_test_push_time = (TextView) convertView.findViewById(R.id.tv_test_push_time);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// The row drawn last.
			popParent = convertView;
			viewHolder.tv_test_push_time.setText(DateParseUtil.getTime(group.getPushTime()));

			// first remove all view
			viewHolder.ll_test_perfect_content_group.removeAllViewsInLayout();

			
			if (contentItems != null && contentItems.size() > 0){

				// add content item views
				ViewGroup.LayoutParams params =  new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT
						);

				// first add a large view
				PerfectContentItem perfectContentItem = contentItems.get(0);
				// Only a level-1 item at index 0 gets the large layout; sortItemByLevel arranges
				// this for data passed to setData.
				if(perfectContentItem.getLevel() == 1){
					View firstView = LayoutInflater.from(context).inflate(R.layout.test_content_item_level_1, null);
					FrameLayout fl_first_view = (FrameLayout)firstView.findViewById(R.id.fl_first_view);	
					// Each child's tag is its index in contentItems, which both item listeners
					// read back to pick the item.
					fl_first_view.setTag(0);
					fl_first_view.setOnClickListener(itemClickListener);
					fl_first_view.setOnLongClickListener(longClickListener);
					
					// add content item detail to content item.


					ImageView iv_test_perfect_content_img1 = (ImageView)firstView.findViewById(R.id.iv_test_perfect_content_img1);
					TextView tv_test_perfect_content_title1 = (TextView)firstView.findViewById(R.id.tv_test_perfect_content_title1);
					App_.imageLoader.displayImage(perfectContentItem.getPicUrl(), iv_test_perfect_content_img1,options1,animateFirstListener);
					tv_test_perfect_content_title1.setText(perfectContentItem.getTitle());
					viewHolder.ll_test_perfect_content_group.addView(firstView,params);
				}

				// add some small view 
				for(int i = 0;i < contentItems.size();i++){
					PerfectContentItem perfectContentItem2 = contentItems.get(i);
					// Skips index 0 only when it was already drawn large; a first item of another
					// level is drawn small, so three items give one large and two small views, or
					// three small ones.
					if(perfectContentItem2.getLevel() == 1 && i == 0)
						continue;

					View  secondView = LayoutInflater.from(context).inflate(R.layout.test_content_item_level_0, null);
					LinearLayout lv_second_view = (LinearLayout)secondView.findViewById(R.id.lv_second_view);
					lv_second_view.setTag(i);
					lv_second_view.setOnClickListener(itemClickListener);
					lv_second_view.setOnLongClickListener(longClickListener);
					// add content item detail to content item.


					ImageView iv_test_perfect_content_img = (ImageView)secondView.findViewById(R.id.iv_test_perfect_content_img);
					TextView tv_test_perfect_content_title = (TextView)secondView.findViewById(R.id.tv_test_perfect_content_title);
					App_.imageLoader.displayImage(perfectContentItem2.getPicUrl(), iv_test_perfect_content_img,options,animateFirstListener);
					tv_test_perfect_content_title.setText(MyString.stringFilter(perfectContentItem2.getTitle()));
					viewHolder.ll_test_perfect_content_group.addView(secondView,params);
				}
			}

		}catch(Exception e){
			e.printStackTrace();
		}catch(Error e){
			e.printStackTrace();
		}
		return convertView;
	}

	private static class ViewHolder {
		
		TextView tv_test_push_time;
		LinearLayout ll_test_perfect_content_group;
	}


	/**
	 * item click listener
	 * @ClassName: ItemClickListener 
	 */
	private class ItemClickListener implements View.OnClickListener{
		private int parentPosition;
		public ItemClickListener(int parentPosition) {
			this.parentPosition = parentPosition;
		}

		@Override
		public void onClick(View v) {
			try{
				// While the popup is up, the first tap only dismisses it and opens nothing.
				if(popupWindow.isShowing()){
					popupWindow.dismiss();
					return;
				}
				 int childPosition  = (Integer)v.getTag();
				 PerfectContentGroup group = items.get(parentPosition);
				 PerfectContentItem perfectContentItem = group.getItems().get(childPosition);
				 String url = perfectContentItem.getContentUrl();
				 
				Intent intent = new Intent();
				 intent.setClass(context, DetailActivity_.class);
				intent.putExtra("url", url);
				context.startActivity(intent);
				
			}catch(Exception e){
				e.printStackTrace();
			}
			
		}

	}

	/**
	 * item long click listener
	 * @ClassName: ItemLongClickListener 
	 */
	private class ItemLongClickListener implements View.OnLongClickListener{
		private int parentPosition;
		
		public ItemLongClickListener(int parentPosition) {
			this.parentPosition = parentPosition;
		}

		@Override
		public boolean onLongClick(View v ) {
			try{
				// Shown centred with the popup's own height as the y offset.
				popupWindow.showAtLocation(v, Gravity.CENTER , 0,popupWindow.getHeight());
				int childPosition = (Integer)v.getTag();
				// A fresh listener bound to this child and row replaces the previous one on all
				// three shared popup views.
				MyClickListener clickListener = new MyClickListener(childPosition, parentPosition);
				collectView.setOnClickListener(clickListener);
				shareView.setOnClickListener(clickListener);
				ll_pop.setOnClickListener(clickListener);
			}catch(Exception e){
				e.printStackTrace();
			}
			// Returning true consumes the long press, so the row's click listener does not also
			// fire.
			return true;
		}

 
	}
	
	/**
	 * content item  share and collect click listener
	 * @ClassName: MyClickListener 
	 */
	private class MyClickListener implements View.OnClickListener{
		private int childPos;
		private int parentPos;
		
		public MyClickListener(int childPos, int parentPos) {
			this.childPos = childPos;
			this.parentPos = parentPos;
		}

		@Override
		public void onClick(View v ) {
			try{
				PerfectContentGroup group = items.get(parentPos);
				PerfectContentItem perfectContentItem = group.getItems().get(childPos);
				
				String contentUrl = perfectContentItem.getContentUrl();
				String imgUrl = perfectContentItem.getPicUrl();
				String title = perfectContentItem.getTitle();
			
				// tv_collect refreshes the collect screen only when the save succeeds; any other
				// id, such as ll_pop, falls to default, and every branch then dismisses the popup.
				switch (v.getId()) {
				case R.id.tv_share:
					PerfectContentListActivity.instance.showShare(title, contentUrl,imgUrl,null);
					break;
				case R.id.tv_collect:
					CollectManage collectManage = new CollectManage(context);
					if(collectManage.saveCollect(title, contentUrl)){
						if(MainActivity.instance != null && MainActivity.instance.collectActivity != null){
							MainActivity.instance.collectActivity.resetLayout();
						}
						ToastUtil.showToast(context, "收藏成功!");
					}else{
						ToastUtil.showToast(context, "收藏网址失败!");
					}
					break;
				default:
					break;
				}

				popupWindow.dismiss();
			}catch(Exception e){
				e.printStackTrace();
			}
		}

	}

	/**
	 * sort content group list by group id 
	 * @ClassName: MySort 
	 */
	private class MySort implements Comparator<PerfectContentGroup>{

		@Override
		public int compare(PerfectContentGroup lhs, PerfectContentGroup rhs) {
			// Ascending by group id; Integer.compare avoids the overflow a subtraction could hit,
			// e.g. compare(5,3) is positive so id 3 sorts first.
			return Integer.compare(lhs.getGroupId(), rhs.getGroupId());
		}
		
	}
	


}
