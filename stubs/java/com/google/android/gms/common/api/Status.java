// Stand-in for Google Play services' Status (Google Sign-In is not served here): MBC only receives it.
package com.google.android.gms.common.api;

public class Status {
}
