/*
 * Exercises the login and registration screen RootLoginRegistro against the test server, which is
 * reset before each test. abrir builds a fresh activity into A, clicks a start button and returns
 * the view of the fragment it opens, found through vista; enviar fills EditTexts, clicks and waits
 * for the progress dialog to close; guardado and abreLaPantallaPrincipal then check SPCliente and
 * the started activity. The helpers read A, so abrir must run first in each flow. The last test
 * starts instead from RootNewCliente and logs out.
 */
package com.renrirex.transportateperu.cliente.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.renrirex.transportateperu.cliente.Pruebas;
import com.renrirex.transportateperu.cliente.R;
import com.renrirex.transportateperu.cliente.body.Principal;
import com.renrirex.transportateperu.cliente.body.RootNewCliente;
import com.renrirex.transportateperu.cliente.servicio.ServicioSyncronizacion;
import com.renrirex.transportateperu.cliente.util.SPCliente;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Registro e ingreso desde la pantalla que Splash abre en una instalacion nueva, recuperar clave, Facebook y salir. */
@RunWith(RobolectricTestRunner.class)
public class IngresoTest {

    Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by each abrir call; vista, enviar and abreLaPantallaPrincipal all read it.
     */
    RootLoginRegistro A;

    @Before
    public void servidor() {
        Pruebas.reiniciarServidor();
    }

    /** Abre la pantalla de ingreso, toca el boton de FragInicio y devuelve la vista del fragment que abre. */
    View abrir(int boton, Class<? extends Fragment> frag) {
        A = Robolectric.buildActivity(RootLoginRegistro.class).setup().get();
        A.findViewById(boton).performClick();
        return vista(frag);
    }

    View vista(Class<? extends Fragment> frag) {
        // Fragments are looked up by a tag equal to their simple class name, and the wait covers a
        // fragment transaction that runs on the looper after the click.
        Pruebas.esperar(() -> A.getSupportFragmentManager().findFragmentByTag(frag.getSimpleName()) != null);
        return A.getSupportFragmentManager().findFragmentByTag(frag.getSimpleName()).getView();
    }

    /** Llena los campos (id, texto, ...), toca el boton y espera la respuesta del servidor. */
    void enviar(View v, int boton, Object... campos) {
        // campos alternates an Integer view id and a String text, so a pair such as (R.id.et_user,
        // "cliente1") fills one field; an odd count throws at campos[i + 1].
        for (int i = 0; i < campos.length; i += 2) ((EditText) v.findViewById((Integer) campos[i])).setText((String) campos[i + 1]);
        v.findViewById(boton).performClick();
        // If PD is not showing at that point, the condition already holds after the first looper
        // step and the wait returns at once.
        Pruebas.esperar(() -> !A.PD.isShowing());
    }

    static String texto(View v, int id) {
        return ((EditText) v.findViewById(id)).getText().toString();
    }

    void abreLaPantallaPrincipal() {
        assertTrue(A.isFinishing());
        // getNextStartedActivity removes the intent it returns, so this check can be made only
        // once per started activity.
        assertEquals(RootNewCliente.class.getName(), shadowOf(A).getNextStartedActivity().getComponent().getClassName());
    }

    /** El cliente quedo guardado con ese id, empresa y tipo. */
    void guardado(String id, String empresa, int tipo) {
        SPCliente sp = new SPCliente(app);
        assertEquals(id, sp.getIdcliente());
        assertEquals(empresa, sp.getEmpresa());
        assertEquals(tipo, sp.getTipoCliente());
    }

    /**
     * Surname and email are fixed; each call opens a new RootLoginRegistro, so repeated calls do
     * not share a screen.
     */
    void registrar(String nombres, String celular, String usuario, String clave, String repetida) {
        enviar(abrir(R.id.btnRegistrarse, FragRegistro.class), R.id.btnRegistrar, R.id.etNombres, nombres, R.id.etApellidos, "Huaman", R.id.etEmail, "pedro@correo.example",
                R.id.etCellNumber, celular, R.id.etUsuario, usuario, R.id.etPass, clave, R.id.etRePass, repetida);
    }

    @Test
    public void registrarGuardaElClienteNuevoYAbreLaPantallaPrincipal() {
        registrar("Pedro", "987111009", "pedro1", "secreto9", "secreto9");
        // The reset server gives id 9 to the first registration, stored with company "0" and type
        // 1, the same values the private login test expects.
        guardado("9", "0", 1);
        abreLaPantallaPrincipal();
    }

    @Test
    public void cadaComprobacionMuestraSuMensajeYNoEnviaNada() {
        // Columns are names, phone, password, repeated password and the expected toast; each row
        // breaks one check.
        String[][] casos = {
                {"", "987111009", "secreto9", "secreto9", "Escribir Nombres"},
                {"Pedro", "987111009", "secreto9", "secreto8", app.getString(R.string.registro_toast_nocoinciden)},
                {"Pedro", "987111009", "corta", "corta", app.getString(R.string.registro_toast_seiscarc)},
                {"Pedro", "celular", "secreto9", "secreto9", "Formato de celular incorrecto"}};
        for (String[] c : casos) {
            registrar(c[0], c[1], "pedro1", c[2], c[3]);
            assertEquals(c[4], ShadowToast.getTextOfLatestToast());
            assertFalse(A.isFinishing());
        }
        // nada llego al servidor: el usuario sigue libre y el primer registro recibe el id 9
        registrar("Pedro", "987111009", "pedro1", "secreto9", "secreto9");
        // Had any rejected row reached the server, username pedro1 would be taken or this
        // registration would no longer get id 9.
        guardado("9", "0", 1);
    }

    @Test
    public void usuarioTomadoMuestraElMensajeDelServidor() {
        // cliente1 already exists in the server data, so the server reply becomes the toast and
        // the screen stays open.
        registrar("Pedro", "987111009", "cliente1", "secreto9", "secreto9");
        assertEquals("El usuario ya existe", ShadowToast.getTextOfLatestToast());
        assertFalse(A.isFinishing());
    }

    @Test
    public void ingresarComoParticularGuardaElClienteYAbreLaPantallaPrincipal() {
        enviar(abrir(R.id.btnIniciarSesionParticular, FragLoginParticular.class), R.id.btnLogin, R.id.et_user, "cliente1", R.id.et_pass, "secreto1");
        // These credentials belong to client 7 in the server data.
        guardado("7", "0", 1);
        abreLaPantallaPrincipal();
    }

    @Test
    public void claveIncorrectaMuestraElMensajeDelServidor() {
        enviar(abrir(R.id.btnIniciarSesionParticular, FragLoginParticular.class), R.id.btnLogin, R.id.et_user, "cliente1", R.id.et_pass, "otra");
        assertEquals("Usuario o clave incorrectos", ShadowToast.getTextOfLatestToast());
        // Nothing was saved, so the client id stays null.
        assertNull(new SPCliente(app).getIdcliente());
        assertFalse(A.isFinishing());
    }

    @Test
    public void ingresarComoEmpresaGuardaElTipo2YSincronizaLasZonas() {
        enviar(abrir(R.id.btnIniciarSesionEmpresarial, FragLoginEmpresarial.class), R.id.btnLogin,
                R.id.et_user, "empresa1", R.id.et_codigo, "EMP001", R.id.et_pass, "secreto2");
        // Company login stores company "3" and type 2, and also starts ServicioSyncronizacion
        // before opening the main screen.
        guardado("8", "3", 2);
        assertEquals(ServicioSyncronizacion.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        abreLaPantallaPrincipal();
    }

    @Test
    public void recuperarClaveEnviaElCorreoYSeCierra() {
        abrir(R.id.btnIniciarSesionParticular, FragLoginParticular.class).findViewById(R.id.tvRecuperar).performClick();
        View v = vista(FragRecuperarPassword.class);
        ((EditText) v.findViewById(R.id.et_email)).setText("ana.quispe@correo.example");
        v.findViewById(R.id.btnRecuperar).performClick();
        // This toast is shown at the click, before any reply arrives.
        assertEquals(app.getString(R.string.recuperarpass_toast_enviando), ShadowToast.getTextOfLatestToast());
        // el servidor reconoce el correo de un cliente (la app no lee la respuesta: la deja en el log)
        Pruebas.esperar(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg != null && l.msg.contains("clave al correo")));
        // Once the reply has been logged, the recovery fragment must no longer be added.
        assertFalse(A.getSupportFragmentManager().findFragmentByTag(FragRecuperarPassword.class.getSimpleName()).isAdded());
    }

    @Test
    public void recuperarClaveSinCorreoPideEscribirlo() {
        abrir(R.id.btnIniciarSesionParticular, FragLoginParticular.class).findViewById(R.id.tvRecuperar).performClick();
        vista(FragRecuperarPassword.class).findViewById(R.id.btnRecuperar).performClick();
        assertEquals(app.getString(R.string.recuperarpass_toast_escriba), ShadowToast.getTextOfLatestToast());
        // Running the looper for 200 ms gives any pending removal time to happen before checking
        // that the fragment is still added.
        Pruebas.correr(200);
        assertTrue(A.getSupportFragmentManager().findFragmentByTag(FragRecuperarPassword.class.getSimpleName()).isAdded());
    }

    @Test
    public void facebookAbreElRegistroLlenoConElPerfilDeLaCuenta() {
        // The btnIniciarSesionFacebook button opens FragRegistro filled from the account profile,
        // with the email also used as username.
        View v = abrir(R.id.btnIniciarSesionFacebook, FragRegistro.class);
        assertEquals("Lucia", texto(v, R.id.etNombres));
        assertEquals("Quispe", texto(v, R.id.etApellidos));
        assertEquals("lucia.quispe@example.com", texto(v, R.id.etEmail));
        assertEquals("lucia.quispe@example.com", texto(v, R.id.etUsuario));
    }

    @Test
    public void salirBorraLaSesionYAbreElIngreso() {
        RootNewCliente r = Principal.abrir("7");
        r.findViewById(R.id.btnLogout).performClick();
        assertNull(new SPCliente(app).getIdcliente());
        // Logging out clears the id and resets the type to 0 before RootLoginRegistro is started.
        assertEquals(0, new SPCliente(app).getTipoCliente());
        assertTrue(r.isFinishing());
        assertEquals(RootLoginRegistro.class.getName(), shadowOf(r).getNextStartedActivity().getComponent().getClassName());
    }
}
