/*
 * Application subclass that opens the local database helper, tags Crashlytics with the stored
 * client id, and offers fire-and-forget server calls. MDB is created in onCreate, and getMyDb,
 * cargarZonas and refreshZonas each recreate it if it is null. MyZonas caches the zone list:
 * cargarZonas fills it only when it is empty, while refreshZonas always replaces it. Each request
 * method builds a new MyHttpRequest and keeps it in a field, overwriting the previous one. It
 * posts a Bundle of string params and attaches no response handler.
 */
package com.renrirex.transportateperu.cliente;

import android.app.Application;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.renrirex.transportateperu.cliente.db.FormMiSeguridad;
import com.renrirex.transportateperu.cliente.db.MyDb;
import com.renrirex.transportateperu.cliente.db.Zona;
import com.renrirex.transportateperu.cliente.util.MyHttpRequest;
import com.renrirex.transportateperu.cliente.util.SPCliente;
import com.renrirex.transportateperu.cliente.util.Urls;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

public class MyApplication extends Application
{
    MyDb MDB;
    MyHttpRequest MHR_ADD;
    MyHttpRequest MHR_CALI;
    MyHttpRequest MHR_RECUPERAR;
    MyHttpRequest MHR_UPDATEMISEGURIDAD;
    public ArrayList<Zona> MyZonas = null;

    public void onCreate()
    {
        super.onCreate();

        this.MDB = new MyDb(getApplicationContext());

        Fabric.with(this, new Crashlytics());
        SPCliente SP = new SPCliente(getApplicationContext());
        // The id is attached only when SPCliente already holds one, which the login fragments
        // store on success.
        if(SP.getIdcliente()!=null)
            Crashlytics.setString("idCliente",SP.getIdcliente());
    }

    public MyDb getMyDb()
    {
        if (this.MDB == null)
        {
            this.MDB = new MyDb(getApplicationContext());
        }
        return this.MDB;
    }

    public void cargarZonas()
    {
        Log.v("---------","Regrsh zonas");
        if (this.MDB == null)
        {
            this.MDB = new MyDb(getApplicationContext());
        }
        // The zone list is loaded only while MyZonas is null, so later calls keep the cached list.
        // Call refreshZonas to reload it.
        if (this.MyZonas == null)
        {
            this.MyZonas = this.MDB.getZonas();
        }
    }

    public void refreshZonas()
    {
        // doInBackground only returns its argument. The getZonas query runs in onPostExecute, on
        // the main thread, and replaces MyZonas.
        new AsyncTask<Integer, Integer, Integer>()
        {
            protected Integer doInBackground(Integer... params)
            {
                return params[0];
            }

            protected void onPostExecute(Integer result)
            {
                if (MyApplication.this.MDB == null) {
                    MyApplication.this.MDB = new MyDb(MyApplication.this.getApplicationContext());
                }
                MyApplication.this.MyZonas = MyApplication.this.MDB.getZonas();
            }
        }.execute(new Integer[] { Integer.valueOf(1) });
    }

    public void updateMiSeguridad(FormMiSeguridad MS)
    {
        // This posts to an inline port-3000 address rather than a Urls constant. The six form
        // values go as string params, and nothing reads the reply.
        this.MHR_UPDATEMISEGURIDAD = new MyHttpRequest("https://service.example:3000/updateDataAlertClient", MyHttpRequest.HttpRequestType.POST);
        Bundle B = new Bundle();
        B.putString("alertName", MS.getAlertName());
        B.putString("alertEmail", MS.getAlertEmail());
        B.putString("alertCelPhone", MS.getAlertCelPhone());
        B.putString("stateCelPhone", MS.getStateCelPhone());
        B.putString("stateAlert", MS.getStateAlert());
        B.putString("idCliente", MS.idCliente);
        this.MHR_UPDATEMISEGURIDAD.setParams(B);
        this.MHR_UPDATEMISEGURIDAD.sendRequest();
    }

    public void addRutaFrecuente()
    {
        this.MHR_ADD = new MyHttpRequest("https://service.example:3000/saveFrequentClient", MyHttpRequest.HttpRequestType.POST);

        Bundle B = new Bundle();
        // The request carries only the client id read from SPCliente; no route data is added.
        B.putString("idCliente", new SPCliente(this).getIdcliente());
        this.MHR_ADD.setParams(B);
        this.MHR_ADD.sendRequest();
    }


    public void calificar(String idConductor,float calificacion)
    {
        this.MHR_CALI= new MyHttpRequest(Urls.calificar_taxista, MyHttpRequest.HttpRequestType.POST);
        Bundle B=new Bundle();
        B.putString("idCliente",new SPCliente(this).getIdcliente());
        B.putString("idConductor",idConductor);
        // The float rating is sent as its String.valueOf text, for example 4.5f becomes "4.5".
        B.putString("calificacion",String.valueOf(calificacion));
        this.MHR_CALI.setParams(B);
        this.MHR_CALI.sendRequest();
    }


    public void recuperar_password(String correo)
    {
        this.MHR_RECUPERAR= new MyHttpRequest(Urls.recuperar_contrasenia, MyHttpRequest.HttpRequestType.POST);
        Bundle B=new Bundle();
        B.putString("correo",correo);
        this.MHR_RECUPERAR.setParams(B);
        this.MHR_RECUPERAR.sendRequest();

    }
}
