/*
 * Starts screens the launcher does not lead to, each built from its own intent, against the site
 * run by Support.Site. The welcome screen shows a stored picture over its web view, routes links
 * by kind, handles a load error and an offline start, and asks for the service. The older home
 * screen builds grids of blocks that open the detail screen. The pop-up menu acts on the last
 * detail screen opened. The category fragment hands its links to the detail screen.
 */
package com.sydador.maigoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sydador.maigoo.bean.CollectManage;
import com.sydador.maigoo.fragment.CategoryFragmentActivity_;
import com.sydador.maigoo.service.MaigooService;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The screens from other versions, each started by its own intent. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

	@Rule
	public final Support.Site site = new Support.Site();

	@Test
	public void welcomeShowsPicturesThenTheSiteAndRoutesLinks() throws Exception {
		// The picture is written where the welcome screen reads it, under the external storage
		// directory. Its 64-pixel width lets the check below tell this bitmap from any other
		// drawable.
		File picture = new File(Environment.getExternalStorageDirectory() + "/maigoo/", "welcome_page.jpg");
		picture.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		final WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity_.class).setup().get();
		// A width of 64 proves the shown drawable was decoded from the file written above.
		assertEquals(64, ((BitmapDrawable) welcome.iv_welcome.getDrawable()).getBitmap().getWidth());
		assertTrue(welcome.iv_welcome2.getDrawable() != null);
		WebView web = welcome.webView;
		// The web view has already been asked for the home page with fromapp=1, while the pictures
		// still cover it.
		assertEquals("http://m.brandhub.example/?fromapp=1", shadowOf(web).getLastLoadedUrl());
		// Once the pictures are done the web view turns visible and the picture view is hidden.
		Support.await("the web home page after the pictures", () -> welcome.webView.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, welcome.iv_welcome.getVisibility());
		// The welcome screen also asks for the service; the application's shadow keeps that
		// request.
		assertEquals(MaigooService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

		Support.pressBack(welcome);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(welcome.isFinishing());
		Support.pressBack(welcome);
		assertTrue(welcome.isFinishing());

		// The client's callbacks are called directly, so each routing branch is checked without a
		// real page load.
		WebViewClient client = shadowOf(web).getWebViewClient();
		// A brand page goes to DetailActivity with fromapp=1 appended, while a category page stays
		// in this web view with the same suffix.
		client.shouldOverrideUrlLoading(web, "http://m.brandhub.example/brand/x.html");
		assertEquals("http://m.brandhub.example/brand/x.html?fromapp=1", Support.nextUrl(welcome, DetailActivity_.class));
		client.shouldOverrideUrlLoading(web, "http://m.brandhub.example/category/");
		assertEquals("http://m.brandhub.example/category/?fromapp=1", shadowOf(web).getLastLoadedUrl());
		// The received title becomes the start of the shared text.
		shadowOf(web).getWebChromeClient().onReceivedTitle(web, "品牌分类");
		welcome.clickShare();
		assertTrue(Support.sharedText(welcome).startsWith("品牌分类"));
		// A tel: link starts an activity whose data is that same uri.
		client.shouldOverrideUrlLoading(web, "tel:4001234567");
		assertEquals("tel:4001234567", shadowOf(welcome).getNextStartedActivity().getDataString());
		// On a connect error the web view shows DetailTest.ERROR_PAGE. errorReload then loads the
		// failing url given as the fourth argument, once the looper has run the posted work.
		client.onReceivedError(web, WebViewClient.ERROR_CONNECT, "refused", "http://m.brandhub.example/tuku/?fromapp=1");
		assertEquals(DetailTest.ERROR_PAGE, shadowOf(web).getLastLoadedUrl());
		welcome.errorReload();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://m.brandhub.example/tuku/?fromapp=1", shadowOf(web).getLastLoadedUrl());

		// offline: the error page, whose reload asks for the home page again
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see no connection for the screen built next.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		WelcomeActivity offline = Robolectric.buildActivity(WelcomeActivity_.class).setup().get();
		// Started offline, the screen goes straight to the error page, and its reload asks for the
		// home page.
		assertEquals(DetailTest.ERROR_PAGE, shadowOf(offline.webView).getLastLoadedUrl());
		offline.errorReload();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://m.brandhub.example/?fromapp=1", shadowOf(offline.webView).getLastLoadedUrl());
	}

	@Test
	public void olderHomeShowsBlocksAndCategories() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity_.class).setup().get();
		// firstRow reaches the first row of each grid: hotcats0 has three cells in that row,
		// hotcats1 has two.
		assertEquals(3, Support.firstRow(home.hotcats0).getChildCount());
		assertEquals(2, Support.firstRow(home.hotcats1).getChildCount());
		// Each block is found by its visible text and opens DetailActivity with that block's url
		// as the url extra.
		Support.withText(home.main_mid, "品牌大全").performClick();
		assertEquals("http://m.brandguide.example/brand/", Support.nextUrl(home, DetailActivity_.class));
		Support.withText(home.hotcats1, "装修材料五金").performClick();
		assertEquals("http://m.brandlist.example/category/list_7.html", Support.nextUrl(home, DetailActivity_.class));
	}

	@Test
	public void menuRefreshesCollectsSharesAndCloses() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity_.class).setup().get();
		// The menu acts on the detail screen opened here. The title callback and onPageFinished
		// feed it the title and description that collect and share use.
		Support.withText(main.homeActivity.getView(), "集成灶").performClick();
		final DetailActivity detail = Support.next(main, DetailActivity_.class);
		shadowOf(detail.webView).getWebChromeClient().onReceivedTitle(detail.webView, "集成灶品牌");
		shadowOf(detail.webView).getWebViewClient().onPageFinished(detail.webView, detail.getUrlString());
		// The description is filled in after the page finishes, not at once, so the test waits for
		// it.
		Support.await("the page's description", () -> detail.description.length() > 0);

		// A fresh PopMenuActivity is built for every button, since each button finishes the menu.
		PopMenuActivity menu = Robolectric.buildActivity(PopMenuActivity_.class).setup().get();
		menu.findViewById(R.id.btn_refresh).performClick();
		// Refresh reloads the detail web view exactly once and closes the menu.
		assertEquals(1, shadowOf(detail.webView).getReloadInvocations());
		assertTrue(menu.isFinishing());

		menu = Robolectric.buildActivity(PopMenuActivity_.class).setup().get();
		menu.findViewById(R.id.btn_collct_url).performClick();
		assertEquals("收藏网址成功！", ShadowToast.getTextOfLatestToast());
		// The stored favourite holds the detail screen's url, and the favourites tab now lists the
		// page title.
		assertEquals(detail.getUrlString(), new CollectManage(menu).getCache().get(0).getUrl());
		assertTrue(Support.texts(main.collectActivity.getView()).contains("集成灶品牌"));
		// a page whose title is empty (made at run time) is not collected
		detail.setTitle(new String());
		menu = Robolectric.buildActivity(PopMenuActivity_.class).setup().get();
		menu.findViewById(R.id.btn_collct_url).performClick();
		assertEquals("收藏网址失败！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, new CollectManage(menu).getCache().size());
		detail.setTitle("集成灶品牌");

		menu = Robolectric.buildActivity(PopMenuActivity_.class).setup().get();
		menu.findViewById(R.id.btn_share).performClick();
		String shared = Support.sharedText(menu);
		// The shared text must hold the page title, its url and its description.
		assertTrue(shared, shared.contains("集成灶品牌") && shared.contains(detail.getUrlString()) && shared.contains(detail.description));

		menu = Robolectric.buildActivity(PopMenuActivity_.class).setup().get();
		long now = SystemClock.uptimeMillis();
		// A down touch at 5,5 on the root layout, away from the buttons, is enough to finish the
		// menu.
		menu.findViewById(R.id.root_rl).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertTrue("a touch outside closes the menu", menu.isFinishing());

		menu = Robolectric.buildActivity(PopMenuActivity_.class).setup().get();
		// btc finishes both the menu and the detail screen it acts on.
		menu.findViewById(R.id.btc).performClick();
		assertTrue(menu.isFinishing());
		assertTrue(detail.isFinishing());
	}

	@Test
	public void categoryPageOpensLinksInDetailScreen() {
		// The fragment is added to the content frame of a plain FragmentActivity. Idling the
		// looper lets the commit run, so the fragment's view exists.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		CategoryFragmentActivity_ category = new CategoryFragmentActivity_();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, category).commit();
		shadowOf(Looper.getMainLooper()).idle();
		WebView web = (WebView) category.getView().findViewById(R.id.webView);
		assertEquals("http://m.catalog.example/category/?dynamic=1&fromapp=1", shadowOf(web).getLastLoadedUrl());
		// Returning true means the web view does not load the link itself. DetailActivity gets it
		// instead, with the fragment's dynamic=1&fromapp=1 suffix.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://m.catalog.example/list_7.html"));
		assertEquals("http://m.catalog.example/list_7.html?dynamic=1&fromapp=1", Support.nextUrl(host, DetailActivity_.class));
	}
}
