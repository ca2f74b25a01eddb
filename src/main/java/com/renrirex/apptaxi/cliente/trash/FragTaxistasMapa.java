/*
 * Hosts a map inside its own layout. The view from SupportMapFragment is inserted into
 * ll_mapcontainer, and the map's my-location, compass and zoom controls are switched off. A tap
 * anywhere on the map clears the back stack and opens FragSolicitandoServicio, which starts the
 * request countdown.
 */
package com.renrirex.apptaxi.cliente.trash;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.renrirex.apptaxi.cliente.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

public class FragTaxistasMapa extends SupportMapFragment implements GoogleMap.OnMapClickListener
{
	View ViewRoot;

	@Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		ViewRoot = inflater.inflate(R.layout.tc_frag_taxistas_mapa, null);
		LinearLayout fl = (LinearLayout) ViewRoot.findViewById(R.id.ll_mapcontainer);
		// Index 0 puts the map before any views the layout already holds in that container, and
		// MATCH_PARENT makes it fill the container in both directions.
		fl.addView(super.onCreateView(inflater, container, savedInstanceState), 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		getMap().getUiSettings().setMyLocationButtonEnabled(false);
		getMap().setMyLocationEnabled(false);
		getMap().getUiSettings().setCompassEnabled(false);
		getMap().getUiSettings().setZoomControlsEnabled(false);
		getMap().setOnMapClickListener(this);


		return ViewRoot;
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override public void onMapClick(LatLng latLng)
	{
		// The tapped coordinates are not used. Clearing the back stack first leaves the new
		// request screen as the only entry, as in FragTaxistasLista.
		getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		getActivity().getSupportFragmentManager().beginTransaction().add(R.id.fl_container, new FragSolicitandoServicio(), FragSolicitandoServicio.class.getSimpleName())
		             .addToBackStack("back_" + FragSolicitandoServicio.class.getSimpleName()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
	}
}
