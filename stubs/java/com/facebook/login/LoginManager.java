// Stand-in for the Facebook SDK: sign-in. It signs in the one account FacebookSdk.leerCuenta
// reads. The outcome goes, posted on the main looper, through the CallbackManager given to
// registerCallback (as an activity result with request code LOGIN_REQUEST_CODE) to its
// FacebookCallback: onSuccess with the account's token, or onError when the account is missing.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import java.util.Collection;

public final class LoginManager {

    private static final int LOGIN_REQUEST_CODE = 64206;

    private static LoginManager instancia;
    private CallbackManager callbackManager;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instancia == null) {
            instancia = new LoginManager();
        }
        return instancia;
    }

    public void registerCallback(CallbackManager manager, final FacebookCallback<LoginResult> callback) {
        callbackManager = manager;
        manager.registerCallback(LOGIN_REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK) {
                    callback.onCancel();
                } else if (data.hasExtra("error")) {
                    callback.onError(new FacebookException(data.getStringExtra("error")));
                } else {
                    callback.onSuccess(new LoginResult(new AccessToken(data.getStringExtra("userId"))));
                }
                return true;
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final Intent data = new Intent();
        try {
            data.putExtra("userId", FacebookSdk.leerCuenta().optString("id"));
        } catch (FacebookException e) {
            data.putExtra("error", e.getMessage());
        }
        final CallbackManager manager = callbackManager;
        if (manager == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                manager.onActivityResult(LOGIN_REQUEST_CODE, Activity.RESULT_OK, data);
            }
        });
    }
}
