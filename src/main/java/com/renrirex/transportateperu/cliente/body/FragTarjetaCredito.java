/*
 * Shows the payment card saved in SPCliente preferences, masked except for its last number group,
 * or shows a message when none is saved. The delete button clears every stored card field.
 */
package com.renrirex.transportateperu.cliente.body;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrirex.transportateperu.cliente.R;
import com.renrirex.transportateperu.cliente.util.SPCliente;

public class FragTarjetaCredito extends Fragment implements View.OnClickListener {
	
	View ViewRoot;
	TextView tvTarjeta, tvNombre, tvMensaje;
	LinearLayout llTarjeta;
	
	public static FragTarjetaCredito onNewFragTarjetaCredito(Bundle b) {
		FragTarjetaCredito F = new FragTarjetaCredito();
		F.setArguments(b);
		return F;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewRoot = inflater.inflate(R.layout.tc_frag_listatarjeta, null);
		llTarjeta = (LinearLayout) ViewRoot.findViewById(R.id.llTArjeta);
		tvNombre = (TextView) ViewRoot.findViewById(R.id.tvNombre);
		tvMensaje = (TextView) ViewRoot.findViewById(R.id.tvMensaje);
		
		tvTarjeta = (TextView) ViewRoot.findViewById(R.id.tvTarjeta);
		ViewRoot.findViewById(R.id.btnBorrar).setOnClickListener(this);
		
		SPCliente SP = new SPCliente(getActivity());
		// A card counts as saved when its first number group is non-null; only the fourth group is
		// shown, after sixteen asterisks.
		if (SP.getNumTarjeta1() != null) {
			tvTarjeta.setText("****************"+SP.getNumTarjeta4());
			tvNombre.setText(SP.getNomTar());
			llTarjeta.setVisibility(View.VISIBLE);
		} else {
			tvMensaje.setVisibility(View.VISIBLE);
		}
		
		return ViewRoot;
	}
	
	@Override
	public void onClick(View view) {
		tvMensaje.setVisibility(View.VISIBLE);
		llTarjeta.setVisibility(View.GONE);
		
		// Every card field is set to null, so the next onCreateView finds getNumTarjeta1 null and
		// shows the message instead of the card.
		new SPCliente(getActivity()).putNumeroTarjerta1(null).putNumeroTarjerta2(null).putNumeroTarjerta3(null).putNumeroTarjerta4(null).putCVC(null).putAnio(null).putMes(null).putNombreTar(null);
		
	}
}
