/*
 * Password recovery form: a non-empty email is passed to MyApplication.recuperar_password, a toast
 * is shown, and the fragment removes itself at once without waiting for the server's answer.
 */
package com.renrirex.apptaxi.cliente.auth;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.renrirex.apptaxi.cliente.MyApplication;
import com.renrirex.apptaxi.cliente.R;

public class FragRecuperarPassword extends Fragment {


    View RootView;
    EditText etEmail;

    public static FragRecuperarPassword newInstance(Bundle b) {
        FragRecuperarPassword F = new FragRecuperarPassword();
        F.setArguments(b);
        return F;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RootView = inflater.inflate(R.layout.tc_frag_recuperar_password, null);
        etEmail = (EditText) RootView.findViewById(R.id.et_email);
        RootView.findViewById(R.id.btnRecuperar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only emptiness is checked, so a value made only of spaces passes and is sent
                // untrimmed.
                if (!etEmail.getText().toString().isEmpty()) {
                    ((MyApplication)getActivity().getApplication()).recuperar_password(etEmail.getText().toString());
                    Toast.makeText(getActivity(), getString(R.string.recuperarpass_toast_enviando), Toast.LENGTH_SHORT).show();
                    // Removing this fragment shows the login form underneath, since this fragment
                    // was added over it rather than replacing it.
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .remove(FragRecuperarPassword.this)
                            .commit();
                }else{
                    // An empty email keeps the form open and shows a toast instead.
                    Toast.makeText(getActivity(), getString(R.string.recuperarpass_toast_escriba), Toast.LENGTH_SHORT).show();
                }
            }
        });
        return RootView;
    }
}
