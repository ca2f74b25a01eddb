/*
 * Edits the client's safety-alert contact. On each resume it posts the client id to the alert
 * service and fills the name, e-mail, phone, phone-alert checkbox and on/off switch from the JSON
 * reply. On detach the form is packed into a FormMiSeguridad and passed to
 * MyApplication.updateMiSeguridad, but only after a load has filled the form, so a failed or
 * pending load does not overwrite the stored contact with blanks. The request object is built once
 * and reused, with the client id read from SPCliente when it is built.
 */
package com.renrirex.transportateperu.cliente.body;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.Toast;

import com.renrirex.transportateperu.cliente.MyApplication;
import com.renrirex.transportateperu.cliente.R;
import com.renrirex.transportateperu.cliente.db.FormMiSeguridad;
import com.renrirex.transportateperu.cliente.util.MyHttpRequest;
import com.renrirex.transportateperu.cliente.util.SPCliente;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class FragMiSeguridad extends Fragment{

    View ViewRoot;
    EditText etNombres;
    EditText etEmail;
    EditText etCelular;
    CheckBox chkCelular;
    Switch swActivar;
    String idCliente;
    MyHttpRequest MHR;
    boolean cargado; // the stored contact reached the form, so closing may save it over it

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewRoot = inflater.inflate(R.layout.tc_frag_miseguridad,null);
        etNombres  = (EditText) ViewRoot.findViewById(R.id.etNombres);
        etEmail    = (EditText) ViewRoot.findViewById(R.id.etEmail);
        etCelular  = (EditText) ViewRoot.findViewById(R.id.etCelular);
        chkCelular = (CheckBox)ViewRoot.findViewById(R.id.chkCelular);
        swActivar  = (Switch) ViewRoot.findViewById(R.id.swActivar);

        return ViewRoot;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Built lazily on first resume; later resumes resend the same request with the same id.
        if(MHR == null){
            idCliente = new SPCliente(getActivity()).getIdcliente();
            MHR = new MyHttpRequest("https://alerts.example:3000/dataAlertClient",
                    MyHttpRequest.HttpRequestType.POST){
                @Override
                public void onResponseSuccess(String responsebody, ResponseWork responsework) {
                    try {
                        // The reply is parsed with Gson; a parse failure shows a toast and leaves
                        // cargado false.
                        FormMiSeguridad fms = new Gson().fromJson(responsebody, FormMiSeguridad.class);
                        etNombres.setText(fms.getAlertName());
                        etCelular.setText(fms.getAlertCelPhone());
                        etEmail.setText(fms.getAlertEmail());
                        // Flags arrive as "1" for on, and any other value leaves the control off,
                        // matching the "1"/"0" written back in onDetach.
                        chkCelular.setChecked(fms.getStateCelPhone().equals("1"));
                        swActivar.setChecked(fms.getStateAlert().equals("1"));
                        cargado = true;
                    } catch (JsonParseException e) {
                        Toast.makeText(getActivity(),"Ex "+e.getMessage(),Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onResponseFailed(ResponseWork responsework) {

                }
            };
        }
        Bundle b = new Bundle();
        b.putString("idCliente",idCliente);
        MHR.setParams(b);
        MHR.sendRequest();
    }

    @Override
    public void onDetach() {
        FormMiSeguridad fms = new FormMiSeguridad();
        fms.setAlertName(etNombres.getText().toString());
        fms.setAlertEmail(etEmail.getText().toString());
        fms.setAlertCelPhone(etCelular.getText().toString());
        fms.setStateCelPhone(chkCelular.isChecked() ? "1" : "0");
        fms.setStateAlert(swActivar.isChecked() ? "1" : "0");
        // The id is read again from SPCliente rather than taken from the idCliente field.
        fms.idCliente = new SPCliente(getActivity()).getIdcliente();
        if (cargado)
            ((MyApplication)getActivity().getApplication()).updateMiSeguridad(fms);
        super.onDetach();
    }
}
