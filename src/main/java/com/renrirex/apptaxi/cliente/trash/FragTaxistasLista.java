/*
 * Shows a list screen whose pick button replaces the whole fragment back stack with
 * FragTaxistasMapa, the map step of the taxi request flow.
 */
package com.renrirex.apptaxi.cliente.trash;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrirex.apptaxi.cliente.R;

public class FragTaxistasLista extends Fragment implements View.OnClickListener
{
	View ViewRoot;

	@Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		ViewRoot = inflater.inflate(R.layout.tc_frag_taxistas_lista, null);
		ViewRoot.findViewById(R.id.btnPickTaxista).setOnClickListener(this);
		return ViewRoot;
	}

	@Override public void onClick(View v)
	{
		// Pops every back stack entry, so the new map fragment is the only entry and Back removes
		// it instead of returning to this list.
		getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		// The tag lets the map fragment be found later by its class name.
		getActivity().getSupportFragmentManager().beginTransaction().add(R.id.fl_container, new FragTaxistasMapa(), FragTaxistasMapa.class.getSimpleName())
		             .addToBackStack("back_" + FragTaxistasMapa.class.getSimpleName()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
	}
}
