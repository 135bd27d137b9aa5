// Stand-in for the Google Mobile Ads SDK's banner: a plain empty view that takes Picture's calls and shows no ad.
// getState() tells which of them came last, so that the host can see the banner follow the activity.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	private String state = "created";

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest adRequest) {
		state = "loaded";
	}

	public void resume() {
		state = "resumed";
	}

	public void pause() {
		state = "paused";
	}

	public void destroy() {
		state = "destroyed";
	}

	public String getState() {
		return state;
	}
}
