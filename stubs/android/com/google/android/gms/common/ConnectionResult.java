// Stand-in for Google Play services' ConnectionResult (no Play services on this host): the one code the app reads.
package com.google.android.gms.common;

public class ConnectionResult {
	public static final int SUCCESS = 0;
}
