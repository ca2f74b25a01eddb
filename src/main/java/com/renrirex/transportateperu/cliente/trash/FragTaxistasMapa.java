/*
 * A map screen. The SupportMapFragment's own map view is placed inside a custom layout, and the
 * location layer, location button, compass and zoom controls are turned off. A tap anywhere on the
 * map clears the back stack and opens FragSolicitandoServicio, which starts the taxi request.
 */
package com.renrirex.transportateperu.cliente.trash;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.renrirex.transportateperu.cliente.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

public class FragTaxistasMapa extends SupportMapFragment implements GoogleMap.OnMapClickListener {

    View ViewRoot;

    public FragTaxistasMapa() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewRoot = inflater.inflate(R.layout.tc_frag_taxistas_mapa, null);

        LinearLayout fl = (LinearLayout) ViewRoot.findViewById(R.id.ll_mapcontainer);
        // The map view built by super.onCreateView goes in at index 0, ahead of the layout's other
        // children, and fills the container. The getMap calls below come after it because they act
        // on that map.
        fl.addView(super.onCreateView(inflater, container, savedInstanceState),
                0,
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));


        getMap().getUiSettings().setMyLocationButtonEnabled(false);
        getMap().setMyLocationEnabled(false);
        getMap().getUiSettings().setCompassEnabled(false);
        getMap().getUiSettings().setZoomControlsEnabled(false);

        getMap().setOnMapClickListener(this);

        return ViewRoot;
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onMapClick(LatLng arg0) {
        // Same pattern as the list screen: the whole back stack is popped first, so
        // FragSolicitandoServicio, tagged with its simple name, becomes the only entry. The tapped
        // position is not used.
        getActivity().getSupportFragmentManager().popBackStack( null, FragmentManager.POP_BACK_STACK_INCLUSIVE);


        getActivity()
                .getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fl_container, new FragSolicitandoServicio(), FragSolicitandoServicio.class.getSimpleName())
                .addToBackStack("back_"+FragSolicitandoServicio.class.getSimpleName())
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .commit();
    }



}
