// Stand-in for the Facebook SDK: the "me" request. executeAsync answers on the main looper with
// the signed-in account's profile, holding only the fields asked for ("fields", comma separated;
// id and name when absent). If the account is gone or is another user, the object is null and
// the response's raw text is null.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public final class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken token;
    private final GraphJSONObjectCallback callback;
    private Bundle parametros = new Bundle();

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        parametros = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject perfil = null;
                try {
                    JSONObject cuenta = FacebookSdk.leerCuenta();
                    if (cuenta.optString("id").equals(token.userId)) {
                        perfil = new JSONObject();
                        for (String campo : parametros.getString("fields", "id,name").split(",")) {
                            campo = campo.trim();
                            if (cuenta.has(campo)) {
                                perfil.put(campo, cuenta.get(campo));
                            }
                        }
                    }
                } catch (FacebookException e) {
                    perfil = null;
                } catch (JSONException e) {
                    perfil = null;
                }
                callback.onCompleted(perfil, new GraphResponse(perfil == null ? null : perfil.toString()));
            }
        });
    }
}
