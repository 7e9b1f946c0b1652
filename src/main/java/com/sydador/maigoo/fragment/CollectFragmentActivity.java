/*
 * Lists the saved bookmarks that CollectManage returns as rows in collectbox, each showing a
 * title, a formatted save time and a URL. Tapping a row opens its URL in DetailActivity_.
 * Long-pressing asks for confirmation, deletes the entry by URL through CollectManage and removes
 * the row, then shows an empty-state panel with a home-page button once no row is left. A separate
 * delete mode, entered with showDeleteUi and left with resetUi, swaps each row's icon for a
 * checkbox tagged with that row's URL. resetLayout rebuilds all rows from the cache and leaves
 * delete mode.
 */
package com.sydador.maigoo.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydador.maigoo.DetailActivity_;
import com.sydador.maigoo.R;
import com.sydador.maigoo.bean.CollectItem;
import com.sydador.maigoo.bean.CollectManage;
import com.sydador.maigoo.tools.DateParseUtil;
import com.sydador.maigoo.tools.DialogUtil;
import com.sydador.maigoo.tools.MyString;
import com.sydador.maigoo.tools.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.activity_collect)
public class CollectFragmentActivity extends Fragment {

	@ViewById(R.id.collectbox)
	protected LinearLayout collectbox;

	protected FragmentActivity mainActivity;

	/**
	 * Snapshot of the cache taken by the latest addCollect; deletes go through collectManage, not
	 * through this list.
	 */
	protected ArrayList<CollectItem> collectItems;
	protected CollectManage collectManage;

	@AfterInject
	public void init() {
		this.mainActivity = getActivity();
		// Created once per injection from the host activity; addCollect reads from it on every
		// rebuild.
		this.collectManage = new CollectManage(mainActivity);
	}

	@AfterViews
	public void autoLayout() {
		try {
			addCollect();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void resetLayout() {
		try {
			// Rows are removed first so the rebuild does not append a second copy of the list.
			collectbox.removeAllViews();
			addCollect();
			isShowDeleteUi = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 当没有收藏时的提示
	 */
	public void nothingNotice() {
		// Appended to collectbox; it is only called when the cache is empty or the last row has
		// just been deleted.
		View keyView = View.inflate(mainActivity, R.layout.collect_nothing,
				null);
		// 去首页
		View gotohomebtt = keyView.findViewById(R.id.gotohomebtt);
		gotohomebtt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openUrl("http://m.catalog.example/");
			}
		});
		collectbox.addView(keyView);
	}

	private void addCollect() {
		// Reset on every rebuild so showDeleteUi only sees the rows built this time.
		items = new ArrayList<View>();
		collectItems = (ArrayList<CollectItem>) collectManage.getCache();
		final int count = collectItems.size();
		// An empty cache shows only the empty-state panel and leaves items empty, so showDeleteUi
		// then returns at once.
		if (count == 0) {
			nothingNotice();
		} else {
			for (int i = 0; i < count; i++) {
				// 收藏项
				final CollectItem collectItem = collectItems.get(i);
				// Captured as final so the click, long-click and dialog listeners built below each
				// keep this row's own URL and title.
				final String urlString = collectItem.getUrl();
				final String titleString = collectItem.getTitle();
				final View keyView = View.inflate(mainActivity,
						R.layout.collect_item, null);

				// The URL tag identifies the row; showDeleteUi copies it onto the row's checkbox.
				keyView.setTag(urlString);
				// 标题值
				TextView collecTextView = (TextView) keyView
						.findViewById(R.id.collecttitle);
				collecTextView.setText(titleString);

				// 收藏时间
				String addtimeString = collectItems.get(i).getAddtime();
				TextView collecttimeView = (TextView) keyView
						.findViewById(R.id.collecttime);
				// The stored add time string is passed through DateParseUtil.echotime before
				// display.
				collecttimeView.setText(DateParseUtil.echotime(addtimeString));

				// 收藏的url
				TextView collecturlView = (TextView) keyView
						.findViewById(R.id.collecturl);
				collecturlView.setText("地址：" + urlString);

				// 点击事件
				keyView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						openUrl(urlString);
					}
				});
				// 长按事件
				keyView.setOnLongClickListener(new View.OnLongClickListener() {
					@SuppressLint("NewApi")
					@Override
					public boolean onLongClick(View arg0) {
						// 长按删除该行的方法
						DialogUtil.createDialog(mainActivity, true,
								android.R.drawable.ic_dialog_info, true,
								"删除收藏记录", true, titleString, false, null,
								true, "确定",
								new DialogInterface.OnClickListener() {

									// Deletion is keyed by URL. On success only this row's view is
									// removed, and the other rows stay as they are without a
									// rebuild.
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// 删除缓存记录
										if (collectManage
												.deleteCollect(urlString)) {
											// 删除视图元素
											collectbox.removeView(keyView);
											ToastUtil.showToast(mainActivity,
													"删除成功");
											// 检查有记录否
											if (collectbox
													.findViewById(R.id.collecttitle) == null) {
												// Reached when no collecttitle view is left anywhere
												// under collectbox, meaning the last row was just
												// removed.
												nothingNotice();
											}
										} else {
											ToastUtil.showToast(mainActivity,
													"删除失败！");
										}
									}
								}, true, "取消", null, true, false, null, null)
								.show();

						// Returning true consumes the long press so the row's click listener does
						// not also fire.
						return true;
					}
				});

				items.add(keyView);
				collectbox.addView(keyView);
			}
		}
	}

	// 多选框
	public boolean isShowDeleteUi;
	public List<View> items;
	public List<CheckBox> cbs;

	// 显示删除ui
	public void showDeleteUi() {
		try {
			// Returns at once when no rows were built, for example after an empty cache.
			if (items == null || items.size() <= 0)
				return;
			// A fresh list each time, filled in the same order as items.
			cbs = new ArrayList<CheckBox>();
			isShowDeleteUi = true;
			for (View v : items) {
				// Each row layout must contain rl and imageView1; the icon is removed and the
				// checkbox is appended at the end of rl.
				LinearLayout rl = (LinearLayout) v.findViewById(R.id.rl);

				CheckBox checkBox = (CheckBox) LayoutInflater.from(
						getActivity()).inflate(R.layout.checkbox, null);
				checkBox.setTag(v.getTag());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// Both side margins come from MyString.dip2px with 10.0F, so left and right
				// spacing are equal.
				params.leftMargin = MyString.dip2px(getActivity(), 10.0F);
				params.rightMargin = MyString.dip2px(getActivity(), 10.0F);
				ImageView iv = (ImageView) v.findViewById(R.id.imageView1);
				rl.removeView(iv);
				rl.addView(checkBox, params);
				cbs.add(checkBox);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 重置按钮，退出删除状态
	public void resetUi() {
		// resetLayout rebuilds the rows from the cache, which also drops the checkboxes that
		// showDeleteUi added.
		isShowDeleteUi = false;
		resetLayout();
	}

	protected void openUrl(String url) {
		Intent intent = new Intent();
		intent.setClass(mainActivity, DetailActivity_.class);
		// 传参
		intent.putExtra("url", url);
		// The saved URL is passed unchanged under the url extra, with request code 1.
		startActivityForResult(intent, 1);
	}

	/**
	 * 获取屏幕宽度
	 */
	protected int getScreenWidth(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		// Reads the width from mainActivity's display; the context argument is not read.
		mainActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		return screenWidth;
	}



}
