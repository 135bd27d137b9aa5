/*
 * Launch activity that resets a screen-load counter in the app's private preferences and, when
 * Google Play services and a network are both available, starts an ad-list request. It then opens
 * MainActivity and finishes itself.
 */
package com.galvoria.baby.coloring.book.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class Main extends Activity {
		
	// Called when the activity is first created. 
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        
        // The counter is set to 1 on every launch, not incremented, so each cold start begins a
        // fresh count.
        SharedPreferences someData = getSharedPreferences("KayitDosyasi", MODE_PRIVATE);
        SharedPreferences.Editor myEditor = someData.edit();
        myEditor.putInt("numberOfScreenLoad", 1);
        myEditor.commit();
    
        // Runs before MainActivity starts, but RecieveAdList only queues background tasks, so the
        // hand-off does not wait on the network.
        RecieveAd();
        
        
        Intent i = new Intent(Main.this, MainActivity.class);
        startActivity(i);
        
        // Removes this activity from the back stack, so pressing back from MainActivity does not
        // return here.
        finish();
    }
    
    public void RecieveAd()
    {
    	// Checking google play service availability
    	int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
    	
    	// Any result other than SUCCESS, such as missing or outdated services, skips the ad
    	// request silently.
    	if (resultCode == ConnectionResult.SUCCESS)
    	{
    		if (isNetworkAvailable())
    		{
    			MyAdClass thisAd = new MyAdClass(getApplicationContext().getPackageName(),
    							getSharedPreferences("KayitDosyasi", MODE_PRIVATE),
    							getPackageManager(),
    							getContentResolver());
    	    
    			//find screen sizes to get proper image
    			DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
    	    
    			// These are raw pixel sizes for the current orientation, and they are posted with
    			// the list request.
    			int screenWidth = displayMetrics.widthPixels;
    			int screenHeight = displayMetrics.heightPixels;    	 
    	    
    			thisAd.RecieveAdList(screenWidth, screenHeight);
    		}
		}    	
    }

    private boolean isNetworkAvailable() {
    	ConnectivityManager connectivityManager 
    	      = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
    	// getActiveNetworkInfo returns null when there is no default network, hence the null check
    	// before isConnected.
    	return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
