/*
 * Runs the launch screen: it shows two splash images in turn, then reveals a WebView holding the
 * site's home page, which starts loading at once behind the images. A background runnable times
 * the splash with two 2000 ms sleeps and posts messages to a Handler that swaps the views on the
 * UI thread. It then starts MaigooService and, when online, asks CheckVersion for updates. Links
 * tapped on the home page either reload in place or open DetailActivity_. currenturl feeds error
 * retries and sharing through the "nativeMethod" bridge. At the start of history, back must be
 * pressed twice within two seconds to leave.
 */
package com.sydador.maigoo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.sydador.maigoo.service.MaigooService;
import com.sydador.maigoo.tools.FUNC;
import com.sydador.maigoo.tools.ImageUtil;
import com.sydador.maigoo.tools.NetStateUtil;
import com.sydador.maigoo.tools.ToastUtil;
import com.sydador.maigoo.version.CheckVersion;

import java.io.File;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_welcome)
public class WelcomeActivity extends InitActivity {

	/**
	 * Set in init, before autoLayout and loadIndex use it for the service intent, the preferences,
	 * the bridge and the activities they start.
	 */
	public static WelcomeActivity instance;

	protected String urlString;
	protected CheckVersion versionManage;
	@ViewById(R.id.iv_welcome)
	protected ImageView iv_welcome;
	@ViewById(R.id.iv_welcome2)
	protected ImageView iv_welcome2;
	@ViewById(R.id.webView)
	protected WebView webView;

	private Boolean firstRun;

	private Boolean sdcardBoolean;
	private SharedPreferences preferences;
	private Bitmap bitmap;
	/**
	 * Message codes for handler: 3 shows the second splash image, and 2 hides both images and
	 * shows the WebView.
	 */
	public static final int CHUANGE_WELCOME_PAGE2 = 2;
	public static final int CHUANGE_WELCOME_PAGE = 3;
	/**
	 * Counts back presses at the start of history; it is volatile because a background thread
	 * resets it.
	 */
	private volatile int backnum = 0;

	public String currenturl = "";

	/**
	 * Timing: about 2 s after start the second image appears, and about 2 s later the WebView. The
	 * service and the update check run only after both messages are sent, still on this background
	 * thread.
	 */
	Runnable runnable2 = new Runnable() {

		@Override
		public void run() {
			try {
				Thread.sleep(2000);
				// Views may only be touched on the UI thread, so the change goes through the
				// handler.
				handler.sendEmptyMessage(CHUANGE_WELCOME_PAGE);
				Thread.sleep(2000);
				handler.sendEmptyMessage(CHUANGE_WELCOME_PAGE2);

				// 服务
				Intent service = new Intent(instance, MaigooService.class);
				instance.startService(service);
				// 检查新版本
				boolean isNetActive = NetStateUtil.isConnecting(instance);
				if (isNetActive) {
					versionManage.checkUpdate(false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
			}
		}

	};

	@AfterInject
	public void init() {
		try {
			// Runs after injection but before views exist, so everything autoLayout reads, such as
			// preferences, is ready first.
			sdcardBoolean = checkSdCardExist();
			instance = this;
			preferences = instance.getSharedPreferences("share",
					Context.MODE_PRIVATE);
			versionManage = new CheckVersion(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@AfterViews
	public void autoLayout() {
		Display display = getWindowManager().getDefaultDisplay();
		try {
			// A splash image saved under the maigoo folder in external storage replaces the
			// bundled drawable; either one is decoded sampled to the screen's width and height.
			File file = new File(Environment.getExternalStorageDirectory()
					+ "/maigoo/", "welcome_page.jpg");
			if (file.exists()) {
				bitmap = ImageUtil.decodeSampledBitmapFromFile(
						file.getAbsolutePath(), display.getWidth(),
						display.getHeight());
				iv_welcome.setImageBitmap(bitmap);
			} else {
				bitmap = ImageUtil.decodeSampledBitmapFromResource(
						getResources(), R.drawable.welcome_page,
						display.getWidth(), display.getHeight());
				iv_welcome.setImageBitmap(bitmap);
			}
			File file2 = new File(Environment.getExternalStorageDirectory()
					+ "/maigoo/", "welcome_page2.jpg");
			if (file2.exists()) {
				bitmap = ImageUtil.decodeSampledBitmapFromFile(
						file2.getAbsolutePath(), display.getWidth(),
						display.getHeight());
				iv_welcome2.setImageBitmap(bitmap);
			} else {
				bitmap = ImageUtil.decodeSampledBitmapFromResource(
						getResources(), R.drawable.welcome_page2,
						display.getWidth(), display.getHeight());
				iv_welcome2.setImageBitmap(bitmap);
			}

			// The flag reads true only until the first launch stores false.
			firstRun = preferences.getBoolean("firstRun", true);
			if (firstRun) {
				preferences.edit().putBoolean("firstRun", false).commit();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			// Errors, such as running out of memory while decoding a stored image, fall back to
			// the bundled drawables.
			e.printStackTrace();
			bitmap = ImageUtil.decodeSampledBitmapFromResource(getResources(),
					R.drawable.welcome_page, display.getWidth(),
					display.getHeight());
			iv_welcome.setImageBitmap(bitmap);
			bitmap = ImageUtil.decodeSampledBitmapFromResource(getResources(),
					R.drawable.welcome_page2, display.getWidth(),
					display.getHeight());
			iv_welcome2.setImageBitmap(bitmap);
		} finally {
			// Runs on every path, so the splash timer starts and the home page loads even if image
			// loading failed.
			new Thread(runnable2).start();
			loadIndex();
		}
	}

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	public void loadIndex() {
		try {
			webView.setWebViewClient(new WebViewClient() {
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					currenturl = url;
					// tel: links dial, and the listed home-site sections reload in this view with
					// fromapp. Logout loads unchanged. Any other link opens DetailActivity_ with
					// fromapp added, so "p?a=1" becomes "p?a=1&fromapp=1".
					if (url.indexOf("tel:") > -1) {
						call(url.replace("tel:", ""));
					} else if (url.equals("http://m.brandhub.example/")) {
						webView.loadUrl(url + "?fromapp=1");
					} else if (url.equals("http://m.brandhub.example/category/")) {
						webView.loadUrl(url + "?fromapp=1");
					} else if (url.equals("http://m.brandhub.example/brand/")) {
						webView.loadUrl(url + "?fromapp=1");
					} else if (url.equals("http://m.brandhub.example/tuku/")) {
						webView.loadUrl(url + "?fromapp=1");
					} else if (url.equals("http://m.brandhub.example/user/")) {
						webView.loadUrl(url + "?fromapp=1");
					} else if (url.equals("http://rankpage.example/logout/")) {
						webView.loadUrl(url);
					} else {
						String url1 = "";
						if (url.indexOf("?") > 0) {
							url1 = url + "&fromapp=1";
						} else {
							url1 = url + "?fromapp=1";
						}
						Intent intent = new Intent();
						intent.setClass(instance, DetailActivity_.class);
						intent.putExtra("url", url1);
						startActivityForResult(intent, 1);
					}
					return true;
				}

				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description,
							failingUrl);
					// Storing the failed address lets errorReload retry it from the bundled error
					// page.
					currenturl = failingUrl;
					view.loadUrl("file:///android_asset/html/error.html");
				}
			});
			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setSupportZoom(true);
			webSettings.setDefaultFontSize(12);
			webSettings.setBuiltInZoomControls(true);
			webSettings.setDomStorageEnabled(true);
			webSettings.setTextZoom(100);
			webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
			webView.addJavascriptInterface(instance, "nativeMethod");
			webView.setWebChromeClient(new WebChromeClient() {

				public void onProgressChanged(WebView view, int newProgress) {
					super.onProgressChanged(view, newProgress);
				}

				public void onReceivedTitle(WebView view, String title) {
					// Error titles swap in the error page; other titles only set the activity
					// title, since this screen has no title view.
					if (isErrorTitle(title)) {
						webView.loadUrl("file:///android_asset/html/error.html");
						return;
					}
					instance.setTitle(title);
				}

			});

			// When offline, the home address is stored first so errorReload on the error page can
			// load it once the network returns; the catch blocks do the same on any failure.
			boolean isNetActive = NetStateUtil.isConnecting(instance);
			if (isNetActive) {
				webView.loadUrl("http://m.brandhub.example/?fromapp=1");
			} else {
				currenturl = "http://m.brandhub.example/?fromapp=1";
				webView.loadUrl("file:///android_asset/html/error.html");
			}
		} catch (Exception e) {
			currenturl = "http://m.brandhub.example/?fromapp=1";
			webView.loadUrl("file:///android_asset/html/error.html");
			e.printStackTrace();
		} catch (Error e) {
			currenturl = "http://m.brandhub.example/?fromapp=1";
			webView.loadUrl("file:///android_asset/html/error.html");
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public void errorReload() {
		if (!currenturl.equals("")) {
			// Bridge calls arrive off the UI thread, so the load is posted to the WebView.
			webView.post(new Runnable() {
				public void run() {
					webView.loadUrl(currenturl);
				}
			});
		}
	}

	@JavascriptInterface
	public void clickShare() {
		// There is no cached description here; each share request derives it on the calling thread
		// by passing FUNC.getByUrl(currenturl) through getDescription.
		String description = getDescription(FUNC.getByUrl(currenturl));
		String title = instance.getTitle().toString();
		String content = description;
		String url = currenturl;
		showShare(title, url, null, content);
	}

	@SuppressLint("ShowToast")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			WebBackForwardList mWebBackForwardList = webView
					.copyBackForwardList();
			// With history behind the current page, back steps back in the WebView instead of
			// counting toward exit.
			if (mWebBackForwardList.getCurrentIndex() > 0) {
				webView.goBack();
			} else {
				// The first press shows a toast and starts a thread that resets the count after
				// 2000 ms; a second press within that window falls through to the default back
				// handling, which leaves the screen.
				backnum++;
				if (backnum < 2) {
					ToastUtil.showToast(instance, "再按一次退出程序");
					new Thread() {
						public void run() {
							try {
								Thread.sleep(2000);
								backnum = 0;
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}.start();
				} else {
					return super.onKeyDown(keyCode, event);
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Created on the main thread during construction, so handleMessage runs on the UI thread and
	 * may change view visibility.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {

				case CHUANGE_WELCOME_PAGE2:
					iv_welcome.setVisibility(View.GONE);
					iv_welcome2.setVisibility(View.GONE);
					webView.setVisibility(View.VISIBLE);
					break;

				case CHUANGE_WELCOME_PAGE:
					iv_welcome.setVisibility(View.GONE);
					iv_welcome2.setVisibility(View.VISIBLE);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

}
