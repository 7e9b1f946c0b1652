/*
 * Tests that the home tab first shows built-in blocks, then, once the service MainActivity
 * requested is started, shows the site's blocks, categories and four ads. It also checks the
 * column counts for each category level, the indicator dots that follow the banner page, and the
 * detail addresses opened by taps on a block, a category and a banner ad.
 */
package com.sydador.maigoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The home tab rebuilt from the site's data by the service; taps open the detail screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Rule
	public final Support.Site site = new Support.Site();

	@Test
	public void serviceRefreshesHomeFromSiteAndTapsOpenPages() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity_.class).setup().get();
		final View home = main.homeActivity.getView();
		// Before the service runs, the tab shows the defaults built into the app.
		assertTrue("built-in defaults first", Support.texts(home).contains("集成灶"));

		// The service asked for by MainActivity is started by hand, and stopped once the site's
		// data has arrived.
		Service service = Support.startRequestedService();
		// The site's blocks replace the defaults entirely, so the built-in 集成灶 must be gone.
		Support.await("the site's blocks and categories", () -> Support.texts(home).contains("今日头条")
				&& Support.texts(home).contains("智能马桶") && !Support.texts(home).contains("集成灶"));
		final ViewPager banner = (ViewPager) home.findViewById(R.id.viewPager);
		Support.await("the site's four ads", () -> banner.getAdapter() != null && banner.getAdapter().getCount() == 4);
		service.onDestroy();

		// level 0 in three columns, the others in two
		assertEquals(3, Support.firstRow(home.findViewById(R.id.hotcats0)).getChildCount());
		assertEquals(2, Support.firstRow(home.findViewById(R.id.hotcats1)).getChildCount());

		// the dots follow the banner's page
		banner.setCurrentItem(2);
		ViewGroup dots = (ViewGroup) home.findViewById(R.id.viewGroup);
		assertEquals(4, dots.getChildCount());
		for (int i = 0; i < 4; i++) {
			assertEquals(i == 2 ? R.drawable.page_indicator_focused : R.drawable.page_indicator_unfocused,
					shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId());
		}

		Support.withText(home, "今日头条").performClick();
		assertEquals("http://m.catalog.example/hotnews/", Support.nextUrl(main, DetailActivity_.class));
		Support.withText(home, "智能马桶").performClick();
		assertEquals("http://m.brandlist.example/brand/smart_toilet_index.html", Support.nextUrl(main, DetailActivity_.class));
		// The banner's first child may hold any of the four ads, so the address opened only has to
		// be one of them.
		banner.getChildAt(0).performClick();
		assertTrue(java.util.Arrays.asList("http://www.brandsite.example/standin/spring_sale.html",
				"http://m.brandhub.example/topic/kitchen_week.html", "http://m.brandguide.example/guide/green_home.html",
				"http://product.brandsite.example/standin/smart_tv.html").contains(Support.nextUrl(main, DetailActivity_.class)));
	}
}
