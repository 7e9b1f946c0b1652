/*
 * Compares the server's latest version code with the installed one and offers a download.
 * checkUpdate fetches and parses the version JSON on a new thread, then posts the comparison to a
 * main-thread Handler, where toasts and the dialog are allowed. A failed fetch and an up-to-date
 * app stay silent unless the check is manual.
 */
package com.sydador.maigoo.version;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.sydador.maigoo.bean.NewVersion;
import com.sydador.maigoo.tools.DialogUtil;
import com.sydador.maigoo.tools.FUNC;
import com.sydador.maigoo.tools.ToastUtil;

import org.json.JSONObject;

/**
 * 检查新版本：联网在子线程，对话框在主线程
 */
public class CheckVersion {

	/** 版本信息接口 */
	public static final String VERSION_URL = "http://app-server.example/app/getperfect?action=getversion";

	private Context context;
	private Handler handler = new Handler(Looper.getMainLooper());

	public CheckVersion(Context context) {
		this.context = context;
	}

	/**
	 * @param manual 手动检查时，没有新版本也给出提示
	 */
	public void checkUpdate(final boolean manual) {
		new Thread() {
			public void run() {
				final NewVersion newVersion = getNewVersion();
				handler.post(new Runnable() {
					public void run() {
						try {
							if (newVersion == null) {
								if (manual) {
									ToastUtil.showToast(context, "获取版本信息失败");
								}
							} else if (newVersion.getNewVersionCode() > getVersionCode()) {
								showUpdateDialog(newVersion);
							} else if (manual) {
								ToastUtil.showToast(context, "已经是最新版本了");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}.start();
	}

	/**
	 * 从服务器读取最新版本，失败时返回null
	 */
	private NewVersion getNewVersion() {
		try {
			String json = FUNC.getByUrl(VERSION_URL);
			// FUNC.getByUrl returns an empty string on failure, so text without '{' is treated as
			// no version information.
			if (json.contains("{")) {
				JSONObject jObj = new JSONObject(json);
				// versionCode is required, so a missing or non-integer value throws and the method
				// returns null. The other fields default to empty strings.
				return new NewVersion(jObj.getInt("versionCode"),
						jObj.optString("versionName", ""),
						jObj.optString("content", ""),
						jObj.optString("downloadUrl", ""));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private int getVersionCode() throws Exception {
		return context.getPackageManager().getPackageInfo(
				context.getPackageName(), 0).versionCode;
	}

	private void showUpdateDialog(final NewVersion newVersion) {
		// Flags enable the title, message and both buttons. Icon, custom view and items are off,
		// so the -1 and null arguments are ignored. The dialog is cancelable, and the negative
		// button has no listener, so it only dismisses.
		DialogUtil.createDialog(context, false, -1, true,
				"发现新版本 " + newVersion.getNewVersionName(), true,
				newVersion.getNewContent(), false, null, true, "立即下载",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Opens the download URL in whichever app handles ACTION_VIEW for it.
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri
								.parse(newVersion.getDownloadUrl()));
						context.startActivity(intent);
					}
				}, true, "以后再说", null, true, false, null, null).show();
	}
}
