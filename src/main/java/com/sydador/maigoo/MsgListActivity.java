/*
 * Shows a list of message groups. Cached groups are loaded into an adapter once the views are
 * ready. Pulling the list down fetches more groups keyed by the adapter's first group id. The send
 * button appends the typed text at once, then saves and sends it in a background task.
 * AndroidAnnotations runs the @AfterInject init before the @AfterViews autoLayout, which matters
 * because autoLayout uses the manager and the static instance created in init.
 */
package com.sydador.maigoo;

import android.annotation.SuppressLint;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sydador.maigoo.adapter.TestMsgAdapter;
import com.sydador.maigoo.bean.MsgGroup;
import com.sydador.maigoo.bean.MsgManager;
import com.sydador.maigoo.pulltorefresh.RefreshableView;
import com.sydador.maigoo.tools.NetStateUtil;
import com.sydador.maigoo.tools.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_msg_list)
public class MsgListActivity extends InitActivity {

	@ViewById(R.id.bt_send_msg)
	protected Button bt_send_msg;
	@ViewById(R.id.et_send_content)
	protected EditText et_send_content;
	protected MsgManager msgManager;

	protected TestMsgAdapter msgAdapter;

	/**
	 * Set in init and reused as the Context for the manager, adapter and toasts; each new activity
	 * overwrites it.
	 */
	public static MsgListActivity instance;

	@ViewById(R.id.lv_msg)
	protected ListView lv_msg;

	@ViewById(R.id.iv_progress_anim)
	protected ImageView iv_progress_anim;
	protected AnimationDrawable animationDrawable;

	// 无数据
	@ViewById(R.id.tv_no_msg)
	protected TextView tv_no_msg;

	@ViewById(R.id.ll_bottom_input)
	protected LinearLayout ll_bottom_input;

	@ViewById(R.id.morebtt)
	protected ImageView morebtt;

	@ViewById(R.id.titletxt)
	protected TextView titletxt;

	@ViewById(R.id.linearLayout1)
	protected LinearLayout linearLayout1;
	@ViewById(R.id.refreshable_view)
	RefreshableView refreshableView;

	@Override
	@AfterInject
	public void init() {
		instance = this;
		msgManager = new MsgManager(instance);
	}

	@SuppressLint("NewApi")
	@AfterViews
	public void autoLayout() {

		try {
			beginProgressBarAnim();

			morebtt.setVisibility(View.GONE);
			titletxt.setText("我的消息");

			msgAdapter = new TestMsgAdapter(instance);
			lv_msg.setAdapter(msgAdapter);

			// Runs on each pull: the adapter's first group id becomes the record id that
			// GetDataTask hands to getCache with the forced flag true.
			refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
				@Override
				public void onRefresh() {
					int firstGroupRecordId = msgAdapter.getFirstGroupId();
					new GetDataTask().execute(firstGroupRecordId);
				}
			}, 0);

			addMsgItem();

			// addMsgItem reads the cache synchronously on the UI thread, so the spinner can be
			// stopped as soon as it returns.
			endProgressBarAnim();

			et_send_content.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						lv_msg.setSelection(msgAdapter.getCount() - 1);
					}
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reads the cache with the false flag, appends it with the adapter's false flag, then scrolls
	 * to the last row.
	 */
	private void addMsgItem() {
		List<MsgGroup> groups = msgManager.getCache(false);
		msgAdapter.addContentItem(groups, false);
		lv_msg.setSelection(msgAdapter.getCount() - 1);
	}

	protected void beginProgressBarAnim() {
		try {
			lv_msg.setVisibility(View.GONE);
			tv_no_msg.setVisibility(View.GONE);
			iv_progress_anim = (ImageView) findViewById(R.id.iv_progress_anim);
			iv_progress_anim.setVisibility(View.VISIBLE);
			iv_progress_anim
					.setBackgroundResource(R.anim.progress_style_anim);
			animationDrawable = (AnimationDrawable) iv_progress_anim
					.getBackground();
			animationDrawable.setOneShot(false);
			// AnimationDrawable.start does nothing while the animation is running, so stopping it
			// first makes a repeated call restart from the first frame.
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
				tv_no_msg.setVisibility(View.GONE);
				lv_msg.setVisibility(View.VISIBLE);
				if (animationDrawable != null && animationDrawable.isRunning()) {
					animationDrawable.stop();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Click(R.id.bt_send_msg)
	protected void sendMsg() {
		try {
			String content = et_send_content.getText().toString();

			// Empty text is rejected first, then a missing connection; the message is built only
			// when both checks pass.
			if (TextUtils.isEmpty(content)) {
				ToastUtil.showToast(instance, "请输入内容");
			} else if (!NetStateUtil.isConnecting(instance)) {
				ToastUtil.showToast(instance, "网络无连接");
			} else {
				// The local id is one past the adapter's last group id, and the time is whole
				// seconds as a string, e.g. 12,345,999 ms becomes "12345".
				MsgGroup group = new MsgGroup(msgAdapter.getLastGroupId() + 1, "0", "0", "0", "1",
						(System.currentTimeMillis() / 1000) + "", "0", content, 1);
				List<MsgGroup> groups = new ArrayList<MsgGroup>();
				groups.add(group);
				// The message is shown and the input cleared before any network work, so it
				// appears whatever SendMsgTask later returns.
				msgAdapter.addContentItem(groups, false);
				lv_msg.setSelection(msgAdapter.getCount() - 1);
				et_send_content.setText("");
				new SendMsgTask().execute(groups);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * onPostExecute always closes the refresh header, then adds results with the true flag or
	 * shows a toast when nothing came back.
	 */
	private class GetDataTask extends AsyncTask<Integer, Void, List<MsgGroup>> {

		@Override
		protected List<MsgGroup> doInBackground(Integer... recordId) {
			List<MsgGroup> groups = msgManager.getCache(true, recordId[0]);
			return groups;
		}

		@Override
		protected void onPostExecute(List<MsgGroup> result) {
			super.onPostExecute(result);
			refreshableView.finishRefreshing();
			if (result != null && result.size() > 0) {
				msgAdapter.addContentItem(result, true);
			} else {
				ToastUtil.showToast(instance, "到顶啦!");
			}
		}
	}

	private class SendMsgTask extends AsyncTask<List<MsgGroup>, Void, List<MsgGroup>> {

		@Override
		protected List<MsgGroup> doInBackground(List<MsgGroup>... params) {

			List<MsgGroup> groups = params[0];

			// Saving comes before sending, so the message is stored even when sendToServer returns
			// null; only the first group is sent.
			msgManager.saveMsg(groups);

			return msgManager.sendToServer(groups.get(0));
		}

		@Override
		protected void onPostExecute(List<MsgGroup> result) {
			super.onPostExecute(result);

			// A null reply appends a fixed acknowledgement text instead of groups; either way the
			// list then scrolls to its last row.
			if (result == null) {
				msgAdapter.addContentItem("您的留言我们已接收，感谢您对本站的支持。");
			} else {
				msgAdapter.addContentItem(result, false);
			}
			lv_msg.setSelection(msgAdapter.getCount() - 1);
		}
	}

	@Click(R.id.back)
	protected void onBackIntivity() {
		this.finish();
	}
}
