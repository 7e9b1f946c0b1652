/*
 * One message on the site makes a single run of the requested service post a notification and set
 * three badges, held as static views on App. Tapping the user tab's rows hides their badges.
 * Sending the notification's delete intent clears App.notificationInActionBar through a broadcast.
 * A boot-completed broadcast asks for the service again.
 */
package com.sydador.maigoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.sydador.maigoo.service.MaigooService;
import com.sydador.maigoo.version.Installation;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The service's badges and notification, clearing it, the start at boot. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

	@Rule
	public final Support.Site site = new Support.Site();

	@Test
	public void newsShowBadgesAndNotificationClearedAndStartAtBoot() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		MainActivity main = Robolectric.buildActivity(MainActivity_.class).setup().get();
		// The message is stored under this installation's id, so it is the one the service
		// fetches.
		site.get().addMessage(Installation.id(main), "您关注的品牌有新动态");
		// The service MainActivity asked for is created and started here, since Robolectric does
		// not start it by itself.
		Service service = Support.startRequestedService();
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Support.await("the notification", () -> shadowOf(nm).getAllNotifications().size() == 1);
		service.onDestroy();
		// the poll landed on the home tab: the user tab, opened now, shows its rows' badges
		main.findViewById(R.id.user).performClick();
		// The badges are static fields on App, so they are read directly rather than looked up in
		// the tab's view.
		for (View badge : new View[] { App.tv_new_msg1, App.tv_new_msg2, App.tv_new_msg3 }) {
			assertEquals(View.VISIBLE, badge.getVisibility());
		}
		Notification notification = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("智能家居入门", shadowOf(notification).getContentTitle());
		// The intent saved in the PendingIntent shows where a tap leads: the curated list, with
		// requestCode 1.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(PerfectContentListActivity_.class.getName(), tap.getComponent().getClassName());
		assertEquals(1, tap.getIntExtra("requestCode", 0));

		// a tap on a row hides its badges
		main.userActivity.getView().findViewById(R.id.new_msg_list).performClick();
		// The message row hides tv_new_msg3 and tv_new_msg2 but leaves tv_new_msg1, which only the
		// curated content row hides.
		assertEquals(View.GONE, App.tv_new_msg3.getVisibility());
		assertEquals(View.GONE, App.tv_new_msg2.getVisibility());
		assertEquals(View.VISIBLE, App.tv_new_msg1.getVisibility());
		main.userActivity.getView().findViewById(R.id.left_menu_item_baoliao).performClick();
		assertEquals(View.GONE, App.tv_new_msg1.getVisibility());

		// clearing the notification sends its delete intent to NfBroadcast
		assertTrue(App.notificationInActionBar);
		// send() fires the PendingIntent, and idling the looper delivers the broadcast it carries.
		notification.deleteIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(App.notificationInActionBar);

		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		Intent boot = shadowOf(app).getNextStartedService();
		// The started intent is resolved through the package manager, so the check holds whether
		// it names the class or only matches the service's filter.
		assertEquals(MaigooService.class.getName(), app.getPackageManager().resolveService(boot, 0).serviceInfo.name);
	}
}
