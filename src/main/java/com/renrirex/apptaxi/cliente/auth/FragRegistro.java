/*
 * Runs a sign-up form for a new client: it prefills fields, validates them, posts them to the
 * registration endpoint and, on success, stores the returned client id and opens the client home
 * screen. Prefill happens in onViewCreated, from the Facebook profile passed in the arguments or
 * else from a device account name shaped like an email, plus the SIM line number. The button calls
 * ValidarRegitro, which fills the shared Bundle B and only then calls Registrar, so Registrar
 * relies on B having been set by that step. The host activity must be a RootLoginRegistro, because
 * its progress dialog PD is shown and dismissed around the request.
 */
package com.renrirex.apptaxi.cliente.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.renrirex.apptaxi.cliente.R;
import com.renrirex.apptaxi.cliente.body.RootNewCliente;
import com.renrirex.apptaxi.cliente.db.FbResponse;
import com.renrirex.apptaxi.cliente.util.MyHttpRequest;
import com.renrirex.transportateperu.cliente.util.Responses;
import com.renrirex.apptaxi.cliente.util.SPCliente;
import com.renrirex.apptaxi.cliente.util.Urls;
import com.renrirex.transportateperu.cliente.auth.RootLoginRegistro;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class FragRegistro extends Fragment {
    View RootView;
    /**
     * Facebook profile read from the "facebook" argument. It is null when the form was opened
     * without one, and that switches the prefill to device accounts.
     */
    FbResponse FB;

    /**
     * Request parameters built by ValidarRegitro. It is null until the first valid submit and is
     * replaced on each later one.
     */
    Bundle B;

    EditText etNombres,etApellidos,etEmail,etCellNumber,etUsuario,etPass,etRePass;
    Button btnRegistrar;

    public FragRegistro(){}
    /**
     * Use this factory rather than the empty constructor, because onCreateView calls
     * getArguments() with no null check and a fragment created without a bundle fails there.
     */
    public static FragRegistro newInstance(Bundle b)
    {
        FragRegistro fr = new FragRegistro();
        fr.setArguments(b);
        return fr;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RootView = inflater.inflate(R.layout.tc_frag_registro,null);
        etNombres = (EditText) RootView.findViewById(R.id.etNombres);
        etApellidos = (EditText)RootView.findViewById(R.id.etApellidos);
        etEmail = (EditText)RootView.findViewById(R.id.etEmail);
        etCellNumber = (EditText) RootView.findViewById(R.id.etCellNumber);
        etUsuario = (EditText)RootView.findViewById(R.id.etUsuario);
        etPass = (EditText)RootView.findViewById(R.id.etPass);
        etRePass = (EditText)RootView.findViewById(R.id.etRePass);

        // Read here, before onViewCreated, because that method needs it to choose the prefill
        // source.
        FB = (FbResponse) getArguments().getSerializable("facebook");
        btnRegistrar = (Button)RootView.findViewById(R.id.btnRegistrar);
        btnRegistrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ValidarRegitro();
            }
        });
        return  RootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (FB!=null)
        {
            if (FB.name!=null)
            {
                etNombres.setText(FB.name);
            }
            if (FB.last_name!=null)
            {
                etApellidos.setText(FB.last_name);
            }
            // The email also fills the user name, so by default the login name equals the email.
            if (FB.email!=null)
            {
                etEmail.setText(FB.email);
                etUsuario.setText(FB.email);
            }

        }else {
            String possibleEmail=null;
            Account[] accounts = AccountManager.get(getActivity()).getAccounts();
            for (Account account : accounts)
            {
                if(Patterns.EMAIL_ADDRESS.matcher(account.name).matches())
                {
                    possibleEmail = account.name;
                }
            }
            if (possibleEmail!=null) {
                etEmail.setText(possibleEmail);
                etUsuario.setText(possibleEmail);
            }
        }
        TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        // This can be null or empty when the SIM does not expose the number, and the field is then
        // left as it was.
        String number= tm.getLine1Number();
        if (number!=null && !number.isEmpty())
        {
            etCellNumber.setText(number);
        }
    }
    /**
     * Kept as a field so the request object stays referenced while the call is in flight.
     */
    MyHttpRequest MHR_Registro;
    public void Registrar()
    {
        ((RootLoginRegistro)getActivity()).PD.setMessage("Registrando");
        ((RootLoginRegistro)getActivity()).PD.show();

        // The anonymous subclass handles the reply, and both callbacks dismiss the progress dialog
        // first so it does not stay on screen.
        MHR_Registro = new MyHttpRequest(Urls.registrar, MyHttpRequest.HttpRequestType.POST,getActivity()) {
            @Override
            public void onResponseSuccess(String responsebody, ResponseWork responsework) {
                ((RootLoginRegistro)getActivity()).PD.dismiss();
                Responses.Registro R = null;
                // A body that is not valid JSON for Responses.Registro is only logged and leaves R
                // null, which falls through to the generic data-error toast.
                try
                {
                    R = new Gson().fromJson(responsebody, Responses.Registro.class);
                }catch (JsonParseException JPE)
                {
                    Log.e(JPE.getClass().getSimpleName(),"JPE :" + JPE.getMessage());
                }
                if (R!=null)
                {
                    if (R.isSuccess())
                    {
                        // Saves the server's client id and client type 1 in preferences, starts
                        // the new screen, then finishes this activity so that back does not return
                        // to the form.
                        new SPCliente(getActivity())
                                .putIdCliente(R.getIdCliente())
                                .putTipoCliente(1);
                        startActivity(new Intent(getActivity(), RootNewCliente.class));
                        getActivity().finish();
                    }else {
                        // When the server refuses, its own message is shown and the form stays
                        // open for another try.
                        Toast.makeText(getActivity(),R.getMensaje(),Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(getActivity(),getString(com.renrirex.apptaxi.cliente.R.string.toast_error_datos),Toast.LENGTH_SHORT).show();
                }
            }

            // A network or HTTP failure only closes the progress dialog and shows no message.
            @Override
            public void onResponseFailed(ResponseWork responsework) {
                ((RootLoginRegistro)getActivity()).PD.dismiss();
            }
        };

        // B must be non-null here, and ValidarRegitro sets it right before calling this method.
        MHR_Registro.setParams(B);
        MHR_Registro.sendRequest();
    }
    //region <Validar Entradas de Texto>
    public void ValidarRegitro()
    {
        // Checks run top to bottom and stop at the first one that fails, and only the password
        // checks show a toast when they fail.
        if(etNombres.getText().toString().length()>0)
        {
            if(etApellidos.getText().toString().length()>0)
            {
                // The email is trimmed only for the pattern test, and the bundle gets the text as
                // typed.
                if(Patterns.EMAIL_ADDRESS.matcher(etEmail.getText().toString().trim()).matches())
                {
                    if(etCellNumber.getText().toString().length()>0)
                    {
                        if(etUsuario.getText().toString().length()>0)
                        {
                            if(etPass.getText().toString().length()>0)
                            {
                                if(etRePass.getText().toString().length()>0)
                                {
                                    // Equality is checked before length, so "abc12" against
                                    // "abc13" gets the mismatch toast, while "abc12" against
                                    // "abc12" gets the six-character toast.
                                    if(etPass.getText().toString().equals(etRePass.getText().toString()))
                                    {
                                        if(etPass.getText().toString().length()>=6)
                                        {
                                            // These keys are the field names the registration
                                            // endpoint receives, and the repeated password is not
                                            // sent.
                                            B = new Bundle();
                                            B.putString("nombres",etNombres.getText().toString());
                                            B.putString("apellidos",etApellidos.getText().toString());
                                            B.putString("correo",etEmail.getText().toString());
                                            B.putString("celular",etCellNumber.getText().toString());
                                            B.putString("usuario",etUsuario.getText().toString());
                                            B.putString("clave",etPass.getText().toString());

                                            Registrar();
                                        }else {
                                            Toast.makeText(getActivity(), getString(R.string.registro_toast_seiscarc),Toast.LENGTH_SHORT).show();
                                        }
                                    }else {
                                        Toast.makeText(getActivity(), getString(R.string.registro_toast_nocoinciden),Toast.LENGTH_SHORT).show();
                                    }

                                }else {
                                    Toast.makeText(getActivity(), getString(R.string.registro_toast_escribaotravez),Toast.LENGTH_SHORT).show();
                                }

                            }else {
                                Toast.makeText(getActivity(), getString(R.string.registro_toast_escriba),Toast.LENGTH_SHORT).show();
                            }

                        }
                    }
                }
            }
        }

    }
    //endregion
}
