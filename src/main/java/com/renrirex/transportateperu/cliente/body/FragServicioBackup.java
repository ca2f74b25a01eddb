/*
 * Shows a Google map inside a MapContainer and treats the camera target as the client's pickup
 * point. Each settled camera move reverse-geocodes that point into the address field and searches
 * the application's zone polygons on a background thread. A GPS fix centres the camera once and
 * then unregisters itself. The camera-change and drag callbacks share the lockUp and lockMove
 * flags and a 500 ms throttle, so lookups run once per gesture rather than for every frame. With a
 * known zone, the request button opens a destination dialog whose result (request code 1111,
 * result 200) completes the request and adds the taxi list; without one, a confirmation dialog
 * sends the request with "Zona no localizada" as origin and destination.
 */
package com.renrirex.transportateperu.cliente.body;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renrirex.transportateperu.cliente.MyApplication;
import com.renrirex.transportateperu.cliente.R;
import com.renrirex.transportateperu.cliente.db.GALugares;
import com.renrirex.transportateperu.cliente.db.SolicitudServicio;
import com.renrirex.transportateperu.cliente.db.Tarifa;
import com.renrirex.transportateperu.cliente.db.Zona;
import com.renrirex.transportateperu.cliente.util.IMyAdapter;
import com.renrirex.transportateperu.cliente.util.IMyLocation;
import com.renrirex.transportateperu.cliente.util.MapContainer;
import com.renrirex.transportateperu.cliente.util.MyAdapter;
import com.renrirex.transportateperu.cliente.util.MyHttpRequest;
import com.renrirex.transportateperu.cliente.util.SPCliente;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.google.maps.android.PolyUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FragServicioBackup extends SupportMapFragment implements View.OnClickListener, IMyLocation, AdapterView.OnItemClickListener {


    MapContainer MC;
    View ViewRoot;
    TextView tvZona;
    /**
     * Last camera target or GPS fix, read by the zone lookup, the geocoder and the nearby-places
     * search; it stays null until the first of these arrives.
     */
    LatLng CurrentLocation;
    /**
     * Reset to null at the start of every zone lookup and set only when a polygon contains the
     * point, so the request button sees null while a lookup is still running.
     */
    Zona ZonaDelCliente = null;
    Button btnLugaresCercanos, btnSolicitarServicio;
    ListView lvLugaresCercanos;
    ImageView ivLugaresCercanos;
    TextView tvTitulo;
    ProgressBar pbLugaresCercanos;
    /**
     * Replaced on each nearby-places response; the list adapter and onItemClick both index into it
     * by position, so it must stay the list the adapter was built from.
     */
    ArrayList<GALugares> GALUGARES;
    EditText etDireccion;
    AlertDialog DialogZonaDesconocida;
    /**
     * Kept so that a newer zone lookup can cancel one that is still pending or running.
     */
    AsyncTask LoclizarZona;
    /**
     * Every camera change sets both to true. lockMove is cleared by a drag start or a throttled
     * change, and onDragStop looks up only when both are still true, so a drag that moved the
     * camera gives exactly one lookup on release.
     */
    boolean lockUp, lockMove;
    /**
     * Each is created on first use and then reused with new parameters for later calls.
     */
    MyHttpRequest MHR_GETDIRECION, MHR_LUGARES;
    Gson mGson;
    SolicitudServicio DS;
    DialogZonas Dzonas;
    boolean flag_showdialog = true;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.v("---->", ">onCreateView FragServicio " + System.currentTimeMillis());
        // The layout is inflated without a parent, and the map view built by SupportMapFragment is
        // inserted into the container at index 0, ahead of the children declared in the layout.
        ViewRoot = inflater.inflate(R.layout.tc_frag_servicio, null);

        tvZona = (TextView) ViewRoot.findViewById(R.id.tvZona);
        MC = (MapContainer) ViewRoot.findViewById(R.id.ll_mapcontainer);
        MC.addView(super.onCreateView(inflater, container, savedInstanceState), 0, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tvTitulo = (TextView) ViewRoot.findViewById(R.id.tvTitulo);
        ivLugaresCercanos = (ImageView) ViewRoot.findViewById(R.id.ivLugaresCercanos);
        pbLugaresCercanos = (ProgressBar) ViewRoot.findViewById(R.id.pbLugaresCercanos);
        lvLugaresCercanos = (ListView) ViewRoot.findViewById(R.id.lvLugaresCercanos);
        lvLugaresCercanos.setOnItemClickListener(this);
        btnLugaresCercanos = (Button) ViewRoot.findViewById(R.id.btnLugaresCercanos);
        btnLugaresCercanos.setOnClickListener(this);
        etDireccion = (EditText) ViewRoot.findViewById(R.id.etDireccion);
        btnSolicitarServicio = (Button) ViewRoot.findViewById(R.id.btnSolicitarServicio);
        btnSolicitarServicio.setOnClickListener(this);
        ViewRoot.findViewById(R.id.btnPosicion).setOnClickListener(this);
        mGson = new Gson();
        return ViewRoot;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.v("FragServicio", "onViewCreated");
        // Setup waits for the asynchronous map. The fragment registers as the activity's location
        // listener and starts GPS only once the map exists, because onGetLocation moves the map
        // camera.
        this.getMapAsync(new OnMapReadyCallback() {


            @Override
            public void onMapReady(GoogleMap mymap) {
                // The built-in location layer, compass and zoom controls are turned off; position
                // comes from the btnPosicion button and the camera target instead.
                getMap().getUiSettings().setMyLocationButtonEnabled(false);
                getMap().setMyLocationEnabled(false);
                getMap().getUiSettings().setCompassEnabled(false);
                getMap().getUiSettings().setZoomControlsEnabled(false);
                ((RootNewCliente) getActivity()).setIMyLocation(FragServicioBackup.this);
                ((RootNewCliente) getActivity()).turnOnGPS();

                // Each camera change records the target. When ismMapIsTouched() is false, it also
                // looks up the address and zone at most once per 500 ms, with a delayed trailing
                // lookup for the last skipped position.
                mymap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                    private int CAMERA_MOVE_REACT_THRESHOLD_MS = 500;
                    // Long.MIN_VALUE plus 500 is still far below any clock value, so the first
                    // change always passes the throttle.
                    private long lastCallMs = Long.MIN_VALUE;
                    // Looks up the last skipped position once the camera has been still for the
                    // threshold, so the end of a fling or animation is not lost.
                    private final Runnable trailingLookup = new Runnable() {
                        @Override
                        public void run() {
                            if (isAdded() && CurrentLocation != null
                                    && CurrentLocation.latitude != 0
                                    && CurrentLocation.longitude != 0) {
                                getDirecciocFromGoogle(CurrentLocation);
                                localizarZonaActualDelCliente();
                            }
                        }
                    };

                    @Override
                    public void onCameraChange(CameraPosition cameraPosition) {
                        // Any scheduled trailing lookup is dropped because a newer position has
                        // arrived; it is posted again only if this change is itself throttled.
                        MC.removeCallbacks(trailingLookup);
                        lockUp = true;
                        lockMove = true;
                        long snap = System.currentTimeMillis();
                        // The target is also copied to the activity's MyLatlon, which both request
                        // paths later read for latitude and longitude.
                        CurrentLocation = cameraPosition.target;
                        ((RootNewCliente) getActivity()).MyLatlon = CurrentLocation;
                        // When ismMapIsTouched() is true, only the position and flags are updated
                        // here, and onDragStop decides whether to look up.
                        if (!MC.ismMapIsTouched()) {
                            // Ignore camera changes that come in quicker than the threshold; the
                            // last of them is looked up by trailingLookup
                            if (lastCallMs + CAMERA_MOVE_REACT_THRESHOLD_MS > snap) {
                                lastCallMs = snap;
                                lockMove = false;
                                MC.postDelayed(trailingLookup, CAMERA_MOVE_REACT_THRESHOLD_MS);
                                return;
                            }
                            lockMove = true;

                            // Positions with a zero latitude or longitude are not looked up.
                            if (CurrentLocation != null
                                    && CurrentLocation.latitude != 0
                                    && CurrentLocation.longitude != 0) {
                                getDirecciocFromGoogle(CurrentLocation);
                                localizarZonaActualDelCliente();
                            }
                        }
                        // This is also recorded after a lookup or a touched change, so any change
                        // within the next 500 ms is throttled.
                        lastCallMs = snap;

                    }
                });
                // Drag start and stop come from the container, and the flags tell whether the
                // camera changed in between.
                MC.setOnMapDragListener(new MapContainer.onMapDragLister() {
                    @Override
                    public void onDragStart() {
                        lockMove = false;
                    }

                    @Override
                    public void onDragStop() {
                        // Both flags are cleared before the lookup, so a second stop without a new
                        // camera change does nothing.
                        if (CurrentLocation != null && lockUp && lockMove) {
                            if (CurrentLocation.latitude != 0 && CurrentLocation.longitude != 0) {
                                lockUp = false;
                                lockMove = false;
                                getDirecciocFromGoogle(CurrentLocation);
                                localizarZonaActualDelCliente();
                            }

                        }
                    }
                });

            }
        });


        // The SolicitudServicio that the button and dialogs fill in starts with only the client id
        // read through SPCliente.
        DS = new SolicitudServicio();
        DS.setIdCliente(new SPCliente(getActivity()).getIdcliente());
    }


    /**
     * Reverse-geocodes a point through the Google Geocoding web service. It writes the first
     * comma-separated part of the first result's formatted address into etDireccion, or clears it
     * and shows a "not available" hint.
     */
    private void getDirecciocFromGoogle(LatLng latLng) {
        Bundle B = new Bundle();
        if (latLng == null) {
            Log.v("---->getDirFromGoogle", "LL NULL");
        } else {
            Log.v("---->getDirFromGoogle", "Lat : " + latLng.latitude + " | Lon : " + latLng.longitude);
        }
        // Coordinates are sent as "lat,lng" using Java's default double formatting, along with
        // sensor=false.
        B.putString("latlng", latLng.latitude + "," + latLng.longitude);
        B.putString("sensor", "false");
        // The request object is built once. Later calls cancel the previous request before reusing
        // it with the new point.
        if (MHR_GETDIRECION == null) {
            MHR_GETDIRECION = new MyHttpRequest("https://maps.googleapis.com/maps/api/geocode/json",
                    MyHttpRequest.HttpRequestType.GET, getActivity()) {

                @Override
                public void onResponseSuccess(String responsebody,
                                              MyHttpRequest.ResponseWork responsework) {
                    String direccion = null;
                    try {
                        // An empty results array makes getJSONObject(0) throw a JSONException,
                        // which leaves direccion null and shows the hint. For example, "Calle Uno
                        // 123, Distrito, Ciudad" becomes "Calle Uno 123".
                        direccion = new JSONObject(responsebody).getJSONArray("results")
                                .getJSONObject(0).getString("formatted_address").split(",")[0];

                    } catch (JSONException JE) {
                        Log.e("JE", "" + JE.getMessage());
                    }

                    if (direccion != null) {
                        etDireccion.setText(direccion);
                        etDireccion.setHint("");
                    } else {
                        etDireccion.setHint("Direccion no disponible.");
                        etDireccion.setText("");

                    }
                }

                @Override
                public void onResponseFailed(MyHttpRequest.ResponseWork responsework) {
                    etDireccion.setText("");
                    etDireccion.setHint("Direccion no disponible.");
                }
            };
            MHR_GETDIRECION.showResponseinlog(false);
        } else {
            MHR_GETDIRECION.cancelRequest();
        }
        MHR_GETDIRECION.setParams(B);
        MHR_GETDIRECION.sendRequest();
    }

    @Override
    public void onGetLocation(Location location) {
        Log.v("---->onGetLocation", "Lat : " + location.getLatitude() + " | Lon : "
                + location.getLongitude());
        ((RootNewCliente) getActivity()).turnOffGPS();
        ((RootNewCliente) getActivity()).setIMyLocation(null);

        LatLng NewLocation = new LatLng(
                location.getLatitude(), location.getLongitude());
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(NewLocation).zoom(14).build();
        getMap().moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        // CurrentLocation is set directly, so the zone lookup below uses the fix without waiting
        // for the camera-change listener.
        CurrentLocation = NewLocation;

        localizarZonaActualDelCliente();

    }



    /**
     * Finds the zone whose polygon contains CurrentLocation, off the main thread. It tests MyZonas
     * in order and keeps the first match, so where zones overlap the earlier one wins; tvZona
     * shows "Localizando..." until the result arrives.
     */
    private void localizarZonaActualDelCliente() {
        Log.v("--->localizarZonaActual", "called");
        ZonaDelCliente = null;
        tvZona.setText("Localizando...");
        // A cancelled AsyncTask skips onPostExecute, so an older lookup cannot overwrite the zone
        // found for a newer position.
        if (LoclizarZona != null && (LoclizarZona.getStatus() == AsyncTask.Status.RUNNING || LoclizarZona.getStatus() == AsyncTask.Status.PENDING)) {
            LoclizarZona.cancel(true);
        }
        if (CurrentLocation != null) {
            Log.v("->localizarZonaActual", "Lat : " + CurrentLocation.latitude + " | Lon : " + CurrentLocation.longitude);

            LoclizarZona = new AsyncTask<LatLng, Integer, Zona>() {
                @Override
                protected Zona doInBackground(LatLng... points) {
                    Zona zona = null;
                    ArrayList<LatLng> coordenadas = null;
                    if (getActivity() != null) {
                        // getActivity() is checked again inside the loop because the fragment can
                        // detach while the background work runs.
                        for (Zona Z : ((MyApplication) getActivity().getApplication()).MyZonas) {
                            if (Z == null) {
                                continue;
                            }
                            if (getActivity() != null) {
                                coordenadas = ((MyApplication) getActivity().getApplication()).getMyDb().getCoordenadas(Z.getIdLugar());
                            }
                            if (coordenadas != null) {
                                // With geodesic set to false, polygon edges are taken as rhumb
                                // lines, which are straight on the Mercator map. Zones whose
                                // coordinate list is null are skipped.
                                if (PolyUtil.containsLocation(points[0], coordenadas, false)) {
                                    zona = Z;
                                    break;
                                }
                            }
                        }
                    }
                    return zona;
                }

                @Override
                protected void onPostExecute(Zona zona) {
                    if (zona != null) {
                        ZonaDelCliente = zona;
                        tvZona.setText(ZonaDelCliente.getLugar());

                    } else {
                        tvZona.setText("Zona no localizada");
                    }
                }

            }.execute(CurrentLocation);
        } else {
            Log.v("--->localizarZonaActual", "current location null");
        }
    }


    @Override
    public void onDetach() {
        ((RootNewCliente) getActivity()).turnOffGPS();
        ((RootNewCliente) getActivity()).setIMyLocation(null);
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Registers again and restarts GPS; onGetLocation switches it off after the next fix.
            case R.id.btnPosicion:
                ((RootNewCliente) getActivity()).setIMyLocation(this);
                ((RootNewCliente) getActivity()).turnOnGPS();
                break;
            case R.id.btnLugaresCercanos:
                // The button toggles. With the list hidden and a location known it starts a nearby
                // search; otherwise it hides the list.
                if (lvLugaresCercanos.getVisibility() == View.GONE && CurrentLocation != null) {
                    if (MHR_LUGARES == null) {
                        MHR_LUGARES = new MyHttpRequest(
                                "https://maps.googleapis.com/maps/api/place/nearbysearch/json",
                                MyHttpRequest.HttpRequestType.GET) {

                            @Override
                            public void onResponseSuccess(String responsebody,
                                                          ResponseWork responsework) {
                                try {
                                    // Only the "results" array is kept. It is serialized back to
                                    // text and mapped to GALugares by Gson, using a TypeToken for
                                    // the generic list type.
                                    JsonElement JE = new JsonParser().parse(responsebody)
                                            .getAsJsonObject().get("results").getAsJsonArray();
                                    String lista = JE.toString();
                                    GALUGARES = new Gson().fromJson(lista,
                                            new TypeToken<List<GALugares>>() {
                                            }.getType());
                                    lvLugaresCercanos.setAdapter(new MyAdapter(
                                            new IMyAdapter() {

                                                @Override
                                                public View getView(int position,
                                                                    View convertView, ViewGroup parent) {
                                                    // Rows are recycled: a given convertView is reused
                                                    // and only its text changes. The cast requires the
                                                    // root of R.layout.item to be a TextView.
                                                    if (convertView == null) {
                                                        convertView = getActivity()
                                                                .getLayoutInflater().inflate(
                                                                        R.layout.item, null);
                                                    }
                                                    ((TextView) convertView).setText(GALUGARES.get(
                                                            position).getName());
                                                    return convertView;
                                                }
                                            }, GALUGARES));
                                    lvLugaresCercanos.setVisibility(View.VISIBLE);
                                } catch (JsonParseException e) {
                                    Toast.makeText(getActivity(), "Ex " + e.getMessage(),
                                            Toast.LENGTH_SHORT).show();
                                }
                                // After the response is parsed, or fails with a
                                // JsonParseException, the spinner is swapped back for the icon and
                                // the button is enabled again.
                                btnLugaresCercanos.setEnabled(true);
                                ivLugaresCercanos.setVisibility(View.VISIBLE);
                                pbLugaresCercanos.setVisibility(View.GONE);
                            }

                            @Override
                            public void onResponseFailed(ResponseWork responsework) {
                                btnLugaresCercanos.setEnabled(true);
                                ivLugaresCercanos.setVisibility(View.VISIBLE);
                                pbLugaresCercanos.setVisibility(View.GONE);
                                Toast.makeText(
                                        getActivity(),
                                        "Error al obtener los lugares. "
                                                + responsework.getResponseExceptionMessage(),
                                        Toast.LENGTH_SHORT).show();
                            }
                        };
                    }
                    // The button stays disabled with the spinner shown until a callback restores
                    // it, so a second tap cannot start a search that overlaps this one.
                    btnLugaresCercanos.setEnabled(false);
                    ivLugaresCercanos.setVisibility(View.GONE);
                    pbLugaresCercanos.setVisibility(View.VISIBLE);
                    Bundle B = new Bundle();
                    // CurrentLocation is set by a camera change or a GPS fix; until then the tap
                    // does nothing.
                    B.putString("location", CurrentLocation.latitude + ","
                            + CurrentLocation.longitude);
                    // The Places nearby search radius is given in metres around the point.
                    B.putString("radius", "300");
                    B.putString("key", "YOUR_API_KEY");
                    MHR_LUGARES.setParams(B);
                    MHR_LUGARES.sendRequest();
                } else {
                    lvLugaresCercanos.setVisibility(View.GONE);
                }
                break;
            case R.id.btnSolicitarServicio:
                if (ZonaDelCliente != null) {
                    if (flag_showdialog) {
                        flag_showdialog = false;
                        // The origin fields are filled now; the destination, coordinates and cost
                        // are added in onActivityResult when the dialog returns.
                        DS.setRefOrigin(etDireccion.getText().toString());
                        DS.setOrigin(ZonaDelCliente.getIdLugar());
                        DS.setTypeService("0");
                        DS.setReserve("0");
                        Bundle B = new Bundle();
                        B.putSerializable("zona", ZonaDelCliente);
                        DialogZonas DZ = DialogZonas.newIntent(B);
                        // Request code 1111 routes the dialog's answer to this fragment's
                        // onActivityResult.
                        DZ.setTargetFragment(this, 1111);
                        DZ.show(getFragmentManager(), "dialog_zonas");
                        flag_showdialog = true;
                    }
                } else {
                    // The unknown-zone dialog is built once and shown again on later taps; both of
                    // its buttons share DOCL.
                    if (DialogZonaDesconocida == null) {
                        DialogZonaDesconocida = new AlertDialog.Builder(
                                getActivity().getWindow().getContext(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                                .setMessage("").setTitle("Zona no localizada")
                                .setMessage("Selecione continuar para solicitar un taxi, o cancelar para ubicarce en una zona conocida.")
                                .setNegativeButton("CONTINUAR", DOCL)
                                .setPositiveButton("CANCELAR", DOCL).create();

                    }
                    DialogZonaDesconocida.show();
                }
                break;

            default:
                break;
        }
    }

    // The negative button is labelled "CONTINUAR" and requests a taxi without a known zone
    DialogInterface.OnClickListener DOCL = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    // "Zona no localizada" is stored as both origin and destination, cost is
                    // "0.00", and the coordinates come from the activity's MyLatlon, which the
                    // camera listener keeps current.
                    DS.setRefOrigin(etDireccion.getText().toString());
                    DS.setOrigin("Zona no localizada");
                    DS.setTypeService("0");
                    DS.setReserve("0");
                    DS.setDestine("Zona no localizada");
                    DS.setRefDestine("-");
                    DS.setLatitud(((RootNewCliente) getActivity()).MyLatlon.latitude + "");
                    DS.setLongitud(((RootNewCliente) getActivity()).MyLatlon.longitude + "");
                    DS.setCosto("0.00");
                    Bundle B = new Bundle();
                    B.putSerializable("detalle", DS);
                    // The taxi list is added on top of this fragment instead of replacing it, and
                    // its back-stack entry returns here.
                    getActivity()
                            .getSupportFragmentManager()
                            .beginTransaction()
                            .setTransition(
                                    FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                            .add(R.id.content_fragments,
                                    FragListaTaxistas.onNewInstance(B),
                                    FragListaTaxistas.class.getSimpleName())
                            .addToBackStack(
                                    FragServicioBackup.class.getSimpleName()
                                            + "_back").commit();
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public void onActivityResult(int requestCode, int result, Intent data) {
        switch (requestCode) {

            case 1111:
                if (result == 200) {
                    Tarifa T = (Tarifa) data.getSerializableExtra("costo");
                    Zona Z = (Zona) data.getSerializableExtra("zona");
                    // The returned "zona" extra becomes the destination. The origin was already
                    // set when the button was tapped, so the request now matches the unknown-zone
                    // path except for the zone ids.
                    DS.setDestine(Z.getIdLugar());
                    DS.setRefDestine("-");
                    DS.setLatitud(((RootNewCliente) getActivity()).MyLatlon.latitude + "");
                    DS.setLongitud(((RootNewCliente) getActivity()).MyLatlon.longitude + "");
                    DS.setCosto("0.00");
                    Bundle B = new Bundle();
                    B.putSerializable("detalle", DS);
                    getActivity()
                            .getSupportFragmentManager()
                            .beginTransaction()
                            .setTransition(
                                    FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                            .add(R.id.content_fragments,
                                    FragListaTaxistas.onNewInstance(B),
                                    FragListaTaxistas.class.getSimpleName())
                            .addToBackStack(
                                    FragServicioBackup.class.getSimpleName()
                                            + "_back").commit();
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        etDireccion.setText(GALUGARES.get(position).getName());
        lvLugaresCercanos.setVisibility(View.GONE);
    }


}
