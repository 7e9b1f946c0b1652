/*
 * Shows and edits the user's profile. Pulling the list down refreshes the user info from the web
 * at most once a minute, using an AsyncTask. The task's result updates the nickname and avatar
 * held by UserFragmentActivity and shows a toast. Changing the avatar is a chain of two activity
 * results: request 1 receives a picked or captured image and opens a crop, and request 2 receives
 * the cropped bitmap, saves it to external storage, shows it and uploads it on a thread. The
 * handler reports the upload result on the UI thread. The static instance serves as the Context
 * for all of these steps.
 */
package com.sydador.maigoo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.sydador.maigoo.adapter.UserInfoAdapter;
import com.sydador.maigoo.bean.UserManage;
import com.sydador.maigoo.fragment.UserFragmentActivity;
import com.sydador.maigoo.fragment.UserFragmentActivity_;
import com.sydador.maigoo.imgcache.AnimateFirstDisplayListener;
import com.sydador.maigoo.pulltorefresh.RefreshableView;
import com.sydador.maigoo.tools.FUNC;
import com.sydador.maigoo.tools.ImageUtil;
import com.sydador.maigoo.tools.NetStateUtil;
import com.sydador.maigoo.tools.ToastUtil;
import com.sydador.maigoo.version.Installation;

import java.io.File;
import java.io.IOException;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_userinfo)
public class UserInfoActivity extends InitActivity {

	/**
	 * SET_NICKNAME_SUCCESS and UPLOAD_SUCCESS share the value 0, so a message with what 0 always
	 * reaches the upload-success case in the handler.
	 */
	protected static final int SET_NICKNAME_SUCCESS = 0;
	protected static final int UPLOAD_FAIL = 1;
	protected static final int UPLOAD_SUCCESS = 0;
	protected static final int REFRESH_TOO_MANY = 4;
	/**
	 * Set in init() and used as the Context by the task, the handler and other classes.
	 */
	public static UserInfoActivity instance = null;
	/**
	 * Returned by the task when the device is offline and also when the fetch throws.
	 */
	private static String NET_UNCONNECT = "netUnConnect";// 未连接
	private UserManage userManage;
	@ViewById(R.id.lv_userinfo)
	public ListView lv_userinfo;
	@ViewById(R.id.contentView)
	protected View contentView;
	@ViewById(R.id.progressBar_view)
	protected View progressBarView;
	public UserInfoAdapter userInfoAdapter;

	@ViewById(R.id.refreshable_userinfo_view)
	public RefreshableView refreshableView;

	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	DisplayImageOptions options;

	/**
	 * Runs before the views are bound; the options show the noavatar drawable while loading, for
	 * an empty URI and on failure, and cache images in memory and on disc.
	 */
	@Override
	@AfterInject
	public void init() {
		instance = this;
		userManage = new UserManage(instance);
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.noavatar)
				.showImageForEmptyUri(R.drawable.noavatar)
				.showImageOnFail(R.drawable.noavatar).cacheInMemory()
				.cacheOnDisc().build();
	}

	@AfterViews
	public void autolayout() {
		userInfoAdapter = new UserInfoAdapter(instance);
		lv_userinfo.setAdapter(userInfoAdapter);
		refreshableView.setOnRefreshListener(
				new RefreshableView.PullToRefreshListener() {
					@Override
					public void onRefresh() {
						doRefresh();
					}
				}, 0);
		// The same fixed path is used by onActivityResult; the file is created empty if it is
		// missing so that request 1 has a file to insert into MediaStore.
		String path = Environment.getExternalStorageDirectory() + "/maigoo/avatar.jpg";
		tempFile = new File(path);
		if (!tempFile.exists()) {
			try {
				tempFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 手动刷新用户信息
	 */
	private void doRefresh() {
		// Throttled through the "share" preferences; for example, if the last refresh was at
		// 100000 ms and now is 150000 ms, the gap of 50000 is not over 60000, so only
		// REFRESH_TOO_MANY is sent.
		try {
			SharedPreferences prefs = instance
					.getSharedPreferences("share", Context.MODE_PRIVATE);
			long lastUpdateAt = prefs.getLong(
					"last_update_at", 0l);
			long currTime = System.currentTimeMillis();
			if (currTime - lastUpdateAt > 60 * 1000) {
				final String installation = Installation.id(instance);
				String url = "http://acme.example/app/getperfect?action=refreshuserinfo&installation=" + installation;
				UpdateInfoTask task = new UpdateInfoTask();
				task.execute(url);
				// The timestamp is stored as soon as the task starts, so a refresh that later
				// fails still counts against the one-minute limit.
				prefs.edit().putLong("last_update_at", currTime).commit();
			} else {
				handler.sendEmptyMessage(REFRESH_TOO_MANY);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * doInBackground runs off the UI thread and returns the server's result string or
	 * NET_UNCONNECT; onPostExecute runs on the UI thread, stops the pull-to-refresh spinner and
	 * hands the result on.
	 */
	class UpdateInfoTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				boolean netState = NetStateUtil.isConnecting(instance);
				if (netState) {
					return userManage.updateUserInfoFromWeb(App.userInfo,
							params[0]);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return NET_UNCONNECT;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			refreshableView.finishRefreshing();
			doAfterUpdateUserInfo(result);
		}
	}

	/**
	 * On "success" it reloads App.userInfo from the database; a userid of 0 means no account is
	 * bound, so it shows a bind prompt and an unbound label, and uses the stored avatar URL or a
	 * 150x150 downsampled noavatar drawable. Any other non-sentinel result shows the same
	 * completion toast without touching the views.
	 */
	private void doAfterUpdateUserInfo(String result) {
		try {
			String msg;
			if ("success".equals(result)) {
				UserManage.updateUserInfoFromDb(App.userInfo);
				if (App.userInfo.getUserid() == 0) {
					msg = "先绑定Acme账号吧!";
					UserFragmentActivity_.instance.username.setText("Acme账号: 未绑定");
					if (App.userInfo.getAppuserpic() != null) {
						App_.imageLoader.displayImage(
								App.userInfo.getAppuserpic(),
								UserFragmentActivity.instance.avatarImageView,
								options, animateFirstListener);
					} else {
						Bitmap bitmap = ImageUtil.decodeSampledBitmapFromResource(instance.getResources(), R.drawable.noavatar, 150, 150);
						UserFragmentActivity_.instance.avatarImageView.setImageBitmap(bitmap);
					}
				} else {
					msg = "账号信息更新完成";
					App_.imageLoader.displayImage(
							App.userInfo.getAppuserpic(),
							UserFragmentActivity.instance.avatarImageView,
							options, animateFirstListener);
				}

				// A null or empty nickname shows a placeholder prompt instead.
				String nickname = App.userInfo.getNickname();
				if (nickname != null && nickname.length() > 0) {
					UserFragmentActivity_.instance.tv_my_nickname
							.setText(nickname);
				} else {
					UserFragmentActivity_.instance.tv_my_nickname
							.setText("设置我的昵称");
				}
				ToastUtil.showToast(instance, msg);
			} else if (NET_UNCONNECT.equals(result)) {
				msg = "网络无连接~";
				ToastUtil.showToast(instance, msg);
			} else {
				msg = "账号信息更新完成";
				ToastUtil.showToast(instance, msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Every message hides the progress overlay and makes the content clickable again before the
	 * per-code toast, including the REFRESH_TOO_MANY message.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				progressBarView.setVisibility(View.GONE);
				contentView.setClickable(true);
				switch (msg.what) {
				case UPLOAD_SUCCESS:
					ToastUtil.showToast(instance, "上传成功!");
					break;
				case UPLOAD_FAIL:
					ToastUtil.showToast(instance, "上传失败,重新选一张吧!");
					break;
				case REFRESH_TOO_MANY:
					refreshableView.finishRefreshing();
					ToastUtil.showToast(instance, "刷新的太频繁啦!");
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Click(R.id.back)
	protected void onBackIntivity() {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			try {
				if (data != null) {
					startPhotoZoom(data.getData());
				} else {
					startPhotoZoom(Uri.parse(MediaStore.Images.Media
							.insertImage(getContentResolver(),
									tempFile.getAbsolutePath(), null, null)));
				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			break;
		// Request 2 is the crop result: the bitmap in the "data" extra is saved as avatar.jpg,
		// read back downsampled to 150x150, and shown in both the adapter and the fragment. If the
		// device is online, it blocks the content behind the progress view and uploads the file on
		// a thread.
		case 2:
			try {
				String path = Environment.getExternalStorageDirectory() + "/maigoo/avatar.jpg";
				fileScan(path);
				if (data != null) {
					Bundle extras = data.getExtras();
					if (extras != null) {
						ImageUtil.saveBmpToSd((Bitmap) extras
								.getParcelable("data"), "avatar.jpg", true);
						final File file = new File(path);
						if (file.exists()) {
							Bitmap bitmap = ImageUtil.decodeSampledBitmapFromFile(file.getAbsolutePath(), 150, 150);
							userInfoAdapter.avatarImageView.setImageBitmap(bitmap);
							UserFragmentActivity.instance.avatarImageView.setImageBitmap(bitmap);
							boolean isNetActive = NetStateUtil.isConnecting(instance);
							if (isNetActive) {
								progressBarView.setVisibility(View.VISIBLE);
								progressBarView.requestFocus();
								contentView.setClickable(false);
								// 上传照片到服务器
								new Thread() {
									@Override
									public void run() {
										boolean re = FUNC.uploadFile(file.getAbsolutePath());
										if (re) {
											handler.sendEmptyMessage(UPLOAD_SUCCESS);
										} else {
											handler.sendEmptyMessage(UPLOAD_FAIL);
										}
									}
								}.start();
							} else {
								ToastUtil.showToast(instance, "网络无连接");
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void fileScan(String filePath) {
		Uri data = Uri.parse("file://" + filePath);
		this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
				data));
	}

	private File tempFile;

	/**
	 * 裁剪图片
	 */
	public void startPhotoZoom(Uri uri) {
		// Requests a 1:1 crop scaled to 160x160, and return-data makes the crop activity put the
		// bitmap in the "data" extra that request 2 reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 160);
		intent.putExtra("outputY", 160);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 2);
	}
}
