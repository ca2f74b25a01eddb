/*
 * Opens each side-menu screen of RootNewCliente through Principal.menu and checks what it loads
 * from the test server, what it stores in SPCliente and which intents it starts. Client 7 has
 * history, frequent routes and a security contact in the server data, while client 8 gets empty
 * lists. Several tests reopen a screen after leaving it, to show that a change was kept by the
 * server or SPCliente and not only on screen. llenarBilletera and llamo are steps shared by the
 * card and call checks.
 */
package com.renrirex.transportateperu.cliente.body;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.renrirex.transportateperu.cliente.Pruebas;
import com.renrirex.transportateperu.cliente.R;
import com.renrirex.transportateperu.cliente.util.SPCliente;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Las pantallas del menu lateral, abiertas con sus botones, contra el servidor de pruebas. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * Row values come from a finished trip of client 7; the fare is shown with the S/. prefix and
     * two decimals.
     */
    @Test
    public void historialMuestraLosViajesTerminados() {
        RootNewCliente a = Principal.abrir("7");
        FragHistorial f = (FragHistorial) Principal.menu(a, R.id.btnHistorial);
        View v = Principal.fila(f.LV, 2, 0);
        assertEquals("02/12/2026", Principal.texto(v, R.id.tvFecha));
        assertEquals("18:40", Principal.texto(v, R.id.tvHora));
        assertEquals("San Isidro - Barranco", Principal.texto(v, R.id.tvOrigenDestino));
        assertEquals("S/. 15.30", Principal.texto(v, R.id.tvTarifa));
    }

    @Test
    public void clienteSinDatosVeListasVaciasYSusMensajes() {
        RootNewCliente a = Principal.abrir("8");
        FragHistorial h = (FragHistorial) Principal.menu(a, R.id.btnHistorial);
        // Waiting for an adapter before counting avoids reading a list that has not loaded yet.
        Pruebas.esperar(() -> h.LV.getAdapter() != null);
        assertEquals(0, h.LV.getAdapter().getCount());
        FragRutasFrecuentes r = (FragRutasFrecuentes) Principal.menu(a, R.id.btnRutas);
        Pruebas.esperar(() -> r.tvMensaje.getText().toString().equals("No hay rutas frecuentes"));
        assertEquals(View.VISIBLE, r.tvMensaje.getVisibility());
        FragReservas s = (FragReservas) Principal.menu(a, R.id.btnReservas);
        Pruebas.esperar(() -> s.tvMensaje.getVisibility() == View.VISIBLE);
        // Frequent routes show a fixed message, while reservations use the reserva_mensaje_nohay
        // string.
        assertEquals(a.getString(R.string.reserva_mensaje_nohay), s.tvMensaje.getText().toString());
    }

    @Test
    public void rutaFrecuentePideUnTaxiDesdeSuOrigen() {
        RootNewCliente a = Principal.abrir("7");
        FragRutasFrecuentes f = (FragRutasFrecuentes) Principal.menu(a, R.id.btnRutas);
        View v = Principal.fila(f.LV, 1, 0);
        assertEquals("Parque Kennedy", Principal.texto(v, R.id.tvDireccion));
        assertEquals("Miraflores - San Isidro", Principal.texto(v, R.id.tvOrigenDestino));
        // Clicking the row opens FragListaTaxistas, and 100 ms of looper lets that change run
        // before Principal.actual is read.
        f.LV.performItemClick(v, 0, 0);
        Pruebas.correr(100);
        FragListaTaxistas l = (FragListaTaxistas) Principal.actual(a);
        // The route origin is passed on both as coordinates, compared within 1e-9, and as the
        // district name in DS.origin.
        assertEquals(-12.1219, l.Origen.latitude, 1e-9);
        assertEquals(-77.0297, l.Origen.longitude, 1e-9);
        assertEquals("Miraflores", l.DS.origin);
    }

    @Test
    public void borrarRutaFrecuentePreguntaYLaQuita() {
        RootNewCliente a = Principal.abrir("7");
        FragRutasFrecuentes f = (FragRutasFrecuentes) Principal.menu(a, R.id.btnRutas);
        Principal.fila(f.LV, 1, 0).findViewById(R.id.btnBorrar).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("¿Seguro que desea eliminar esta ruta frecuente?", shadowOf(d).getMessage().toString());
        // In this dialog the negative button is the one that deletes the route.
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Pruebas.esperar(() -> f.LV.getAdapter().getCount() == 0);
        // Reopening the screen loads its list again, so the empty message shows the deletion was
        // kept, not just removed from the adapter.
        FragRutasFrecuentes otra = (FragRutasFrecuentes) Principal.menu(a, R.id.btnRutas);
        Pruebas.esperar(() -> otra.tvMensaje.getText().toString().equals("No hay rutas frecuentes"));
    }

    @Test
    public void miSeguridadCargaElContactoYGuardaLosCambiosAlCerrar() {
        RootNewCliente a = Principal.abrir("7");
        FragMiSeguridad f = (FragMiSeguridad) Principal.menu(a, R.id.btnMiSeguridad);
        // The fields fill only after the server reply, hence the wait before reading them.
        Pruebas.esperar(() -> f.etNombres.getText().toString().equals("Rosa Rojas"));
        assertEquals("987111002", f.etCelular.getText().toString());
        assertTrue(f.chkCelular.isChecked() && f.swActivar.isChecked());
        f.etNombres.setText("Rosa Rojas Diaz");
        f.swActivar.setChecked(false);
        // Moving to btnSolicitar closes the screen, which is when the edits are saved; the
        // reopened screen must then show the new name with the switch off.
        Principal.menu(a, R.id.btnSolicitar);
        FragMiSeguridad otra = (FragMiSeguridad) Principal.menu(a, R.id.btnMiSeguridad);
        Pruebas.esperar(() -> otra.etNombres.getText().toString().equals("Rosa Rojas Diaz"));
        assertTrue(otra.chkCelular.isChecked() && !otra.swActivar.isChecked());
    }

    @Test
    public void miSeguridadSinCargarNoBorraElContactoAlCerrar() {
        RootNewCliente a = Principal.abrir("7");
        // The control call on /dataAlertClient comes before the screen opens, so it is closed
        // without its data having loaded; the reopened screen still showing the original contact
        // means nothing empty was saved over it.
        Pruebas.control("cortar", "{\"ruta\":\"/dataAlertClient\"}");
        Principal.menu(a, R.id.btnMiSeguridad);
        Pruebas.correr(500);
        Principal.menu(a, R.id.btnSolicitar);
        FragMiSeguridad otra = (FragMiSeguridad) Principal.menu(a, R.id.btnMiSeguridad);
        Pruebas.esperar(() -> otra.etNombres.getText().toString().equals("Rosa Rojas"));
    }

    @Test
    public void tarjetaMuestraLaGuardadaYBorrarLaQuita() {
        RootNewCliente a = Principal.abrir("7");
        // The card is stored in SPCliente as four groups before the screen opens, since the screen
        // reads it when shown.
        new SPCliente(a).putNumeroTarjerta1("4111").putNumeroTarjerta2("1111").putNumeroTarjerta3("1111").putNumeroTarjerta4("1234").putNombreTar("ANA QUISPE");
        FragTarjetaCredito f = (FragTarjetaCredito) Principal.menu(a, R.id.btnTarjetaCredito);
        // The number shows as 16 asterisks followed by the fourth group, so 1234 gives
        // ****************1234.
        assertEquals("****************1234", f.tvTarjeta.getText().toString());
        assertEquals("ANA QUISPE", f.tvNombre.getText().toString());
        assertEquals(View.GONE, f.tvMensaje.getVisibility());
        // Deleting clears the stored card at once, with no wait, and a reopened screen shows the
        // empty message again.
        f.ViewRoot.findViewById(R.id.btnBorrar).performClick();
        assertEquals(View.VISIBLE, f.tvMensaje.getVisibility());
        assertEquals(View.GONE, f.llTarjeta.getVisibility());
        assertNull(new SPCliente(a).getNumTarjeta1());
        FragTarjetaCredito otra = (FragTarjetaCredito) Principal.menu(a, R.id.btnTarjetaCredito);
        assertEquals(View.VISIBLE, otra.tvMensaje.getVisibility());
    }

    /**
     * Fills every card field with fixed values except the fourth group t4, saves, and runs the
     * looper 100 ms for the result.
     */
    private static FragBilletera llenarBilletera(RootNewCliente a, String t4) {
        FragBilletera f = (FragBilletera) Principal.menu(a, R.id.btnBilletera);
        f.etT1.setText("4111");
        f.etT2.setText("1111");
        f.etT3.setText("1111");
        f.etT4.setText(t4);
        f.etNombre.setText("ANA QUISPE");
        f.etMes.setText("08");
        f.etAnio.setText("2029");
        f.etCVC.setText("123");
        f.ViewRoot.findViewById(R.id.btnGuardar).performClick();
        Pruebas.correr(100);
        return f;
    }

    @Test
    public void billeteraGuardaLaTarjetaQueMuestraLaPantallaDeTarjeta() {
        RootNewCliente a = Principal.abrir("7");
        llenarBilletera(a, "9876");
        assertEquals(a.getString(R.string.billetera_toast_guardada), ShadowToast.getTextOfLatestToast());
        FragTarjetaCredito t = (FragTarjetaCredito) Principal.menu(a, R.id.btnTarjetaCredito);
        // The card saved by FragBilletera is the one FragTarjetaCredito reads, so its last group
        // 9876 appears.
        assertEquals("****************9876", t.tvTarjeta.getText().toString());
        assertEquals("ANA QUISPE", t.tvNombre.getText().toString());
    }

    @Test
    public void billeteraRechazaUnaTarjetaIncompleta() {
        RootNewCliente a = Principal.abrir("7");
        // A fourth group of three digits, 987, makes the card incomplete.
        FragBilletera f = llenarBilletera(a, "987");
        assertEquals(a.getString(R.string.billetera_toast_incompleta), ShadowToast.getTextOfLatestToast());
        // The same fragment instance is still current, so no screen change happened.
        assertTrue(Principal.actual(a) == f);
        assertNull(new SPCliente(a).getNumTarjeta1());
    }

    /** La pantalla abrio la llamada a ese numero. */
    private static void llamo(RootNewCliente a, String numero) {
        // The call is started directly with ACTION_CALL and a tel: URI, not sent to a dialer to
        // confirm.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, i.getAction());
        assertEquals("tel:" + numero, i.getDataString());
    }

    @Test
    public void emergenciasMarcaElServicioElegidoYLoLlama() {
        RootNewCliente a = Principal.abrir("7");
        FragEmergencia f = (FragEmergencia) Principal.menu(a, R.id.btnEmergencias);
        f.ViewRoot.findViewById(R.id.tvBomberos).performClick();
        // Only ivBomberos must show select_on and the other four select_off, checked through the
        // resource id each drawable was created from.
        for (ImageView iv : new ImageView[]{f.ivPolicia, f.ivDefensa, f.ivCruz, f.ivBomberos, f.ivSamu})
            assertEquals(iv == f.ivBomberos ? R.drawable.select_on : R.drawable.select_off, shadowOf(iv.getDrawable()).getCreatedFromResId());
        f.ViewRoot.findViewById(R.id.btnLlamar).performClick();
        llamo(a, "116");
    }

    @Test
    public void contactoLlamaALaEmpresa() {
        RootNewCliente a = Principal.abrir("7");
        FragContacto f = (FragContacto) Principal.menu(a, R.id.btnContacto);
        f.ViewRoot.findViewById(R.id.btnLlamar).performClick();
        // The company number is read from the contacto_telefono string, so the test follows
        // whatever value it holds.
        llamo(a, a.getString(R.string.contacto_telefono));
    }

    @Test
    public void compartirAbreElSelectorYCopiaLaInvitacion() {
        RootNewCliente a = Principal.abrir("7");
        a.findViewById(R.id.btnCompartir).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        // The share intent is wrapped in a chooser, and the invitation text is also copied to the
        // clipboard.
        assertEquals(Intent.ACTION_CHOOSER, i.getAction());
        Intent envio = i.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, envio.getAction());
        assertEquals("http://www.ride-share.example", envio.getStringExtra(Intent.EXTRA_TEXT));
        ClipboardManager c = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Descarga Viajero para android.", c.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
