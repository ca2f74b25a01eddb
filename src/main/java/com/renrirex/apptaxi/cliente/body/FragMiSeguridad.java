/*
 * Loads and saves the client's alert-contact settings. On the first resume it reads the client id
 * from SPCliente, POSTs it to the dataAlertClient endpoint, and parses the JSON reply with Gson
 * into FormMiSeguridad to fill the name, phone and email fields, the phone checkbox and the
 * activation switch. On detach, the current field values are packed into a new FormMiSeguridad
 * with "1" or "0" flags and passed to MyApplication.updateMiSeguridad.
 */
package com.renrirex.apptaxi.cliente.body;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.Toast;

import com.renrirex.apptaxi.cliente.MyApplication;
import com.renrirex.apptaxi.cliente.R;
import com.renrirex.apptaxi.cliente.db.FormMiSeguridad;
import com.renrirex.apptaxi.cliente.util.MyHttpRequest;
import com.renrirex.apptaxi.cliente.util.SPCliente;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class FragMiSeguridad extends Fragment {
    EditText etNombres,etCelular,etEmail;
    CheckBox chkCelular;
    String idCliente;
    Switch swActivar;
    View ViewRoot;
    MyHttpRequest MHR;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewRoot=inflater.inflate(R.layout.tc_frag_miseguridad,null);
        etNombres=(EditText)ViewRoot.findViewById(R.id.etNombres);
        etEmail=(EditText)ViewRoot.findViewById(R.id.etEmail);
        etCelular=(EditText)ViewRoot.findViewById(R.id.etCelular);
        chkCelular=(CheckBox)ViewRoot.findViewById(R.id.chkCelular);
        swActivar=(Switch)ViewRoot.findViewById(R.id.swActivar);
        return ViewRoot;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The request object doubles as a first-load marker: once it exists, later resumes skip
        // both the setup and the request.
        if(MHR==null)
        {
            SPCliente SpC = new SPCliente(getActivity());
            idCliente=SpC.getIdcliente();
            MHR=new MyHttpRequest("https://api.example:8081/dataAlertClient", MyHttpRequest.HttpRequestType.POST) {
                @Override
                public void onResponseSuccess(String responsebody, ResponseWork responsework) {
                    try{
                       Gson G = new Gson();
                        FormMiSeguridad MS =G.fromJson(responsebody,FormMiSeguridad.class);
                        etNombres.setText(MS.getAlertName());
                        etCelular.setText(MS.getAlertCelPhone());
                        etEmail.setText(MS.getAlertEmail());
                        // Only the exact string "1" turns a control on; any other value leaves it
                        // off. A null state would throw NullPointerException, which this catch
                        // does not handle.
                        chkCelular.setChecked(MS.getStateCelPhone().equals("1"));
                        swActivar.setChecked(  MS.getStateAlert().equals("1"));
                    }
                    catch (JsonParseException Ex){
                        // Malformed JSON is reported in a short toast, and the fields keep their
                        // current values.
                        Toast.makeText(getActivity(),"Ex "+Ex.getMessage(),Toast.LENGTH_SHORT).show();
                    }
                }
                @Override
                public void onResponseFailed(ResponseWork responsework) {                      }
            };
            // Loaded on the first resume only, so a later resume keeps the user's unsaved edits.
            Bundle B = new Bundle();
            B.putString("idCliente",idCliente);
            MHR.setParams(B);
            MHR.sendRequest();
        }
    }

    @Override
    public void onDetach() {
        // Runs whether or not the load finished, so the values sent are whatever the fields hold
        // at detach, including empty text.
        FormMiSeguridad FM = new FormMiSeguridad();
        FM.setAlertName(etNombres.getText().toString());
        FM.setAlertEmail(etEmail.getText().toString());
        FM.setAlertCelPhone(etCelular.getText().toString());
        // The checkbox and switch are turned back into the same "1"/"0" strings that the load
        // reads.
        FM.setStateCelPhone(chkCelular.isChecked()?"1":"0");
        FM.setStateAlert(swActivar.isChecked()?"1":"0");
        ((MyApplication)getActivity().getApplication()).updateMiSeguridad(FM);
        super.onDetach();
    }
}
