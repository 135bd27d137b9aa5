/*
 * Full-screen activity showing the ad bitmap held in MyDataHolder. The OK handler opens the stored
 * package in the store app and records the click in shared preferences, and the cancel handler
 * just closes.
 */
package com.galvoria.baby.coloring.book.game;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

public class MyInterstatial extends Activity{
	
	ImageView adImage;
	SharedPreferences mPrefs;
    SharedPreferences.Editor mEditor;
    String currentPackName;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		
    	// Window features must be requested before setContentView, and here this is done before
    	// super.onCreate as well.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);  
    	this.getWindow() .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); 
    	
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.my_interstatial);
        
        mPrefs = getSharedPreferences("KayitDosyasi", MODE_PRIVATE);
        
        adImage = findViewById(R.id.adImageView);
        // Defaults to an empty string, which would leave the store query with no id.
        currentPackName = mPrefs.getString("appPackageName", "");
        
        // The image comes from memory rather than the saved file. A null bitmap shows nothing.
        adImage.setImageBitmap( MyDataHolder.getInstance().getAdImage()); 
	}
	
	public void MyAdOKOnClick(View v)
	{
		// finish only schedules closing, so the startActivity call below still runs.
		finish();
		Intent intent = new Intent(Intent.ACTION_VIEW);
	    intent.setData(Uri.parse("market://details?id=" + currentPackName));
	    intent.addFlags(	Intent.FLAG_ACTIVITY_NO_HISTORY |
	    					Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
	    try {
	    	startActivity(intent);
	    } catch (ActivityNotFoundException e) {
	    	// When no app can handle the intent, the method returns before the click is recorded.
	    	return;
	    }
	    
	    mEditor = mPrefs.edit();
		// MyAdClass reads this on a later launch and posts the install log once the package is
		// installed.
		mEditor.putString("isClickedBefore", "true");
		mEditor.commit();
	}
	
	public void MyAdCancelOnClick(View v)
	{
		finish();
	}
}
