/*
 * Drives the launcher activity through a single run. It is launched from the package's own launch
 * intent, and the test checks the service it asks for, the four-page pager and the home title. It
 * then clicks every tab, checking the page and the title bar text, and presses back twice to check
 * the exit prompt and the finish.
 */
package com.sydador.maigoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sydador.maigoo.service.MaigooService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The launcher with its four tabs, the service, the double back press. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void launcherShowsTabsStartsServiceAndExitsOnSecondBack() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.sydador.maigoo");
		// setup() runs create, start and resume, so the pager and tabs exist. Idling the main
		// looper afterwards lets work the activity posted, such as the service start, run before
		// the checks.
		MainActivity activity = Robolectric.buildActivity(MainActivity_.class, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		Intent service = shadowOf(activity).getNextStartedService();
		assertEquals(MaigooService.class.getName(), service.getComponent().getClassName());
		assertEquals(4, activity.viewPager.getAdapter().getCount());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.home_title).getVisibility());

		String[] titles = { "品牌网", "收藏", "用户", "设置" };
		int[] tabs = { R.id.home, R.id.collect, R.id.user, R.id.setting };
		// Tabs are clicked from the last to the first so each click changes the page, and the home
		// tab is clicked only after the pager has left it.
		for (int i = 3; i >= 0; i--) {
			activity.findViewById(tabs[i]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(i, activity.viewPager.getCurrentItem());
			assertEquals(titles[i], ((TextView) activity.findViewById(R.id.titletxt)).getText().toString());
		}

		// The first back press only shows the prompt toast and keeps the activity; the second one,
		// right after, finishes it.
		Support.pressBack(activity);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		Support.pressBack(activity);
		assertTrue(activity.isFinishing());
	}
}
