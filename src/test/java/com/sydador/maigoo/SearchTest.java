/*
 * Exercises the search screen. The first opening fetches hot keys from the site into HotKeyManage,
 * and later openings show them. Typing fetches suggestions. Every route (suggestion, keyboard
 * search, hot key, history) opens DetailActivity with the search url, and an empty query opens
 * nothing. History survives into new screens, and clearing it leaves only its heading, in new
 * screens too.
 */
package com.sydador.maigoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.sydador.maigoo.bean.HotKeyManage;

import java.net.URLEncoder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Hot keys, suggestions, searches by every route, history and its clearing. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@Rule
	public final Support.Site site = new Support.Site();

	@Test
	public void searchByKeySuggestionHistoryAndEnter() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity_.class).setup().get();
		main.homeActivity.getView().findViewById(R.id.searchbtt).performClick();
		final SearchActivity first = Support.next(main, SearchActivity_.class);
		// the first opening refreshes the hot keys from the site; they show from the next opening on
		Support.await("the site's hot keys", () -> "空调".equals(new HotKeyManage(first).getUserHotKey().get(0).getName()));

		// A second SearchActivity is built directly, so it shows the hot keys the first one
		// stored.
		final SearchActivity search = Robolectric.buildActivity(SearchActivity_.class).setup().get();
		assertTrue(Support.texts(search.searchhead).contains("电饭煲"));
		search.searchq.setText("空调");
		// Suggestions arrive from the site on an app thread. The suggestion box searchts is
		// visible once they are in.
		Support.await("suggestions", () -> Support.texts(search.xgsearch).contains("空调 格力"));
		assertEquals(View.VISIBLE, search.searchts.getVisibility());
		Support.withText(search.xgsearch, "空调 格力").performClick();
		assertEquals(results("空调 格力"), Support.nextUrl(search, DetailActivity_.class));

		search.searchq.setText("冰箱");
		// onEditorAction with IME_ACTION_SEARCH runs the same search as the go button.
		search.searchq.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(results("冰箱"), Support.nextUrl(search, DetailActivity_.class));
		Support.withText(search.searchhead, "电视机").performClick();
		assertEquals(results("电视机"), Support.nextUrl(search, DetailActivity_.class));
		search.searchq.setText("");
		search.findViewById(R.id.go_btn).performClick();
		// A null next intent means the empty query started no activity.
		assertNull("an empty search opens nothing", shadowOf(search).getNextStartedActivity());

		SearchActivity again = Robolectric.buildActivity(SearchActivity_.class).setup().get();
		// The history is read in a new screen, so it comes from what the earlier screen stored:
		// all three searches made above.
		assertTrue(Support.texts(again.searchhistory).containsAll(java.util.Arrays.asList("空调 格力", "冰箱", "电视机")));
		Support.withText(again.searchhistory, "冰箱").performClick();
		assertEquals(results("冰箱"), Support.nextUrl(again, DetailActivity_.class));
		again.findViewById(R.id.clearhistory).performClick();
		assertEquals("only the heading stays", 1, again.searchhistory.getChildCount());
		// A screen built after the clearing also shows only the heading, so the clearing was
		// stored.
		assertEquals(1, Robolectric.buildActivity(SearchActivity_.class).setup().get().searchhistory.getChildCount());
	}

	/**
	 * The expected url is InitActivity.SEARCH_URL followed by the key url-encoded as UTF-8.
	 * URLEncoder turns the space in "空调 格力" into '+'.
	 */
	private static String results(String key) throws Exception {
		return InitActivity.SEARCH_URL + URLEncoder.encode(key, "UTF-8");
	}
}
