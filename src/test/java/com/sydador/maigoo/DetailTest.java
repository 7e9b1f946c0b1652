/*
 * Tests DetailActivity and WebActivity by calling their WebViewClient and WebChromeClient by hand.
 * It checks that titles reach the header and the history, and that the description found after a
 * page finishes goes into shared text. It follows how links are routed: same-site links reloaded
 * with fromapp=1, link.php unwrapped, other hosts sent to WebActivity, shop links and tel: to the
 * system. It also covers a failing load sent to ERROR_PAGE and retried by errorReload, with
 * history kept free of the error page's title. Support.Site serves the descriptions.
 */
package com.sydador.maigoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sydador.maigoo.bean.HistoryPageItem;
import com.sydador.maigoo.bean.HistoryPageManage;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The detail screen and the outside page. The WebView fetches nothing here, so the
 * tests call its clients as the WebView would.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

	/**
	 * The page both screens load when a page fails or a title reads as a server error.
	 */
	static final String ERROR_PAGE = "file:///android_asset/html/error.html";

	@Rule
	public final Support.Site site = new Support.Site();

	@Test
	public void detailScreenRoutesLinksRecordsSharesAndRecovers() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity_.class).setup().get();
		Support.withText(main.homeActivity.getView(), "集成灶").performClick();
		final DetailActivity detail = Support.next(main, DetailActivity_.class);
		String page = "http://m.brandlist.example/brand/143rqz_index.html";
		assertEquals(page, shadowOf(detail.webView).getLastLoadedUrl());
		WebViewClient client = shadowOf(detail.webView).getWebViewClient();
		WebChromeClient chrome = shadowOf(detail.webView).getWebChromeClient();

		chrome.onReceivedTitle(detail.webView, "集成灶品牌");
		assertEquals("集成灶品牌", detail.titletxt.getText().toString());
		// Receiving a title is what records the page in the history cache.
		assertEquals(page, new HistoryPageManage(detail).getCache(0).get(0).getUrl());
		client.onPageFinished(detail.webView, page);
		// The description is read after onPageFinished, off the main thread, so the test waits for
		// it.
		Support.await("the page's description", () -> detail.description.contains("介绍页面"));
		detail.findViewById(R.id.share_btt).performClick();
		String shared = Support.sharedText(detail);
		assertTrue(shared, shared.contains("集成灶品牌") && shared.contains(page) && shared.contains(detail.description));

		String link = "http://m.brandhub.example/brand/list.html";
		// A same-site link is handled in the app by loading it with ?fromapp=1, while getUrlString
		// keeps the plain address.
		assertTrue(client.shouldOverrideUrlLoading(detail.webView, link));
		assertEquals(link + "?fromapp=1", shadowOf(detail.webView).getLastLoadedUrl());
		assertEquals(link, detail.getUrlString());
		// The url parameter of link.php is loaded instead. It already has a query, so the marker
		// is added as &fromapp=1.
		client.shouldOverrideUrlLoading(detail.webView, "http://m.brandhub.example/link.php?url=http://m.brandhub.example/a.html?b=1");
		assertEquals("http://m.brandhub.example/a.html?b=1&fromapp=1", shadowOf(detail.webView).getLastLoadedUrl());
		// a picture has no description: share does nothing
		client.shouldOverrideUrlLoading(detail.webView, "http://m.brandhub.example/pic/logo.jpg");
		Support.withItsThreads(() -> client.onPageFinished(detail.webView, "http://m.brandhub.example/pic/logo.jpg?fromapp=1"));
		detail.findViewById(R.id.share_btt).performClick();
		assertNull(shadowOf(detail).getNextStartedActivity());
		// Another host opens WebActivity with the address unchanged.
		client.shouldOverrideUrlLoading(detail.webView, "http://www.elsewhere.example/x.html");
		assertEquals("http://www.elsewhere.example/x.html", Support.nextUrl(detail, WebActivity_.class));
		// A shop link leaves the app as an ACTION_VIEW intent on the plain address, and tel: is
		// handed on in the same way.
		client.shouldOverrideUrlLoading(detail.webView, "http://item.taobao.example/1.html");
		Intent shop = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, shop.getAction());
		assertEquals("http://item.taobao.example/1.html", shop.getDataString());
		client.shouldOverrideUrlLoading(detail.webView, "tel:4001234567");
		assertEquals("tel:4001234567", shadowOf(detail).getNextStartedActivity().getDataString());

		String failing = "http://m.brandhub.example/brand/down.html";
		// A connection error replaces the page with ERROR_PAGE, and errorReload later loads the
		// failing address again.
		client.onReceivedError(detail.webView, WebViewClient.ERROR_CONNECT, "refused", failing);
		assertEquals(ERROR_PAGE, shadowOf(detail.webView).getLastLoadedUrl());
		chrome.onReceivedTitle(detail.webView, "页面加载失败");
		Support.withItsThreads(() -> client.onPageFinished(detail.webView, ERROR_PAGE));
		detail.errorReload();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(failing, shadowOf(detail.webView).getLastLoadedUrl());
		chrome.onReceivedTitle(detail.webView, "停用页");
		client.onPageFinished(detail.webView, failing);
		List<String> visits = new ArrayList<String>();
		for (HistoryPageItem item : new HistoryPageManage(detail).getCache(0)) {
			visits.add(item.getTitle() + " " + item.getCount() + " " + item.getUrl());
		}
		// The reloaded page is recorded once under its own title, and the error page's title never
		// enters the history.
		assertTrue(visits.toString(), visits.contains("停用页 1 " + failing) && !visits.toString().contains("页面加载失败"));
		// A title reading like a server error is enough to load ERROR_PAGE, without any
		// onReceivedError.
		chrome.onReceivedTitle(detail.webView, "404 Not Found");
		assertEquals(ERROR_PAGE, shadowOf(detail.webView).getLastLoadedUrl());

		detail.findViewById(R.id.close_btt).performClick();
		assertTrue(detail.isFinishing());
	}

	@Test
	public void outsidePageLoadsDescribesSharesAndRecovers() throws Exception {
		Intent intent = new Intent().putExtra("url", "http://m.brandhub.example/");
		DetailActivity detail = Robolectric.buildActivity(DetailActivity_.class, intent).setup().get();
		// Routing a link to another host from DetailActivity is what starts the WebActivity under
		// test.
		shadowOf(detail.webView).getWebViewClient().shouldOverrideUrlLoading(detail.webView, "http://www.elsewhere.example/x.html");
		final WebActivity web = Support.next(detail, WebActivity_.class);
		WebView view = web.webView;
		assertEquals("http://www.elsewhere.example/x.html", shadowOf(view).getLastLoadedUrl());
		WebViewClient client = shadowOf(view).getWebViewClient();
		client.shouldOverrideUrlLoading(view, "http://www.elsewhere.example/y.html");
		// Inside WebActivity, further links on any host stay in it with ?fromapp=1 added.
		assertEquals("http://www.elsewhere.example/y.html?fromapp=1", shadowOf(view).getLastLoadedUrl());

		// a ranking page's title is no server error
		shadowOf(view).getWebChromeClient().onReceivedTitle(view, "2024年500强品牌");
		assertEquals("2024年500强品牌", web.titletxt.getText().toString());
		client.onPageFinished(view, "http://www.elsewhere.example/y.html");
		Support.await("the page's description", () -> web.description.contains("介绍页面"));
		web.findViewById(R.id.share_btt).performClick();
		String shared = Support.sharedText(web);
		assertTrue(shared, shared.contains("http://www.elsewhere.example/y.html") && shared.contains(web.description));

		// On a failure WebActivity also keeps the address and retries it with errorReload.
		client.onReceivedError(view, WebViewClient.ERROR_CONNECT, "refused", "http://www.elsewhere.example/z.html");
		assertEquals(ERROR_PAGE, shadowOf(view).getLastLoadedUrl());
		web.errorReload();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://www.elsewhere.example/z.html", shadowOf(view).getLastLoadedUrl());
		web.findViewById(R.id.close_btt).performClick();
		assertTrue(web.isFinishing());
	}
}
