// Stand-in for Google Play services: thrown when Play services need an update the user can make.
// Nothing on this device needs one, so the stand-ins never throw it.
package com.google.android.gms.common;

public final class GooglePlayServicesRepairableException extends Exception {

    private GooglePlayServicesRepairableException() {
    }
}
