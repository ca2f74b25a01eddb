/*
 * Loads the client's reservations by POSTing idCliente through one reused MyHttpRequest and parses
 * the reply with Gson into a list of Reserva. The list shows in a ListView whose rows this
 * fragment builds itself, acting as the IMyAdapter behind MyAdapter. Loading runs on every
 * onResume and also whenever the fragment is shown again after being hidden. tvMensaje covers the
 * two cases where no list is shown: an unreadable or failed reply, and an empty list.
 */
package com.renrirex.transportateperu.cliente.body;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.renrirex.transportateperu.cliente.R;
import com.renrirex.transportateperu.cliente.db.Reserva;
import com.renrirex.transportateperu.cliente.util.IMyAdapter;
import com.renrirex.transportateperu.cliente.util.MyAdapter;
import com.renrirex.transportateperu.cliente.util.MyHttpRequest;
import com.renrirex.transportateperu.cliente.util.SPCliente;
import com.renrirex.transportateperu.cliente.util.Urls;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Lists the client's reservations and opens the form for a new one. The form is added over this
 * screen, which is hidden meanwhile; coming back shows it again and the list is loaded again.
 */
public class FragReservas extends Fragment implements IMyAdapter, View.OnClickListener {

    View ViewRoot;
    ListView LV;
    TextView tvMensaje;
    /**
     * Shared by the adapter and getView, which reads it by position. Each successful load replaces
     * it as a whole.
     */
    ArrayList<Reserva> RESERVAS;
    MyAdapter<Reserva> AdapReservas;
    MyHttpRequest MHR;

    public FragReservas() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewRoot = inflater.inflate(R.layout.tc_frag_reservas, null);
        LV = (ListView) ViewRoot.findViewById(R.id.listView1);
        tvMensaje = (TextView) ViewRoot.findViewById(R.id.tvMensaje);
        ViewRoot.findViewById(R.id.btnAniadirReserva).setOnClickListener(this);
        return ViewRoot;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Covers the first display and any return from another activity.
        cargar();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Coming back from the add-reservation form undoes the hide and calls this, not onResume,
        // because this fragment was never paused. Reloading here lets a new reservation appear.
        if (!hidden) {
            cargar();
        }
    }

    /**
     * MHR is built on the first call; later calls only reset the params and send again.
     */
    private void cargar() {
        if (MHR == null) {
            MHR = new MyHttpRequest(Urls.reservas, MyHttpRequest.HttpRequestType.POST) {
                @Override
                public void onResponseSuccess(String responsebody, ResponseWork responsework) {
                    // Reset first, so a parse exception leaves null and the error branch runs
                    // instead of the earlier list.
                    RESERVAS = null;
                    try {
                        // The anonymous TypeToken subclass keeps the generic type
                        // ArrayList<Reserva> for Gson.
                        RESERVAS = new Gson().fromJson(responsebody, new TypeToken<ArrayList<Reserva>>() {}.getType());
                    } catch (JsonParseException e) {}

                    if (RESERVAS == null) {
                        tvMensaje.setText(R.string.reserva_mensaje_error);
                        tvMensaje.setVisibility(View.VISIBLE);
                        return;
                    }
                    // A new adapter on each load; the old one is dropped along with the old list.
                    AdapReservas = new MyAdapter<Reserva>(FragReservas.this, RESERVAS);
                    LV.setAdapter(AdapReservas);
                    // A non-empty list hides the message; an empty one shows the "no reservations"
                    // text.
                    if (RESERVAS.size() > 0) {
                        tvMensaje.setVisibility(View.GONE);
                    } else {
                        tvMensaje.setText(R.string.reserva_mensaje_nohay);
                        tvMensaje.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onResponseFailed(ResponseWork responsework) {
                    // The list from the last good load stays in LV, and the message appears with
                    // it.
                    tvMensaje.setText(R.string.reserva_mensaje_error);
                    tvMensaje.setVisibility(View.VISIBLE);
                }
            };
        }
        Bundle B = new Bundle();
        // The id is read from SPCliente on each load, so it follows the client currently stored.
        B.putString("idCliente", new SPCliente(getActivity()).getIdcliente());
        MHR.setParams(B);
        MHR.sendRequest();
    }

    @Override
    public void onClick(View view) {
        // Hide and add, not replace: undoing a replace puts FragServicio back above this screen.
        getActivity().getSupportFragmentManager().beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .hide(this)
                .add(R.id.content_fragments, new FragAniadirReserva(), FragAniadirReserva.class.getSimpleName())
                .addToBackStack(FragAniadirReserva.class.getSimpleName())
                .commit();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder VH;
        // Reused rows carry their ViewHolder as a tag, so findViewById runs only once per row
        // view.
        if (convertView == null) {
            // Uses the support Fragment's inflater with a null saved state and no parent.
            convertView = getLayoutInflater(null).inflate(R.layout.tc_frag_reservas_item, null);
            VH = new ViewHolder();
            VH.tvFecha = (TextView) convertView.findViewById(R.id.tvFecha);
            VH.tvHora = (TextView) convertView.findViewById(R.id.tvHora);
            VH.tvOrigenDestino = (TextView) convertView.findViewById(R.id.tvOrigenDestino);
            VH.tvTarifa = (TextView) convertView.findViewById(R.id.tvTarifa);
            convertView.setTag(VH);
        } else {
            VH = (ViewHolder) convertView.getTag();
        }
        Reserva RES = RESERVAS.get(position);
        VH.tvFecha.setText(RES.fecha);
        VH.tvHora.setText(RES.hora);
        // For example, origen "A" and destino "B" show as "A - B".
        VH.tvOrigenDestino.setText(RES.origen + " - " + RES.destino);
        // The cost is printed as text after "S/. ", for example costo 15 gives "S/. 15".
        VH.tvTarifa.setText("S/. " + RES.costo);
        return convertView;
    }

    /**
     * Static, so holders keep no reference to the fragment.
     */
    static class ViewHolder {
        TextView tvFecha, tvHora, tvOrigenDestino, tvTarifa;
    }
}
