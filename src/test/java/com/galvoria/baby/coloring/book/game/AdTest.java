/*
 * Tests the cross-promotion ad flow under Robolectric, starting each time from the launch intent
 * through Launcher against a local AdServer. Each test checks the requests the server recorded,
 * the "KayitDosyasi" preferences and the ad image files under ColoringAd on external storage. The
 * tests rely on the server's list naming PUZZLE before DRAWING, so the first app not installed is
 * PUZZLE unless it is installed. Tests change server.list, the preferences or installed packages
 * between starts to drive each branch.
 */
package com.galvoria.baby.coloring.book.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adserver.AdServer;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.widget.ImageView;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class AdTest {
	private static final String PUZZLE = "com.example.puzzle";
	private static final String DRAWING = "com.example.drawing";
	private AdServer server;
	private SharedPreferences prefs;

	@Before
	public void startServer() throws Exception {
		// AsyncTasks run on the calling thread, so the fetch finishes before Launcher.start
		// returns and the assertions see its results.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		server = new AdServer();
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("KayitDosyasi", Activity.MODE_PRIVATE);
	}

	@After
	public void stopServer() {
		// Null when a test has already stopped the server itself.
		if (server != null) {
			server.stop();
		}
	}

	private static File adFile(String packName) {
		// The package name is joined straight to the suffix, e.g.
		// "ColoringAd/com.example.puzzlecoloring_ad.ad".
		return new File(Environment.getExternalStorageDirectory(), "ColoringAd/" + packName + "coloring_ad.ad");
	}

	private static void install(String packName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	private long requestsFor(String path) {
		// Requests are recorded as "path body", so matching on path plus a space counts this exact
		// path only.
		return server.requests.stream().filter(r -> r.startsWith(path + " ")).count();
	}

	@Test
	public void listSavesTheFirstAppNotInstalledWithItsImage() throws Exception {
		install(PUZZLE);
		Launcher.start();
		// The list request's body carries the app's package and the host display size, 320 x 470.
		assertEquals("/get_list.php senderPackName=com.galvoria.baby.coloring.book.game&screenX=320&screenY=470",
				server.requests.get(0));
		assertEquals(DRAWING, prefs.getString("appPackageName", ""));
		assertEquals(1, prefs.getInt("showAd", 0));
		assertTrue(adFile(DRAWING).isFile());
	}

	@Test
	public void noFetchWithoutANetwork() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		assertTrue(Launcher.start() instanceof MainActivity);
		assertTrue(server.requests.isEmpty());
	}

	@Test
	public void sameAppAgainKeepsItAndFetchesItsImageOnlyWhenGone() throws Exception {
		Launcher.start();
		prefs.edit().putString("isClickedBefore", "true").commit();
		server.list = server.list.replace("\"ShowAd\": 1", "\"ShowAd\": 0");
		Launcher.start();
		assertEquals(1, requestsFor("/images/puzzle.png"));
		assertEquals("true", prefs.getString("isClickedBefore", ""));
		assertEquals(0, prefs.getInt("showAd", 1));

		assertTrue(adFile(PUZZLE).delete());
		Launcher.start();
		assertEquals(2, requestsFor("/images/puzzle.png"));
		assertTrue(adFile(PUZZLE).isFile());
	}

	@Test
	public void noAnswerOrABadOneChangesNothing() throws Exception {
		Launcher.start();
		// First an answer that is not a list, then no server at all; neither start may replace the
		// saved PUZZLE ad.
		server.list = "<html>busy</html>";
		Launcher.start();
		server.stop();
		server = null;
		Launcher.start();
		assertEquals(PUZZLE, prefs.getString("appPackageName", ""));
		assertTrue(adFile(PUZZLE).isFile());
		assertFalse(adFile(DRAWING).exists());
	}

	@Test
	public void installedPromotedAppIsClearedAndItsClickLogged() throws Exception {
		Launcher.start();
		prefs.edit().putString("isClickedBefore", "true").commit();
		install(PUZZLE);
		Launcher.start();
		assertFalse(adFile(PUZZLE).exists());
		assertEquals(1, requestsFor("/installed_log.php"));
		assertTrue(server.requests.contains("/installed_log.php senderPackName=com.galvoria.baby.coloring.book.game"
				+ "&installedPackName=" + PUZZLE + "&androidVersion=" + Build.VERSION.RELEASE
				+ "&phoneManufacturer=" + Build.MANUFACTURER + "&phoneModel=" + Build.MODEL));
		assertEquals(DRAWING, prefs.getString("appPackageName", ""));
	}

	@Test
	public void installedPromotedAppNeverClickedIsClearedUnlogged() throws Exception {
		Launcher.start();
		install(PUZZLE);
		Launcher.start();
		assertFalse(adFile(PUZZLE).exists());
		assertEquals(0, requestsFor("/installed_log.php"));
	}

	@Test
	public void interstitialShowsTheSavedAdAndOpensTheMarket() throws Exception {
		// Launcher.start ends on the interstitial because this first screen load reads a count of
		// 1 and a showAd of 1.
		MyInterstatial ad = (MyInterstatial) Launcher.start();
		ImageView image = ad.findViewById(R.id.adImageView);
		assertEquals(160, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

		ad.findViewById(R.id.btnAdOK).performClick();
		// OK opens the store page for the saved package, marks the ad clicked and finishes the
		// interstitial.
		Intent market = shadowOf(ad).getNextStartedActivity();
		assertEquals(Uri.parse("market://details?id=" + PUZZLE), market.getData());
		assertEquals("true", prefs.getString("isClickedBefore", ""));
		assertTrue(ad.isFinishing());
	}

	@Test
	public void interstitialOkWithoutAStoreJustClosesIt() throws Exception {
		MyInterstatial ad = (MyInterstatial) Launcher.start();
		// With activity checks on, a start that nothing resolves throws, as on a phone without a
		// store. The flag then keeps its stored "false".
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ad.findViewById(R.id.btnAdOK).performClick();
		assertTrue(ad.isFinishing());
		assertEquals("false", prefs.getString("isClickedBefore", ""));
	}

	@Test
	public void interstitialCancelClosesItAndLaterScreensShowNone() throws Exception {
		MyInterstatial ad = (MyInterstatial) Launcher.start();
		ad.findViewById(R.id.btnAdCancel).performClick();
		assertTrue(ad.isFinishing());
		assertNull(shadowOf(ad).getNextStartedActivity());
		assertEquals("false", prefs.getString("isClickedBefore", ""));

		// A second MainActivity built directly reads a count of 2 and starts nothing.
		Activity second = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNull(shadowOf(second).getNextStartedActivity());
	}

	@Test
	public void noInterstitialWithoutShowAdOrItsImage() throws Exception {
		server.list = server.list.replace("\"ShowAd\": 1", "\"ShowAd\": 0");
		assertTrue(Launcher.start() instanceof MainActivity);

		server.list = "<html>busy</html>"; // keeps what is saved
		// The flag is forced on, but with the image file deleted there is no bitmap, so no
		// interstitial opens.
		prefs.edit().putInt("showAd", 1).commit();
		assertTrue(adFile(PUZZLE).delete());
		assertTrue(Launcher.start() instanceof MainActivity);
	}
}
