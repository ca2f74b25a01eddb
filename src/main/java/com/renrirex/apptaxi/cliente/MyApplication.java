/*
 * Holds app-wide client state: a database helper, a cached list of zones read from it, and helpers
 * that post form data to the server. Zones are loaded once by cargarZonas and replaced by
 * refreshZonas, and both recreate the database helper first if it is missing. Each request helper
 * builds a fresh MyHttpRequest, fills a Bundle with string parameters, keeps the request in its
 * own field and sends it. Client ids come from SPCliente, which the login screens fill on a
 * successful login.
 */
package com.renrirex.apptaxi.cliente;

import android.app.Application;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.renrirex.apptaxi.cliente.db.FormMiSeguridad;
import com.renrirex.apptaxi.cliente.db.MyDb;
import com.renrirex.transportateperu.cliente.db.Zona;
import com.renrirex.apptaxi.cliente.util.MyHttpRequest;
import com.renrirex.apptaxi.cliente.util.SPCliente;
import com.renrirex.apptaxi.cliente.util.Urls;

import java.util.ArrayList;

public class MyApplication extends Application {
    /**
     * Null means "not loaded yet" to cargarZonas; an empty list counts as loaded and is not read
     * again.
     */
    public ArrayList<Zona> MyZonas = null;
    MyDb MDB;
    MyHttpRequest MHR_UPDATEMISEGURIDAD;
    MyHttpRequest MHR_ADD;
    MyHttpRequest MHR_CALI;
    MyHttpRequest MHR_RECUPERAR;

    @Override
    public void onCreate() {
        super.onCreate();
        MDB = new MyDb(getApplicationContext());
    }

    public MyDb getMyDb() {
        // Recreated on demand, so callers get a helper even if onCreate has not set one.
        if (MDB == null)
            MDB = new MyDb(getApplicationContext());
        return MDB;
    }

    //CRUD ZONA
    public void cargarZonas() {
        Log.v("---------", "Regrsh zonas");
        if (MDB == null)
            MDB = new MyDb(getApplicationContext());
        // Reads from the database only on the first call; later calls keep the cached list as it
        // is.
        if (MyZonas == null) {
            MyZonas = MDB.getZonas();
        }
    }

    public void refreshZonas() {
        // The background step only hands back its argument; the zone read happens in
        // onPostExecute, on the main thread, after that step finishes.
        new AsyncTask<Integer, Integer, Integer>() {
            @Override
            protected Integer doInBackground(Integer... params) {
                return params[0];
            }

            @Override
            protected void onPostExecute(Integer result) {
                if (MDB == null)
                    MDB = new MyDb(getApplicationContext());
                // Unlike cargarZonas, this always replaces the list, whether or not it was loaded
                // before.
                MyZonas = MDB.getZonas();
            }
        }.execute(1);

    }

    /**
     * METODOS PARA CONSUMIR SERVICIOS-----------------------------------------------------------------------------------------
     */

    /**
     * Update mi seguridad
     */
    public void updateMiSeguridad(FormMiSeguridad MS) {
        // A new request object per call; the field only keeps the most recent one.
        this.MHR_UPDATEMISEGURIDAD = new MyHttpRequest("https://api.example:8081/updateDataAlertClient",
                MyHttpRequest.HttpRequestType.POST);
        Bundle B = new Bundle();
        B.putString("alertName", MS.getAlertName());
        B.putString("alertEmail", MS.getAlertEmail());
        B.putString("alertCelPhone", MS.getAlertCelPhone());
        B.putString("stateCelPhone", MS.getStateCelPhone());
        B.putString("stateAlert", MS.getStateAlert());
        this.MHR_UPDATEMISEGURIDAD.setParams(B);
        this.MHR_UPDATEMISEGURIDAD.sendRequest();
    }

    public void addRutaFrecuente() {
        this.MHR_ADD = new MyHttpRequest("https://api.example:8081/saveFrequentClient",
                MyHttpRequest.HttpRequestType.POST);
        Bundle B = new Bundle();
        B.putString("idCliente", new SPCliente(this).getIdcliente());
        this.MHR_ADD.setParams(B);
        this.MHR_ADD.sendRequest();
    }

    public void calificar(String idConductor, float calificacion) {
        this.MHR_CALI = new MyHttpRequest(Urls.calificar_taxista, MyHttpRequest.HttpRequestType.POST);
        Bundle B = new Bundle();
        B.putString("idCliente", new SPCliente(this).getIdcliente());
        B.putString("idConductor", idConductor);
        // The rating is sent as text, for example 4.5f becomes "4.5".
        B.putString("calificacion", String.valueOf(calificacion));
        this.MHR_CALI.setParams(B);
        this.MHR_CALI.sendRequest();

    }
    public void recuperar_password(String correo) {
        // The address is sent exactly as given; the only check, for emptiness, is done by the
        // caller.
        this.MHR_RECUPERAR = new MyHttpRequest(Urls.recuperar_contrasenia, MyHttpRequest.HttpRequestType.POST);
        Bundle B = new Bundle();
        B.putString("correo", correo);
        this.MHR_RECUPERAR.setParams(B);
        this.MHR_RECUPERAR.sendRequest();
    }
}
