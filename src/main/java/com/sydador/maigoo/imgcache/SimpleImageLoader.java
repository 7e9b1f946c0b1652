/*
 * Loads one image on a new background thread and posts it to the ImageView on the UI thread. The
 * connection comes from FUNC.open, so the stored session cookie is sent. When App.updateSession is
 * set, the response's Set-Cookie is written back to the same preferences, so later FUNC requests
 * carry the session tied to this image.
 */
package com.sydador.maigoo.imgcache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.sydador.maigoo.App;
import com.sydador.maigoo.App_;
import com.sydador.maigoo.tools.FUNC;

import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * 子线程加载验证码等图片；App.updateSession为true时保存响应的会话cookie，之后的请求(FUNC)带上它
 */
public class SimpleImageLoader {

	/**
	 * @param noCache true时不使用缓存，每次取新图
	 */
	public static void showImg(final ImageView imageView, final String url, final boolean noCache) {
		new Thread() {
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = FUNC.open(url);
					// With noCache true, caches are turned off so each call fetches a fresh image,
					// for example a new captcha.
					conn.setUseCaches(!noCache);
					InputStream in = conn.getInputStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					String cookie = conn.getHeaderField("Set-Cookie");
					if (App.updateSession && cookie != null) {
						// 只保存 name=value 部分
						App_.getInstance().getSharedPreferences("share", Context.MODE_PRIVATE).edit()
								.putString("sessionId", cookie.split(";")[0]).commit();
						// Reset after saving, so only one load stores a cookie each time
						// updateSession is set.
						App.updateSession = false;
					}
					// post runs on the view's UI thread, where setImageBitmap must be called. A
					// null bitmap from a failed decode is still set.
					imageView.post(new Runnable() {
						public void run() {
							imageView.setImageBitmap(bitmap);
						}
					});
				} catch (Exception e) {
					// Any failure leaves the view unchanged.
					e.printStackTrace();
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}.start();
	}
}
