// Stand-in for Google Play services maps: the map object. It keeps its camera and markers and
// settings; each camera move is applied at once and onCameraChange is posted on the main looper
// afterwards (never called from inside moveCamera/animateCamera).
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition cameraPosition);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> marcadores = new ArrayList<Marker>();
    private CameraPosition camara = new CameraPosition.Builder().target(new LatLng(0, 0)).zoom(2).build();
    private OnCameraChangeListener camaraListener;

    GoogleMap() {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        camaraListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
    }

    public void moveCamera(CameraUpdate update) {
        mover(update);
    }

    /** No animation: the camera takes the new position at once (the app passes no callback). */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        mover(update);
    }

    private void mover(CameraUpdate update) {
        camara = update.aplicar(camara);
        final CameraPosition posicion = camara;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (camaraListener != null) {
                    camaraListener.onCameraChange(posicion);
                }
            }
        });
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marcador = new Marker(options, marcadores);
        marcadores.add(marcador);
        return marcador;
    }

    public void clear() {
        marcadores.clear();
    }
}
