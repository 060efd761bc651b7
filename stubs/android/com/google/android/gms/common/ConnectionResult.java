// Stand-in for Google Play services' ConnectionResult (not available here): the reason a connection failed.
package com.google.android.gms.common;

public final class ConnectionResult {
}
