// Stand-in for Google Play services' availability check: answers SUCCESS, as on a phone that has them.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {
	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}
}
