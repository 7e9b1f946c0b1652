/*
 * Shows the remote category page in an embedded WebView with JavaScript and zoom enabled, caching
 * disabled, and a progress bar that tracks each load. Link taps inside the page are not followed
 * in place. Instead, the URL gets dynamic=1&fromapp=1 appended and opens in DetailActivity_, so
 * this WebView keeps showing the category page.
 */
package com.sydador.maigoo.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.sydador.maigoo.DetailActivity_;
import com.sydador.maigoo.R;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.activity_category)
public class CategoryFragmentActivity extends Fragment {

	@ViewById(R.id.webView)
	protected WebView webView;

	@ViewById(R.id.progressbar)
	protected ProgressBar progressbar;

	protected FragmentActivity mainActivity;

	@AfterInject
	public void init() {
		// Stored after injection so openUrl and getScreenWidth have an activity; getActivity
		// returns null if the fragment is not attached at that point.
		this.mainActivity = getActivity();

	}

	@SuppressLint("SetJavaScriptEnabled")
	@AfterViews
	public void autoLayout() {
		try {
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {

					url = (url.indexOf("?") > 0) ? url + "&dynamic=1&fromapp=1"
							: url + "?dynamic=1&fromapp=1";
					openUrl(url);
					// Returning true tells the WebView the load was handled, so it does not
					// navigate itself.
					return true;
				}
			});
			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setSupportZoom(true);
			webSettings.setBuiltInZoomControls(true);

			webView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					if (newProgress == 100) {
						progressbar.setVisibility(View.GONE);// 加载完网页进度条消失
					} else {
						// Shows the bar again when a new load starts after a finished one has
						// hidden it.
						if (progressbar.getVisibility() == View.GONE)
							progressbar.setVisibility(View.VISIBLE);
						progressbar.setProgress(newProgress);
					}
					super.onProgressChanged(view, newProgress);
				}
			});
			// Every load goes to the network, so the category page is never served from the
			// WebView cache.
			webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			webView.loadUrl("http://m.catalog.example/category/?dynamic=1&fromapp=1");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	protected void openUrl(String url) {
		try {
			Intent intent = new Intent();
			intent.setClass(mainActivity, DetailActivity_.class);
			// 传参
			intent.putExtra("url", url);
			// Starts the detail screen from the fragment with request code 1, passing the URL
			// under the url extra.
			startActivityForResult(intent, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取屏幕宽度
	 */
	protected int getScreenWidth(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		// Reads the width from mainActivity's display; the context argument is not read.
		mainActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		return screenWidth;
	}
}
