/*
 * Tests the collect tab of MainActivity. It starts empty, with its toast and a link to the home
 * page. Two favourites are then saved through CollectManage, and the tab lists them newest first
 * and opens them. Deletion is covered by a long press, then by manage mode with its cancel, an
 * empty selection and select all. The list is rebuilt through resetLayout, and the count in
 * CollectManage's cache is checked after each deletion.
 */
package com.sydador.maigoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;

import com.sydador.maigoo.bean.CollectManage;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The collect tab lists, opens and deletes favourites, one by one or in manage mode. */
@RunWith(RobolectricTestRunner.class)
public class CollectTest {

	@Test
	public void collectTabListsOpensAndDeletesFavourites() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity_.class).setup().get();
		main.findViewById(R.id.collect).performClick();
		View tab = main.collectActivity.getView();
		LinearLayout box = (LinearLayout) tab.findViewById(R.id.collectbox);
		// Entering manage mode with nothing collected is refused with a toast.
		main.tv_edit_collect.performClick();
		assertEquals("还没有收藏过网址~", ShadowToast.getTextOfLatestToast());
		Support.withText(tab, "去首页看看").performClick();
		assertEquals("http://m.catalog.example/", Support.nextUrl(main, DetailActivity_.class));

		// collected as the lists' long-press menu does it, a second apart
		CollectManage collect = new CollectManage(main);
		collect.saveCollect("空调排行", "http://m.brandhub.example/kongtiao.html");
		// The sleep of over a second gives the two saves different times, so the list's order is
		// fixed as newest first.
		Thread.sleep(1100);
		collect.saveCollect("冰箱排行", "http://m.brandhub.example/bingxiang.html");
		main.collectActivity.resetLayout();
		assertEquals(Arrays.asList("冰箱排行", "空调排行"), Support.titles(box));
		// The newly saved rows show a "just now" time and their address.
		assertTrue(Support.texts(box).containsAll(Arrays.asList("刚刚", "地址：http://m.brandhub.example/kongtiao.html")));
		box.getChildAt(0).performClick();
		assertEquals("http://m.brandhub.example/bingxiang.html", Support.nextUrl(main, DetailActivity_.class));

		// The second row is the older favourite; the long press asks first and deletes only after
		// Support.confirm.
		box.getChildAt(1).performLongClick();
		Support.confirm();
		assertEquals(Arrays.asList("冰箱排行"), Support.titles(box));
		assertEquals(1, collect.getCache().size());

		main.tv_edit_collect.performClick();
		assertEquals(View.VISIBLE, main.ll_delete.getVisibility());
		// Deleting with nothing ticked is refused and leaves manage mode open.
		main.tv_delete.performClick();
		assertEquals("请选择要删除的记录", ShadowToast.getTextOfLatestToast());
		main.tv_cancel.performClick();
		assertEquals(View.GONE, main.ll_delete.getVisibility());
		assertEquals(View.VISIBLE, main.tv_edit_collect.getVisibility());

		main.tv_edit_collect.performClick();
		// Select all ticks the remaining row's box in cbs.
		main.tv_select_all.performClick();
		assertTrue(main.collectActivity.cbs.get(0).isChecked());
		main.tv_delete.performClick();
		Support.confirm();
		assertEquals("删除成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, collect.getCache().size());
		assertTrue(Support.texts(box).contains("还没有收藏过网址~"));
	}
}
