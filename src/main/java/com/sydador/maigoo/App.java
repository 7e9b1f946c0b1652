/*
 * Holds process-wide state in static fields that activities, the background service and the image
 * helpers read and write directly. onCreate sets up the shared image loader and loads the current
 * user once per process, before any activity code runs.
 */
package com.sydador.maigoo;

import android.app.Application;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sydador.maigoo.bean.UserInfo;
import com.sydador.maigoo.bean.UserManage;
import com.sydador.maigoo.fragment.HomeFragmentActivity;

import org.androidannotations.annotations.EApplication;

/**
 * 应用全局状态：当前用户、图片加载器、新消息角标和首页
 */
@EApplication
public class App extends Application {

	/** 当前用户，启动时从数据库读取 */
	public static UserInfo userInfo;
	/**
	 * Initialised once in onCreate with the library's default configuration.
	 */
	public static ImageLoader imageLoader;
	/** 为true时，下一次加载验证码保存服务器返回的会话cookie */
	public static boolean updateSession = false;
	/** 通知栏中是否有精选内容的通知 */
	public static boolean notificationInActionBar = false;
	/** 角标：tv_new_msg1精选内容，tv_new_msg2用户标签，tv_new_msg3消息 */
	public static TextView tv_new_msg1;
	/**
	 * These badge views can be null. MaigooService.show skips a null badge, so code that touches
	 * them must allow for null.
	 */
	public static TextView tv_new_msg2;
	public static TextView tv_new_msg3;
	/** 首页，后台服务更新缓存后重建它 */
	public static HomeFragmentActivity homeActivity;

	@Override
	public void onCreate() {
		super.onCreate();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		// Runs on every process start, so App.userInfo always reflects what UserManage returns at
		// launch.
		userInfo = new UserManage(this).getUserInfo();
	}
}
