/*
 * Reports whether the device currently has a connected active network.
 */
package com.sydador.maigoo.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具类
 */
public class NetStateUtil {

	/**
	 * 是否有可用的网络连接
	 */
	public static boolean isConnecting(Context context) {
		try {
			ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager.getActiveNetworkInfo();
			// No active network gives null and false. Any exception also yields false.
			return info != null && info.isConnected();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
