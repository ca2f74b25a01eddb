/*
 * Follows a whole trip for client 7. The @Before opens the main screen and shows FragListaTaxistas
 * with a fixed request from Miraflores to San Isidro, and conductor pushes driver events to client
 * 7 through the control endpoint. Tests pick a driver to reach FragEsperandoConfirmacion, then
 * drive acceptance, rejection, timeout, cancelling, alerts, start and end of service and rating.
 * leer and libres query the server directly to see whether driver 101 is free again. S keeps the
 * bound ServicioNodeJs for the socket and notification tests.
 */
package com.renrirex.transportateperu.cliente.body;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.renrirex.transportateperu.cliente.Pruebas;
import com.renrirex.transportateperu.cliente.R;
import com.renrirex.transportateperu.cliente.db.SolicitudServicio;
import com.renrirex.transportateperu.cliente.servicio.ServicioNodeJs;
import com.github.nkzawa.socketio.client.Ack;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.net.URI;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Scanner;

/** Pedir un taxi y seguir el viaje: el servidor de pruebas hace de servidor y, por su punto de control, de conductor. */
@RunWith(RobolectricTestRunner.class)
public class ViajeTest {

    /**
     * Set by abrir from the activity's NJS field; it is static so the static helpers and the tests
     * share the same service.
     */
    static ServicioNodeJs S;
    RootNewCliente A;
    FragListaTaxistas L;

    @Before
    public void abrirListaDeTaxistas() {
        A = abrir();
        L = (FragListaTaxistas) Principal.actual(A);
    }

    /** RootNewCliente con el cliente 7, el GPS en Miraflores y ServicioNodeJs enlazado; de FragServicio a la lista, como su boton de solicitar. */
    static RootNewCliente abrir() {
        RootNewCliente a = Principal.abrir("7");
        S = a.NJS;
        lista(a);
        return a;
    }

    /** De FragServicio a la lista de taxistas, como su boton de solicitar. */
    static void lista(RootNewCliente a) {
        // Fills in the fields FragServicio sends: type "0", reserve "0", cost 9.40 and both points
        // with their zone names and coordinates.
        SolicitudServicio DS = new SolicitudServicio();
        DS.idCliente = "7"; DS.typeService = "0"; DS.reserve = "0"; DS.costo = "9.40";
        DS.refOrigin = "Av. Larco 123"; DS.origin = "Miraflores"; DS.latitud = "-12.1219"; DS.longitud = "-77.0297";
        DS.refDestine = "Av. Conquistadores 456"; DS.destine = "San Isidro"; DS.Destlatitud = "-12.0990"; DS.Destlongitud = "-77.0360";
        Bundle B = new Bundle();
        B.putSerializable("detalle", DS);
        B.putString("tipo", "1");
        // The back stack entry is named after FragServicio, so popping it returns to FragServicio,
        // as the socket listener test relies on.
        a.getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .replace(R.id.content_fragments, FragListaTaxistas.onNewInstance(B), FragListaTaxistas.class.getSimpleName())
                .addToBackStack(FragServicio.class.getSimpleName() + "_back").commit();
        // At least two drivers are required, because the tests that remove driver 101 still need
        // another row.
        Pruebas.esperar(() -> Principal.actual(a) instanceof FragListaTaxistas && ((FragListaTaxistas) Principal.actual(a)).Taxistas.size() > 1);
    }

    /** Elige el conductor i de la lista y espera la pantalla de espera. */
    static FragEsperandoConfirmacion elegir(RootNewCliente a, int i) {
        ((FragListaTaxistas) Principal.actual(a)).LV.performItemClick(null, i, i);
        // The click passes i as both position and id. The waiting screen replaces the list
        // afterwards, so the wait must come before the cast.
        Pruebas.esperar(() -> Principal.actual(a) instanceof FragEsperandoConfirmacion);
        return (FragEsperandoConfirmacion) Principal.actual(a);
    }

    /** El conductor (punto de control) empuja un evento al cliente 7; su socket debe estar conectado. */
    static void conductor(String evento, String datos) {
        // Any status other than 200, such as the 404 seen after the service is destroyed, fails
        // the test here.
        assertTrue(Pruebas.emitir("7", evento, datos).startsWith("200"));
    }

    /** Texto de una ruta del servidor de pruebas (GET; toma los parametros de la consulta). */
    static String leer(String ruta) {
        // The \A delimiter makes next() return the whole body as one token. An empty body throws
        // inside the try and turns into an AssertionError, like any network failure.
        try (Scanner s = new Scanner(new URL("https://service.example:3000/" + ruta).openStream(), "UTF-8").useDelimiter("\\A")) {
            return s.next();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Conductores libres de tipo 1 cerca del punto de recojo. */
    static String libres() {
        // Driver 101 appears here only while free, which the tests check before a request and
        // after it ends.
        return leer("getListConductorGeo?latitud=-12.1219&longitud=-77.0297&typeMobile=1");
    }

    /** Posicion del marcador del taxi (el mapa de prueba guarda sus marcadores sin getters). */
    static LatLng taxi(FragEsperandoConfirmacion f) {
        try {
            // These fields are private on the map and marker classes used here; making them
            // accessible lets the helper read each marker's options.
            Field lista = GoogleMap.class.getDeclaredField("marcadores"), op = Marker.class.getDeclaredField("opciones");
            Field pos = MarkerOptions.class.getDeclaredField("position"), titulo = MarkerOptions.class.getDeclaredField("title");
            for (Field c : new Field[]{lista, op, pos, titulo}) c.setAccessible(true);
            for (Object m : (List<?>) lista.get(f.getMap()))
                if ("Taxi en camino".equals(titulo.get(op.get(m)))) return (LatLng) pos.get(op.get(m));
            return null;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void elegirConductorAbreLaEsperaConLaCuentaRegresiva() {
        assertEquals("101", L.Taxistas.get(0).idConductor);
        FragEsperandoConfirmacion F = elegir(A, 0);
        assertEquals("Carlos Huamán", F.tvNombre.getText().toString());
        // The countdown reads 01:2x at first, meaning 80 to 89 seconds remain.
        Pruebas.esperar(() -> F.tvContador.getText().toString().matches("01:2\\d"));
    }

    @Test
    public void conductorTomadoPorOtroClienteSeQuitaDeLaLista() {
        Socket otro = IO.socket(URI.create("https://service.example:3000"));
        String[] ack = new String[1];
        // A separate socket acting as client 8 takes driver 101 first. An acknowledgement of "1"
        // means the server gave it the driver.
        otro.on(Socket.EVENT_CONNECT, x -> otro.emit("aceptarServicioConductor", "{\"idCliente\":\"8\",\"idConductor\":\"101\"}", (Ack) r -> ack[0] = "" + r[0]));
        otro.connect();
        Pruebas.esperar(() -> "1".equals(ack[0]));
        // Picking 101 now is refused with a toast. The driver leaves the list, the click listener
        // stays set and the screen does not change.
        L.LV.performItemClick(null, 0, 0);
        Pruebas.esperar(() -> "Taxista no disponible. Selecionar otro por favor.".equals(ShadowToast.getTextOfLatestToast()));
        otro.close();
        assertFalse("101".equals(L.Taxistas.get(0).idConductor));
        assertTrue(L.LV.getOnItemClickListener() != null);
        assertSame(L, Principal.actual(A));
    }

    @Test
    public void volverYAbrirOtraVezLaListaNoDuplicaLasEscuchasDelSocket() throws Exception {
        Field sio = ServicioNodeJs.class.getDeclaredField("SIO");
        sio.setAccessible(true);
        // SIO is private in the service; its socket is the one whose listeners are counted.
        Socket s = ((_SocketIo) sio.get(S)).socket;
        A.getSupportFragmentManager().popBackStack();
        // Leaving the list disconnects the socket, and opening the list again reconnects it.
        Pruebas.esperar(() -> Principal.actual(A) instanceof FragServicio && !s.connected());
        lista(A);
        Pruebas.esperar(s::connected);
        // Exactly one listener per event after reconnecting shows the handlers are not added again
        // on each open.
        assertEquals(1, s.listeners(_SocketIo.event_confirmacionpago).size());
        assertEquals(1, s.listeners(_SocketIo.event_addtaxista).size());
    }

    @Test
    public void dejarDeEsperarDesdeLaNotificacionYDestruirElServicioCierraElSocket() {
        Notification n = shadowOf(S).getLastForegroundNotification();
        // Replays the intent saved in the foreground notification's first action, as a tap on it
        // would.
        S.onStartCommand(shadowOf(n.actions[0].actionIntent).getSavedIntent(), 0, 1);
        Pruebas.esperar(() -> shadowOf(S).isStoppedBySelf());
        S.onDestroy();
        // After onDestroy the server has no connected socket for client 7, so the control endpoint
        // answers 404.
        Pruebas.esperar(() -> Pruebas.emitir("7", "nada", "\"1\"").startsWith("404"));
    }

    @Test
    public void conductorAceptaYSeVeEnCaminoConDistanciaYTiempo() {
        FragEsperandoConfirmacion F = elegir(A, 0);
        conductor("getRespuestaSolicitudServicio", "\"1\"");
        // Response "1" is acceptance: the en-route panel appears and the title changes.
        Pruebas.esperar(() -> F.llEnCamino.getVisibility() == View.VISIBLE);
        assertEquals("Taxista en camino", F.tvTituloServicio.getText().toString());
        conductor("getGeoConductor", "{\"latitud\":\"-12.1400\",\"longitud\":\"-77.0300\"}");
        Pruebas.esperar(() -> new LatLng(-12.14, -77.03).equals(taxi(F)));
        // A fix at -12.1400, about two kilometres south of the pickup at -12.1219, is shown in
        // kilometres with two decimals.
        assertEquals("2.00 Km", F.tvDistancia.getText().toString());
        // More than a second passes before the next fix. At -12.1300, about 0.9 km away, it
        // switches the distance to metres and the time to seconds.
        Pruebas.correr(1100);
        conductor("getGeoConductor", "{\"latitud\":\"-12.1300\",\"longitud\":\"-77.0300\"}");
        Pruebas.esperar(() -> F.tvDistancia.getText().toString().matches("\\d+ m"));
        assertTrue(F.tvTiempo.getText().toString().matches("\\d+ seg"));
    }

    @Test
    public void conductorRechazaYVuelveALaListaDeTaxistas() {
        elegir(A, 0);
        conductor("getRespuestaSolicitudServicio", "\"0\"");
        // Response "0" is a rejection. The app returns to a list with at least two drivers, and
        // driver 101 is offered first again.
        Pruebas.esperar(() -> Principal.actual(A) instanceof FragListaTaxistas && ((FragListaTaxistas) Principal.actual(A)).Taxistas.size() > 1);
        assertEquals("El conductor no pudo aceptar su solicitud.", ShadowToast.getTextOfLatestToast());
        assertEquals("101", ((FragListaTaxistas) Principal.actual(A)).Taxistas.get(0).idConductor);
    }

    @Test
    public void tiempoAgotadoAbortaLaSolicitudYLiberaAlConductor() {
        elegir(A, 0);
        // Choosing 101 removes it from the free list while the request is pending.
        assertFalse(libres().contains("\"101\""));
        // Advancing the main looper by 91 seconds outlasts the countdown, which started below 90
        // seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91));
        Pruebas.esperar(() -> "El tiempo se agoto selecione un nuevo conductor.".equals(ShadowToast.getTextOfLatestToast()));
        Pruebas.esperar(() -> libres().contains("\"101\""));
        assertTrue(Principal.actual(A) instanceof FragListaTaxistas);
    }

    @Test
    public void clienteCancelaYVuelveAPedirServicio() {
        elegir(A, 0).btnCancelar.performClick();
        Pruebas.esperar(() -> Principal.actual(A) instanceof FragServicio);
        Pruebas.esperar(() -> libres().contains("\"101\""));
        // Cancelling clears the whole back stack, not only the waiting screen.
        assertEquals(0, A.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void viajeCompletoHastaCalificarYGuardarLaRuta() {
        // Registers the alert sound with the shadow player with a one-second length, so it can be
        // prepared and reports playing when the arrival alert fires.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(A, Uri.parse("android.resource://" + A.getPackageName() + "/" + R.raw.alerta)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        FragEsperandoConfirmacion F = elegir(A, 0);
        conductor("getRespuestaSolicitudServicio", "\"1\"");
        conductor("getGeoConductor", "{\"latitud\":\"-12.1300\",\"longitud\":\"-77.0300\"}");
        Pruebas.esperar(() -> new LatLng(-12.13, -77.03).equals(taxi(F)));
        // alertaTaxistaEsperando "1" shows the arrival popup and starts the sound.
        conductor("alertaTaxistaEsperando", "\"1\"");
        Pruebas.esperar(() -> F.llPopHaLlegado.getVisibility() == View.VISIBLE);
        assertTrue(F.player.isPlaying());
        // iniciarFinalizarServicioConductor "1" starts the service, hides cancel and shows the
        // in-service bar. "2" later ends it and opens FragCalificar.
        conductor("iniciarFinalizarServicioConductor", "\"1\"");
        Pruebas.esperar(() -> F.barEnServicio.getVisibility() == View.VISIBLE);
        assertEquals("Servicio Iniciado", F.tvTituloServicio.getText().toString());
        assertEquals(View.GONE, F.btnCancelar.getVisibility());
        conductor("getGeoConductor", "{\"latitud\":\"-12.1100\",\"longitud\":\"-77.0350\"}");
        Pruebas.esperar(() -> new LatLng(-12.11, -77.035).equals(taxi(F)));
        conductor("iniciarFinalizarServicioConductor", "\"2\"");
        Pruebas.esperar(() -> Principal.actual(A) instanceof FragCalificar);
        FragCalificar C = (FragCalificar) Principal.actual(A);
        C.rbCalificacion.setRating(1);
        C.chkRutaFrecuente.setChecked(true);
        C.ViewRoot.findViewById(R.id.btnEnviar).performClick();
        // Waits until the server shows both the new calification for driver 101 and the saved
        // frequent route, then checks the app is back on FragServicio.
        Pruebas.esperar(() -> libres().matches("(?s).*\"idConductor\":\"101\"[^}]*\"calification\":4.3,.*")
                && leer("frequentClient?idCliente=7").contains("\"dserv_iddetalleservicio\":\"503\""));
        assertTrue(Principal.actual(A) instanceof FragServicio);
    }

    @Test
    public void trasCallarElAvisoDeCercaniaElDeLlegadaSuena() {
        // Sixty seconds long, so the alert would still be playing if tapping the nearby popup did
        // not stop it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(A, Uri.parse("android.resource://" + A.getPackageName() + "/" + R.raw.alerta)),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        FragEsperandoConfirmacion F = elegir(A, 0);
        // EMULATE makes the shadow player react to calls in an invalid state as a real player
        // would, instead of ignoring them, so the arrival sound after a stop is a real check.
        shadowOf(F.player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        conductor("getRespuestaSolicitudServicio", "\"1\"");
        // This fix is about ten metres from the pickup, close enough for the nearby popup.
        conductor("getGeoConductor", "{\"latitud\":\"-12.1220\",\"longitud\":\"-77.0297\"}");
        Pruebas.esperar(() -> F.llPopCercano.getVisibility() == View.VISIBLE);
        F.llPopCercano.performClick();
        assertFalse(F.player.isPlaying());
        conductor("alertaTaxistaEsperando", "\"1\"");
        Pruebas.esperar(() -> F.llPopHaLlegado.getVisibility() == View.VISIBLE);
        assertTrue(F.player.isPlaying());
    }

    @Test
    public void desdeLaEsperaSeLlamaAlConductorYElServicioMuestraSuNotificacion() {
        elegir(A, 0).btnLlamarTaxista.performClick();
        // The call button starts ACTION_CALL with the driver's phone number.
        Intent llamada = shadowOf(A).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, llamada.getAction());
        assertEquals("tel:987654321", llamada.getDataString());
        // The service's foreground notification, read from its shadow, carries the title and text
        // shown while waiting.
        Notification n = shadowOf(S).getLastForegroundNotification();
        assertEquals("Taxi", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("SERVICIO DE TAXI DISPONIBLE", n.extras.getString(Notification.EXTRA_TEXT));
    }
}
