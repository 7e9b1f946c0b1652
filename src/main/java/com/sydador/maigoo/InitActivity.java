/*
 * Base activity that holds helpers shared by subclasses: opening a URL in the detail screen,
 * dialling, sharing plain text, scraping a page description and running a site search. searchByQ
 * links two of them. It records the keyword through HistoryKeyManage and, only if that succeeds,
 * URL-encodes it and opens the result page through openUrl. call, showShare and searchByQ catch
 * and print any exception instead of throwing it.
 */
package com.sydador.maigoo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;

import com.sydador.maigoo.bean.HistoryKeyManage;

import java.net.URLEncoder;

/**
 * 所有界面的基类：打开网页、拨号、分享、搜索等公共方法
 */
public class InitActivity extends FragmentActivity {

	/** 站内搜索结果页 */
	public static final String SEARCH_URL = "http://m.brandhub.example/search/?q=";

	/**
	 * 公共的注入后初始化，子类在自己的 @AfterInject 方法中调用 super.init()
	 */
	public void init() {
	}

	/**
	 * 在详情页中打开网址
	 */
	public void openUrl(String url) {
		Intent intent = new Intent();
		intent.setClass(this, DetailActivity_.class);
		intent.putExtra("url", url);
		// Started with request code 1, so the calling screen's onActivityResult receives 1 when
		// the detail screen finishes.
		startActivityForResult(intent, 1);
	}

	/**
	 * Reads the pixel width from this activity's own window manager.
	 */
	public int getScreenWidth(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	/**
	 * 网页中的电话链接：打开拨号界面
	 */
	public void call(String number) {
		try {
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 服务器错误页的标题，如"404 Not Found"；"500强"之类的页面标题不算
	 */
	public boolean isErrorTitle(String title) {
		// The number must be a whole token: before it comes nothing or text ending in whitespace,
		// and after it nothing or whitespace followed by text. So "404 Not Found" matches, but
		// "500强" does not, because a character follows 500 directly. A null title throws
		// NullPointerException.
		return title.matches("(.*\\s)?(404|500)(\\s.*)?");
	}

	/**
	 * 从网页源码中取出 description 的内容
	 */
	public String getDescription(String htmlcode) {
		String description = "";
		try {
			// The value starts two characters after the first '=' following the "description"
			// marker, skipping the '=' and the opening quote. It ends one character before the
			// next '>', dropping the closing quote. For example, "description" content="abc">
			// gives abc. If the marker is absent, pos is -1, substring throws, and the method
			// returns the empty string.
			int pos = htmlcode.indexOf("\"description\"");
			String desstr = htmlcode.substring(pos);
			int firsteq = desstr.indexOf("=");
			int firstlt = desstr.indexOf(">");
			desstr = desstr.substring(firsteq + 2, firstlt - 1);
			description = desstr;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return description;
	}

	/**
	 * 用系统分享选择框分享标题、内容和网址
	 */
	public void showShare(String title, String url, String imgUrl, String content) {
		try {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, title);
			// The shared text is the title, then the content on its own line if it is non-empty,
			// then the URL on the last line.
			String text = title;
			if (content != null && content.length() > 0) {
				text += "\n" + content;
			}
			intent.putExtra(Intent.EXTRA_TEXT, text + "\n" + url);
			// The chooser lets the user pick the target app each time instead of using a
			// remembered default.
			startActivity(Intent.createChooser(intent, "分享到"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean checkSdCardExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 记录搜索词并打开搜索结果页；空的搜索词不打开
	 */
	public void searchByQ(String q) {
		try {
			HistoryKeyManage historyKeyManage = new HistoryKeyManage(this);
			// The result page opens only when saveSearchKey returns true. UTF-8 encoding keeps
			// spaces and non-ASCII keywords valid in the query string.
			if (historyKeyManage.saveSearchKey(q)) {
				openUrl(SEARCH_URL + URLEncoder.encode(q, "UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
