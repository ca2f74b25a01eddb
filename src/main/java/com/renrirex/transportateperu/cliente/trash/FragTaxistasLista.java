/*
 * Shows the taxi driver list screen, where tapping btnPickTaxista replaces every back stack entry
 * with FragTaxistasMapa.
 */
package com.renrirex.transportateperu.cliente.trash;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrirex.transportateperu.cliente.R;

public class FragTaxistasLista extends Fragment implements View.OnClickListener {

    View ViewRoot;

    public FragTaxistasLista() {
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        ViewRoot = inflater.inflate(R.layout.tc_frag_taxistas_lista, null);

        ViewRoot.findViewById(R.id.btnPickTaxista).setOnClickListener(this);

        return ViewRoot;
    }

    @Override
    public void onClick(View v) {
        // Pops all back stack entries, since the name is null and the flag is INCLUSIVE. The pop
        // is queued ahead of the commit below, so the map ends as the only entry.
        getActivity().getSupportFragmentManager().popBackStack( null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        // Added with its simple class name as tag, so it can be found with findFragmentByTag, and
        // pushed on the back stack as back_FragTaxistasMapa.
        getActivity()
                .getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fl_container, new FragTaxistasMapa(), FragTaxistasMapa.class.getSimpleName())
                .addToBackStack("back_"+FragTaxistasMapa.class.getSimpleName())
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .commit();
    }
}
