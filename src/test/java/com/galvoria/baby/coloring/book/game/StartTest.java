/*
 * Checks the launch path. From empty preferences Main raises "numberOfScreenLoad" to 1, starts
 * MainActivity and finishes. A tap on the second picture puts a decoded bitmap into MyDataHolder,
 * and Picture then shows that same image.
 */
package com.galvoria.baby.coloring.book.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void runTasksInTurn() {
		// AsyncTasks run inline so the launch completes before the assertions.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@Test
	public void startCountsTheScreenLoadOpensThePicturesAndFinishes() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		assertEquals(1, main.getSharedPreferences("KayitDosyasi", Activity.MODE_PRIVATE).getInt("numberOfScreenLoad", 0));
		assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void tapOnAPictureOpensItForColouring() throws Exception {
		Activity pictures = Launcher.start();
		// The picture button's parent holds at least two children, so both pictures are on screen.
		assertTrue(((ViewGroup) pictures.findViewById(R.id.ib_picture1).getParent()).getChildCount() >= 2);

		pictures.findViewById(R.id.ib_picture2).performClick();
		// The bitmap is already in the holder before Picture opens, and Picture shows it with the
		// same black pixel at (60, 100).
		assertEquals(Color.BLACK, MyDataHolder.getInstance().getImage().getPixel(60, 100)); // the square's corner
		Picture picture = (Picture) Launcher.open(shadowOf(pictures).getNextStartedActivity());
		assertEquals(Color.BLACK, ((BitmapDrawable) picture.myImageView.getDrawable()).getBitmap().getPixel(60, 100));
	}
}
