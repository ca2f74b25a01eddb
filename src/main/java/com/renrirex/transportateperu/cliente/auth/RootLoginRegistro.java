package com.renrirex.transportateperu.cliente.auth;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.renrirex.transportateperu.cliente.R;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.google.gson.Gson;

/**
 * Pantalla de ingreso y registro: aloja FragInicio en R.id.fl_container; los fragments de login y
 * registro se apilan encima y usan su PD, mGson y mCallbackManager.
 */
public class RootLoginRegistro extends FragmentActivity {

    public CallbackManager mCallbackManager;
    public ProgressDialog PD;
    public Gson mGson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(getApplicationContext());
        mCallbackManager = CallbackManager.Factory.create();
        setContentView(R.layout.tc_root_loginregistro);

        PD = new ProgressDialog(this);
        PD.setMessage("Cargando");

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_container, FragInicio.newInstance(new Bundle()), FragInicio.class.getSimpleName())
                    .commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultado del login de Facebook
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
