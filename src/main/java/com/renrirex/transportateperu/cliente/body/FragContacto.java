/*
 * Shows a contact layout whose one button starts a phone call to the number in
 * R.string.contacto_telefono. A toast appears when no activity takes the call intent.
 */
package com.renrirex.transportateperu.cliente.body;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.renrirex.transportateperu.cliente.R;

/**
 * Contact screen: the call button dials the company's number, the way FragEmergencia calls.
 */
public class FragContacto extends Fragment implements View.OnClickListener {

    View ViewRoot;

    /**
     * The empty public constructor lets the framework recreate the fragment.
     */
    public FragContacto() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewRoot = inflater.inflate(R.layout.tc_frag_contacto, null);
        ViewRoot.findViewById(R.id.btnLlamar).setOnClickListener(this);
        return ViewRoot;
    }

    @Override
    public void onClick(View view) {
        try {
            // ACTION_CALL starts the call directly instead of opening the dialer; the URI is
            // "tel:" followed by the resource text.
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + getString(R.string.contacto_telefono))));
        } catch (android.content.ActivityNotFoundException e) {
            // Reached when no installed activity handles ACTION_CALL.
            Toast.makeText(getActivity(), getString(R.string.contacto_toast_nollamada), Toast.LENGTH_SHORT).show();
        }
    }
}
