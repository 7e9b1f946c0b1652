/*
 * Walks the settings tab's version check and dialogs. At start the check finds a newer version,
 * and its dialog opens the download. A check offline reports no connection, and a check online
 * shows the dialog again. With the site's version set to ours the check toasts that ours is the
 * newest. The description dialog is then opened, and the feedback dialog refuses empty text and
 * closes after the site's reply.
 */
package com.sydador.maigoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The version check (at start, offline, newer, none newer), the app description, feedback. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	@Rule
	public final Support.Site site = new Support.Site();

	@Test
	public void versionCheckDescriptionAndFeedback() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity_.class).setup().get();
		// at start: the site's version 2 is newer than ours (1)
		Support.await("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		download(main, ShadowAlertDialog.getLatestAlertDialog());
		main.findViewById(R.id.setting).performClick();

		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network info is kept so it can be put back after the offline click.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		main.findViewById(R.id.tv_check_new_version).performClick();
		assertEquals("网络无连接", ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setActiveNetworkInfo(online);

		// reset clears the recorded dialog, so the wait below sees only the dialog from this click
		// and not the one from start.
		ShadowAlertDialog.reset();
		main.findViewById(R.id.tv_check_new_version).performClick();
		Support.await("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		download(main, ShadowAlertDialog.getLatestAlertDialog());
		// Version 1 matches ours, so the next check finds nothing newer.
		site.get().setVersion(1, "1.0", "当前版本", "http://app-server.example/download/maigoo-1.0.apk");
		main.findViewById(R.id.tv_check_new_version).performClick();
		Support.await("no newer version", () -> "已经是最新版本了".equals(ShadowToast.getTextOfLatestToast()));

		main.findViewById(R.id.tv_app_desc).performClick();
		assertEquals("APP特性说明", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		main.findViewById(R.id.tv_app_jianyi).performClick();
		AlertDialog feedback = ShadowAlertDialog.getLatestAlertDialog();
		feedback.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Support.await("the empty text refused", () -> "写点什么吧~".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue("stays open", feedback.isShowing());
		((EditText) ((ViewGroup) shadowOf(feedback).getView()).getChildAt(0)).setText("希望增加夜间模式");
		feedback.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The site's reply counts the suggestions it has received; with one received it names the
		// first.
		Support.await("the site's reply", () -> "感谢您的反馈！这是我们收到的第1条建议。".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("希望增加夜间模式", site.get().feedback().get(0));
		assertFalse(feedback.isShowing());
	}

	/** The update dialog names the new version; its positive button opens the download. */
	private static void download(MainActivity main, AlertDialog dialog) {
		// Expects the title to name version 1.1. The positive button's click, once the looper has
		// run, must start an ACTION_VIEW intent on the apk url.
		assertEquals("发现新版本 1.1", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://app-server.example/download/maigoo-1.1.apk", view.getDataString());
	}
}
