// Stand-in for Google Play services maps: the map fragment. Its view is a plain FrameLayout
// (no tiles); it holds one GoogleMap, handed out on the main looper once asked for.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

    private final GoogleMap mapa = new GoogleMap();
    private boolean listo;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listo = true;
                callback.onMapReady(mapa);
            }
        });
    }

    /** The map that onMapReady received; null until then. */
    public GoogleMap getMap() {
        return listo ? mapa : null;
    }
}
