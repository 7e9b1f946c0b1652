/*
 * Tests the history screen reached from the user tab. Visits are made by building DetailActivity
 * on an address and reporting a title, as the WebView would. The screen shows each page's visit
 * count and sorts through a dialog. Opening a row starts DetailActivity, a long press deletes one
 * row, and a clear dialog removes part or all of the list. choose picks dialog items by position
 * and idles the main looper so the list is rebuilt before it is read.
 */
package com.sydador.maigoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Pages read in the detail screen are listed with their visits, sorted, opened, deleted, cleared. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

	/**
	 * Three same-site pages; only their titles and visit counts matter to the test.
	 */
	static final String A = "http://m.brandhub.example/a.html", B = "http://m.brandhub.example/b.html",
			C = "http://m.brandhub.example/c.html";

	@Test
	public void historyCountsSortsOpensDeletesAndClears() throws Exception {
		// A is read twice, so its count is 2. The sleep makes B clearly the page read last.
		read(A, "页面A");
		read(A, "页面A");
		read(C, "页面C");
		Thread.sleep(1100);
		read(B, "页面B");

		MainActivity main = Robolectric.buildActivity(MainActivity_.class).setup().get();
		main.findViewById(R.id.user).performClick();
		main.userActivity.getView().findViewById(R.id.left_menu_item_history).performClick();
		HistoryPageActivity history = Support.next(main, HistoryPageActivity_.class);
		LinearLayout box = history.historypagebox;
		assertEquals(Arrays.asList("页面A 访问过2次", "页面B 访问过1次", "页面C 访问过1次"), rows(box));

		// Sort item 1 puts the page read last first; item 0 restores the listed order.
		choose(history, R.id.historypage_sort, 1);
		assertEquals("the page read last comes first", "页面B", Support.titles(box).get(0));
		choose(history, R.id.historypage_sort, 0);
		assertEquals(Arrays.asList("页面A", "页面B", "页面C"), Support.titles(box));

		box.getChildAt(0).performClick();
		assertEquals(A, Support.nextUrl(history, DetailActivity_.class));
		// The third row, 页面C, is deleted after confirmation.
		box.getChildAt(2).performLongClick();
		Support.confirm();
		assertEquals(Arrays.asList("页面A", "页面B"), Support.titles(box));
		// Clear item 0 removes 页面B and keeps 页面A; item 3 empties the list and leaves its
		// placeholder text.
		choose(history, R.id.clearhistorypage, 0);
		assertEquals(Arrays.asList("页面A"), Support.titles(box));
		choose(history, R.id.clearhistorypage, 3);
		assertTrue(Support.texts(box).contains("暂无访问记录"));
	}

	/** A page read in the detail screen: the WebView reports the page's title. */
	private static void read(String url, String title) {
		// One visit: the title reported by the WebChromeClient is what records it.
		DetailActivity detail = Robolectric.buildActivity(DetailActivity_.class, new Intent().putExtra("url", url)).setup().get();
		shadowOf(detail.webView).getWebChromeClient().onReceivedTitle(detail.webView, title);
	}

	private static void choose(HistoryPageActivity history, int button, int item) {
		history.findViewById(button).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		// Runs what the dialog item posted, so the box holds the new rows before it is read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> rows(LinearLayout box) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < box.getChildCount(); i++) {
			View row = box.getChildAt(i);
			// Each row reads as its title, a space, then its count text.
			rows.add(((TextView) row.findViewById(R.id.collecttitle)).getText() + " "
					+ ((TextView) row.findViewById(R.id.historypage_count)).getText());
		}
		return rows;
	}
}
