package com.renrirex.transportateperu.cliente.body;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renrirex.transportateperu.cliente.MyApplication;
import com.renrirex.transportateperu.cliente.Pruebas;
import com.renrirex.transportateperu.cliente.R;
import com.renrirex.transportateperu.cliente.servicio.ServicioNodeJs;
import com.renrirex.transportateperu.cliente.servicio.ServicioSyncronizacion;
import com.renrirex.transportateperu.cliente.util.SPCliente;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Ayuda de las pruebas del menu: la pantalla principal con un cliente guardado, como la deja el arranque. */
public final class Principal {

    private Principal() {}

    /** Servidor reiniciado, el dispositivo en Miraflores; espera a FragServicio. */
    public static RootNewCliente abrir(String idCliente) {
        Pruebas.reiniciarServidor();
        RootNewCliente a = iniciar(idCliente, -12.1219, -77.0297);
        Pruebas.esperar(() -> actual(a) instanceof FragServicio);
        return a;
    }

    /** RootNewCliente como lo abre Splash: cliente guardado, zonas sincronizadas, el GPS del equipo en el punto, ServicioNodeJs enlazable. */
    static RootNewCliente iniciar(String idCliente, double lat, double lon) {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        new SPCliente(app).putIdCliente(idCliente).putTipoCliente(1);
        Robolectric.buildService(ServicioSyncronizacion.class, new Intent(app, ServicioSyncronizacion.class)).create().startCommand(0, 1);
        Pruebas.esperar(() -> app.MyZonas != null);
        LocationManager lm = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        Location aqui = new Location(LocationManager.GPS_PROVIDER);
        aqui.setLatitude(lat);
        aqui.setLongitude(lon);
        aqui.setTime(System.currentTimeMillis());
        aqui.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, aqui);
        ServicioNodeJs njs = Robolectric.buildService(ServicioNodeJs.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ServicioNodeJs.class), njs.onBind(null));
        return Robolectric.buildActivity(RootNewCliente.class).setup().get();
    }

    /** Pulsa un boton del menu lateral y devuelve la pantalla que abre. */
    static Fragment menu(RootNewCliente a, int boton) {
        a.findViewById(boton).performClick();
        Pruebas.correr(100);
        return actual(a);
    }

    /** Espera a que el dialogo con esa etiqueta este en pantalla y lo devuelve. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T dialogo(RootNewCliente a, String etiqueta) {
        Pruebas.esperar(() -> a.getSupportFragmentManager().findFragmentByTag(etiqueta) != null
                && a.getSupportFragmentManager().findFragmentByTag(etiqueta).isResumed());
        return (T) a.getSupportFragmentManager().findFragmentByTag(etiqueta);
    }

    /** En el DialogDirecciones abierto con esa etiqueta: escribe, espera las sugerencias y elige la primera. */
    static void elegirDireccion(RootNewCliente a, String etiqueta, String texto) {
        elegirDireccion(a, etiqueta, texto, 0, null);
    }

    /** Como la anterior, eligiendo la fila dada, que debe ser el lugar dado (si no es null). */
    static void elegirDireccion(RootNewCliente a, String etiqueta, String texto, int fila, String lugar) {
        DialogDirecciones d = dialogo(a, etiqueta);
        d.etDireccion.setText(texto);
        Pruebas.esperar(() -> d.GDA.getCount() > fila);
        if (lugar != null) assertEquals(lugar, d.GDA.getItem(fila));
        shadowOf(d.lvDirecciones).performItemClick(fila);
        Pruebas.esperar(() -> !d.isAdded());
    }

    /** En el DialogoServicios que la pantalla abrio: espera los tipos, toca la casilla y acepta. */
    static DialogoServicios elegirServicio(DialogoServicios d, int casilla) {
        Pruebas.esperar(() -> d.isAdded() && d.TiposServicios != null);
        d.RootView.findViewById(casilla).performClick();
        d.RootView.findViewById(R.id.btnAceptar).performClick();
        Pruebas.correr(100);
        return d;
    }

    /** Espera a que la lista tenga n filas ya dibujadas y devuelve la fila i. */
    static View fila(ListView lv, int n, int i) {
        Pruebas.esperar(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == n && lv.getChildCount() == n);
        return lv.getChildAt(i);
    }

    static String texto(View v, int id) {
        return texto((TextView) v.findViewById(id));
    }

    static String texto(TextView v) {
        return v.getText().toString();
    }

    static Fragment actual(RootNewCliente a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.content_fragments);
    }
}
