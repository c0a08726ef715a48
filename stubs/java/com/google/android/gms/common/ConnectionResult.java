// Stand-in for Google Play services' ConnectionResult (Google Sign-In is not served here): MBC only receives it.
package com.google.android.gms.common;

public class ConnectionResult {
}
