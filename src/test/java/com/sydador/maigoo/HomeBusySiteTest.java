/*
 * Tests that when the site answers the ads and blocks actions with an HTML page, the home tab
 * keeps its built-in blocks while the categories still refresh through the requested service.
 */
package com.sydador.maigoo;

import static org.junit.Assert.assertTrue;

import android.app.Service;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The home tab with a busy site: an HTML page instead of the ads and blocks (its own class, for a fresh database). */
@RunWith(RobolectricTestRunner.class)
public class HomeBusySiteTest {

	@Rule
	public final Support.Site site = new Support.Site();

	@Test
	public void anHtmlReplyForAdsAndBlocksLeavesTheCategoriesToRefresh() throws Exception {
		// The site answers these two actions with an HTML page instead of their data.
		site.get().answerHtml("getads");
		site.get().answerHtml("getblock");
		MainActivity main = Robolectric.buildActivity(MainActivity_.class).setup().get();
		final View home = main.homeActivity.getView();
		Service service = Support.startRequestedService();
		Support.await("the site's categories", () -> Support.texts(home).contains("智能马桶"));
		service.onDestroy();
		// Checked after the service is stopped, so no later reply can still change the blocks.
		assertTrue("the built-in blocks stay", Support.texts(home).contains("品牌大全"));
	}
}
