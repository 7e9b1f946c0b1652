/*
 * Vertical layout whose first child is a generated header TextView and whose second child must be
 * a ListView from the layout. The first changed layout measures the header, hides it with a
 * negative top margin and registers this view as the list's touch listener. Dragging moves the
 * header by half the drag distance. Releasing with the header fully shown enters the refreshing
 * state and calls onRefresh once, and the header stays open until finishRefreshing is called.
 */
package com.sydador.maigoo.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sydador.maigoo.tools.MyString;

/**
 * 下拉刷新：包住一个ListView，列表在顶部时下拉出头部，松开后调用一次onRefresh，刷新完由调用者finishRefreshing
 */
public class RefreshableView extends LinearLayout implements View.OnTouchListener {

	private static final int STATUS_PULL_TO_REFRESH = 0;
	private static final int STATUS_RELEASE_TO_REFRESH = 1;
	private static final int STATUS_REFRESHING = 2;
	private static final int STATUS_REFRESH_FINISHED = 3;

	private PullToRefreshListener mListener;
	private TextView header;
	private ListView listView;
	private LinearLayout.LayoutParams headerLayoutParams;
	private int hideHeaderHeight;
	/**
	 * Starts as finished, so a release before any drag does nothing.
	 */
	private int currentStatus = STATUS_REFRESH_FINISHED;
	/**
	 * -1 marks that no start point has been recorded for the current gesture.
	 */
	private float yDown = -1;
	private boolean loadOnce;

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		int padding = MyString.dip2px(context, 15);
		header.setPadding(0, padding, 0, padding);
		header.setText("下拉可以刷新");
		addView(header, 0);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Runs once, after the header has a measured height. getChildAt(1) is the child after the
		// header added at index 0, and the cast fails if that child is not a ListView.
		if (changed && !loadOnce) {
			hideHeaderHeight = -header.getHeight();
			headerLayoutParams = (LinearLayout.LayoutParams) header.getLayoutParams();
			headerLayoutParams.topMargin = hideHeaderHeight;
			header.setLayoutParams(headerLayoutParams);
			listView = (ListView) getChildAt(1);
			listView.setOnTouchListener(this);
			loadOnce = true;
		}
	}

	/**
	 * @param id 界面编号，各界面的下拉刷新互不相干，只需注册监听
	 */
	public void setOnRefreshListener(PullToRefreshListener listener, int id) {
		mListener = listener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false lets the ListView scroll normally when it is not at the top or a refresh
		// is running.
		if (!isAbleToPull() || currentStatus == STATUS_REFRESHING) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			yDown = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// ACTION_DOWN may have arrived while the list was not at the top and been ignored, so
			// the first MOVE seen at the top becomes the start point.
			if (yDown < 0) {
				yDown = event.getRawY();
			}
			int distance = (int) (event.getRawY() - yDown);
			// Upward drags while the header is already hidden are left to the list.
			if (distance <= 0 && headerLayoutParams.topMargin <= hideHeaderHeight) {
				return false;
			}
			// 下拉距离的一半作为头部的位移
			headerLayoutParams.topMargin = distance / 2 + hideHeaderHeight;
			header.setLayoutParams(headerLayoutParams);
			currentStatus = headerLayoutParams.topMargin > 0 ? STATUS_RELEASE_TO_REFRESH : STATUS_PULL_TO_REFRESH;
			header.setText(currentStatus == STATUS_RELEASE_TO_REFRESH ? "释放立即刷新" : "下拉可以刷新");
			return true;
		default:
			// Up, cancel and any other action end the gesture and clear the start point.
			yDown = -1;
			if (currentStatus == STATUS_RELEASE_TO_REFRESH) {
				currentStatus = STATUS_REFRESHING;
				// Margin 0 shows the whole header while the refresh runs.
				headerLayoutParams.topMargin = 0;
				header.setLayoutParams(headerLayoutParams);
				header.setText("正在刷新...");
				if (mListener != null) {
					mListener.onRefresh();
				}
				return true;
			} else if (currentStatus == STATUS_PULL_TO_REFRESH) {
				// Released before the header was fully out, so it is hidden again without
				// refreshing.
				finishRefreshing();
				return true;
			}
			break;
		}
		return false;
	}

	/**
	 * 刷新完成后收起头部
	 */
	public void finishRefreshing() {
		currentStatus = STATUS_REFRESH_FINISHED;
		// headerLayoutParams is null until the first layout, so an early call only resets the
		// status and text.
		if (headerLayoutParams != null) {
			headerLayoutParams.topMargin = hideHeaderHeight;
			header.setLayoutParams(headerLayoutParams);
		}
		header.setText("下拉可以刷新");
	}

	/**
	 * 列表为空或第一项完全显示时可以下拉
	 */
	private boolean isAbleToPull() {
		// getChildAt(0) is the first visible row. An empty list has none and can always be pulled.
		View firstChild = listView.getChildAt(0);
		return firstChild == null
				|| (listView.getFirstVisiblePosition() == 0 && firstChild.getTop() == 0);
	}

	public interface PullToRefreshListener {
		void onRefresh();
	}
}
