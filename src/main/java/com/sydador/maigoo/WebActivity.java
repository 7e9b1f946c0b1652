/*
 * Shows pages in a WebView, starting from the "url" extra, and keeps every followed link in the
 * same view, appending fromapp to each. It uses the same layout and the same field roles as
 * DetailActivity. currenturl tracks the latest address for error retries and sharing. description
 * is cleared on each navigation and refilled by a background fetch once a page finishes. The page
 * reaches the activity through the "nativeMethod" bridge, which here offers only errorReload.
 */
package com.sydador.maigoo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sydador.maigoo.tools.FUNC;
import com.sydador.maigoo.tools.NetStateUtil;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_detail)
public class WebActivity extends InitActivity {

	public static WebActivity instance;
	@ViewById(R.id.webView)
	protected WebView webView;
	@ViewById(R.id.progressbar)
	protected ProgressBar progressbar;
	@ViewById(R.id.titletxt)
	public TextView titletxt;

	protected String urlString;
	public String description = "";
	public String currenturl = "";

	@AfterInject
	public void init() {
		try {
			instance = this;

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	@AfterViews
	public void autoLayout() {
		try {
			Intent it = getIntent();
			String url = it.getExtras().getString("url");
			webView.setWebViewClient(new WebViewClient() {
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// currenturl keeps the address without fromapp, so a reload from errorReload
					// loads it untagged.
					currenturl = url;
					description = "";
					String url1="";
					// "p?a=1" becomes "p?a=1&fromapp=1" and "p" becomes "p?fromapp=1". Returning
					// true keeps the WebView from also loading the untagged address.
					if(url.indexOf("?")>0){
						url1=url + "&fromapp=1";
					}else{
						url1=url + "?fromapp=1";
					}
					webView.loadUrl(url1);
					return true;
				}

				public void onPageFinished(WebView view, final String url) {
					// 页面加载完成后自动获取描述
					if (description.equals("")) {
						// Only a finished page with an empty description triggers a fetch, on a
						// new thread and only when the network is up.
						boolean isNetActive_tem = NetStateUtil
								.isConnecting(instance);
						if (isNetActive_tem) {
							new Thread() {
								public void run() {
									String htmlCode = FUNC.getByUrl(url);
									description = getDescription(htmlCode);
								}
							}.start();
						}
					}
					super.onPageFinished(view, url);
				}

				public void onReceivedError(WebView view, int errorCode,
						String description, final String failingUrl) {
					// Stored so errorReload can retry the failed address from the bundled error
					// page.
					currenturl = failingUrl;
					super.onReceivedError(view, errorCode, description,
							failingUrl);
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
					// The bar hides at 100 and reappears with the new value for any lower
					// progress.
					if (newProgress == 100) {
						progressbar.setVisibility(View.GONE);
					} else {
						if (progressbar.getVisibility() == View.GONE)
							progressbar.setVisibility(View.VISIBLE);
						progressbar.setProgress(newProgress);
					}
					super.onProgressChanged(view, newProgress);
				}

				public void onReceivedTitle(WebView view, String title) {
					// Titles flagged by isErrorTitle swap in the error page; unlike
					// DetailActivity, no history is saved here.
					if (isErrorTitle(title)) {
						webView.loadUrl("file:///android_asset/html/error.html");
						return;
					}
					instance.setTitle(title);
					titletxt.setText(title);
					super.onReceivedTitle(view, title);
				}

			});
			// Seeded so errorReload has an address even before any link is followed.
			currenturl = url;
			webView.loadUrl(url);
		} catch (Exception e) {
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

	@Click(R.id.close_btt)
	protected void onCloseBtt() {
		finish();
	}

	@Click(R.id.share_btt)
	public void shareByIntent() {
		// Sharing waits for the background fetch; while description is empty the tap is ignored.
		if(!instance.description.equals("")){
			String title = instance.getTitle().toString();
			String content = instance.description;
			String url = currenturl;
			showShare(title, url, null, content);
		}
	}
}
