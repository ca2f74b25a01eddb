/*
 * Drives the app from Splash as the device would, one screen at a time, and prints each distinct
 * screen it reaches until the login screen or the main screen appears. Each pass runs the main
 * looper for 200 ms, describes the current activity, starts at most one pending service by hand
 * and switches to the next activity the current one started. describir builds the printed text,
 * and textos walks the view tree to collect visible texts and hints. The loop gives up after 60 s
 * of wall time.
 */
package com.renrirex.transportateperu.cliente;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrirex.transportateperu.cliente.auth.RootLoginRegistro;
import com.renrirex.transportateperu.cliente.body.RootNewCliente;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * La orden de arranque del README (./run.sh start): corre la app desde Splash como lo haria Android
 * (crear, iniciar, reanudar; servicios iniciados; looper principal en marcha) contra los stand-ins, e
 * imprime cada pantalla a la que llega hasta que se ve el ingreso o la pantalla principal.
 */
@RunWith(RobolectricTestRunner.class)
public class Arranque {

    @Test
    public void arrancar() throws Exception {
        // setup() carries Splash through create, start and resume, so its onCreate work has
        // already run before the loop begins.
        Activity actual = Robolectric.buildActivity(Splash.class).setup().get();
        String visto = "";
        long fin = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < fin) {
            Pruebas.correr(200);
            String pantalla = describir(actual);
            // Only a change of description is printed, so a screen that stays the same across many
            // 200 ms passes appears once; the stop check sits inside so the final screen is
            // printed before returning.
            if (!pantalla.equals(visto)) {
                System.out.println(pantalla);
                visto = pantalla;
                if (actual instanceof RootLoginRegistro || actual instanceof RootNewCliente) return;
            }
            // Robolectric records started services without running them; taking the next one here
            // and calling create and startCommand runs it, at most one service per pass.
            Intent servicio = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (servicio != null) {
                Class<? extends Service> clase = Class.forName(servicio.getComponent().getClassName()).asSubclass(Service.class);
                Robolectric.buildService(clase, servicio).create().startCommand(0, 1);
                System.out.println("Servicio iniciado: " + clase.getSimpleName());
            }
            Intent siguiente = shadowOf(actual).getNextStartedActivity();
            if (siguiente != null) {
                Class<? extends Activity> clase = Class.forName(siguiente.getComponent().getClassName()).asSubclass(Activity.class);
                // The previous activity is left as it is; only the new one is followed from now
                // on.
                actual = Robolectric.buildActivity(clase, siguiente).setup().get();
            }
        }
        // Reaching this line ends the test without failing, so this printed line is the only sign
        // of the timeout.
        System.out.println("Sin pantalla de ingreso ni principal en 60 s");
    }

    private static String describir(Activity a) {
        StringBuilder s = new StringBuilder("Pantalla: " + a.getClass().getSimpleName());
        if (a instanceof FragmentActivity && ((FragmentActivity) a).getSupportFragmentManager().getFragments() != null) {
            for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments())
                if (f != null && f.isVisible()) s.append("\n  fragmento: ").append(f.getClass().getSimpleName());
        }
        List<String> textos = new ArrayList<>();
        textos(a.getWindow().getDecorView(), textos);
        s.append("\n  textos: ").append(textos);
        return s.toString();
    }

    private static void textos(View v, List<String> textos) {
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            CharSequence h = ((TextView) v).getHint();
            if (t != null && t.length() > 0) textos.add(t.toString());
            else if (h != null && h.length() > 0) textos.add("(" + h + ")");
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) textos(((ViewGroup) v).getChildAt(i), textos);
    }
}
