/*
 * Shows a list of content groups read through PerfectContentManage. A worker thread reads the
 * cache and passes the list to the UI-thread handler as a LOAD_DATA_SUCCESS message, and the
 * handler either fills the list or shows the empty view. Pulling the list down adds more groups
 * through an AsyncTask. The requestCode intent extra decides how notifications are handled on the
 * first load, and on a new intent only code 1 triggers a reload. The progress animation starts
 * before each load and is stopped by the handler, so begin and end calls pair up across threads.
 */
package com.sydador.maigoo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sydador.maigoo.adapter.TestPerfectAdapter;
import com.sydador.maigoo.bean.PerfectContentGroup;
import com.sydador.maigoo.bean.PerfectContentManage;
import com.sydador.maigoo.pulltorefresh.RefreshableView;
import com.sydador.maigoo.tools.ToastUtil;

import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_perfect_content_list)
public class PerfectContentListActivity extends InitActivity {

	public static PerfectContentListActivity instance;

	protected PerfectContentManage perfectContentManage;

	protected TestPerfectAdapter perfectContentAdapter;

	// 加载动画
	@ViewById(R.id.iv_progress_anim)
	protected ImageView iv_progress_anim;
	protected AnimationDrawable animationDrawable;

	@ViewById(R.id.morebtt)
	protected ImageView morebtt;

	@ViewById(R.id.titletxt)
	protected TextView titletxt;

	@ViewById(R.id.linearLayout1)
	protected LinearLayout linearLayout1;

	// 列表
	@ViewById(R.id.lv_perfect_content)
	protected ListView lv_perfect_content;

	// 无数据
	@ViewById(R.id.tv_no_content)
	protected TextView tv_no_content;
	@ViewById(R.id.refreshable_view)
	RefreshableView refreshableView;

	/**
	 * The only message code the loader threads send; handleMessage ignores any other what value.
	 */
	protected static final int LOAD_DATA_SUCCESS = 0;
	/**
	 * Built while the activity is constructed on the main thread, so handleMessage runs on the UI
	 * thread and may touch views that the worker threads must not.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case LOAD_DATA_SUCCESS:
					List<PerfectContentGroup> data = (List<PerfectContentGroup>) msg.obj;
					// Data counts as present only when the first group has at least one item; a
					// list of empty groups falls to the no-content branch.
					if (data != null && data.size() > 0 && data.get(0).getItems().size() > 0) {
						// The two badges are hidden only when both views exist.
						if (App_.tv_new_msg1 != null
								&& App_.tv_new_msg2 != null) {
							App_.tv_new_msg1.setVisibility(View.GONE);
							App_.tv_new_msg2.setVisibility(View.GONE);
						}
						perfectContentAdapter.setData(data);
						lv_perfect_content
								.setSelection(perfectContentAdapter.getCount() - 1);
						endProgressBarAnim();
					} else {
						// endProgressBarAnim hides the empty text and shows the list, so it must
						// run before the next two lines or it would undo them.
						endProgressBarAnim();
						tv_no_content.setVisibility(View.VISIBLE);
						lv_perfect_content.setVisibility(View.GONE);
					}
					break;

				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	@AfterInject
	public void init() {
		super.init();

		instance = this;

		perfectContentManage = new PerfectContentManage(this);
	}

	@AfterViews
	public void autoLayout() {

		try {

			beginProgressBarAnim();

			morebtt.setVisibility(View.GONE);
			titletxt.setText("精选内容");

			perfectContentAdapter = new TestPerfectAdapter(instance);
			lv_perfect_content.setAdapter(perfectContentAdapter);

			refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
				@Override
				public void onRefresh() {
					// The adapter's first group id is the key GetDataTask loads with the forced
					// flag true.
					Integer groupId = perfectContentAdapter.getFirstGroupId();
					new GetDataTask().execute(groupId);
				}
			}, 0);

			addPerfectContentItem();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void addPerfectContentItem() {

		// Defaults to 0 when the extra is absent, which takes the branch that cancels every
		// notification this app has posted.
		final int requestCode = getIntent().getIntExtra("requestCode", 0);

		new Thread() {
			public void run() {
				List<PerfectContentGroup> result = null;
				Message msg = new Message();
				// Both branches clear App_.notificationInActionBar; only a code other than 1 also
				// cancels the notifications.
				if (requestCode == 1) {
					App_.notificationInActionBar = false;
					msg.what = 1;
				} else {
					App_.notificationInActionBar = false;
					NotificationManager notificationManager = (NotificationManager) getSystemService(Activity.NOTIFICATION_SERVICE);
					notificationManager.cancelAll();
				}
				// The cache read runs on this worker thread, and the result, possibly null,
				// reaches the views only through the handler.
				result = perfectContentManage.getCache(false);
				msg.what = LOAD_DATA_SUCCESS;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}.start();
	}

	@Click(R.id.back)
	protected void onBackIntivity() {
		this.finish();
	}

	protected void beginProgressBarAnim() {
		try {
			lv_perfect_content.setVisibility(View.GONE);
			tv_no_content.setVisibility(View.GONE);
			iv_progress_anim = (ImageView) findViewById(R.id.iv_progress_anim);
			iv_progress_anim.setVisibility(View.VISIBLE);
			iv_progress_anim
					.setBackgroundResource(R.anim.progress_style_anim);
			animationDrawable = (AnimationDrawable) iv_progress_anim
					.getBackground();
			animationDrawable.setOneShot(false);
			if (animationDrawable.isRunning()) {
				animationDrawable.stop();
			}
			animationDrawable.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void endProgressBarAnim() {
		try {
			if (iv_progress_anim != null) {
				iv_progress_anim.setVisibility(View.GONE);
				tv_no_content.setVisibility(View.GONE);
				lv_perfect_content.setVisibility(View.VISIBLE);
				if (animationDrawable != null && animationDrawable.isRunning()) {
					animationDrawable.stop();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		try {
			int requestCode = intent.getIntExtra("requestCode", 0);
			// Only requestCode 1 reloads; any other value, including a missing extra, leaves the
			// current list as it is.
			if (requestCode == 1) {
				App_.notificationInActionBar = false;
			} else {
				return;
			}
			beginProgressBarAnim();

			new Thread() {
				@Override
				public void run() {
					List<PerfectContentGroup> result = null;
					// Same load as the first one, but without touching notifications; the handler
					// hands the result to the adapter's setData.
					result = perfectContentManage.getCache(false);
					Message msg = new Message();
					msg.what = LOAD_DATA_SUCCESS;
					msg.obj = result;
					handler.sendMessage(msg);
				}
			}.start();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class GetDataTask extends
			AsyncTask<Integer, Void, List<PerfectContentGroup>> {

		@Override
		protected List<PerfectContentGroup> doInBackground(Integer... groupId) {
			return perfectContentManage.getCache(true, groupId);
		}

		@Override
		protected void onPostExecute(List<PerfectContentGroup> result) {
			super.onPostExecute(result);
			refreshableView.finishRefreshing();
			// Uses the handler's emptiness rule. New groups are added with the true flag, and the
			// list jumps to row 0 to show them.
			if (result != null && result.size() > 0
					&& result.get(0).getItems().size() > 0) {
				perfectContentAdapter.addContentItem(result, true);
				lv_perfect_content.setSelection(0);
			} else {
				ToastUtil.showToast(instance, "到顶啦!");
			}
		}
	}
}
