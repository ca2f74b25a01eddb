/*
 * Builds a taxi reservation from several pickers and submits it. Date and time come from picker
 * dialogs, origin and destination come from a map fragment or zone results, and the service type
 * comes from a dialog. Every choice is written into this fragment's fields. Whenever both zones
 * are known, a fare quote is requested and shown. Submitting first checks that a date and an hour
 * were picked, then sends all fields as parameters of a GET request; on success it toasts and goes
 * back.
 */
package com.renrirex.transportateperu.cliente.body;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.renrirex.transportateperu.cliente.R;
import com.renrirex.transportateperu.cliente.db.Zona;
import com.renrirex.transportateperu.cliente.util.IFragmentCallback;
import com.renrirex.transportateperu.cliente.util.MyHttpRequest;
import com.renrirex.transportateperu.cliente.util.SPCliente;
import com.renrirex.transportateperu.cliente.util.Urls;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.Calendar;

public class FragAniadirReserva extends Fragment implements View.OnClickListener{

    View ViewRoot;

    TextView tvCosto;

    Button btnHora;
    Button btnFecha;
    Button btnDialogOrigen;
    Button btnDialogDetino;
    Button btnMapaOrigen;
    Button btnMapaDestino;
    Button btnSolictarReserva;
    Button btnTipoTaxi;

    EditText etRefOrigen;
    EditText etRefDestino;

    SPCliente spCliente;

    /**
     * TPF and DPF are created on the first click and reused after that, so their anonymous
     * subclasses keep writing into this fragment's HOUR, MINUTE and date fields.
     */
    DialogFragment TPF; // TIME
    DialogFragment DPF; // DATE
    DialogZonas DZ; // ZONAS
    /**
     * One FMR instance serves all four location buttons. Its request code is set before each show
     * and read back in IFC to decide whether the result fills the origin or the destination.
     */
    FragMapaReserva FMR; // MAPAS
    DialogoServicios DSER;
    DialogTipoVehiculo DTV;

    Zona ZonaOrigren;
    Zona ZonaDestino;

    /**
     * Sends the reservation to Urls.addreservas with parameters set in onClick. On success it
     * toasts and calls onBackPressed, leaving this screen. On failure it only toasts, so every
     * field stays filled for another try.
     */
    MyHttpRequest MHR_ADDRESERVA = new MyHttpRequest(Urls.addreservas, MyHttpRequest.HttpRequestType.GET) {
        @Override
        public void onResponseSuccess(String responsebody, ResponseWork responsework) {
            Toast.makeText(getActivity(), getString(R.string.reservaadd_toast_resadd), Toast.LENGTH_SHORT).show();
            getActivity().onBackPressed();
        }

        @Override
        public void onResponseFailed(ResponseWork responsework) {
            Toast.makeText(getActivity(), getString(R.string.reservaadd_toast_huboerror), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * HOUR stays -1 and the others 0 until a picker sets them, and the submit check treats 0 in
     * DAY or -1 in HOUR as not yet chosen. MONTH is stored 1-based.
     */
    int HOUR = -1;
    /**
     * MONTH is set from the date picker's 0-based month plus one, so its range is 1 to 12 once
     * chosen.
     */
    int MINUTE = 0;
    int YEAR = 0;
    int MONTH = 0;
    int DAY = 0;

    /**
     * Coordinates stay 0.0 until the map returns a point. A reservation made without the map
     * therefore sends "0.0" for them.
     */
    double latOri=0.0;
    double lonOri=0.0;
    double latDes=0.0;
    double lonDes=0.0;

    /**
     * Receives the map fragment's bundle with the keys zona, referencia, latitud and longitud.
     * Request code 1 fills the origin, code 2 fills the destination, and any other code is
     * ignored.
     */
    IFragmentCallback<Bundle> IFC = new IFragmentCallback<Bundle>() {
        @Override
        public void onFragmentCallBack(Bundle value) {

            if(FMR.getRequestCode() == 1){

                ZonaOrigren = (Zona)value.getSerializable("zona");
                // A null zone shows a fallback label, and because the fare check below needs both
                // zones to be non-null, no quote is requested for it.
                btnDialogOrigen.setText(ZonaOrigren != null ? ZonaOrigren.getLugar() : "Zona no localizada");
                etRefOrigen.setText(value.getString("referencia"));

                latOri = value.getDouble("latitud");
                lonOri = value.getDouble("longitud");

                // The shown price is reset to zero only when the other side was already chosen, so
                // a new quote can replace it. If that quote fails, the zero stays, because the
                // failure handler does nothing.
                if (ZonaDestino != null)
                    tvCosto.setText("S/. 0.00");

                if (ZonaOrigren != null && ZonaDestino != null)
                    calcularTarifa(ZonaOrigren.getIdLugar(), ZonaDestino.getIdLugar(), TIPOSERVICIO, spCliente.getEmpresa());

            }else if(FMR.getRequestCode() == 2){

                ZonaDestino = (Zona)value.getSerializable("zona");
                btnDialogDetino.setText(ZonaDestino != null ? ZonaDestino.getLugar() : "Zona no localizada");
                etRefDestino.setText(value.getString("referencia"));

                latDes = value.getDouble("latitud");
                lonDes = value.getDouble("longitud");

                if (ZonaOrigren != null)
                    tvCosto.setText("S/. 0.00");

                if (ZonaOrigren != null && ZonaDestino != null)
                    calcularTarifa(ZonaOrigren.getIdLugar(), ZonaDestino.getIdLugar(), TIPOSERVICIO, spCliente.getEmpresa());

            }
        }
    };

    /**
     * Sent as resDetalleServicio with the reservation.
     */
    String requisitos = "";

    /**
     * The service type id defaults to "1" until DialogoServicios returns a choice. It is used both
     * in fare queries and in the submitted reservation.
     */
    String TIPOSERVICIO = "1";

    float factor = 1;

    /**
     * Holds the last fare response. While it is null, submit sends "0.00" as the cost.
     */
    TarifaMonto tm = null;
    TextView tvTipo;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated without a parent, so layout attributes that depend on the container are not
        // applied to the root view.
        ViewRoot = inflater.inflate(R.layout.tc_frag_anidirreserva, null);

        btnHora = (Button)ViewRoot.findViewById(R.id.btnHora);
        btnFecha = (Button)ViewRoot.findViewById(R.id.btnFecha);

        btnDialogOrigen = (Button)ViewRoot.findViewById(R.id.btnDialogOrigen);

        btnDialogDetino = (Button)ViewRoot.findViewById(R.id.btnDialogDestino);

        btnMapaOrigen = (Button)ViewRoot.findViewById(R.id.btnMapaOrigen);
        btnMapaDestino = (Button)ViewRoot.findViewById(R.id.btnMapaDestino);

        btnSolictarReserva = (Button)ViewRoot.findViewById(R.id.btnSolictarReserva);

        etRefOrigen = (EditText)ViewRoot.findViewById(R.id.etReferenciaOrigen);
        etRefDestino = (EditText)ViewRoot.findViewById(R.id.etReferenciaDestino);

        tvCosto = (TextView) ViewRoot.findViewById(R.id.tvCosto);

        btnHora.setOnClickListener(this);
        btnFecha.setOnClickListener(this);
        btnDialogOrigen.setOnClickListener(this);
        btnDialogDetino.setOnClickListener(this);
        btnMapaOrigen.setOnClickListener(this);
        btnMapaDestino.setOnClickListener(this);
        btnSolictarReserva.setOnClickListener(this);

        tvTipo = (TextView) ViewRoot.findViewById(R.id.tvTipo);
        btnTipoTaxi = (Button)ViewRoot.findViewById(R.id.btnTipo);
        btnTipoTaxi.setOnClickListener(this);
        // spCliente supplies the company id for every fare query made from the callbacks.
        spCliente = new SPCliente(getActivity());

        return ViewRoot;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){

            case R.id.btnHora:
                // Created on first use and kept, so later clicks reopen the same dialog with the
                // same callback.
                if(TPF == null){
                    TPF = new TimePickerFragment(){
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            HOUR = hourOfDay;
                            MINUTE = minute;
                            btnHora.setText(hourOfDay + " : " + minute);
                        }
                    };
                }
                TPF.show(getActivity().getSupportFragmentManager(), "timePicker");
            break;

            case R.id.btnFecha:
                if(DPF == null){
                    DPF = new DatePickerFragment(){
                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int day) {

                            YEAR = year;
                            // The picker passes a 0-based month; adding one stores and shows 3 for
                            // March, whose picker value is 2.
                            MONTH = month+1;
                            DAY = day;
                            btnFecha.setText(day + " / " + (month+1) + " / " + year);
                        }
                    };
                }
                DPF.show(getActivity().getSupportFragmentManager(), "datePicker");
            break;

            // The origin zone button and the origin map button behave the same: both open the map
            // with request code 1.
            case R.id.btnDialogOrigen:
                if(FMR == null){
                    FMR = FragMapaReserva.onNewInstance(new Bundle());
                    FMR.setFragmentCallBack(IFC);
                }
                // The code must be set before the transaction, because IFC reads it only when the
                // map reports back.
                FMR.setRequestCode(1);
                // Using add rather than replace keeps this fragment's views and fields under the
                // map, and the back stack entry lets Back return here.
                getActivity().getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.content_fragments, FMR, FragMapaReserva.class.getSimpleName())
                .addToBackStack("back_"+FragMapaReserva.class.getSimpleName())
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .commit();
            break;

            case R.id.btnMapaOrigen:
                if(FMR == null){
                    FMR = FragMapaReserva.onNewInstance(new Bundle());
                    FMR.setFragmentCallBack(IFC);
                }
                FMR.setRequestCode(1);
                getActivity().getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.content_fragments, FMR, FragMapaReserva.class.getSimpleName())
                .addToBackStack("back_"+FragMapaReserva.class.getSimpleName())
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .commit();
            break;

            // Both destination buttons open the same map with request code 2.
            case R.id.btnDialogDestino:
                if(FMR == null){
                    FMR = FragMapaReserva.onNewInstance(new Bundle());
                    FMR.setFragmentCallBack(IFC);
                }
                FMR.setRequestCode(2);
                getActivity().getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.content_fragments, FMR, FragMapaReserva.class.getSimpleName())
                .addToBackStack("back_"+FragMapaReserva.class.getSimpleName())
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .commit();
            break;

            case R.id.btnMapaDestino:
                if(FMR == null){
                    FMR = FragMapaReserva.onNewInstance(new Bundle());
                    FMR.setFragmentCallBack(IFC);
                }
                FMR.setRequestCode(2);
                getActivity().getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.content_fragments, FMR, FragMapaReserva.class.getSimpleName())
                .addToBackStack("back_"+FragMapaReserva.class.getSimpleName())
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .commit();
            break;

            case R.id.btnTipo:
                if(DSER == null){
                    DSER = new DialogoServicios();
                    // Targeting this fragment with code 3333 routes the dialog's result to case
                    // 3333 in onActivityResult.
                    DSER.setTargetFragment(this, 3333);
                }
                DSER.show(getActivity().getSupportFragmentManager(), ":D");
            break;

            case R.id.btnSolictarReserva:

                // DAY 0 or HOUR -1 means the date or time picker was never confirmed; the request
                // is not sent.
                if(DAY == 0 || HOUR == -1){
                    Toast.makeText(getActivity(), getString(R.string.reservaadd_toast_seldiahora), Toast.LENGTH_SHORT).show();
                    return;
                }

                Bundle B = new Bundle();
                B.putString("idCliente", new SPCliente(getActivity()).getIdcliente());
                B.putString("pasajero", "-"); // VACIO

                // The zone's name, not its id, is submitted, with the fallback label when no zone
                // was found.
                if(ZonaOrigren != null) B.putString("origen", ZonaOrigren.getLugar());
                else B.putString("origen", "Zona no localizada");

                B.putString("refOrigen", etRefOrigen.getText().toString());

                if(ZonaDestino != null) B.putString("destino", ZonaDestino.getLugar());
                else B.putString("destino", "Zona no localizada");

                B.putString("refDestino", etRefDestino.getText().toString());

                // Concatenating with "" uses Java's default double text, so 0.0 becomes "0.0" and
                // -12.05 becomes "-12.05".
                B.putString("latOrigen", "" + latOri);
                B.putString("lonOrigen", "" + lonOri);

                B.putString("destLatitud", "" + latDes);
                B.putString("desLongitud", "" + lonDes);

                B.putString("resDetalleServicio", requisitos);
                B.putString("tipoServicio", TIPOSERVICIO);
                // The cost sent is the last quote as text, which may lag behind if a newer quote
                // failed.
                if (tm != null)
                    B.putString("costo", "" + tm.monto);
                else
                    B.putString("costo", "0.00");
                // No zero padding is added: DAY 5, MONTH 3 gives "5/3/" followed by the year, and
                // HOUR 9, MINUTE 5 gives "9:5".
                B.putString("fecha", DAY+"/"+MONTH+"/"+YEAR);
                B.putString("hora", HOUR+":"+MINUTE);

                MHR_ADDRESERVA.setParams(B);
                MHR_ADDRESERVA.sendRequest();

            break;
        }
    }

    /**
     * Codes 1111 and 2222 read a Zona from the "zona" extra, and 3333 reads the type text and
     * selection from the DSER instance instead of the Intent. A resultCode other than 200 is
     * ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){

            case 1111:
                if(resultCode == 200){
                    ZonaOrigren = (Zona) data.getSerializableExtra("zona");
                    btnDialogOrigen.setText(ZonaOrigren.getLugar());

                    if (ZonaDestino != null)
                        tvCosto.setText("S/. 0.00");

                    if (ZonaOrigren != null && ZonaDestino != null)
                        calcularTarifa(ZonaOrigren.getIdLugar(), ZonaDestino.getIdLugar(), TIPOSERVICIO, spCliente.getEmpresa());
                }
            break;

            case 2222:
                if(resultCode == 200){
                    ZonaDestino = (Zona) data.getSerializableExtra("zona");
                    btnDialogDetino.setText(ZonaDestino.getLugar());

                    if (ZonaOrigren != null)
                        tvCosto.setText("S/. 0.00");

                    if (ZonaOrigren != null && ZonaDestino != null)
                        calcularTarifa(ZonaOrigren.getIdLugar(), ZonaDestino.getIdLugar(), TIPOSERVICIO, spCliente.getEmpresa());


                }
            break;

            case 3333:
                if(resultCode == 200){

                    tvTipo.setText(DSER.Texto);
                    // The dialog's numeric selection becomes the service id string, for example 2
                    // becomes "2".
                    TIPOSERVICIO = ""+DSER.Sel;

                    // Changing the type re-prices only when both zones are already known.
                    if (ZonaOrigren != null && ZonaDestino != null)
                        calcularTarifa(ZonaOrigren.getIdLugar(), ZonaDestino.getIdLugar(), TIPOSERVICIO, spCliente.getEmpresa());
                }
            break;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    MyHttpRequest MHR_ConsutltarTarifa;
    /**
     * Builds the quote request object once and reuses it, replacing its parameters on every call.
     * The response is parsed into TarifaMonto and shown in tvCosto as "S/. " plus the amount.
     * Overlapping calls share this one object.
     */
    public void calcularTarifa(String idOrigen, String idDestino, String idSerivico, String idEmpresa){

        if (MHR_ConsutltarTarifa == null) {
            MHR_ConsutltarTarifa = new MyHttpRequest(Urls.obtener_tarifa, MyHttpRequest.HttpRequestType.GET) {
                @Override
                public void onResponseSuccess(String responsebody, ResponseWork responsework) {
                    try {
                        tm = new Gson().fromJson(responsebody, TarifaMonto.class);
                        // A null result or a missing monto field is handled like malformed JSON
                        // and falls back to "0.00".
                        if (tm == null || tm.monto == null) throw new JsonParseException("sin monto");
                    }catch (JsonParseException JPE){
                        tm = new TarifaMonto();
                        tm.monto = "0.00";
                    }
                    // Only the exact text "0" is normalized; other amounts are shown as received,
                    // so "12.5" shows "S/. 12.5".
                    if (tm.monto.equals("0"))
                        tm.monto = "0.00";
                    tvCosto.setText("S/. " + tm.monto);

                }

                // A failed quote leaves both tvCosto and tm as they were.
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
     * The Gson target for the fare response. Only monto is read, and it is kept as a string so the
     * server's text goes straight to the display.
     */
    public static class TarifaMonto {

        public String monto;

    }

    /**
     * Opens at the current time and uses 24-hour mode when the device is set to it. The empty
     * onTimeSet is meant to be overridden, as the subclass in onClick does.
     */
    public static class TimePickerFragment extends DialogFragment
    implements TimePickerDialog.OnTimeSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current time as the default values for the picker
            final Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);

            // Create a new instance of TimePickerDialog and return it
            return new TimePickerDialog(getActivity(), this, hour, minute,
                    DateFormat.is24HourFormat(getActivity()));
        }

        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

        }
    }

    /**
     * Opens at today's date. The empty onDateSet is meant to be overridden, as the subclass in
     * onClick does.
     */
    public static class DatePickerFragment extends DialogFragment
    implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            // Calendar.MONTH is 0-based, the same as DatePickerDialog expects, so no adjustment is
            // needed here.
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        public void onDateSet(DatePicker view, int year, int month, int day) {

        }

    }

}
