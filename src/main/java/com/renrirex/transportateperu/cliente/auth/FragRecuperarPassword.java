/*
 * Shows one email field and a button. When the button is pressed and the field is not empty, the
 * text goes to the application object's recuperar_password method, a "sending" toast appears and
 * this fragment removes itself from the host activity. An empty field only shows a prompt toast
 * and keeps the form open.
 */
package com.renrirex.transportateperu.cliente.auth;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.renrirex.transportateperu.cliente.MyApplication;
import com.renrirex.transportateperu.cliente.R;

public class FragRecuperarPassword extends Fragment {

    View RootView;
    EditText etEmail;

    /**
     * Attaches the given bundle as the fragment's arguments; nothing in this class reads them
     * back.
     */
    public static FragRecuperarPassword newInstance(Bundle params){
        FragRecuperarPassword frag = new FragRecuperarPassword();
        frag.setArguments(params);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent, so the container's layout parameters are not applied to the
        // root view.
        RootView = inflater.inflate(R.layout.tc_frag_recuperar_password,null);

        etEmail = (EditText) RootView.findViewById(R.id.et_email);

        RootView.findViewById(R.id.btnRecuperar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty field is rejected; text made only of spaces passes and is sent as
                // typed.
                if (!etEmail.getText().toString().isEmpty()) {
                    ((MyApplication) getActivity().getApplication()).recuperar_password(etEmail.getText().toString());
                    Toast.makeText(getActivity(), getString(R.string.recuperarpass_toast_enviando), Toast.LENGTH_SHORT).show();
                    // The fragment is removed right after the call is handed off, so the form
                    // closes whatever the outcome of the recovery request.
                    getActivity().getSupportFragmentManager().beginTransaction().remove(FragRecuperarPassword.this).commit();
                }else{
                    Toast.makeText(getActivity(), getString(R.string.recuperarpass_toast_escriba), Toast.LENGTH_SHORT).show();
                }
            }
        });
        return RootView;
    }
}
