/*
 * Launches the whole app once so a person can look at the result; nothing is asserted. After
 * starting the site it builds the activity the launch intent names and runs every service asked
 * for. It then gives both the looper and real threads time before reading the window. The decor
 * view is both the source of the printed texts and what is drawn into the picture.
 */
package com.sydador.maigoo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.SiteStandIn;

/**
 * The start command, not a test (its name keeps it out of the test run): Robolectric plays the
 * phone and stubs/ the site. It starts the site's stand-in, the manifest's LAUNCHER activity, starts the services it asks for, lets the
 * main looper run, prints the texts on screen and writes target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		SiteStandIn site = Support.startSite();
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class is taken from the manifest's launch intent, so this follows whichever activity
		// the manifest marks as launcher.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		Intent started;
		// Each service asked for so far is created and started in turn, until the application
		// shadow has no requested service left.
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			Class<? extends Service> service = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
			Robolectric.buildService(service, started).create().startCommand(0, 1);
		}
		// the main looper's clock moves with real time, so the threads' results and the animations settle
		for (int i = 0; i < 30; i++) {
			// 30 rounds of 200 ms move the looper clock and real time together by about six
			// seconds, so results posted by worker threads and running animations have time to
			// finish.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			Thread.sleep(200);
		}
		View root = activity.getWindow().getDecorView();
		System.out.println("Screen texts:");
		for (String text : Support.texts(root)) {
			// Empty texts are skipped, so only views that show words are printed.
			if (text.length() > 0) {
				System.out.println("  " + text);
			}
		}
		// The picture takes the decor view's laid-out size. The NATIVE graphics mode on the class
		// makes draw produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/start-screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen picture: target/start-screen.png");
		// No rule runs for this class, so the site is stopped by hand at the end.
		site.stop();
	}
}
