/*
 * Tests the taxi request flow on FragServicio with Robolectric. The @Before resets the server
 * before each test, since Principal.iniciar does not. Each test opens RootNewCliente with the GPS
 * at a chosen point, waits until the map centre's zone is shown, and picks a service type in the
 * dialog tagged ":D". The helper pedir then searches a destination, waits for the tariff and moves
 * on to FragListaTaxistas. cortar and Pruebas.control make chosen server routes fail so the error
 * paths run.
 */
package com.renrirex.transportateperu.cliente.body;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;

import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.google.android.gms.maps.model.LatLng;
import com.renrirex.transportateperu.cliente.Pruebas;
import com.renrirex.transportateperu.cliente.R;
import com.renrirex.transportateperu.cliente.db.GALugares;
import com.renrirex.transportateperu.cliente.db.Taxista;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Pedir un taxi en la pantalla principal: estado al arrancar, tipo de servicio, recojo, destino y tarifa, conductores. */
@RunWith(RobolectricTestRunner.class)
public class SolicitudServicioTest {

    /**
     * Shared application, used for string resources and for the shadow's bound service
     * connections.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private RootNewCliente a;

    @Before
    public void servidor() {
        // Runs before the test body, so routes cut inside a test stay cut for the rest of it.
        Pruebas.reiniciarServidor();
    }

    private void abrir(double lat, double lon) {
        a = Principal.iniciar("7", lat, lon);
    }

    private Fragment actual() {
        return Principal.actual(a);
    }

    /** FragServicio con la zona del centro del mapa ya localizada. */
    private FragServicio servicio(String zona) {
        // Waits for the zone text as well as the screen type, so later steps act on a screen whose
        // map centre has been located as the given zone.
        Pruebas.esperar(() -> actual() instanceof FragServicio && zona.equals(Principal.texto(((FragServicio) actual()).tvZona)));
        return (FragServicio) actual();
    }

    /** En Miraflores, con el Taxi Economico elegido. */
    private FragServicio economicoEnMiraflores() {
        abrir(-12.1219, -77.0297);
        FragServicio fs = servicio("Miraflores");
        // Taxi Economico is the tvEco box in the service dialog tagged ":D".
        Principal.elegirServicio(Principal.dialogo(a, ":D"), R.id.tvEco);
        return fs;
    }

    /** Corta la ruta a un GET de la app: su cliente HTTP lo reintenta tres veces. */
    private static void cortar(String ruta) {
        // Four cuts cover the first GET and its three retries, so the app sees the route fail as a
        // whole. With fewer cuts, a retry would reach the server.
        for (int i = 0; i < 4; i++) Pruebas.control("cortar", "{\"ruta\":\"" + ruta + "\"}");
    }

    private static void clic(Fragment f, int id) {
        f.getView().findViewById(id).performClick();
    }

    /** Desde el recojo en Miraflores: destino Parque El Olivar (San Isidro), tarifa, y a la lista de conductores. */
    private FragListaTaxistas pedir(FragServicio fs, String tarifa) {
        fs.btnSolicitarServicio.performClick();
        // Row 0 of the suggestions for "olivar" must be Parque El Olivar before it is chosen; the
        // tariff and the San Isidro zone follow from that choice.
        Principal.elegirDireccion(a, "direciones", "olivar", 0, "Parque El Olivar, Av. La República 450, San Isidro, Lima");
        Pruebas.esperar(() -> tarifa.equals(Principal.texto(fs.tvTarifa)));
        assertEquals("San Isidro", Principal.texto(fs.tvZona));
        // The second press of the same button, now with a destination and tariff set, sends the
        // request and opens the drivers list.
        fs.btnSolicitarServicio.performClick();
        Pruebas.esperar(() -> actual() instanceof FragListaTaxistas && ((FragListaTaxistas) actual()).Taxistas.size() > 0);
        // Extra time after the first drivers arrive lets the list settle before callers read its
        // size.
        Pruebas.correr(500);
        return (FragListaTaxistas) actual();
    }

    @Test
    public void sinViajeAbreServicioConElMapaEnElGpsSuDireccionYZona() {
        abrir(-12.1219, -77.0297);
        FragServicio fs = servicio("Miraflores");
        // The activity's map position equals the GPS fix exactly.
        assertEquals(new LatLng(-12.1219, -77.0297), a.MyLatlon);
        Pruebas.esperar(() -> "Av. José Larco 101".equals(Principal.texto(fs.etDireccion)));
    }

    @Test
    public void cerrarLaPantallaAntesDelPrimerFijoDelGpsDejaDePedirUbicaciones() {
        abrir(-12.1219, -77.0297);
        FragServicio fs = servicio("Miraflores");
        LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
        // With no last known fix, the position button cannot reuse one and has to register for
        // updates, which the wait below observes.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        clic(fs, R.id.btnPosicion);
        Pruebas.esperar(() -> !shadowOf(lm).getLocationUpdateListeners().isEmpty());
        // Destroying the activity while still waiting for a fix must remove every listener from
        // the location manager.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(a);
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void viajeEnCursoAlArrancarAbreLaEsperaDeEseViaje() throws Exception {
        // el viaje queda en el servidor como lo deja la app: socket del cliente, conductor aceptado y luego en camino
        IO.Options nuevo = new IO.Options();
        nuevo.forceNew = true;
        // forceNew opens a separate connection instead of reusing a cached manager for that
        // address; it registers as client 7 before the app starts.
        Socket s = IO.socket("https://service.example:3000", nuevo);
        CountDownLatch aceptado = new CountDownLatch(1);
        // Once the server answers the socket registration, the acceptance of driver 101 is emitted
        // with the pickup point, and its acknowledgement releases the latch.
        s.on("respUpdateSocketCliente", x -> s.emit("aceptarServicioConductor",
                new Object[]{"{\"idCliente\":\"7\",\"idConductor\":\"101\",\"latitud\":\"-12.1219\",\"longitud\":\"-77.0297\"}"}, r -> aceptado.countDown()));
        s.on(Socket.EVENT_CONNECT, x -> s.emit("setUpdateSocketCliente", "{\"idCliente\":7}"));
        s.connect();
        assertTrue(aceptado.await(10, TimeUnit.SECONDS));
        // The driver's response "1" is pushed while this socket is client 7's. A status starting
        // with 200 shows it was delivered.
        assertTrue(Pruebas.emitir("7", "getRespuestaSolicitudServicio", "\"1\"").startsWith("200"));
        s.close();

        abrir(-12.1219, -77.0297);
        // Starting with a trip already in progress skips FragServicio and restores the waiting
        // screen, with the driver and the last response as its arguments.
        Pruebas.esperar(() -> actual() instanceof FragEsperandoConfirmacion);
        Bundle b = actual().getArguments();
        assertEquals("101", ((Taxista) b.getSerializable("taxista")).idConductor);
        assertEquals("1", b.getString("updaterespuesta"));
        // y el socket vuelve a escuchar al conductor
        Pruebas.esperar(() -> Pruebas.emitir("7", "x", "0").startsWith("200"));
    }

    @Test
    public void estadoFallidoMuestraElReintentoQueVuelveAPedir() {
        // A single cut makes the status request fail, so the splash shows its message. The retry
        // from ivConectarse then reaches the server and goes on to FragServicio.
        Pruebas.control("cortar", "{\"ruta\":\"/estadoCliente\"}");
        abrir(-12.1219, -77.0297);
        FragSplash sp = (FragSplash) actual();
        Pruebas.esperar(() -> sp.tvMensaje.getVisibility() == View.VISIBLE);
        // On failure the progress spinner is hidden while the retry message is visible.
        assertEquals(View.GONE, sp.pbLoading.getVisibility());
        sp.ivConectarse.performClick();
        servicio("Miraflores");
    }

    @Test
    public void fueraDeZonaMuestraSinZonaYRechazaElPedido() {
        // This point lies outside the synced zones, so the zone label shows the servicio_sinzona
        // string.
        abrir(-12.0219, -77.1143);
        FragServicio fs = servicio(app.getString(R.string.servicio_sinzona));
        Principal.elegirServicio(Principal.dialogo(a, ":D"), R.id.tvEco);
        fs.btnSolicitarServicio.performClick();
        // The toast text is compared literally, spelling included.
        assertEquals("Zona de orgien invalida", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sinTiposDescargadosTocarUnaCasillaNoCambiaElTipo() {
        // The service types are never downloaded, so the dialog opens without TiposServicios.
        cortar("/ws/ws_tiposervicio.php");
        abrir(-12.1219, -77.0297);
        servicio("Miraflores");
        DialogoServicios d = Principal.dialogo(a, ":D");
        Pruebas.correr(500);
        d.RootView.findViewById(R.id.tvVip).performClick();
        // Sel keeps the value 1 it already had, so the tap on VIP is ignored.
        assertEquals(1, d.Sel);
    }

    @Test
    public void buscarDireccionListaLugaresYLlevaElMapaAlElegido() {
        FragServicio fs = economicoEnMiraflores();
        fs.etDireccion.performClick();
        // Row 1 of the Barranco suggestions is the plaza. Choosing it moves the map centre there,
        // which the zone wait and the exact LatLng check confirm.
        Principal.elegirDireccion(a, "direciones", "barranco", 1, "Plaza de Barranco, Av. Pedro de Osma 102, Barranco, Lima");
        servicio("Barranco");
        assertEquals(new LatLng(-12.1470, -77.0200), a.MyLatlon);
        Pruebas.esperar(() -> "Av. Pedro de Osma 102".equals(Principal.texto(fs.etDireccion)));
    }

    @Test
    public void lugaresCercanosListaLosDelCentroDelMapa() {
        FragServicio fs = economicoEnMiraflores();
        fs.btnLugaresCercanos.performClick();
        Pruebas.esperar(() -> fs.lvLugaresCercanos.getVisibility() == View.VISIBLE);
        // Two nearby places are listed for the Miraflores centre, with Parque Kennedy first.
        // Tapping row 1 copies that place's name into the address field.
        assertEquals(2, fs.lvLugaresCercanos.getAdapter().getCount());
        assertEquals("Parque Kennedy", ((GALugares) fs.lvLugaresCercanos.getAdapter().getItem(0)).getName());
        shadowOf(fs.lvLugaresCercanos).performItemClick(1);
        assertEquals("Óvalo de Miraflores", Principal.texto(fs.etDireccion));
    }

    @Test
    public void tarifaFallidaOVaciaMuestraCeroYNoDejaLaAnterior() {
        FragServicio fs = economicoEnMiraflores();
        fs.btnSolicitarServicio.performClick();
        Principal.elegirDireccion(a, "direciones", "olivar");
        Pruebas.esperar(() -> "S/. 9.40".equals(Principal.texto(fs.tvTarifa)));
        // The tariff route is cut only after S/. 9.40 is shown, so the next lookup, for Barranco,
        // fails.
        cortar("/ws/ws_cli_actualizarTarifarioNuevo.php");
        fs.etDireccion.performClick();
        Principal.elegirDireccion(a, "direciones", "barranco", 1, null);
        Pruebas.esperar(() -> "Barranco".equals(Principal.texto(fs.tvZona)));
        Pruebas.esperar(() -> "S/. 0.00".equals(Principal.texto(fs.tvTarifa)));
        // The request detail holds the cost as "0.00", not the previous 9.40, so a failed lookup
        // leaves no stale price to send.
        assertEquals("0.00", fs.DS.costo);
        fs.MHR_ConsutltarTarifa.onResponseSuccess("", null); // el servidor responde sin cuerpo
        assertEquals("S/. 0.00", Principal.texto(fs.tvTarifa));
    }

    @Test
    public void tipoDeServicioElegidoFijaLaTarifaDelDestinoYLosConductores() {
        abrir(-12.1219, -77.0297);
        FragServicio fs = servicio("Miraflores");
        // The VIP box sets the dialog labels and the type later passed to the drivers list.
        DialogoServicios ds = Principal.elegirServicio(Principal.dialogo(a, ":D"), R.id.tvVip);
        assertEquals("Taxi VIP", Principal.texto(ds.tvVip));
        assertEquals("Carga grande", Principal.texto(ds.tvGrande));
        FragListaTaxistas flt = pedir(fs, "S/. 14.10");
        // VIP is passed to the list as tipo "2", and only driver 107 is offered for it.
        assertEquals("2", flt.getArguments().getString("tipo"));
        assertEquals(1, flt.Taxistas.size());
        assertEquals("107", flt.Taxistas.get(0).idConductor);
    }

    @Test
    public void filtroDeVehiculoRecargaLaListaPorHttpYReintentaSiFalla() {
        FragServicio fs = economicoEnMiraflores();
        FragListaTaxistas flt = pedir(fs, "S/. 9.40");
        // Size of the list as received over the socket; the final retry must bring it back to this
        // size.
        int porSocket = flt.Taxistas.size();
        clic(flt, R.id.btnTipos);
        // Opening the filter empties the list at once, before any filter is accepted.
        assertEquals(0, flt.Taxistas.size());
        DialogTipoVehiculo dtv = Principal.dialogo(a, "dialog_tipos");
        clic(dtv, R.id.ivPreferente);
        DialogInfoTipoVehiculo info = Principal.dialogo(a, "_");
        ((CheckBox) info.getView().findViewById(R.id.cbPrefOp3)).setChecked(true);
        clic(info, R.id.btnAceptar);
        // Checking option 3 and accepting adds its text to the info dialog's requisites.
        assertTrue(info.requisitos.contains("mujeres embarazadas"));
        clic(dtv, R.id.tvRegular);
        clic(dtv, R.id.btnAceptar);
        Pruebas.esperar(() -> flt.Taxistas.size() > 0);
        // The HTTP reload with Regular returns one driver, whose tipo is "2".
        assertEquals(1, flt.Taxistas.size());
        assertEquals("2", flt.Taxistas.get(0).tipo);
        // A single cut of the drivers route makes the next reload show taxistas_mensaje_error.
        // Tapping the message reloads and restores the socket-sized list.
        Pruebas.control("cortar", "{\"ruta\":\"/getListConductorGeo\"}");
        clic(flt, R.id.btnTipos);
        clic(Principal.dialogo(a, "dialog_tipos"), R.id.btnAceptar);
        Pruebas.esperar(() -> app.getString(R.string.taxistas_mensaje_error).equals(Principal.texto(flt.tvMensaje)));
        clic(flt, R.id.tvMensaje);
        Pruebas.esperar(() -> flt.Taxistas.size() == porSocket);
    }

    @Test
    public void respuestaIlegibleDeLaListaMuestraElErrorYElFiltroSigue() {
        FragListaTaxistas flt = pedir(economicoEnMiraflores(), "S/. 9.40");
        clic(flt, R.id.btnTipos);
        clic(Principal.dialogo(a, "dialog_tipos"), R.id.btnAceptar);
        Pruebas.esperar(() -> flt.Taxistas.size() > 0);
        // An empty body fed to the list's response handler cannot be parsed, and the error message
        // is shown.
        flt.MHR.onResponseSuccess("", null); // el servidor responde sin cuerpo
        assertEquals(app.getString(R.string.taxistas_mensaje_error), Principal.texto(flt.tvMensaje));
        clic(flt, R.id.btnTipos);
        // The filter still opens afterwards and clears the adapter to zero rows.
        assertEquals(0, flt.LV.getAdapter().getCount());
    }

    @Test
    public void conductorElegidoSinElServicioEnlazadoNoCierraLaApp() {
        FragListaTaxistas flt = pedir(economicoEnMiraflores(), "S/. 9.40");
        // Reports every bound connection as disconnected, so no ServicioNodeJs is available when a
        // driver is picked.
        for (ServiceConnection c : shadowOf(app).getBoundServiceConnections()) c.onServiceDisconnected(null);
        flt.LV.performItemClick(null, 0, 0);
        Pruebas.correr(300);
        // The app stays on the list instead of opening the waiting screen.
        assertSame(flt, actual());
    }

    @Test
    public void vanYEjecutivoOfrecenReservasYAbrenReservasAlAceptar() {
        FragServicio fs = economicoEnMiraflores();
        fs.btnMostrarTipos.performClick();
        // Ejecutivo opens DialogIrReservas, and cancelling stays on FragServicio. Van opens the
        // same dialog, whose btnIrReservas switches to the reservations screen.
        fs.btnTipoEje.performClick();
        clic(Principal.dialogo(a, "DialogIrReservas"), R.id.btnCancelar);
        Pruebas.correr(300);
        assertTrue(actual() instanceof FragServicio);
        fs.btnMostrarTipos.performClick();
        fs.btnTipoVan.performClick();
        clic(Principal.dialogo(a, "DialogIrReservas"), R.id.btnIrReservas);
        Pruebas.esperar(() -> actual() instanceof FragReservas);
    }
}
