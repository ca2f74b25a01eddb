/*
 * Shows the client's frequent routes in a list. They are fetched by a POST with the stored client
 * id each time the fragment resumes. Tapping a row turns that route into a service request and
 * opens the driver-list fragment with it. Each row's delete button asks for confirmation, then
 * posts the route's detail id for removal. While that reply is pending, flag_deleting and the
 * disabled list keep a second removal from starting, and posDeleteItem holds the row to drop.
 */
package com.renrirex.transportateperu.cliente.body;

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

import com.renrirex.transportateperu.cliente.R;
import com.renrirex.transportateperu.cliente.db.Ruta;
import com.renrirex.transportateperu.cliente.db.SolicitudServicio;
import com.renrirex.transportateperu.cliente.util.IMyAdapter;
import com.renrirex.transportateperu.cliente.util.MyAdapter;
import com.renrirex.transportateperu.cliente.util.MyHttpRequest;
import com.renrirex.transportateperu.cliente.util.SPCliente;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class FragRutasFrecuentes extends Fragment implements AdapterView.OnItemClickListener, IMyAdapter{

	ListView LV;
	View ViewRoot;
	MyAdapter<Ruta> AdapRutas;
	ArrayList<Ruta> RUTAS;
	MyHttpRequest MHR;
	TextView tvMensaje;
	
	AlertDialog DialogEliminar;
	/**
	 * Holds the delete button last tapped, so the dialog callback can work out which row it
	 * belongs to.
	 */
	View TempView;
	int posDeleteItem;
	/**
	 * True from sending a removal until its reply arrives; while set, tapping a delete button
	 * opens no dialog.
	 */
	Boolean flag_deleting = false;
	
	public static FragRutasFrecuentes onNewFragRutasFrecuentes(Bundle b){
		FragRutasFrecuentes F = new FragRutasFrecuentes();
		F.setArguments(b);
		return F;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewRoot = inflater.inflate(R.layout.tc_frag_rutas_lista, null);
		LV = (ListView) ViewRoot.findViewById(R.id.listView1);
		LV.setOnItemClickListener(this);
		tvMensaje = (TextView) ViewRoot.findViewById(R.id.tvMensaje);
		return ViewRoot;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The request object is built once and reused, but its parameters are set and it is sent
		// again on every resume, so the list reloads each time the fragment comes back.
		if(MHR==null){
			MHR = new MyHttpRequest("https://dispatch-server.example:3000/frequentClient", MyHttpRequest.HttpRequestType.POST) {
				@Override
				public void onResponseSuccess(String responsebody, ResponseWork responsework) {
					// Each successful reply replaces RUTAS and the adapter outright, dropping the
					// earlier list. The adapter is handed this fragment, whose getView draws the
					// rows.
					RUTAS = new Gson().fromJson(responsebody, new TypeToken<ArrayList<Ruta>>() {}.getType());
					AdapRutas = new MyAdapter<Ruta>(FragRutasFrecuentes.this, RUTAS);
					
					// An empty list keeps the message visible with a no-routes text; any routes
					// hide it.
					if(RUTAS.size()>0)
						tvMensaje.setVisibility(View.GONE);
					else
						tvMensaje.setText("No hay rutas frecuentes");
					
					LV.setAdapter(AdapRutas);
				}
				
				@Override
				public void onResponseFailed(ResponseWork responsework) {
					tvMensaje.setText("Fallo en la conexion.");
				}
			};
		}
		
		Bundle B = new Bundle();
		B.putString("idCliente", new SPCliente(getActivity()).getIdcliente());
		MHR.setParams(B);
		MHR.sendRequest();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes RUTAS directly, which lines up because the adapter was built on
		// that same list.
		Ruta RUTA = RUTAS.get(position);
		
		SolicitudServicio SS = new SolicitudServicio();
		SS.setIdCliente(new SPCliente(getActivity()).getIdcliente());
		SS.setLatitud(RUTA.dserv_latorigen);
		SS.setLongitud(RUTA.dserv_lonorigen);
		SS.setOrigin(RUTA.dserv_origen);
		// Only the origin coordinates, origin and destination names and cost come from the route;
		// both references are fixed to "-", and service type and reserve to "0".
		SS.setRefOrigin("-");
		SS.setRefDestine("-");
		SS.setDestine(RUTA.dserv_destino);
		SS.setTypeService("0");
		SS.setReserve("0");
		SS.setCosto(RUTA.dserv_costo);
		
		Bundle B = new Bundle();
		B.putSerializable("detalle", SS);
		
		// The driver list is added on top of the current content and pushed on the back stack, so
		// Back returns here.
		getActivity().getSupportFragmentManager().beginTransaction().setTransition(
				FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
				.add(R.id.content_fragments,
						FragListaTaxistas.onNewInstance(B),
						FragListaTaxistas.class.getSimpleName())
				.addToBackStack(FragServicio.class.getSimpleName() + "_back").commit();
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder VH;
		
		// Rows are recycled: a row is inflated and its child views cached in a ViewHolder tag only
		// when no view is passed in.
		if(convertView==null){
			convertView = getLayoutInflater(null).inflate(R.layout.tc_frag_rutas_item, null);
			VH = new ViewHolder();
			VH.tvDireccion = (TextView) convertView.findViewById(R.id.tvDireccion);
			VH.tvFecha = (TextView) convertView.findViewById(R.id.tvFecha);
			VH.tvHora = (TextView) convertView.findViewById(R.id.tvHora);
			VH.tvOrigenDestino = (TextView) convertView.findViewById(R.id.tvOrigenDestino);
			VH.tvTarifa = (TextView) convertView.findViewById(R.id.tvTarifa);
			VH.btnBorrar = (Button) convertView.findViewById(R.id.btnBorrar);
			convertView.setTag(VH);
		}else{
			VH = (ViewHolder) convertView.getTag();
		}
		
		// All buttons share one listener; the row is not stored here but found later from the
		// button's place in the list.
		VH.btnBorrar.setOnClickListener(OCL);
		VH.tvDireccion.setText(RUTAS.get(position).dserv_reforigen);
		VH.tvFecha.setText(RUTAS.get(position).dserv_dia);
		VH.tvHora.setText(RUTAS.get(position).dserv_hora);
		VH.tvOrigenDestino.setText(RUTAS.get(position).dserv_origen + " - "+ RUTAS.get(position).dserv_destino);
		VH.tvTarifa.setText("S/. "+RUTAS.get(position).dserv_costo);
		
		return convertView;
	}
	
	View.OnClickListener OCL = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(!flag_deleting){
				// The confirmation dialog is created on first use and reused for later taps.
				if(DialogEliminar==null){
					DialogEliminar = new AlertDialog.Builder(getActivity().getWindow().getContext(),AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
							.setMessage("")
							.setTitle(R.string.app_name)
							.setMessage("¿Seguro que desea eliminar esta ruta frecuente?")
							.setNegativeButton(getString(R.string.servicio_dialog_neg), DOCL)
							.setPositiveButton(getString(R.string.servicio_dialog_pos), DOCL)
							.create();
				}
				TempView = v;
				DialogEliminar.show();
			}
		}
	};
	
	DialogInterface.OnClickListener DOCL = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			switch(which){
			case DialogInterface.BUTTON_POSITIVE:
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				
				// The list is disabled and the flag set before sending. The row position is read
				// now from the tapped button and kept for the reply, which removes that entry.
				LV.setEnabled(false);
				flag_deleting = true;
				posDeleteItem = LV.getPositionForView(TempView);
				
				Bundle B = new Bundle();
				B.putString("idServicio", RUTAS.get(posDeleteItem).dserv_iddetalleservicio);
				
				MHR_REMOVE.setParams(B);
				MHR_REMOVE.sendRequest();
				
				break;
			}
		}
	};
	
	MyHttpRequest MHR_REMOVE = new MyHttpRequest("https://dispatch-server.example:3000/removeFrequentClient", MyHttpRequest.HttpRequestType.POST) {
		
		@Override
		public void onResponseSuccess(String responsebody, ResponseWork responsework) {
			flag_deleting = false;
			// The entry is dropped locally by its stored position instead of reloading the whole
			// list.
			RUTAS.remove(posDeleteItem);
			AdapRutas.notifyDataSetChanged();
			LV.setEnabled(true);
		}
		
		@Override
		public void onResponseFailed(ResponseWork responsework) {
			// On failure the route stays in the list; only the lock on the list and delete buttons
			// is released.
			flag_deleting = false;
			LV.setEnabled(true);
		}
	};
	
	/**
	 * Caches a row's child views so recycled rows skip the findViewById lookups.
	 */
	static class ViewHolder{
		TextView tvDireccion;
		TextView tvFecha;
		TextView tvHora;
		TextView tvOrigenDestino;
		TextView tvTarifa;
		Button btnBorrar;
	}
}
