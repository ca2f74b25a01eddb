/*
 * Company login form: a user, a company code and a password are posted to the company login URL,
 * and a successful reply signs the client in. The click handler shows the host's progress dialog
 * and sends the request, and the MyHttpRequest subclass built in onCreateView closes that dialog
 * on success or failure and handles the reply. A good reply stores the client id, fare data and
 * client type 2 in SPCliente, starts the sync service, opens the main client screen and closes the
 * login activity.
 */
package com.renrirex.apptaxi.cliente.auth;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.renrirex.apptaxi.cliente.R;
import com.renrirex.apptaxi.cliente.body.RootNewCliente;
import com.renrirex.apptaxi.cliente.servicio.ServicioSyncronizacion;
import com.renrirex.apptaxi.cliente.util.MyHttpRequest;
import com.renrirex.transportateperu.cliente.util.Responses;
import com.renrirex.apptaxi.cliente.util.SPCliente;
import com.renrirex.apptaxi.cliente.util.Urls;
import com.renrirex.transportateperu.cliente.auth.RootLoginRegistro;
import com.google.gson.JsonParseException;

public class FragLoginEmpresarial extends Fragment implements View.OnClickListener {

    View RootView;
    Button btnLogin;
    /**
     * Built once per view and reused for each click, which sets new parameters before sending.
     */
    MyHttpRequest MHR_Login;
    EditText etUser;
    EditText etCodigo;
    EditText etPass;

    public static FragLoginEmpresarial newInstance(Bundle b) {
        FragLoginEmpresarial F = new FragLoginEmpresarial();
        F.setArguments(b);
        return F;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RootView = inflater.inflate(R.layout.tc_frag_loginempresarial, null);
        btnLogin = (Button) RootView.findViewById(R.id.btnLogin);
        etUser = (EditText) RootView.findViewById(R.id.et_user);
        etCodigo = (EditText) RootView.findViewById(R.id.et_codigo);
        etPass = (EditText) RootView.findViewById(R.id.et_pass);

        btnLogin.setOnClickListener(this);
        MHR_Login = new MyHttpRequest(Urls.login_empresaral, MyHttpRequest.HttpRequestType.POST, getActivity()) {
            @Override
            public void onResponseSuccess(String responsebody, ResponseWork responsework) {
                ((RootLoginRegistro) getActivity()).PD.dismiss();
                // Stays null if parsing fails or yields nothing, which leads to the generic error
                // toast below.
                Responses.LoginParticular RLP = null;
                try {
                    RLP = ((RootLoginRegistro) getActivity()).mGson.fromJson(responsebody, Responses.LoginParticular.class);
                } catch (JsonParseException JPE) {
                    Log.e(JPE.getClass().getSimpleName(), "JPE :" + JPE.getMessage());
                }
                if (RLP != null) {
                    // A parsed reply with success false carries a server message, which is shown
                    // as is.
                    if (RLP.isSuccess()) {
                        new SPCliente(getActivity())
                                .putIdCliente(RLP.getIdCliente())
                                .putTarifaOperacion(RLP.getTarifaOperacion())
                                .putTipoCliente(2)
                                .putTarifaValor(Float.parseFloat(RLP.getTarifaValor()));
                        // The sync service starts with the new client data already stored.
                        getActivity().startService(new Intent(getActivity(), ServicioSyncronizacion.class));
                        startActivity(new Intent(getActivity(), RootNewCliente.class));
                        // Finishing the login activity keeps Back on the main screen from
                        // returning to it.
                        getActivity().finish();
                    } else {
                        Toast.makeText(getActivity(), RLP.getMensaje(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), getString(R.string.toast_error_datos), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onResponseFailed(ResponseWork responsework) {
                ((RootLoginRegistro) getActivity()).PD.dismiss();
            }
        };
        return RootView;
    }

    @Override
    public void onClick(View view) {
        // The user field must contain non-space text, while code and password only need one
        // character; otherwise the click does nothing.
        if (etUser.getText().toString().trim().length() > 0 &&
                etCodigo.getText().toString().length() > 0 &&
                etPass.getText().toString().length() > 0) {
            ((RootLoginRegistro) getActivity()).PD.show();
            Bundle B_Login = new Bundle();
            B_Login.putString("usuario", etUser.getText().toString().trim());
            B_Login.putString("codigo", etCodigo.getText().toString().trim());
            B_Login.putString("clave", etPass.getText().toString().trim());
            // Both login forms send this same fixed device value.
            B_Login.putString("dispositivo", "1");
            MHR_Login.setParams(B_Login);
            MHR_Login.sendRequest();
        }
    }
}
