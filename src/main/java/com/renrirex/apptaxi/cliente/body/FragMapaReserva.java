/*
 * Lets the user pick a pickup point by panning a map and returns that point, the zone containing
 * it and a street reference to a caller. When the map is ready, the camera is centred on the
 * activity's known location; if there is none, GPS is switched on and onGetLocation centres the
 * map on the first fix. Each settled camera position starts a reverse-geocoding request that fills
 * the reference field, and a background search for the stored zone polygon that contains the
 * point. The camera-change and drag listeners share CurrentMapLocation, lockUp and lockMove to
 * decide when a settled position triggers those two lookups.
 */
package com.renrirex.apptaxi.cliente.body;

import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.renrirex.apptaxi.cliente.MyApplication;
import com.renrirex.apptaxi.cliente.R;
import com.renrirex.transportateperu.cliente.db.Zona;
import com.renrirex.apptaxi.cliente.util.IFragmentCallback;
import com.renrirex.apptaxi.cliente.util.IMyLocation;
import com.renrirex.apptaxi.cliente.util.MapContainer;
import com.renrirex.apptaxi.cliente.util.MyHttpRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FragMapaReserva extends SupportMapFragment implements IMyLocation,View.OnClickListener {
    //--------------Callback-------------
    IFragmentCallback<Bundle> IFC;
    //----------------------MapFragment----------
    LatLng MyLocation, CurrentMapLocation;
    /**
     * Latest zone-lookup task, kept so that a newer lookup can cancel it before its result
     * overwrites the zone.
     */
    AsyncTask LoclizarZona;
    /**
     * Created on first use and then reused, so each new geocoding request cancels the one still in
     * flight.
     */
    MyHttpRequest MHR_GETDIRECION;
    MapContainer MC;
    EditText etReferencia;
    TextView tvZona;
    /**
     * lockUp and lockMove are set by camera changes and cleared by drags and lookups; a drag end
     * starts lookups only while both are true.
     */
    boolean lockUp,lockMove;
    View RootView;
    /**
     * Null until a zone lookup succeeds, and reset to null when each lookup starts, so the select
     * button can return a null zone.
     */
    Zona ZonaSelecionada = null;
    /**
     * Stored and read only through the setter and getter below; nothing else in the fragment reads
     * it.
     */
    private int requestCode = 0;
    /**
     * Factory that attaches the given bundle as the fragment arguments.
     */
    public static FragMapaReserva onNewInstance(Bundle b)
    {
        FragMapaReserva F = new FragMapaReserva();
        F.setArguments(b);
        return F;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RootView = inflater.inflate(R.layout.tc_frag_mapareserva,null);
        MC = (MapContainer) RootView.findViewById(R.id.ll_mapcontainer);
        // The map view from SupportMapFragment is inserted at index 0 and fills its parent, so it
        // is drawn beneath the container's other children.
        MC.addView(super.onCreateView(inflater, container, savedInstanceState),0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        RootView.findViewById(R.id.btnSelZona).setOnClickListener(this);
        tvZona = (TextView) RootView.findViewById(R.id.tvzona);
        etReferencia = (EditText) RootView.findViewById(R.id.etDireccion);
        return RootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        this.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {

                // The built-in location button, location layer, compass and zoom controls are
                // turned off; the position comes from the host activity instead.
                getMap().getUiSettings().setMyLocationButtonEnabled(false);
                getMap().setMyLocationEnabled(false);
                getMap().getUiSettings().setCompassEnabled(false);
                getMap().getUiSettings().setZoomControlsEnabled(false);

                // The host must be a RootNewCliente, or these casts throw ClassCastException. With
                // no known location, the fragment registers itself and turns GPS on, and
                // onGetLocation undoes both.
                if(((RootNewCliente) getActivity()).MyLocation != null)
                {
                    MyLocation = new LatLng(((RootNewCliente) getActivity()).MyLocation.getLatitude(),((RootNewCliente) getActivity()).MyLocation.getLongitude());
                    ubicar();
                }
                else
                {
                    ((RootNewCliente) getActivity()).setIMyLocation(FragMapaReserva.this);
                    ((RootNewCliente) getActivity()).turnOnGPS();
                }
                getMap().setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                    // Starting at Long.MIN_VALUE makes lastCallMs + 500 far below any clock value,
                    // so the first untouched camera change always starts the lookups.
                    private long lastCallMs = Long.MIN_VALUE;
                    private int CAMERA_MOVE_REACT_THRESHOLD_MS = 500;
                    @Override
                    public void onCameraChange(CameraPosition cameraPosition) {
                        // Both flags are raised on every camera change, which marks that the map
                        // moved since the last drag start.
                        lockUp = true;
                        lockMove = true;
                        final long snap = System.currentTimeMillis();
                        CurrentMapLocation = cameraPosition.target;
                        if (!MC.ismMapIsTouched()) {
                            // An untouched change within 500 ms of the previous one is skipped.
                            // For example, changes at 1000 and 1300 ms give 1500 > 1300, so the
                            // second is skipped. A change at 2000 ms gives 1800 < 2000, so it
                            // starts the lookups.
                            if (lastCallMs + CAMERA_MOVE_REACT_THRESHOLD_MS > snap) {
                                lastCallMs = snap;
                                lockMove = false;
                                return;
                            }
                            lockMove = true;
                            // A latitude or longitude of exactly 0 is treated as no position, and
                            // no lookup is made.
                            if(CurrentMapLocation!=null && CurrentMapLocation.latitude!=0 && CurrentMapLocation.longitude!=0) {
                                getDirecciocFromGoogle(CurrentMapLocation);
                                localizarZonaActualDelCliente(CurrentMapLocation);
                            }
                        }
                        // The timestamp is also updated for touched changes, so an untouched
                        // change that follows a drag within 500 ms is skipped.
                        lastCallMs = snap;
                    }


                });
                MC.setOnMapDragListener(new MapContainer.onMapDragLister() {
                    @Override
                    public void onDragStart() {lockMove = false;}
                    @Override
                    public void onDragStop() {
                        if(CurrentMapLocation!=null && lockUp && lockMove && CurrentMapLocation.latitude!=0 && CurrentMapLocation.longitude!=0) {
                            // Both flags are reset so that a further drag end without new movement
                            // does not repeat the same lookups.
                            lockUp=false;
                            lockMove = false;
                            getDirecciocFromGoogle(CurrentMapLocation);
                            localizarZonaActualDelCliente(CurrentMapLocation);
                        }
                    }
                });
            }
        });
    }

    /**
     * The callback receives the bundle built in onClick; if it is never set, onClick only pops the
     * fragment.
     */
    public void setFragmentCallBack(IFragmentCallback<Bundle> ifc)
    {
        this.IFC =ifc;
    }

    /**
     * Handles a single fix: GPS is turned off and the listener cleared before the map is centred.
     */
    @Override
    public void onGetLocation(Location L) {
        ((RootNewCliente) getActivity()).turnOffGPS();
        ((RootNewCliente) getActivity()).setIMyLocation(null);
        MyLocation = new LatLng(L.getLatitude(),L.getLongitude());
        ubicar();
    }

    /**
     * Does nothing while MyLocation is null; otherwise it jumps the camera, without animation, to
     * the location at zoom 14.
     */
    private void ubicar()
    {
        if(MyLocation!=null) {
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(MyLocation)      // Sets the center of the map to location user
                    .zoom(14)                   // Sets the zoom
                    .build();                   // Creates a CameraPosition from the builder
            getMap().moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }


    @Override
    public void onClick(View view) {
        // No map position is known before the first camera change.
        if (CurrentMapLocation == null) return;
        // The keys are latitud, longitud, zona and referencia. The zone is null if no lookup has
        // succeeded yet. The reference is the field's current text, which may have been edited by
        // hand.
        Bundle B = new Bundle();
        B.putDouble("latitud", CurrentMapLocation.latitude);
        B.putDouble("longitud", CurrentMapLocation.longitude);
        B.putSerializable("zona", ZonaSelecionada);
        B.putString("referencia", etReferencia.getText().toString());
        if (IFC != null) IFC.onFragmentCallBack(B);
        // Called after the callback so the caller has the result before this fragment leaves the
        // back stack.
        getActivity().getSupportFragmentManager().popBackStackImmediate();
    }



    /**
     * Stops GPS and unregisters so the activity no longer calls back into a detached fragment.
     */
    @Override
    public void onDetach() {
        ((RootNewCliente) getActivity()).turnOffGPS();
        ((RootNewCliente) getActivity()).setIMyLocation(null);
        super.onDetach();
    }

    //-------------------LOCALIZAR ZONA-----------------------
    private void localizarZonaActualDelCliente(LatLng currentzona) {
        Log.v("--->localizarZonaActual", "called");
        // The zone is cleared before the new search so a stale zone is never returned for the new
        // point.
        ZonaSelecionada = null;
        tvZona.setText("Localizando...");
        // A task cancelled with cancel(true) does not run onPostExecute, so only the newest lookup
        // updates the label.
        if (LoclizarZona != null)
            if (LoclizarZona.getStatus() == AsyncTask.Status.RUNNING || LoclizarZona.getStatus() == AsyncTask.Status.PENDING)
                LoclizarZona.cancel(true);
        if (currentzona != null) {
            Log.v("->localizarZonaActual", "Lat : " + currentzona.latitude + " | Lon : " + currentzona.longitude);
            LoclizarZona = new AsyncTask<LatLng, Integer, Zona>() {
                @Override
                protected Zona doInBackground(LatLng... ll) {
                    Zona zona = null;
                    ArrayList<LatLng> coordenadas = null;
                    if (getActivity() != null)
                        for (Zona Z : ((MyApplication) getActivity().getApplication()).MyZonas) {
                            if (Z != null) {
                                if (getActivity() != null)
                                    coordenadas = ((MyApplication) getActivity().getApplication()).getMyDb().getCoordenadas(Z.getIdLugar());
                                if (coordenadas != null)
                                    if (PolyUtil.containsLocation(ll[0], coordenadas, false)) {
                                        zona = Z;
                                        break;
                                    }
                            }
                        }
                    return zona;
                }

                @Override
                protected void onPostExecute(Zona s) {
                    if (s != null) {
                        ZonaSelecionada = s;
                        tvZona.setText(ZonaSelecionada.getLugar());
                    } else
                        tvZona.setText("Zona no localizada");
                }
            }.execute(currentzona);
        } else
            Log.v("--->localizarZonaActual", "current location null");
    }

    private void getDirecciocFromGoogle(LatLng ll) {
        Bundle B = new Bundle();
        // The latlng parameter is "lat,lon", for example "-12.05,-77.04".
        B.putString("latlng", ll.latitude + "," + ll.longitude);
        B.putString("sensor", "false");
        if (MHR_GETDIRECION == null) {
            MHR_GETDIRECION = new MyHttpRequest("https://maps.googleapis.com/maps/api/geocode/json", MyHttpRequest.HttpRequestType.GET, getActivity()) {
                @Override
                public void onResponseSuccess(String responsebody, ResponseWork responsework) {
                    String direccion = null;
                    try {
                        JSONObject json = new JSONObject(responsebody);
                        // Keeps the text before the first comma of the first result. For example,
                        // "Av. Arequipa 123, Lima, Peru" becomes "Av. Arequipa 123". An empty
                        // results array makes getJSONObject(0) throw JSONException, so the
                        // reference field shows the unavailable hint.
                        direccion = json.getJSONArray("results").getJSONObject(0).getString("formatted_address").split(",")[0];
                    } catch (JSONException JE) {
                        Log.e("JE", "" + JE.getMessage());
                    }
                    if (direccion != null) {
                        etReferencia.setText(direccion);
                        etReferencia.setHint("");
                    } else {
                        etReferencia.setHint("Direccion no disponible.");
                        etReferencia.setText("");
                    }
                }

                @Override
                public void onResponseFailed(ResponseWork responsework) {
                    // On failure, the text is cleared so that an address from an earlier point is
                    // not left under the new position.
                    etReferencia.setText("");
                    etReferencia.setHint("Direccion no disponible.");
                }
            };
            MHR_GETDIRECION.showResponseinlog(false);
        } else
            MHR_GETDIRECION.cancelRequest();
        MHR_GETDIRECION.setParams(B);
        MHR_GETDIRECION.sendRequest();
    }

    public void setRequestCode(int i) {
        requestCode = i;
    }
    public int getRequestCode()   {
        return requestCode;
    }





}
