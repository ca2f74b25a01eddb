/*
 * Shows the card stored in SPCliente preferences and lets the user delete it. onCreateView reads
 * the preferences once: if a card is present it fills the card row, otherwise it shows the empty
 * message. The delete button's onClick switches the screen to the message and then nulls every
 * stored card field, so the two views are never shown together after either path.
 */
package com.renrirex.apptaxi.cliente.body;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrirex.apptaxi.cliente.R;
import com.renrirex.apptaxi.cliente.util.SPCliente;

public class FragTarjetaCredito extends Fragment implements View.OnClickListener {
    View ViewRoot;
    LinearLayout llTarjeta;
    TextView tvNombre, tvTarjeta, tvMensaje;

    public FragTarjetaCredito() {

    }

    /**
     * The arguments are attached through setArguments before the fragment is returned; nothing in
     * this class reads them.
     */
    public static FragTarjetaCredito onNewFragTarjetaCredito(Bundle args) {
        FragTarjetaCredito fragTarjetaCredito = new FragTarjetaCredito();
        fragTarjetaCredito.setArguments(args);
        return fragTarjetaCredito;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewRoot = inflater.inflate(R.layout.tc_frag_listatarjeta, null);
        llTarjeta = (LinearLayout) ViewRoot.findViewById(R.id.llTArjeta);
        tvNombre = (TextView) ViewRoot.findViewById(R.id.tvNombre);
        tvMensaje = (TextView) ViewRoot.findViewById(R.id.tvMensaje);
        tvTarjeta = (TextView) ViewRoot.findViewById(R.id.tvTarjeta);
        ViewRoot.findViewById(R.id.btnBorrar).setOnClickListener(this);

        SPCliente sp = new SPCliente(getActivity());

        // Only the first number group decides whether a card is shown; when it is, the masked line
        // is asterisks followed by the fourth group, so a stored fourth group of 4321 ends the
        // line with 4321.
        if (sp.getNumTarjeta1() != null) {
            tvTarjeta.setText("****************" + sp.getNumTarjeta4());
            tvNombre.setText(sp.getNomTar());
            llTarjeta.setVisibility(View.VISIBLE);
        } else {
            tvMensaje.setVisibility(View.VISIBLE);
        }
        return ViewRoot;
    }

    @Override
    public void onClick(View v) {
        // The screen switches to the empty state first, then the chained setters, each returning
        // an object with the next setter, null all eight saved card values in one statement.
        tvMensaje.setVisibility(View.VISIBLE);
        llTarjeta.setVisibility(View.GONE);

        SPCliente sp = new SPCliente(getActivity());
        sp.putNumeroTarjerta1(null)
                .putNumeroTarjerta2(null)
                .putNumeroTarjerta3(null)
                .putNumeroTarjerta4(null)
                .putCVC(null)
                .putAnio(null)
                .putMes(null)
                .putNombreTar(null);
    }
}
