/*
 * Checks the curated content list. The service stores the site's groups and shows a badge. The
 * list shows the newest three groups, a pull loads the older one, and a second pull toasts the
 * top. Cards open the detail screen, collect and share. A later service run with a new group on
 * the site posts a notification. Its tap intent, delivered to the same activity, reloads the
 * newest three.
 */
package com.sydador.maigoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.view.View;

import com.sydador.maigoo.bean.PerfectContentGroup;
import com.sydador.maigoo.service.MaigooService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The newest three groups, older ones by pulling, the cards' menu, the reload from the notification. */
@RunWith(RobolectricTestRunner.class)
public class PerfectContentTest {

	@Rule
	public final Support.Site site = new Support.Site();

	@Test
	public void newestGroupsPullCardsAndReloadFromNotification() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity_.class).setup().get();
		main.findViewById(R.id.user).performClick();
		// the service stores the site's four groups, without their items
		Service service = Support.startRequestedService();
		Support.await("the curated content badge", () -> App.tv_new_msg1.getVisibility() == View.VISIBLE);
		service.onDestroy();

		main.userActivity.getView().findViewById(R.id.left_menu_item_baoliao).performClick();
		// The controller is kept so the notification's intent can later reach this same activity
		// through newIntent.
		ActivityController<PerfectContentListActivity_> controller = Robolectric.buildActivity(
				PerfectContentListActivity_.class, shadowOf(main).getNextStartedActivity()).setup();
		final PerfectContentListActivity list = controller.get();
		// Of the site's groups 21 to 24, the newest three are 22, 23 and 24, in adapter order.
		Support.await("the newest three", () -> "22 23 24".equals(groupIds(list)));
		// a group without a level-1 item keeps the site's order
		String shown = Support.texts(list.lv_perfect_content).toString();
		// The shown texts are joined with ", " by the list's toString, so the check reads four
		// consecutive titles of one group in the site's order.
		assertTrue(shown, shown.contains("电动牙刷入门, 跑步机家用推荐, 空气净化器滤网更换, 净水器滤芯指南"));
		Support.pullDown(list.lv_perfect_content);
		// The pull puts group 21 in front; the next pull finds nothing older.
		Support.await("the older group", () -> "21 22 23 24".equals(groupIds(list)));
		// the level-1 item comes first and large, though the site lists it second
		View large = (View) Support.withText(list.lv_perfect_content, "电饭煲怎么选").getParent();
		assertEquals(R.id.fl_first_view, large.getId());
		Support.pullDown(list.lv_perfect_content);
		Support.await("the top", () -> "到顶啦!".equals(ShadowToast.getTextOfLatestToast()));

		View card = (View) Support.withText(list.lv_perfect_content, "空调扇真的省电吗").getParent();
		card.performClick();
		assertEquals("http://m.brandhub.example/article/fan_test.html", Support.nextUrl(list, DetailActivity_.class));
		Support.cardMenu(card, R.id.tv_collect);
		assertTrue(Support.texts(main.collectActivity.getView()).contains("空调扇真的省电吗"));
		Support.cardMenu(card, R.id.tv_share);
		assertTrue(Support.sharedText(list).endsWith("http://m.brandhub.example/article/fan_test.html"));

		// a new group on the site: the tap on the service's notification reloads the newest three
		site.get().addGroup("新品速递", "本周新品", "新品一", "新品二");
		// A new service run finds the group added since the first run and posts exactly one
		// notification.
		service = Robolectric.buildService(MaigooService.class).create().startCommand(0, 1).get();
		final NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		Support.await("the notification", () -> shadowOf(nm).getAllNotifications().size() == 1);
		service.onDestroy();
		// The intent saved in the notification's PendingIntent goes to the running list as a new
		// intent. The list reloads to 23, 24, 25, where 25 is the group just added.
		controller.newIntent(shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent());
		Support.await("the reload", () -> "23 24 25".equals(groupIds(list)));
		assertTrue(Support.texts(list.lv_perfect_content).contains("新品一"));
	}

	/**
	 * Joins the group ids in adapter order with single spaces, for example "22 23 24", so the
	 * awaited conditions check order as well as members.
	 */
	private static String groupIds(PerfectContentListActivity list) {
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < list.perfectContentAdapter.getCount(); i++) {
			ids.append(i > 0 ? " " : "").append(((PerfectContentGroup) list.perfectContentAdapter.getItem(i)).getGroupId());
		}
		return ids.toString();
	}
}
