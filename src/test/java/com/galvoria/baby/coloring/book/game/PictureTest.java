/*
 * Drives Picture the way a user reaches it: from app start, a tap on the first picture opens it.
 * The tests then exercise the bucket, brush, eraser and magic tools, the palette, the sliding tool
 * panel, save, share, back and the banner through synthetic touches and clicks. Tool state and the
 * current colour live in the MyDataHolder singleton, which outlives one Picture, as the back test
 * shows. Setup therefore resets it to bucket only and the starting colour before each open.
 * Touches use screen coordinates, which the helpers map onto the 300 x 400 picture or the palette.
 */
package com.galvoria.baby.coloring.book.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PictureTest {
	private static final int WHITE = Color.WHITE;
	private static final int PINK = -3270500; // the starting colour
	private Picture picture;

	@Before
	public void openPicture() throws Exception {
		// AsyncTasks run inline, so any work a touch starts is done by the time tap returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		MyDataHolder holder = MyDataHolder.getInstance();
		holder.setIsBrush(false);
		holder.setIsBucket(true);
		holder.setIsEraser(false);
		holder.setIsMagic(false);
		holder.setMyColor(PINK);
		picture = open();
	}

	/** From the app's start, as a tap on the first picture opens it. */
	private static Picture open() throws Exception {
		Activity main = Launcher.start();
		main.findViewById(R.id.ib_picture1).performClick();
		// Launcher.open follows the intent the click queued, so the result is the Picture that tap
		// produced.
		return (Picture) Launcher.open(shadowOf(main).getNextStartedActivity());
	}

	private Bitmap shown() {
		return ((BitmapDrawable) picture.myImageView.getDrawable()).getBitmap();
	}

	/** The picture is 300 x 400 on a 320 x 470 screen: touches at (160, 235) land on its centre (150, 200). */
	private void touch(int action, float x, float y) {
		picture.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		// Idling the main looper runs work the touch posted before the assertions read pixels.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void click(int id) {
		View button = picture.findViewById(id);
		assertTrue(button.isClickable());
		button.performClick();
	}

	private void useTool(int id) {
		// Tool buttons are clickable only while the panel is up, so each use raises it first and
		// lowers it after.
		click(R.id.btnSlidingUp);
		click(id);
		click(R.id.btnSlidingDown);
	}

	/** Taps the palette where the picked block lies: 8 x 2 blocks of 20 x 30 pixels, shown across the screen. */
	private void pick(int column, int row) {
		click(R.id.btnSlidingUp);
		int[] at = new int[2];
		picture.imageColorBox.getLocationOnScreen(at);
		// The palette reaches from its top to the screen's bottom at 470. Each of the 8 columns is
		// 40 screen pixels wide (320 / 8), so column 0 is tapped at x 20. The y value is the
		// middle of the chosen half of that height.
		int height = 470 - at[1];
		tap(column * 40 + 20, at[1] + row * height / 2 + height / 4);
	}

	@Test
	public void bucketFillsTheTouchedRegionUpToItsEdge() {
		// The screen centre maps to (150, 200). The fill stops at the black outline at y 87 and
		// leaves the white above it and the corner region untouched.
		tap(160, 235);
		assertEquals(PINK, shown().getPixel(150, 200));
		assertEquals(PINK, shown().getPixel(150, 95));
		assertEquals(Color.BLACK, shown().getPixel(150, 87));
		assertEquals(WHITE, shown().getPixel(150, 80));
		assertEquals(WHITE, shown().getPixel(5, 5));

		tap(320, 470); // the screen's far corner lands on the picture's last pixel
		assertEquals(PINK, shown().getPixel(299, 399));
	}

	@Test
	public void bucketStartsNoFillOnTheCurrentColour() {
		pick(5, 1); // white
		click(R.id.btnSlidingDown);
		// A down on a pixel already in the current colour starts no fill task.
		touch(MotionEvent.ACTION_DOWN, 160, 235);
		assertFalse(picture.theTaskIsOn);
		tap(160, 235);
		assertEquals(WHITE, shown().getPixel(150, 200));
	}

	@Test
	public void brushPaintsCirclesOfTheCurrentColour() {
		useTool(R.id.btn_firca);
		tap(160, 235);
		int painted = shown().getPixel(150, 200);
		assertNotEquals(WHITE, painted);
		assertTrue(Color.red(painted) > Color.blue(painted) && Color.blue(painted) > Color.green(painted));
		// A pixel 30 above the touch stays white, so the brush circle is smaller than that. A
		// pixel 50 to the left stays white, so no fill ran.
		assertEquals(WHITE, shown().getPixel(150, 170));
		assertEquals(WHITE, shown().getPixel(100, 200)); // the bucket is off
	}

	@Test
	public void eraserGivesBackThePictureWithinItsRadius() {
		tap(160, 235);
		useTool(R.id.btn_silgi);
		tap(160, 235); // radius 320 / 30 = 10
		// With radius 10 around (150, 200), the boundary pixel (160, 200) is restored, while (162,
		// 200) and (150, 212) lie outside and stay pink.
		assertEquals(WHITE, shown().getPixel(150, 200));
		assertEquals(WHITE, shown().getPixel(160, 200));
		assertEquals(PINK, shown().getPixel(162, 200));
		assertEquals(PINK, shown().getPixel(150, 212));
	}

	@Test
	public void magicColoursWithRandomColoursUntilTurnedOff() {
		useTool(R.id.btn_magic);
		tap(160, 235);
		int filled = shown().getPixel(150, 200);
		// Magic fills with one of Picture's randomColors rather than the current colour; the
		// second toggle below turns it off.
		assertTrue(filled != PINK && java.util.Arrays.stream(picture.randomColors).anyMatch(c -> c == filled));

		useTool(R.id.btn_magic);
		assertFalse(picture.isMagic);
	}

	@Test
	public void toolsPanelSlidesUpAndDown() {
		// With the panel down, the save button cannot be clicked; raising it swaps which buttons
		// respond.
		assertFalse(picture.findViewById(R.id.btn_save).isClickable());
		click(R.id.btnSlidingUp);
		assertTrue(picture.isSlidingUp);
		assertTrue(picture.findViewById(R.id.btn_save).isClickable());
		assertFalse(picture.findViewById(R.id.btnSlidingUp).isClickable());
		click(R.id.btnSlidingDown);
		assertFalse(picture.isSlidingUp);
		assertFalse(picture.findViewById(R.id.btn_save).isClickable());
		assertTrue(picture.findViewById(R.id.btnSlidingUp).isClickable());
	}

	@Test
	public void paletteTouchPicksTheColourUnderIt() {
		useTool(R.id.btn_magic); // magic on; picking turns it off
		pick(0, 0);
		// Column 0, row 0 is the palette's first block. The picked colour also becomes the top
		// bar's background.
		int red = Color.parseColor("#F44336");
		assertEquals(red, picture.myColor);
		assertFalse(picture.isMagic);
		assertEquals(red, ((ColorDrawable) picture.findViewById(R.id.ll_ust).getBackground()).getColor());
		Bitmap palette = ((BitmapDrawable) picture.imageColorBox.getDrawable()).getBitmap();
		assertEquals(Color.BLACK, palette.getPixel(25, 15)); // the picker's ring around the picked pixel (10, 15)
	}

	@Test
	public void touchOutsideThePalettePicksNothing() {
		click(R.id.btnSlidingUp);
		// A tap below the palette with the panel up neither picks a colour nor fills the picture.
		tap(160, 260);
		assertEquals(PINK, picture.myColor);
		assertEquals(WHITE, shown().getPixel(150, 200)); // no fill with the tools up
	}

	@Test
	public void saveWritesTheNextNumberedFile() {
		// The counter is read before saving, so the expected file name and the increment can both
		// be checked against it.
		int number = MyDataHolder.getInstance().getNameCounter();
		useTool(R.id.btn_save);
		assertTrue(new File(Environment.getExternalStorageDirectory(), "ColoringGame/ColoringGame" + number + ".png").isFile());
		assertEquals(number + 1, MyDataHolder.getInstance().getNameCounter());
		ShadowContentResolver media = shadowOf(picture.getContentResolver());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, media.getInsertStatements().get(0).getUri());
		assertTrue(media.getDeletedUris().isEmpty()); // the insert went through
		assertEquals("Has been saved!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void saveThatCannotWriteShowsTheFailure() throws Exception {
		// A plain file with the folder's name blocks the folder, so opening the output stream
		// fails and the failure toast appears.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "ColoringGame").createNewFile());
		useTool(R.id.btn_save);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Problem to Write File"));
	}

	@Test
	public void shareSendsTheWrittenPicture() {
		useTool(R.id.btn_share);
		// Share goes through a chooser wrapping an ACTION_SEND of image/jpeg whose stream points
		// at the file just written.
		Intent chooser = shadowOf(picture).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Sharing Options", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(new File(stream.getPath()).isFile());
	}

	@Test
	public void backLowersTheToolsThenKeepsThemForTheNextPicture() throws Exception {
		// Brush plus a colour from column 3 leave the panel up. The first back only lowers it, and
		// the second finishes. Reopening keeps the tool and colour through MyDataHolder.
		useTool(R.id.btn_firca);
		pick(3, 0);
		picture.onBackPressed();
		assertFalse(picture.isSlidingUp);
		assertFalse(picture.isFinishing());
		picture.onBackPressed();
		assertTrue(picture.isFinishing());

		picture = open();
		assertTrue(picture.isBrush && !picture.isBucket && !picture.isMagic);
		assertEquals(Color.parseColor("#3F51B5"), picture.myColor);
		tap(160, 235);
		int painted = shown().getPixel(150, 200);
		assertTrue(Color.blue(painted) > Color.red(painted)); // the brush paints with the kept colour
	}

	@Test
	public void bannerFollowsTheActivity() {
		LinearLayout banner = picture.findViewById(R.id.bannerLayout);
		// The banner's state follows the activity's onResume, onPause and onDestroy, as AdView's
		// getState reports.
		AdView adView = (AdView) banner.getChildAt(0);
		assertEquals("resumed", adView.getState());
		picture.onPause();
		assertEquals("paused", adView.getState());
		picture.onDestroy();
		assertEquals("destroyed", adView.getState());
	}
}
