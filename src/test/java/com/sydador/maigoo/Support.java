/*
 * Helpers shared by the tests. Site starts a SiteStandIn on the proxy port before each test and
 * stops it after. await and withItsThreads give the app's background threads time. next, nextUrl
 * and sharedText read the intent an activity started last. texts, withText, titles and firstRow
 * search the view tree, and the rest act as a user's finger. The intent helpers take the recorded
 * intent out of the shadow's queue, so each start can be read only once.
 */
package com.sydador.maigoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.SiteStandIn;

/** Shared steps of the tests: the stand-in, waiting for the app's threads, following intents. */
final class Support {

	/** The port the JVM's proxy settings (surefire's argLine) point at. */
	static SiteStandIn startSite() throws Exception {
		// The port comes from the http.proxyPort system property, so requests the app sends
		// through the proxy reach this SiteStandIn, which is given stubs/site-data.txt.
		return SiteStandIn.start(Integer.getInteger("http.proxyPort"), "stubs/site-data.txt");
	}

	/** Starts the stand-in before each test and stops it after. */
	static final class Site extends ExternalResource {
		/**
		 * Null until before() runs; get() hands it to the test.
		 */
		private SiteStandIn standIn;

		@Override
		protected void before() throws Throwable {
			standIn = startSite();
		}

		@Override
		protected void after() {
			standIn.stop();
		}

		SiteStandIn get() {
			return standIn;
		}
	}

	/** Lets the main looper and the app's worker threads run until the condition holds. */
	static void await(String what, BooleanSupplier condition) throws InterruptedException {
		// At most 200 rounds with a 50 ms sleep each, about ten seconds, before the test fails
		// naming what it waited for.
		for (int i = 0; i < 200; i++) {
			// The looper is idled before each check so results that worker threads posted are
			// delivered on the main thread first.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out waiting for " + what);
	}

	/** Runs the step, then waits for the worker threads of the app's own code (new Thread() {...}) that it started. */
	static void withItsThreads(Runnable step) throws InterruptedException {
		// Threads alive before the step are recorded so that only threads it started are joined.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		step.run();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Only threads whose class lies under com.sydador., such as the app's anonymous Thread
			// subclasses, are joined, each for at most 10 s. The framework's own threads are left
			// alone.
			if (!before.contains(thread) && thread.getClass().getName().startsWith("com.sydador.")) {
				thread.join(10000);
			}
		}
	}

	/** Builds the activity that the given one started last, checking its class. */
	static <T extends Activity> T next(Activity from, Class<T> expected) {
		// getNextStartedActivity removes the intent from the shadow's queue, so a second call sees
		// the next start or null.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		// The activity is built from that same intent, so it sees the extras the caller set.
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** Starts the services that were asked for, as the system would. */
	static Service startRequestedService() throws Exception {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertNotNull("no service started", intent);
		Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
		// startCommand is given flags 0 and start id 1, as for a first start.
		return Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
	}

	/** The texts of the visible text views under root. */
	static List<String> texts(View root) {
		List<String> texts = new ArrayList<String>();
		// A view that is not VISIBLE is skipped along with all its children. The result is in
		// depth-first order, parents before their children.
		if (root.getVisibility() == View.VISIBLE) {
			if (root instanceof TextView) {
				texts.add(((TextView) root).getText().toString());
			}
			if (root instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
					texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
				}
			}
		}
		return texts;
	}

	/** The visible view under root that shows this text. */
	static View withText(View root, String text) {
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		// The match is on the whole text exactly. The first match in depth-first order wins, and
		// null means no visible view shows it.
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = withText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The titles (R.id.collecttitle) of the rows of a favourites or history list, top down. */
	static List<String> titles(ViewGroup box) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < box.getChildCount(); i++) {
			// Every child must hold a TextView with id collecttitle, or this throws.
			titles.add(((TextView) box.getChildAt(i).findViewById(R.id.collecttitle)).getText().toString());
		}
		return titles;
	}

	/** The url extra of the activity that the given one started last. */
	static String nextUrl(Activity from, Class<? extends Activity> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent.getStringExtra("url");
	}

	/** The first row of a grid that the app builds as a TableLayout inside the given layout. */
	static ViewGroup firstRow(View grid) {
		// The grid's first child is the TableLayout, and that layout's first child is its first
		// row.
		return (ViewGroup) ((ViewGroup) ((ViewGroup) grid).getChildAt(0)).getChildAt(0);
	}

	/** Clicks the positive button of the dialog on screen, as a finger would. */
	static void confirm() {
		// Only the latest dialog shown is used, and idling the looper lets the click's posted work
		// run.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void pressBack(Activity activity) {
		// Both a down and an up are sent, as a real key press has both.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** A phone with no bound account: the User table emptied, App.userInfo read as App.onCreate reads it. */
	static void noAccount() {
		android.app.Application app = RuntimeEnvironment.getApplication();
		// All rows of the User table are deleted, then userInfo is read again as App.onCreate
		// reads it, so App.userInfo matches the empty table.
		com.sydador.maigoo.db.SQLHelper.getInstance(app).getWritableDatabase().delete("User", null, null);
		App.userInfo = new com.sydador.maigoo.bean.UserManage(app).getUserInfo();
	}

	/** A finger dragging the list down a long way (it scrolls to its top, then pulls) and letting go. */
	static void pullDown(View list) {
		// The down is at y 10. The moves run from 30 to 2990 in 20-pixel steps, 149 of them, then
		// the up comes at 3000.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 30; y <= 3000; y += 20) {
			list.dispatchTouchEvent(MotionEvent.obtain(0, y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(0, 3000, MotionEvent.ACTION_UP, 100, 3000, 0));
	}

	/** Long press on a card, then a tap on an item (R.id.tv_collect, R.id.tv_share) of the menu that pops up. */
	static void cardMenu(View card, int item) {
		card.performLongClick();
		// The menu is the latest popup window the application shadow recorded.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
	}

	/** The text that the given activity shared last (ACTION_SEND in a chooser). */
	static String sharedText(Activity from) {
		Intent chooser = shadowOf(from).getNextStartedActivity();
		// The share goes through a chooser, so the ACTION_SEND intent is read from its
		// EXTRA_INTENT extra.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send.getStringExtra(Intent.EXTRA_TEXT);
	}
}
