// Stand-in for the Facebook SDK: set-up, and the one account this sign-in service knows. The
// account is a small JSON file named by the system property "stubs.facebook.account".
package com.facebook;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
    }

    /** The account's profile, read from its file at each call. */
    public static JSONObject leerCuenta() throws FacebookException {
        String ruta = System.getProperty("stubs.facebook.account");
        try {
            return new JSONObject(new String(Files.readAllBytes(Paths.get(ruta)), "UTF-8"));
        } catch (IOException e) {
            throw new FacebookException("Cuenta no disponible: " + ruta);
        } catch (JSONException e) {
            throw new FacebookException("Cuenta ilegible: " + ruta);
        }
    }
}
