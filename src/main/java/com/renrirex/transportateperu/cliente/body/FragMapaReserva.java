/*
 * Lets the client pick a pickup point on a map. The point under the map's centre is turned into a
 * street name and tested against stored zone polygons, and btnSelZona hands the point, the zone
 * and the street text back through an IFragmentCallback. The map first centres on the host
 * activity's known location or, if it has none, on the next GPS fix delivered to onGetLocation.
 * Camera changes trigger lookups at most once per 500 ms of motion, with a trailing lookup once
 * motion stops, and drag stops reported by the MapContainer can trigger one too. All lookups read
 * the shared CurrentMapLocation, and the host activity must be a RootNewCliente.
 */
package com.renrirex.transportateperu.cliente.body;

import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.renrirex.transportateperu.cliente.MyApplication;
import com.renrirex.transportateperu.cliente.R;
import com.renrirex.transportateperu.cliente.db.ResponseJson;
import com.renrirex.transportateperu.cliente.db.Zona;
import com.renrirex.transportateperu.cliente.util.IFragmentCallback;
import com.renrirex.transportateperu.cliente.util.IMyLocation;
import com.renrirex.transportateperu.cliente.util.MapContainer;
import com.renrirex.transportateperu.cliente.util.MyHttpRequest;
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

public class FragMapaReserva extends SupportMapFragment implements IMyLocation, View.OnClickListener {

    View RootView;
    /**
     * lockUp is set by every camera change and cleared after a drag-stop lookup. lockMove is
     * cleared at drag start and by a deferred camera change, and set by any other camera change. A
     * drag stop therefore looks up only when the camera moved since the drag began and that last
     * change was not deferred.
     */
    boolean lockUp, lockMove;
    MapContainer MC;
    /**
     * Latest camera target, updated on every camera change; it is the point looked up and the one
     * returned by btnSelZona.
     */
    LatLng CurrentMapLocation;
    TextView tvZona;
    Button etReferencia;
    DialogDirecciones DiaDirecs;
    IFragmentCallback<Bundle> IFC;
    /**
     * The client's own fix, used only to centre the camera in ubicar.
     */
    LatLng MyLocation;

    /** code to post/return data to activity */
    private int requestCode = 0;

    /** ultima Zona seleccionada por cliente  */
    Zona ZonaSelecionada = null; /*si es null es porque no detecto una zona, a momento de elegir zona*/

    /**
     * Created on the first address lookup and reused; each later lookup calls cancelRequest on it
     * and resends it with new parameters.
     */
    MyHttpRequest MHR_GETDIRECION;

    /**
     * Factory that attaches the given bundle as the fragment's arguments.
     */
    public static FragMapaReserva onNewInstance(Bundle b) {
        FragMapaReserva f = new FragMapaReserva();
        f.setArguments(b);
        return f;
    }

    public FragMapaReserva() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RootView = inflater.inflate(R.layout.tc_frag_mapareserva, null);

        // MapContainer wraps the map so touches and drags on it can be observed; the map view
        // built by the superclass is inserted at index 0, before the layout's other children.
        MC = (MapContainer) RootView.findViewById(R.id.ll_mapcontainer);
        MC.addView(super.onCreateView(inflater, container, savedInstanceState), 0, new
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        RootView.findViewById(R.id.btnSelZona).setOnClickListener(this);
        RootView.findViewById(R.id.btnPosicion).setOnClickListener(this);
        tvZona = (TextView) RootView.findViewById(R.id.tvzona);
        etReferencia = (Button) RootView.findViewById(R.id.etDireccion);
        etReferencia.setOnClickListener(this);

        return RootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        getMapAsync(new OnMapReadyCallback() {

            @Override
            public void onMapReady(GoogleMap googleMap) {
                // The built-in location dot, compass and zoom buttons are turned off; recentring
                // is done through btnPosicion instead.
                getMap().getUiSettings().setMyLocationButtonEnabled(false);
                getMap().setMyLocationEnabled(false);
                getMap().getUiSettings().setCompassEnabled(false);
                getMap().getUiSettings().setZoomControlsEnabled(false);

                /*asigno ubicacion inicial del cliente*/
                if (((RootNewCliente) getActivity()).MyLocation != null) {
                    // If the activity already holds a fix it is used at once. Otherwise this
                    // fragment registers as the activity's location listener and GPS is switched
                    // on, and onGetLocation finishes the centring.
                    MyLocation = new LatLng(((RootNewCliente) getActivity()).MyLocation.getLatitude(),
                            ((RootNewCliente) getActivity()).MyLocation.getLongitude());
                    ubicar();

                } else {/*pide mi ubicacion*/
                    ((RootNewCliente) getActivity()).setIMyLocation(FragMapaReserva.this);
                    ((RootNewCliente) getActivity()).turnOnGPS();
                }

                // A change arriving within 500 ms of the previous one only reschedules ultimo. A
                // change after a longer gap looks up at once, and so does the first change,
                // because lastCallMs starts at Long.MIN_VALUE. Example: changes at 0, 100 and 200
                // ms look up at 0 ms, then ultimo fires at 700 ms and looks up again if the target
                // moved.
                getMap().setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                    private long lastCallMs = Long.MIN_VALUE;
                    private int CAMERA_MOVE_REACT_THRESHOLD_MS = 500;
                    /* un cambio saltado se busca cuando la camara queda quieta (fin de un fling), salvo si ya se busco ahi */
                    private LatLng buscado;
                    private final Runnable ultimo = new Runnable() {
                        @Override
                        public void run() {
                            // Runs only if the fragment is still attached, the finger is up, and
                            // the target is non-zero and differs from the point last looked up, so
                            // a resting camera is not looked up twice.
                            if (isAdded() && !MC.ismMapIsTouched() && CurrentMapLocation != null && !CurrentMapLocation.equals(buscado)
                                    && CurrentMapLocation.latitude != 0 && CurrentMapLocation.longitude != 0) {
                                buscado = CurrentMapLocation;
                                getDirecciocFromGoogle(CurrentMapLocation);
                                localizarZonaActualDelCliente(CurrentMapLocation);
                            }
                        }
                    };

                    @Override
                    public void onCameraChange(CameraPosition cameraPosition) {
                        lockUp = true;
                        lockMove = true;
                        long snap = System.currentTimeMillis();
                        CurrentMapLocation = cameraPosition.target;

                        /*solo si no se esta tocando el mapa*/
                        if (!MC.ismMapIsTouched()) {
                            /*siga esperando si no paso 500 MS*/
                            if (lastCallMs + CAMERA_MOVE_REACT_THRESHOLD_MS > snap) {
                                // Each deferred change pushes the trailing lookup back another 500
                                // ms, so it fires only after the camera has been still that long.
                                lastCallMs = snap;
                                lockMove = false;
                                MC.removeCallbacks(ultimo);
                                MC.postDelayed(ultimo, CAMERA_MOVE_REACT_THRESHOLD_MS);
                                return;
                            }
                            lockMove = true;

                            if (CurrentMapLocation != null && CurrentMapLocation.latitude != 0 &&
                                    CurrentMapLocation.longitude != 0) {
                                // Remembering the point lets ultimo skip it if the camera comes to
                                // rest here.
                                buscado = CurrentMapLocation;
                                getDirecciocFromGoogle(CurrentMapLocation);
                                /* hilo que localiza la Zona acual del cliente, si la hay*/
                                localizarZonaActualDelCliente(CurrentMapLocation);
                            }
                        }

                        // Updated even while the map is touched, so the first change after the
                        // finger lifts is measured from the last touched change.
                        lastCallMs = snap;
                    }
                });

                MC.setOnMapDragListener(new MapContainer.onMapDragLister() {
                    @Override
                    public void onDragStart() {
                        lockMove = false;
                    }

                    @Override
                    public void onDragStop() {
                        if (CurrentMapLocation != null && lockUp && lockMove &&
                                CurrentMapLocation.latitude != 0 && CurrentMapLocation.longitude != 0)
                        {
                            // Clearing both flags after the lookup means a second drag stop with
                            // no new camera change does nothing.
                            lockUp = false;
                            lockMove = false;
                            getDirecciocFromGoogle(CurrentMapLocation);
                            /* hilo que localiza la Zona acual del cliente, si la hay*/
                            localizarZonaActualDelCliente(CurrentMapLocation);
                        }
                    }
                });
            }
        });
    }

    public void setFragmentCallBack(IFragmentCallback<Bundle> callback) {
        IFC = callback;
    }

    /**
     * The listener and GPS are switched off before centring, so only the first fix after each
     * request moves the camera.
     */
    @Override
    public void onGetLocation(Location Ubicacion) {
        ((RootNewCliente) getActivity()).turnOffGPS();
        ((RootNewCliente) getActivity()).setIMyLocation(null);

        MyLocation = new LatLng(Ubicacion.getLatitude(), Ubicacion.getLongitude());
        ubicar();
    }

    private void ubicar() {
        if (MyLocation != null) {
            // Zooms to 14 on the client's fix; nothing happens until a fix exists.
            CameraPosition cameraPosition = new CameraPosition.Builder().target(MyLocation).zoom(14).build();
            getMap().moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The address dialog is created once and reused, and is shown only if not already
            // added. Its target request code 1010 routes its result to onActivityResult.
            case R.id.etDireccion:
                if (DiaDirecs == null)
                    DiaDirecs = new DialogDirecciones();

                if (!DiaDirecs.isAdded()) {
                    DiaDirecs.setHint("Escribe tu dirección");
                    DiaDirecs.setTargetFragment(this, 1010);
                    DiaDirecs.show(getFragmentManager(), "direciones");
                }

                break;
            // Re-registers for a fresh fix, which onGetLocation then uses to recentre.
            case R.id.btnPosicion:
                /*Pido mi ultima ubicacion*/
                ((RootNewCliente) getActivity()).setIMyLocation(this);
                ((RootNewCliente) getActivity()).turnOnGPS();
                break;
            case R.id.btnSelZona:
                Bundle args = new Bundle();

                /*devuelve la coordenada central del mapa y lugar, para pedir una carrera*/
                /* si ZonaSelecionada = null, NO se localizo una zona */
                /* sin posicion del mapa aun no hay punto que devolver */
                if (CurrentMapLocation == null) break;
                // ZonaSelecionada may be null when no polygon contained the point or a zone lookup
                // is still running, since each lookup clears it first. Without a camera position
                // nothing is returned and the fragment stays open.
                args.putDouble("latitud", CurrentMapLocation.latitude);
                args.putDouble("longitud", CurrentMapLocation.longitude);
                args.putSerializable("zona", ZonaSelecionada);
                args.putString("referencia", etReferencia.getText().toString());
                if (IFC != null) {
                    IFC.onFragmentCallBack(args);
                }

                // After the callback the fragment removes itself from the back stack immediately.
                getActivity().getSupportFragmentManager().popBackStackImmediate();
                break;
        }
    }

    private void localizarZonaActualDelCliente(LatLng currentzona) {
        Log.v("--->localizarZonaActual", "called");
        // Clearing the zone and showing a placeholder first means btnSelZona cannot return a zone
        // from an earlier point while this lookup runs.
        ZonaSelecionada = null;
        tvZona.setText("Localizando...");

        // A running or pending earlier task is cancelled; a cancelled AsyncTask does not call
        // onPostExecute, so an older result cannot replace the newer one's label.
        if (LoclizarZona != null &&
                (LoclizarZona.getStatus() == AsyncTask.Status.RUNNING ||
                 LoclizarZona.getStatus() == AsyncTask.Status.PENDING)) {
            LoclizarZona.cancel(true);
        }

        if (currentzona != null) {
            Log.v("->localizarZonaActual", "Lat : " + currentzona.latitude + " | Lon : " + currentzona.longitude);
            LoclizarZona = new AsyncTask<LatLng, Integer, Zona>() {
                @Override
                protected Zona doInBackground(LatLng... params) {
                    Zona zona = null;
                    ArrayList<LatLng> coordenadas = null;/*arraylist de latlng de la zona*/

                    // Returns null if the fragment is detached before or during the scan.
                    if(getActivity() != null) {
                        // Zones are tested in MyZonas order and the first polygon containing the
                        // point wins. Vertices come from the local database by zone id and are
                        // matched with straight, non-geodesic edges.
                        for (Zona zone : ((MyApplication) getActivity().getApplication()).MyZonas) { /* recorre cada zona*/
                            if (zone != null) {
                                if(getActivity()!=null){
                                    coordenadas = ((MyApplication)getActivity().getApplication()).getMyDb().getCoordenadas(zone.getIdLugar());
                                }

                                if (coordenadas != null && PolyUtil.containsLocation(params[0], coordenadas, false)) {
                                    zona = zone;
                                    break;
                                }
                            }
                        }//end foreach
                    }//end if
                    return zona;
                }

                @Override
                protected void onPostExecute(Zona result) {
                    // Null means no zone contained the point.
                    if (result != null) {
                        ZonaSelecionada = result;/*guardo la zona seleccionada*/
                        tvZona.setText(ZonaSelecionada.getLugar());
                    } else {
                        tvZona.setText("Zona no localizada");
                    }
                }
            }.execute(currentzona);
            /* hilo que localiza la Zona acual del cliente, si la hay*/
        } else {
            Log.v("--->localizarZonaActual", "current location null");
        }
    }

    /** direcion google */
    private void getDirecciocFromGoogle(LatLng currentLocation) {
        Bundle b = new Bundle();
        // The point is sent as "lat,lng" text, e.g. -12.05 and -77.04 become "-12.05,-77.04".
        b.putString("latlng",currentLocation.latitude + "," + currentLocation.longitude);
        b.putString("sensor", "false");

        if(MHR_GETDIRECION == null){
            MHR_GETDIRECION = new MyHttpRequest("https://maps.googleapis.com/maps/api/geocode/json",
                    MyHttpRequest.HttpRequestType.GET, getActivity()){
                @Override
                public void onResponseSuccess(String responsebody, ResponseWork responsework) {
                    JSONObject jo;
                    String direccion = null;
                    try{
                        jo = new JSONObject(responsebody)
                                .getJSONArray("results")
                                .getJSONObject(0);

                        // Only the first result is used and only the text before its first comma
                        // is kept, e.g. "Av. Uno 100, Centro, Ciudad" gives "Av. Uno 100". An
                        // empty results array throws JSONException and ends in the unavailable
                        // hint.
                        direccion = jo.getString("formatted_address").split(",")[0];
                    }catch (JSONException e){
                        Log.e("JE",""+e.getMessage());
                    }

                    // Text and hint are swapped so that only one of them shows.
                    if(direccion != null){
                        etReferencia.setText(direccion);
                        etReferencia.setHint("");
                    }else{
                        etReferencia.setHint("Direccion no disponible.");
                        etReferencia.setText("");
                    }
                }

                @Override
                public void onResponseFailed(ResponseWork responsework) {
                    etReferencia.setText("");
                    etReferencia.setHint("Direccion no disponible.");
                }
            };
            MHR_GETDIRECION.showResponseinlog(false);

        }else{
            MHR_GETDIRECION.cancelRequest();
        }

        MHR_GETDIRECION.setParams(b);
        MHR_GETDIRECION.sendRequest();
    }

    /**hilo que localiza la Zona acual del cliente, si la hay*/
    AsyncTask LoclizarZona;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

            // Result of the address dialog opened in onClick; only result code 200 is acted on,
            // reading a GoogleDirection from the "googledir" extra. The camera jumps to the chosen
            // point and then zooms to 17 over 2000 ms.
            case 1010:
                if (resultCode == 200) {
                    ResponseJson.GoogleDirection d = (ResponseJson.GoogleDirection) data.getSerializableExtra("googledir");
                    getMap().moveCamera(CameraUpdateFactory.newLatLng(new LatLng(d.geometry.location.lat, d.geometry.location.lng)));
                    getMap().animateCamera(CameraUpdateFactory.zoomTo(17), 2000, null);
                }
                break;
        }
    }

    /** code to post/return data to calling activity */
    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    /** code to post/return data to calling activity */
    public int getRequestCode() {
        return requestCode;
    }
}
