/*
 * Entry screen of the login activity: each of its four buttons either opens another login or
 * registration fragment on top of it or starts a Facebook login. Fragments are added into
 * fl_container, not replaced, and pushed on the back stack, so Back pops them and shows this
 * screen again. The Facebook path is asynchronous: a callback registered with the activity's
 * mCallbackManager receives the login result and requests the user's profile. It then parses the
 * raw reply with Gson into an FbResponse and opens the registration fragment with it, so
 * registration starts prefilled.
 */
package com.renrirex.apptaxi.cliente.auth;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrirex.apptaxi.cliente.R;
import com.renrirex.apptaxi.cliente.db.FbResponse;
import com.renrirex.transportateperu.cliente.auth.RootLoginRegistro;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class FragInicio extends Fragment implements View.OnClickListener {

    View RootView;
    /**
     * Passed to logInWithReadPermissions; the profile fields read after login depend on what is
     * granted here.
     */
    List<String> permissionNeeds = Arrays.asList("email", "public_profile");

    /**
     * Attaches the given Bundle as arguments before the fragment is shown, the same way the other
     * fragments opened from here are built.
     */
    public static FragInicio newInstance(Bundle b) {
        FragInicio F = new FragInicio();
        F.setArguments(b);
        return F;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RootView = inflater.inflate(R.layout.tc_frag_inicio, null);
        RootView.findViewById(R.id.btnIniciarSesionParticular).setOnClickListener(this);
        RootView.findViewById(R.id.btnIniciarSesionEmpresarial).setOnClickListener(this);
        RootView.findViewById(R.id.btnIniciarSesionFacebook).setOnClickListener(this);
        RootView.findViewById(R.id.btnRegistrarse).setOnClickListener(this);
        // The callback runs only when the activity's mCallbackManager is given the login result;
        // the cast requires the host to be RootLoginRegistro.
        LoginManager.getInstance().registerCallback(((RootLoginRegistro) getActivity()).mCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(final LoginResult loginResult) {
                        // The login token authorises a /me request; its reply, not the login
                        // result, carries the profile data.
                        GraphRequest request = GraphRequest.newMeRequest(
                                loginResult.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(JSONObject object, GraphResponse response) {
                                        Log.v("LoginActivity", String.valueOf(response.getRawResponse()));
                                        // Uses the raw reply text; the parsed FbResponse travels
                                        // to FragRegistro as a Serializable under the key
                                        // "facebook".
                                        FbResponse fb = new Gson().fromJson(response.getRawResponse(), FbResponse.class);
                                        Bundle B = new Bundle();
                                        B.putSerializable("facebook", fb);
                                        // Same transaction as the register button, but carrying
                                        // the profile Bundle instead of an empty one.
                                        getActivity().getSupportFragmentManager()
                                                .beginTransaction()
                                                .add(R.id.fl_container,
                                                        FragRegistro.newInstance(B),
                                                        FragRegistro.class.getSimpleName())
                                                .addToBackStack("back_" + FragRegistro.class.getSimpleName())
                                                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                                                .commit();

                                    }
                                });
                        Bundle parameters = new Bundle();
                        parameters.putString("fields", "id,name,email,gender, birthday,last_name");
                        request.setParameters(parameters);
                        // Runs asynchronously; the registration fragment opens only when
                        // onCompleted is called.
                        request.executeAsync();
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException error) {
                    }
                });
        return RootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnIniciarSesionParticular:
                // Added on top with the back stack name "back_FragLoginParticular", so Back
                // returns here.
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.fl_container,
                                FragLoginParticular.newInstance(new Bundle()),
                                FragLoginParticular.class.getSimpleName())
                        .addToBackStack("back_" + FragLoginParticular.class.getSimpleName())
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        .commit();
                break;
            case R.id.btnIniciarSesionEmpresarial:
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.fl_container,
                                FragLoginEmpresarial.newInstance(new Bundle()),
                                FragLoginEmpresarial.class.getSimpleName())
                        .addToBackStack("back_" + FragLoginEmpresarial.class.getSimpleName())
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        .commit();
                break;
            case R.id.btnIniciarSesionFacebook:
                // Starts the Facebook login flow; the result arrives in the callback registered in
                // onCreateView.
                LoginManager.getInstance().logInWithReadPermissions(getActivity(), permissionNeeds);
                break;
            case R.id.btnRegistrarse:
                // Opens an empty registration form; the Facebook path opens the same fragment with
                // profile data.
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.fl_container,
                                FragRegistro.newInstance(new Bundle()),
                                FragRegistro.class.getSimpleName())
                        .addToBackStack("back_" + FragRegistro.class.getSimpleName())
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        .commit();
                break;
            default:
                break;
        }
    }
}
