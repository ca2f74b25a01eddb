// Stand-in for Google Play services location: the requests a settings check is made for.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public final class LocationSettingsRequest {

    private final List<LocationRequest> requests;
    private final boolean siempreMostrar;

    private LocationSettingsRequest(List<LocationRequest> requests, boolean siempreMostrar) {
        this.requests = requests;
        this.siempreMostrar = siempreMostrar;
    }

    public static final class Builder {
        private final List<LocationRequest> requests = new ArrayList<LocationRequest>();
        private boolean siempreMostrar;

        public Builder addLocationRequest(LocationRequest request) {
            requests.add(request);
            return this;
        }

        public Builder setAlwaysShow(boolean show) {
            siempreMostrar = show;
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest(requests, siempreMostrar);
        }
    }
}
