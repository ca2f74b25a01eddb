// Stand-in for Google Play services places: the place picker. There is no picker on this device,
// so building its intent throws GooglePlayServicesNotAvailableException.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

public final class PlacePicker {

    private PlacePicker() {
    }

    public static final class IntentBuilder {

        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            throw new GooglePlayServicesNotAvailableException("Selector de lugares no disponible");
        }
    }
}
