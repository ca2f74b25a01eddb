/*
 * Lets the user pick an origin address, a destination address and a service type through dialogs,
 * then shows the fare for that trip. Each address pick comes back through onActivityResult, and
 * localizarZonaActualDelCliente maps the point to a zone on a background thread. It does this by
 * testing the point against each zone polygon stored by the application. The fields estado_zonas,
 * ZonaSelOrigen and ZonaSelDestino carry the state between these steps. Once both zones are known,
 * calcularTarifa sends the zone ids, service type and company id and writes the answer into
 * tvTarifa.
 */
package com.renrirex.transportateperu.cliente.body;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrirex.transportateperu.cliente.MyApplication;
import com.renrirex.transportateperu.cliente.R;
import com.renrirex.transportateperu.cliente.db.ResponseJson;
import com.renrirex.transportateperu.cliente.db.Zona;
import com.renrirex.transportateperu.cliente.util.MyHttpRequest;
import com.renrirex.transportateperu.cliente.util.SPCliente;
import com.renrirex.transportateperu.cliente.util.Urls;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.maps.android.PolyUtil;

import java.util.ArrayList;

public class FragTarifarioNuevo extends Fragment implements View.OnClickListener {

    View ViewRoot;
    TextView tvOrigen, tvDestino, tvTipoServicio, tvTarifa, tvObservacion;
    /**
     * Service type id sent with every fare request; it is "1" until a pick in the service dialog
     * replaces it.
     */
    String TIPOSERVICIO = "1";
    /**
     * Zone lookup started by the latest address pick; a new pick cancels one still pending or
     * running, so an older result cannot land after a newer one.
     */
    AsyncTask LoclizarZona;
    /**
     * Zones resolved for each side; a side is reset to null as soon as it is picked again, and
     * stays null if the point lies inside no zone.
     */
    Zona ZonaSelOrigen = null, ZonaSelDestino = null;
    DialogDirecciones DiaDir1, DiaDir2;
    DialogoServicios DiaSer;
    MyHttpRequest MHR_ConsutltarTarifa;
    SPCliente spCliente;


    /**
     * Side of the latest address pick; onActivityResult must set it before starting the lookup,
     * because onPostExecute reads it to decide which zone field to fill.
     */
    int estado_zonas;//1:origen 2: destino


    /**
     * Creates the fragment with the given bundle as its arguments.
     */
    public static FragTarifarioNuevo onNewInstance(Bundle b) {
        FragTarifarioNuevo FLT = new FragTarifarioNuevo();
        FLT.setArguments(b);
        return FLT;
    }

    public FragTarifarioNuevo() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewRoot = inflater.inflate(R.layout.tc_frag_tarifario_nuevo, null);
        tvOrigen = (TextView) ViewRoot.findViewById(R.id.tvOrigen);
        tvDestino = (TextView) ViewRoot.findViewById(R.id.tvDestino);
        tvTipoServicio = (TextView) ViewRoot.findViewById(R.id.tvTipoServicio);
        tvTarifa = (TextView) ViewRoot.findViewById(R.id.tvTarifa);
        tvObservacion = (TextView) ViewRoot.findViewById(R.id.tvObservacion);
        // The note below the fare is an HTML string resource, so it is rendered with Html.fromHtml
        // rather than set as plain text.
        tvObservacion.setText(Html.fromHtml(getString(R.string.texto_tarifario)));

        tvOrigen.setOnClickListener(this);
        tvDestino.setOnClickListener(this);
        tvTipoServicio.setOnClickListener(this);
        return ViewRoot;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        spCliente = new SPCliente(getActivity());
    }

    /**
     * Each tappable view opens its own dialog, created once and then reused. The request code
     * given to setTargetFragment is what onActivityResult switches on: 1111 for origin, 2222 for
     * destination, 9797 for service. The isAdded check keeps a second tap from showing a dialog
     * that is already on screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tvOrigen: {
                if (DiaDir1 == null) {
                    DiaDir1 = new DialogDirecciones();
                    DiaDir1.setTargetFragment(this, 1111);
                }
                if (!DiaDir1.isAdded()) {
                    DiaDir1.show(getFragmentManager(), "dia1");
                }
                break;
            }
            case R.id.tvDestino: {

                if (DiaDir2 == null) {
                    DiaDir2 = new DialogDirecciones();
                    DiaDir2.setTargetFragment(this, 2222);
                }
                if (!DiaDir2.isAdded()) {
                    DiaDir2.show(getFragmentManager(), "dia2");
                }
                break;
            }
            case R.id.tvTipoServicio: {
                if (DiaSer == null) {
                    DiaSer = new DialogoServicios();
                    DiaSer.setTargetFragment(this, 9797);
                }
                if (!DiaSer.isAdded()) {
                    DiaSer.show(getActivity().getSupportFragmentManager(), ":D");
                }
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1111: {
                if (resultCode == 200) {
                    ResponseJson.GoogleDirection GD = (ResponseJson.GoogleDirection) data.getSerializableExtra("googledir");

                    estado_zonas = 1;
                    localizarZonaActualDelCliente(new LatLng(GD.geometry.location.lat, GD.geometry.location.lng));
                }
                break;
            }
            case 2222: {
                if (resultCode == 200) {
                    ResponseJson.GoogleDirection GD = (ResponseJson.GoogleDirection) data.getSerializableExtra("googledir");

                    estado_zonas = 2;
                    localizarZonaActualDelCliente(new LatLng(GD.geometry.location.lat, GD.geometry.location.lng));
                }
                break;
            }
            case 9797: {
                if (resultCode == 200) {
                    // The dialog's selection is turned into text by string concatenation, e.g. Sel
                    // 2 becomes "2".
                    TIPOSERVICIO = DiaSer.Sel + "";

                    tvTipoServicio.setText(DiaSer.Texto);

                    // Changing the service type only recomputes the fare when both zones are
                    // already resolved.
                    if (ZonaSelOrigen != null && ZonaSelDestino != null) {
                        calcularTarifa(ZonaSelOrigen.getIdLugar(), ZonaSelDestino.getIdLugar(), TIPOSERVICIO, spCliente.getEmpresa());
                    } else {
                        Log.e("FragServicio", "sin zonas selecionadas");
                    }
                }
                break;
            }
        }
    }

    /**
     * The request object is built on the first call and reused afterwards; each call replaces its
     * parameters and sends again. The success handler parses {"monto": ...} into TarifaMonto.
     * Malformed JSON shows "0.00", and a bare "0" is widened to "0.00". For example, a body of
     * {"monto":"12.50"} shows "S/. 12.50". On failure the label keeps whatever it showed before.
     */
    public void calcularTarifa(String idOrigen, String idDestino, String idSerivico, String idEmpresa) {

        if (MHR_ConsutltarTarifa == null) {
            MHR_ConsutltarTarifa = new MyHttpRequest(Urls.obtener_tarifa, MyHttpRequest.HttpRequestType.GET) {
                @Override
                public void onResponseSuccess(String responsebody, ResponseWork responsework) {
                    TarifaMonto tm;
                    try {
                        tm = new Gson().fromJson(responsebody, TarifaMonto.class);
                    } catch (JsonParseException e) {
                        tm = new TarifaMonto();
                        tm.monto = "0.00";
                    }
                    if (tm.monto.equals("0")) {
                        tm.monto = "0.00";
                    }
                    tvTarifa.setText("S/. " + tm.monto);
                }

                @Override
                public void onResponseFailed(ResponseWork responsework) {

                }
            };
        }

        Bundle b = new Bundle();
        b.putString("origen", idOrigen);
        b.putString("destino", idDestino);
        b.putString("ideservicio", idSerivico);
        b.putSerializable("idempresa", idEmpresa);
        MHR_ConsutltarTarifa.setParams(b);
        MHR_ConsutltarTarifa.sendRequest();
    }


    /**
     * Clears the zone for the side being picked, shows the "calculating" text and cancels any
     * earlier lookup. It then starts a background task that returns the first zone whose polygon
     * contains the point, or null if none does. A null point starts no task and leaves the
     * "calculating" text in place.
     */
    private void localizarZonaActualDelCliente(LatLng currentzona) {
        Log.v("--->localizarZonaActual", "called");


        if (estado_zonas == 1) {
            ZonaSelOrigen = null;
        } else if (estado_zonas == 2) {
            ZonaSelDestino = null;

        }

        tvTarifa.setText("S/. " + getString(R.string.servicio_calculando));
        if (LoclizarZona != null && (LoclizarZona.getStatus() == AsyncTask.Status.RUNNING || LoclizarZona.getStatus() == AsyncTask.Status.PENDING)) {
            LoclizarZona.cancel(true);
        }
        if (currentzona != null) {
            Log.v("->localizarZonaActual", "Lat : " + currentzona.latitude + " | Lon : " + currentzona.longitude);


            LoclizarZona = new AsyncTask<LatLng, Integer, Zona>() {


                @Override
                protected Zona doInBackground(LatLng... params) {
                    Zona zona = null;

                    ArrayList<LatLng> coordenadas = null;
                    // getActivity is checked before each use because the fragment can be detached
                    // while this runs off the UI thread.
                    if (getActivity() != null) {
                        for (Zona Z : ((MyApplication) getActivity().getApplication()).MyZonas) {

                            if (Z != null) {
                                if (getActivity() != null) {
                                    coordenadas = ((MyApplication) getActivity().getApplication()).getMyDb().getCoordenadas(Z.getIdLugar());
                                }
                                if (coordenadas != null) {
                                    // The last argument, false, makes PolyUtil treat the polygon
                                    // edges as rhumb lines rather than geodesics.
                                    if (PolyUtil.containsLocation(params[0], coordenadas, false)) {
                                        zona = Z;
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    return zona;
                }

                @Override
                protected void onPostExecute(Zona zona) {

                    // Results that arrive after the fragment has left its activity are dropped,
                    // since the views and spCliente belong to it.
                    if (isAdded()) {

                        if (estado_zonas == 1) {
                            Log.d("FragServicio", ">" + estado_zonas);

                            ZonaSelOrigen = zona;
                            if (ZonaSelOrigen != null) {
                                tvOrigen.setText(ZonaSelOrigen.getLugar());
                            }
                            // A new origin always resets the shown fare to 0.00; the fare is only
                            // requested after a destination is resolved. If the point lies in no
                            // zone, the origin label keeps its old text.
                            tvTarifa.setText("S/. 0.00");

                        } else if (estado_zonas == 2) {
                            Log.d("FragServicio", ">" + estado_zonas);
                            ZonaSelDestino = zona;
                            // If either zone is null, the destination label is not updated and the
                            // "calculating" text set earlier stays visible.
                            if (ZonaSelOrigen != null && ZonaSelDestino != null) {
                                tvDestino.setText(ZonaSelDestino.getLugar());
                                calcularTarifa(ZonaSelOrigen.getIdLugar(), ZonaSelDestino.getIdLugar(), TIPOSERVICIO, spCliente.getEmpresa());
                            } else {
                                Log.e("FragServicio", "sin zonas selecionadas");
                            }
                        } else {
                            Log.d("FragServicio", ">" + estado_zonas);
                        }
                    } else {
                        Log.e("Erro fragmen", "No existe");
                    }
                }
            }.execute(currentzona);
        } else {
            Log.v("--->localizarZonaActual", "current location null");
        }
    }


    /**
     * Shape of the fare response; Gson fills monto from the "monto" key.
     */
    public static class TarifaMonto {
        public String monto;
    }

}
