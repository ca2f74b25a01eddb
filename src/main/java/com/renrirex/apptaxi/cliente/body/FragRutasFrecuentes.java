/*
 * Shows a client's frequent routes, fetched from a server each time the fragment resumes. A tapped
 * route starts a service request, and a row's delete button removes the route after a confirmation
 * dialog. The parsed Ruta list RUTAS backs the adapter, whose rows this fragment builds in
 * getView, and both click paths read from it. Deletion runs OCL, then the dialog, then DOCL, then
 * MHR_REMOVE, passing TempView, posDeleteItem and flag_deleting between these steps.
 */
package com.renrirex.apptaxi.cliente.body;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.renrirex.apptaxi.cliente.R;
import com.renrirex.apptaxi.cliente.db.Ruta;
import com.renrirex.apptaxi.cliente.db.SolicitudServicio;
import com.renrirex.apptaxi.cliente.util.IMyAdapter;
import com.renrirex.apptaxi.cliente.util.MyAdapter;
import com.renrirex.apptaxi.cliente.util.MyHttpRequest;
import com.renrirex.apptaxi.cliente.util.SPCliente;
import com.renrirex.transportateperu.cliente.body.FragServicio;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class FragRutasFrecuentes extends Fragment implements AdapterView.OnItemClickListener, IMyAdapter {

	View ViewRoot;
	ListView LV;
	TextView tvMensaje;
	MyHttpRequest MHR;
	ArrayList<Ruta> RUTAS;
	MyAdapter<Ruta> AdapRutas;
	AlertDialog DialogEliminar;
	/**
	 * True from the moment a removal request is sent until it answers either way; while true,
	 * delete buttons ignore taps.
	 */
	Boolean flag_deleting = false;
	/**
	 * The delete button last tapped; its row position is resolved only once the user confirms.
	 */
	View TempView;
	/**
	 * Index in RUTAS captured at confirmation, so the success callback removes that same entry.
	 */
	int posDeleteItem;
	
	public static FragRutasFrecuentes onNewFragRutasFrecuentes(Bundle b){
		FragRutasFrecuentes F = new FragRutasFrecuentes();
		F.setArguments(b);
		return F;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewRoot = inflater.inflate(R.layout.tc_frag_rutas_lista, null);
		LV = (ListView) ViewRoot.findViewById(R.id.listView1);
		LV.setOnItemClickListener(this);
		tvMensaje = (TextView) ViewRoot.findViewById(R.id.tvMensaje);
		return ViewRoot;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The request object is built once and reused, but a request is sent on every resume, so
		// the list refreshes when the user comes back to this fragment.
		if(MHR == null){
			MHR = new MyHttpRequest("https://api.example:8081/frequentClient", MyHttpRequest.HttpRequestType.POST) {
				@Override
				public void onResponseSuccess(String responsebody, ResponseWork responsework) {
					// Each success replaces both RUTAS and the adapter; an empty JSON array leaves
					// the message visible with its text set instead.
					RUTAS = new Gson().fromJson(responsebody, new TypeToken<ArrayList<Ruta>>() {}.getType());
					AdapRutas = new MyAdapter<Ruta>(FragRutasFrecuentes.this, RUTAS);
					if(RUTAS.size() > 0){
						tvMensaje.setVisibility(View.GONE);
					}else{
						tvMensaje.setText("No hay rutas frecuentes");
					}
					LV.setAdapter(AdapRutas);
				}
				
				@Override
				public void onResponseFailed(ResponseWork responsework) {
					tvMensaje.setText("Fallo en la conexion.");
				}
			};
		}
		Bundle B = new Bundle();
		B.putString("idCliente",new SPCliente(getActivity()).getIdcliente());
		MHR.setParams(B);
		MHR.sendRequest();
	}

	
	/* -------------------- ACCIONES ------------------------ */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i,
			long l) {
		// The position indexes RUTAS directly because the adapter is backed by that same list.
		Ruta RUTA = RUTAS.get(i);
		
		SolicitudServicio SS = new SolicitudServicio();
		SS.setIdCliente(new SPCliente(getActivity()).getIdcliente());
		SS.setLatitud(RUTA.dserv_latorigen);
		SS.setLongitud(RUTA.dserv_lonorigen);
		SS.setOrigin(RUTA.dserv_origen);
		// References are filled with "-" and the type and reserve flags with "0", since a frequent
		// route only stores origin, destination and cost.
		SS.setRefOrigin("-");
		SS.setRefDestine("-");
		SS.setDestine(RUTA.dserv_destino);
		SS.setTypeService("0");
		SS.setReserve("0");
		SS.setCosto(RUTA.dserv_costo);
		
		Bundle B = new Bundle();
		B.putSerializable("detalle", SS);
		
		// The driver list is added on top rather than replacing this fragment, so going back
		// returns here and triggers onResume again.
		getActivity()
				.getSupportFragmentManager()
				.beginTransaction()
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
				.add(R.id.content_fragments,
						FragListaTaxistas.onNewInstance(B),
						FragListaTaxistas.class.getSimpleName())
				.addToBackStack(
						FragServicio.class.getSimpleName() + "_back")
				.commit();
		
	}

	View.OnClickListener OCL = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if(!flag_deleting){
				if(DialogEliminar == null){
					// The dialog is created on the first tap and reused for every later deletion.
					DialogEliminar = new AlertDialog.Builder(getActivity().getWindow().getContext(),AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
					.setMessage("")
					.setTitle(R.string.app_name)
					.setMessage("¿Seguro que desea eliminar esta ruta frecuente?")
					.setNegativeButton(getString(R.string.servicio_dialog_neg), DOCL)
					.setPositiveButton(getString(R.string.servicio_dialog_pos), DOCL)
					.create();
				}
				TempView = view;
				DialogEliminar.show();
			}
		}
	};
	
	DialogInterface.OnClickListener DOCL = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The negative button (BUTTON_NEGATIVE) starts the removal; the positive button only
			// closes the dialog.
			switch (which) {
			case DialogInterface.BUTTON_NEGATIVE:
				// Disabling the list and setting the flag blocks other taps and deletions while
				// the request is pending.
				LV.setEnabled(false);
				flag_deleting = true;
				// The stored button view sits inside a row, so the ListView can map it back to
				// that row's adapter position.
				posDeleteItem = LV.getPositionForView(TempView);
				Bundle B = new Bundle();
				B.putString("idServicio", RUTAS.get(posDeleteItem).dserv_iddetalleservicio);
				MHR_REMOVE.setParams(B);
				MHR_REMOVE.sendRequest();
				break;
			case DialogInterface.BUTTON_POSITIVE:
				break;
			}
		}
	};
	
	MyHttpRequest MHR_REMOVE = new MyHttpRequest("https://api.example:8081/removeFrequentClient", MyHttpRequest.HttpRequestType.POST) {
		@Override
		public void onResponseSuccess(String responsebody, ResponseWork responsework) {
			flag_deleting = false;
			// Removing by the saved index and notifying the adapter redraws the list without the
			// deleted route.
			RUTAS.remove(posDeleteItem);
			AdapRutas.notifyDataSetChanged();
			LV.setEnabled(true);
		}
		
		@Override
		public void onResponseFailed(ResponseWork responsework) {
			// On failure only the locks are released; RUTAS is left unchanged.
			flag_deleting = false;
			LV.setEnabled(true);
		}
	}; 

	@Override
	public View getView(int ID, View V, ViewGroup VG) {
		ViewHolder VH;
		if(V == null){
			// Rows are inflated once and then recycled, with their child views cached in a
			// ViewHolder stored as the tag.
			V = getLayoutInflater(null).inflate(R.layout.tc_frag_rutas_item, null);
			VH = new ViewHolder();
			
			VH.tvDireccion = (TextView) V.findViewById(R.id.tvDireccion);
			VH.tvFecha = (TextView) V.findViewById(R.id.tvFecha);
			VH.tvHora = (TextView) V.findViewById(R.id.tvHora);
			VH.tvOrigenDestino = (TextView) V.findViewById(R.id.tvOrigenDestino);
			VH.tvTarifa = (TextView) V.findViewById(R.id.tvTarifa);
			VH.btnBorrar = (Button) V.findViewById(R.id.btnBorrar);
			
			V.setTag(VH);
		}else{
			VH = (ViewHolder) V.getTag();
		}
		
		// Every row shares one listener, because the row is identified from the button's view at
		// confirmation time, not at bind time.
		VH.btnBorrar.setOnClickListener(OCL);
		
		VH.tvDireccion.setText(RUTAS.get(ID).dserv_reforigen);
		VH.tvFecha.setText(": "+RUTAS.get(ID).dserv_dia);
		VH.tvHora.setText(": "+RUTAS.get(ID).dserv_hora);
		VH.tvOrigenDestino.setText(RUTAS.get(ID).dserv_origen+" - "+RUTAS.get(ID).dserv_destino);
		VH.tvTarifa.setText("S/. "+RUTAS.get(ID).dserv_costo);
		
		return V;
	}

	/* -------------------- ITEM ------------------------ */
	static class ViewHolder{
		TextView tvDireccion;
		TextView tvFecha;
		TextView tvHora;
		TextView tvOrigenDestino;
		TextView tvTarifa;
		Button btnBorrar;
	}
	
}
