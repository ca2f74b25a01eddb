/*
 * Checks what Splash does on start: it must start ServicioSyncronizacion, the synced zones must
 * land in MyDb and in MyApplication.MyZonas, and the next activity depends on whether SPCliente
 * holds a client. arrancar runs that sequence, and the last test loads the same zone data straight
 * into MyDb again to check repeated and failing input.
 */
package com.renrirex.transportateperu.cliente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.renrirex.transportateperu.cliente.auth.RootLoginRegistro;
import com.renrirex.transportateperu.cliente.body.RootNewCliente;
import com.renrirex.transportateperu.cliente.db.MyDb;
import com.renrirex.transportateperu.cliente.db.Zona;
import com.renrirex.transportateperu.cliente.servicio.ServicioSyncronizacion;
import com.renrirex.transportateperu.cliente.util.SPCliente;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.URL;
import java.util.Scanner;

/** El arranque: Splash sincroniza las zonas y abre la pantalla que corresponde al cliente. */
@RunWith(RobolectricTestRunner.class)
public class ArranqueTest {

    /**
     * Resetting the server before each test gives every test the same server data.
     */
    @Before
    public void servidor() {
        Pruebas.reiniciarServidor();
    }

    private Intent arrancar() {
        ActivityController<Splash> c = Robolectric.buildActivity(Splash.class).setup();
        // The synchronisation service is run by hand because Robolectric only records it; the test
        // then waits for Splash to finish and returns the intent of the activity it started.
        Intent servicio = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ServicioSyncronizacion.class.getName(), servicio.getComponent().getClassName());
        Robolectric.buildService(ServicioSyncronizacion.class, servicio).create().startCommand(0, 1);
        Pruebas.esperar(() -> c.get().isFinishing());
        return shadowOf(c.get()).getNextStartedActivity();
    }

    @Test
    public void instalacionNuevaSincronizaZonasYAbreElIngreso() {
        Intent siguiente = arrancar();
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        assertEquals(RootLoginRegistro.class.getName(), siguiente.getComponent().getClassName());
        assertEquals("6", app.getMyDb().getZonasCountMod()[0]);
        // MyZonas is filled after the sync, not during it, so the wait is needed before looking
        // for a zone.
        Pruebas.esperar(() -> app.MyZonas != null);
        Zona miraflores = null;
        for (Zona z : app.MyZonas) if (z.getLugar().equals("Miraflores")) miraflores = z;
        assertNotNull(miraflores);
        assertTrue(app.getMyDb().getCoordenadas(miraflores.getIdLugar()).size() >= 3);
    }

    @Test
    public void clienteGuardadoAbreLaPantallaPrincipal() {
        // A saved client id with type 1 makes Splash skip the login screen.
        new SPCliente(RuntimeEnvironment.getApplication()).putIdCliente("7").putTipoCliente(1);
        Intent siguiente = arrancar();
        assertEquals(RootNewCliente.class.getName(), siguiente.getComponent().getClassName());
    }

    @Test
    public void sincronizarOtraVezLasMismasZonasNoDuplicaSusPuntosYUnaZonaIncompletaNoDejaLaBaseEnTransaccion() throws Exception {
        arrancar();
        MyDb db = ((MyApplication) RuntimeEnvironment.getApplication()).getMyDb();
        // The \A delimiter makes the whole response a single token, so this reads the same zone
        // JSON the service synced.
        String zonas = new Scanner(new URL("https://service.example/ws/ws_cli_actualizarLugares.php").openStream(), "UTF-8").useDelimiter("\\A").next();
        db.putZonas(zonas);
        // Zone 1 still has four points after a second putZonas, so stored points are not added
        // twice.
        assertEquals(4, db.getCoordenadas("1").size());
        // Renaming every mod key makes putZonas throw, and the database must not be left inside an
        // open transaction afterwards.
        assertThrows(IllegalArgumentException.class, () -> db.putZonas(zonas.replace("\"mod\"", "\"sinMod\"")));
        assertFalse(db.getWritableDatabase().inTransaction());
    }
}
