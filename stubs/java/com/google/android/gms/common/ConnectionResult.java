// Stand-in for Google Play services: the outcome of a failed GoogleApiClient connection.
// This stand-in's client never fails to connect, so none is ever made.
package com.google.android.gms.common;

public final class ConnectionResult {

    private ConnectionResult() {
    }
}
