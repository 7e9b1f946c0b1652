/*
 * Base class for pages that show web content. A subclass must hand in its WebView through
 * setWebView before calling initConfig, which installs the clients and settings. openUrl either
 * loads a page in place, adding a fromapp=1 parameter, or starts DetailActivity with the raw URL.
 * urlString always holds the current page with that marker removed, and the back key walks the
 * WebView history while keeping the title in step. Page titles are recorded through
 * HistoryPageManage, using DetailActivity's instance and URL.
 */
package com.sydador.maigoo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sydador.maigoo.bean.HistoryPageManage;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.ViewById;

@EBean
public class WebViewActivity extends InitActivity {

	protected WebView webView;
	protected String urlString;
	public String description;
	@ViewById(R.id.titletxt)
	public TextView titletxt;
	@ViewById(R.id.progressbar)
	protected ProgressBar progressbar;

	@SuppressLint("SetJavaScriptEnabled")
	public void initConfig() {
		try {
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					String _url;
					// A "?" at index 0 counts as no query, since indexOf must be greater than 0.
					if (url.indexOf("?") > 0) {
						_url = url + "&fromapp=1";
					} else {
						_url = url + "?fromapp=1";
					}
					setUrlString(_url);
					// Returning false lets the WebView load the URL it was given; the marked URL
					// is only recorded through setUrlString, which strips the marker again.
					return false;
				}

				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
				}
			});
			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setSupportZoom(true);
			webSettings.setBuiltInZoomControls(true);
			webView.setWebChromeClient(new WebChromeClient() {
				public void onProgressChanged(WebView view, int newProgress) {
					// At 100 the bar is hidden; any lower value shows it again and sets its
					// progress.
					if (newProgress == 100) {
						progressbar.setVisibility(View.GONE);// 加载完网页进度条消失
					} else {
						if(progressbar.getVisibility() == View.GONE){
							progressbar.setVisibility(View.VISIBLE);// 开始加载网页时显示进度条
						}
						progressbar.setProgress(newProgress);// 更新进度
					}
					super.onProgressChanged(view, newProgress);
				}

				public void onReceivedTitle(WebView view, String title) {
					setTitle(title);
					titletxt.setText(title);
					super.onReceivedTitle(view, title);// 设置标题
					// The history entry uses DetailActivity.instance and its URL, not this
					// object's urlString.
					HistoryPageManage historyPageManage = new HistoryPageManage(DetailActivity.instance);
					String urlString = DetailActivity.instance.getUrlString();
					historyPageManage.saveHistoryPage(title, urlString);
				};
			});
			webView.getSettings().setCacheMode(
					WebSettings.LOAD_NO_CACHE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void openUrl(String url) {
		openUrl(url, false);
	}

	/**
	 * A new activity receives the URL without the marker under request code 1; loading in place
	 * marks the URL and records it before loading, for example "page?id=1" becomes
	 * "page?id=1&fromapp=1".
	 */
	public void openUrl(String url, boolean isNewActivity) {
		try {
			if (isNewActivity) {
				Intent intent = new Intent();
				intent.setClass(this, DetailActivity.class);
				intent.putExtra("url", url);
				startActivityForResult(intent, 1);
			} else {
				String _url;
				if (url.indexOf("?") > 0) {
					_url = url + "&fromapp=1";
				} else {
					_url = url + "?fromapp=1";
				}
				setUrlString(_url);
				webView.loadUrl(_url);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 按键监听，返回键时后退网页 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try {
			if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
				WebBackForwardList mWebBackForwardList = webView
						.copyBackForwardList();
				if (mWebBackForwardList.getCurrentIndex() > 0) {
					String title = mWebBackForwardList
							.getItemAtIndex(
									mWebBackForwardList.getCurrentIndex() - 1)
							.getTitle();
					setTitle(title);
					titletxt.setText(title);
					webView.goBack();
					return true;
				} else {
					webView.goBack();
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.onKeyDown(keyCode, event);
	}

	public void setWebView(WebView webView) {
		this.webView = webView;
	}

	public String getUrlString() {
		return urlString;
	}

	/**
	 * Removes every marker occurrence; for example "page?id=1&fromapp=1" becomes "page?id=1" and
	 * "page?fromapp=1" becomes "page".
	 */
	public void setUrlString(String urlString) {
		this.urlString = urlString.replace("&fromapp=1", "").replace(
				"?fromapp=1", "");
	}

}
