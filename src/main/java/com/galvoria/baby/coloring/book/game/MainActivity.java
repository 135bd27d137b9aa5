/*
 * Shows the home screen with two picture buttons and, on creation, may open the saved
 * cross-promotion interstitial. A tap decodes the chosen drawable sized to the display, hands it
 * over through the MyDataHolder singleton and starts Picture. Ad display depends on two values in
 * the "KayitDosyasi" preferences: the "numberOfScreenLoad" counter and the "showAd" flag. The
 * counter is read before it is incremented and written back.
 */
package com.galvoria.baby.coloring.book.game;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

public class MainActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		findViewById(R.id.ib_picture1).setOnClickListener(this);
		findViewById(R.id.ib_picture2).setOnClickListener(this);

		ShowAd();
	}

	// The saved cross-promotion ad is shown once a launch, on the first screen load.
	private void ShowAd() {
		SharedPreferences mPrefs = getSharedPreferences("KayitDosyasi", MODE_PRIVATE);
		int numberOfScreenLoad = mPrefs.getInt("numberOfScreenLoad", 0);

		// Only a stored count of exactly 1 qualifies, so after the increment below the next
		// creation reads 2 and skips the ad.
		if (numberOfScreenLoad == 1 && mPrefs.getInt("showAd", 0) == 1) {
			Bitmap adImage = new MyAdClass(getPackageName(), mPrefs, getPackageManager(), getContentResolver())
					.GetImageFromFile();
			// A null image means no saved ad file could be read, so no interstitial opens, but the
			// counter is still incremented.
			if (adImage != null) {
				MyDataHolder.getInstance().setAdImage(adImage);
				startActivity(new Intent(MainActivity.this, MyInterstatial.class));
			}
		}

		// The counter is incremented whether or not the ad showed; commit writes synchronously, so
		// the new count is stored before onCreate returns.
		SharedPreferences.Editor myEditor = mPrefs.edit();
		myEditor.putInt("numberOfScreenLoad", numberOfScreenLoad + 1);
		myEditor.commit();
	}

	@Override
	public void onClick(View v) {
		// Any view other than ib_picture1 maps to picture2.
		int imageID = v.getId() == R.id.ib_picture1 ? R.drawable.picture1 : R.drawable.picture2;
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

		// The bitmap is put into the holder before Picture is started, so it is already there when
		// that activity is created.
		MyDataHolder.getInstance().setImage(PictureManager.decodeSampledBitmapFromResource(getResources(), imageID,
				displayMetrics.widthPixels, displayMetrics.heightPixels));
		startActivity(new Intent(MainActivity.this, Picture.class));
	}
}
