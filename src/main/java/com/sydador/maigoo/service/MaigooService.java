/*
 * Background service that starts one worker thread on the first start command and loops until
 * destroyed. Each round refreshes the home-page caches, checks for new content and messages, then
 * sleeps five minutes. Results are applied on the main thread through a Handler, because the
 * worker must not touch views. App_.homeActivity and the App badges may be null and are checked
 * before use.
 */
package com.sydador.maigoo.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;

import com.sydador.maigoo.App;
import com.sydador.maigoo.App_;
import com.sydador.maigoo.PerfectContentListActivity_;
import com.sydador.maigoo.R;
import com.sydador.maigoo.bean.AdsManage;
import com.sydador.maigoo.bean.BlockManage;
import com.sydador.maigoo.bean.HotCategoryManage;
import com.sydador.maigoo.bean.MsgGroup;
import com.sydador.maigoo.bean.MsgManager;
import com.sydador.maigoo.bean.PerfectContentGroup;
import com.sydador.maigoo.bean.PerfectContentManage;

import java.util.List;

/**
 * 后台服务：更新首页缓存，轮询精选内容和消息，有新内容时显示角标和通知
 */
public class MaigooService extends Service {

	/** 轮询间隔 */
	public static final long INTERVAL = 5 * 60 * 1000;
	public static final int NOTIFICATION_ID = 1;

	/**
	 * Bound to the main looper, so posted runnables run on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private Thread worker;
	/**
	 * volatile so the worker sees the false written by onDestroy on the main thread.
	 */
	private volatile boolean running;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Repeated start commands reuse the running worker instead of starting another.
		if (worker == null) {
			running = true;
			worker = new Thread() {
				public void run() {
					while (running) {
						try {
							updateHomeCache();
							checkNews();
							Thread.sleep(INTERVAL);
						} catch (InterruptedException e) {
							break;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			};
			worker.start();
		}
		// START_STICKY asks the system to recreate the service after it is killed. In the new
		// instance worker is null, so a fresh thread starts.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		running = false;
		if (worker != null) {
			worker.interrupt();
		}
		super.onDestroy();
	}

	/**
	 * 缓存超过一天时从服务器更新，首页据此重建
	 */
	private void updateHomeCache() {
		// Each cache is checked separately, and only the home section whose updateCache returned
		// true is rebuilt.
		if (new AdsManage(this).updateCache()) {
			runOnHome(new Runnable() {
				public void run() {
					App_.homeActivity.updateAdsItem();
				}
			});
		}
		if (new BlockManage(this).updateCache()) {
			runOnHome(new Runnable() {
				public void run() {
					App_.homeActivity.updateBlockItem();
				}
			});
		}
		if (new HotCategoryManage(this).updateCache()) {
			runOnHome(new Runnable() {
				public void run() {
					App_.homeActivity.updateHotCategoryItem();
				}
			});
		}
	}

	private void runOnHome(final Runnable update) {
		handler.post(new Runnable() {
			public void run() {
				try {
					// Checked when the runnable runs on the main thread, because the home screen
					// may have closed between posting and running.
					if (App_.homeActivity != null) {
						update.run();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 精选内容：角标tv_new_msg1和tv_new_msg2，通知栏没有本应用通知时发通知；消息：角标tv_new_msg3和tv_new_msg2
	 */
	private void checkNews() {
		final List<PerfectContentGroup> groups = new PerfectContentManage(this).checkPull();
		List<MsgGroup> msgs = new MsgManager(this).getNewMsg(-1);
		// A null or empty list counts as nothing new.
		final boolean hasContent = groups != null && groups.size() > 0;
		final boolean hasMsg = msgs != null && msgs.size() > 0;
		if (!hasContent && !hasMsg) {
			return;
		}
		handler.post(new Runnable() {
			public void run() {
				try {
					if (hasContent) {
						show(App.tv_new_msg1);
						// The flag stops a second notification while one is showing. Only the
						// first group in the list supplies the notification text.
						if (!App.notificationInActionBar) {
							showNotification(groups.get(0));
							App.notificationInActionBar = true;
						}
					}
					if (hasMsg) {
						show(App.tv_new_msg3);
					}
					// tv_new_msg2 is shown whenever either kind of news arrives.
					show(App.tv_new_msg2);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void show(View badge) {
		if (badge != null) {
			badge.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 点击打开精选内容列表，清除时广播 notification.clear
	 */
	@SuppressWarnings("deprecation")
	private void showNotification(PerfectContentGroup group) {
		Intent intent = new Intent(this, PerfectContentListActivity_.class);
		intent.putExtra("requestCode", 1);
		// NEW_TASK is needed to start an activity from a service. SINGLE_TOP reuses the list
		// screen if it is already on top.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent that has the same
		// request code.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 1, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent deleteIntent = PendingIntent.getBroadcast(this, 0,
				new Intent("com.sydador.maigoo.notification.clear"), 0);
		Notification notification = new Notification.Builder(this)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(group.getTitle())
				.setContentText(group.getDescrition())
				.setContentIntent(contentIntent)
				.setDeleteIntent(deleteIntent)
				.setAutoCancel(true).build();
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// A fixed id makes each new notification replace the previous one instead of stacking.
		manager.notify(NOTIFICATION_ID, notification);
	}
}
