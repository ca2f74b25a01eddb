/*
 * Collects sign-up data, checks it field by field and posts it to the registration URL.
 * onCreateView binds the fields and reads an optional "facebook" FbResponse from the arguments.
 * onViewCreated then pre-fills the form: names and email come from that object if present,
 * otherwise from a device account whose name looks like an email. The phone field is filled from
 * the telephony service when a number is available. The button runs ValidarRegitro, which fills
 * the shared bundle B and only then calls Registrar. On success Registrar stores the client data,
 * opens RootNewCliente and finishes the host activity.
 */
package com.renrirex.transportateperu.cliente.auth;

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

import com.renrirex.transportateperu.cliente.R;
import com.renrirex.transportateperu.cliente.body.RootNewCliente;
import com.renrirex.transportateperu.cliente.db.FbResponse;
import com.renrirex.transportateperu.cliente.util.MyHttpRequest;
import com.renrirex.transportateperu.cliente.util.Responses;
import com.renrirex.transportateperu.cliente.util.SPCliente;
import com.renrirex.transportateperu.cliente.util.Urls;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.regex.Pattern;

public class FragRegistro extends Fragment {

    EditText etNombres;
    EditText etApellidos;
    EditText etEmail;
    EditText etCellNumber;
    EditText etUsuario;
    EditText etPass;
    EditText etRePass;
    Button btnRegistrar;
    /**
     * Profile data passed in the "facebook" argument; null when the screen is opened without it.
     */
    FbResponse FB;
    View RootView;
    /**
     * Request parameters written by ValidarRegitro and sent by Registrar; they must be filled
     * before Registrar runs.
     */
    Bundle B;

    public static FragRegistro newInstance(Bundle params){
        FragRegistro frag = new FragRegistro();
        frag.setArguments(params);
        return  frag;
    }

    /**
     * Each Registrar call replaces this with a new request object.
     */
    MyHttpRequest MHR_Registro;

    @Override
    public View onCreateView(LayoutInflater inflater,  @Nullable ViewGroup container,  @Nullable Bundle savedInstanceState) {

        RootView = inflater.inflate(R.layout.tc_frag_registro,null);

        etNombres = (EditText) RootView.findViewById(R.id.etNombres);
        etApellidos = (EditText) RootView.findViewById(R.id.etApellidos);
        etEmail = (EditText) RootView.findViewById(R.id.etEmail);
        etCellNumber = (EditText) RootView.findViewById(R.id.etCellNumber);
        etUsuario = (EditText) RootView.findViewById(R.id.etUsuario);
        etPass = (EditText) RootView.findViewById(R.id.etPass);
        etRePass = (EditText) RootView.findViewById(R.id.etRePass);

        // getArguments() must not be null here, so the fragment has to be created through
        // newInstance with a bundle. The "facebook" entry itself may be absent, which leaves FB
        // null.
        FB = (FbResponse) getArguments().getSerializable("facebook");

        btnRegistrar = (Button) RootView.findViewById(R.id.btnRegistrar);
        btnRegistrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ValidarRegitro();
            }
        });

        return RootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (FB != null){
            if (FB.name != null){
                etNombres.setText(FB.name);
            }

            if (FB.last_name != null){
                etApellidos.setText(FB.last_name);
            }

            // The email fills both the email and the user field, so the user name defaults to the
            // email address.
            if (FB.email != null){
                etEmail.setText(FB.email);
                etUsuario.setText(FB.email);
            }
        }else {
            String myEmail = null;
            Pattern emailPattern = Patterns.EMAIL_ADDRESS;
            Account[] accounts = AccountManager.get(getActivity()).getAccounts();
            for (Account account : accounts) {
                if (emailPattern.matcher(account.name).matches()) {
                    myEmail =  account.name;
                }
            }

            if (myEmail != null){
                etEmail.setText(myEmail);
                etUsuario.setText(myEmail);
            }
        }

        TelephonyManager tMgr =(TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE);

        // The number can be null or empty; in that case the field is left for the user to type.
        String mPhoneNumber = tMgr.getLine1Number();

        if(mPhoneNumber!= null && !mPhoneNumber.isEmpty() )
        {
            etCellNumber.setText(mPhoneNumber);
        }
    }

    /**
     * Shows the host's progress dialog, so the host activity must be a RootLoginRegistro. Both the
     * success and the failure callback dismiss it.
     */
    public void Registrar(){
        ((RootLoginRegistro)getActivity()).PD.setMessage("Registrando");
        ((RootLoginRegistro)getActivity()).PD.show();
        MHR_Registro = new MyHttpRequest(Urls.registrar,MyHttpRequest.HttpRequestType.POST,getActivity()) {

            @Override
            public void onResponseSuccess(String responsebody, ResponseWork responsework) {
                ((RootLoginRegistro)getActivity()).PD.dismiss();
                // The local R hides the resource class inside this method, which is why the error
                // toast below spells out the resource class in full.
                Responses.Registro R = null;
                try {
                    // A parse failure is only logged and leaves R null, which leads to the generic
                    // data-error toast.
                    R = new Gson().fromJson(responsebody, Responses.Registro.class);
                } catch (JsonParseException JPE) {
                    Log.e(JPE.getClass().getSimpleName(), "JPE :" + JPE.getMessage());
                }

                if (R != null){

                    if (R.isSuccess()){
                        // Saves the returned client id, with empresa "0" and client type 1, before
                        // moving on to RootNewCliente.
                        new  SPCliente(getActivity()).putIdCliente(R.getIdCliente()).putEmpresa("0").putTipoCliente(1);
                        startActivity(new Intent(getActivity(), RootNewCliente.class));
                        // Finishing the host removes the login/registration screen, so going back
                        // does not return to it.
                        getActivity().finish();
                    }else{
                        Toast.makeText(getActivity(), R.getMensaje(), Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(getActivity(), getString(com.renrirex.transportateperu.cliente.R.string.toast_error_datos), Toast.LENGTH_SHORT).show();
                }
            }

            // A failed request only closes the progress dialog; the user sees no message.
            @Override
            public void onResponseFailed(ResponseWork responsework) {
                ((RootLoginRegistro)getActivity()).PD.dismiss();
            }
        };
        // Sends whatever ValidarRegitro last put in B.
        MHR_Registro.setParams(B);
        MHR_Registro.sendRequest();
    }

    /**
     * Checks run in a fixed order and stop at the first failure with a toast: names, surnames,
     * phone, user, password, repeated password, match, length of at least 6, then phone format.
     * Email is not checked and may be empty. Example: "abc12" typed twice passes the match check
     * and then fails the length check, since 5 < 6.
     */
    public void ValidarRegitro(){
        if (etNombres.getText().toString().length() > 0){
            if (etApellidos.getText().toString().length() > 0){
                if (etCellNumber.getText().toString().length() > 0){
                    if (etUsuario.getText().toString().length() > 0){
                        if (etPass.getText().toString().length() > 0){
                            if (etRePass.getText().toString().length() > 0){
                                if (etPass.getText().toString().equals(etRePass.getText().toString())){
                                    if (etPass.getText().toString().length() >= 6){
                                        // The phone is trimmed only for the format check; the
                                        // untrimmed text is what goes into the bundle.
                                        if (Patterns.PHONE.matcher(etCellNumber.getText().toString().trim()).matches()){
                                            // A fresh bundle on each valid attempt, so values from
                                            // an earlier attempt never carry over.
                                            B = new Bundle();
                                            B.putString("nombres", etNombres.getText().toString());
                                            B.putString("apellidos", etApellidos.getText().toString());
                                            B.putString("correo", etEmail.getText().toString());
                                            B.putString("celular", etCellNumber.getText().toString());
                                            B.putString("usuario", etUsuario.getText().toString());
                                            B.putString("clave", etPass.getText().toString());

                                            Registrar();

                                        }else{
                                            Toast.makeText(getActivity(), "Formato de celular incorrecto", Toast.LENGTH_SHORT).show();
                                        }
                                    }else {
                                        Toast.makeText(getActivity(), getString(R.string.registro_toast_seiscarc), Toast.LENGTH_SHORT).show();
                                    }
                                }else{
                                    Toast.makeText(getActivity(), getString(R.string.registro_toast_nocoinciden), Toast.LENGTH_SHORT).show();
                                }
                            }else{
                                Toast.makeText(getActivity(), getString(R.string.registro_toast_escribaotravez), Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            Toast.makeText(getActivity(), getString(R.string.registro_toast_escriba), Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(getActivity(), "Escribir usuario", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(getActivity(), "Escribir numero de celular", Toast.LENGTH_SHORT).show();
                }
            }else {
                Toast.makeText(getActivity(), "Escribir Apellidos", Toast.LENGTH_SHORT).show();
            }
        }
        else {
            Toast.makeText(getActivity(), "Escribir Nombres", Toast.LENGTH_SHORT).show();
        }
    }

}
