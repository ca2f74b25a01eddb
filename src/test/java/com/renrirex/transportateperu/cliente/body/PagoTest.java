/*
 * Tests card payment at the end of a trip: each test starts from a trip already in service,
 * reached through ViajeTest events sent as the driver app would, and cobrar sends the charge event
 * that opens FragPagoConTarjeta. The paid state comes only from a later successStripe event, so a
 * payment attempt first leaves the screen in its error state.
 */
package com.renrirex.transportateperu.cliente.body;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.renrirex.transportateperu.cliente.Pruebas;
import com.renrirex.transportateperu.cliente.R;
import com.renrirex.transportateperu.cliente.util.SPCliente;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Pago con tarjeta al final del viaje: el conductor cobra, la facturacion de prueba responde impago. */
@RunWith(RobolectricTestRunner.class)
public class PagoTest {

    RootNewCliente A;

    @Before
    public void viajeIniciado() {
        // Choosing item 0, accepting with "1" and then starting with "1" leaves the trip in
        // service, shown by barEnServicio.
        A = ViajeTest.abrir();
        FragEsperandoConfirmacion F = ViajeTest.elegir(A, 0);
        ViajeTest.conductor("getRespuestaSolicitudServicio", "\"1\"");
        ViajeTest.conductor("iniciarFinalizarServicioConductor", "\"1\"");
        Pruebas.esperar(() -> F.barEnServicio.getVisibility() == View.VISIBLE);
    }

    /** El conductor cobra con tarjeta: se abre el pago con el monto. */
    FragPagoConTarjeta cobrar() {
        // Type "3" with an amount of 15.5 opens the card payment, whose amount reads S/. 15.5.
        ViajeTest.conductor("iniciarFinalizarServicioConductor", "{\"tipo\":\"3\",\"monto\":15.5}");
        Pruebas.esperar(() -> Principal.actual(A) instanceof FragPagoConTarjeta);
        FragPagoConTarjeta P = (FragPagoConTarjeta) Principal.actual(A);
        assertEquals("S/. 15.5", P.tvMonto.getText().toString());
        return P;
    }

    @Test
    public void pagaConLaTarjetaGuardadaImpagoYLuegoPagado() {
        new SPCliente(A).putNumeroTarjerta1("4242").putNumeroTarjerta2("4242").putNumeroTarjerta3("4242").putNumeroTarjerta4("4242")
                .putNombreTar("ANA PEREZ").putMes("12").putAnio("2030").putCVC("123");
        FragPagoConTarjeta P = cobrar();
        P.btnPagar.performClick();
        // Before the success event the screen shows pago_mensaje_error and enables btnPagar again.
        Pruebas.esperar(() -> A.getString(R.string.pago_mensaje_error).equals(P.tvMensaje.getText().toString()) && P.btnPagar.isEnabled());
        // The transaction id carried by this event, tx-1, ends up in the message.
        ViajeTest.conductor("successStripe", "{\"success\":\"1\",\"idTransaccion\":\"tx-1\"}");
        Pruebas.esperar(() -> P.btnCalificar.getVisibility() == View.VISIBLE);
        assertEquals("Pago realizado. Transaccion: tx-1", P.tvMensaje.getText().toString());
        P.btnCalificar.performClick();
        Pruebas.esperar(() -> Principal.actual(A) instanceof FragCalificar);
    }

    @Test
    public void avisoDeServicioSinTipoSeIgnoraSinCaerseYElCobroSiguienteAbreElPago() {
        Throwable[] caida = new Throwable[1];
        Thread.UncaughtExceptionHandler antes = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions that reach the default handler are captured instead of ending the run, and
        // the previous handler is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler((hilo, e) -> caida[0] = e);
        try {
            // An event with no tipo must be ignored, and the charge sent right after it must still
            // open the payment.
            ViajeTest.conductor("iniciarFinalizarServicioConductor", "{\"monto\":15.5}");
            cobrar();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(antes);
        }
        assertNull(caida[0]);
    }

    @Test
    public void sinTarjetaGuardadaAvisaYAbreLaBilletera() {
        // Without a stored card, pressing pay shows a toast and switches to FragBilletera.
        cobrar().btnPagar.performClick();
        Pruebas.esperar(() -> Principal.actual(A) instanceof FragBilletera);
        assertEquals("No tiene una tarjeta guardada.", ShadowToast.getTextOfLatestToast());
    }
}
