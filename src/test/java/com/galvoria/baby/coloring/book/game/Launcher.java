package com.galvoria.baby.coloring.book.game;

import static org.robolectric.Shadows.shadowOf;

import adserver.AdServer;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric, its host here, as the launcher icon would, with the ad server stand-in running;
 * follows each activity that one starts and prints which screen is showing. Run: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void launch() throws Exception {
		AdServer adServer = new AdServer();
		try {
			start();
		} finally {
			adServer.stop();
		}
	}

	/** Opens the launcher activity; returns the screen showing at the end. */
	static Activity start() throws ClassNotFoundException {
		Context context = RuntimeEnvironment.getApplication();
		return open(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
	}

	/** Opens the activity the intent names, then each one that it starts in turn. */
	static Activity open(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity showing = Robolectric.buildActivity(screen, intent).setup().get();
		System.out.println("Screen: " + screen.getSimpleName() + (showing.isFinishing() ? " (finished)" : ""));

		Intent next = shadowOf(showing).getNextStartedActivity();
		return next == null || next.getComponent() == null ? showing : open(next);
	}
}
