package com.sydador.maigoo.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sydador.maigoo.App;

/**
 * Handles both the notification-clear action and boot completion. The action string picks the
 * branch, so an unknown action does nothing.
 */
public class NfBroadcast extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			

			/********************* 接收通知栏广播通知 **********************/
			String action = intent.getAction();
			if ("com.sydador.maigoo.notification.clear".equals(action)) {
				// 关闭状态栏开关
				App.notificationInActionBar = false;

			}
			
			
			    /********************* 接收系统启动广播通知，加载自开启服务 **********************/
				if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
					// 开机自动启动service
					Intent service = new Intent();
					// The service is named by its action within this package (a service intent
					// without a component or package is refused since Android 5).
					service.setAction("com.sydador.maigoo.service.NotifactionService");
					service.setPackage(context.getPackageName());
					context.startService(service); 
				}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
