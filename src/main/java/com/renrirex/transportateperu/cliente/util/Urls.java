/*
 * Holds the endpoint addresses the client sends requests to, each built at class load by joining a
 * base with a path. One base is the host root plus a ws/ folder for PHP services; the other is the
 * same host on port 3000.
 */
package com.renrirex.transportateperu.cliente.util;

public class Urls {

    public static final String DOMINIO = "https://service.example/";
    /**
     * DOMINIO must keep its trailing slash, or every address built on it loses its separator.
     */
    public static final String SERVICIO = DOMINIO + "ws/";
    public static final String SOCKETIO = "https://service.example:3000";
    /**
     * SOCKETIO has no trailing slash, so these paths start with one.
     */
    public static final String GET_RUTAS = SOCKETIO + "/frequentClient";
    public static final String ADD_RUTA = SOCKETIO + "/saveFrequentClient";
    public static final String REM_RUTA = SOCKETIO + "/removeFrequentClient";
    public static final String GET_HISTORIAL = SOCKETIO + "/historyClient";
    public static final String GET_ESTADO = SOCKETIO + "/estadoCliente";
    public static final String LISTATAXISTAS = SOCKETIO + "/getListConductorGeo";
    public static final String GET_ALERTA = SOCKETIO + "/dataAlertClient";
    public static final String SET_ALERTA = SOCKETIO + "/updateDataAlertClient";
    public static final String phpprefijotest="";
    public static final String pagotarjetastripe = DOMINIO + "stripe/stripe.php";
    /**
     * Unlike the constants above, these fields are not final, so any code may reassign them at
     * runtime.
     */
    public static String login_particular = SERVICIO + "ws_cli_loginParticular.php";
    public static String recuperar_contrasenia = SERVICIO + "ws_cli_recuperar.php";
    public static String login_empresaral = SERVICIO + "ws_cli_loginEmpresarial.php";
    public static String registrar = SERVICIO + "ws_cli_registrarParticular.php";
    public static String reservas = SERVICIO + "ws_cli_listarReservas.php";
    public static String addreservas = SERVICIO + "ws_cli_guardarReserva.php";
    public static String sync_lugares = SERVICIO + "ws_cli_actualizarLugares.php";
    public static String sync_tarifas = SERVICIO + "ws_cli_actualizarTarifario.php";
    public static String calificar_taxista = SERVICIO + "ws_cli_calificarConductor.php";
    public static String obtener_tarifa = SERVICIO + "ws_cli_actualizarTarifarioNuevo.php";
    public static String sync_factor = SERVICIO + "ws_cli_consultaFactorTarifario.php";

    public static String imagenestaxistas=DOMINIO + "fotosConductores/";

    /**
     * Repeats the port in SOCKETIO as a separate literal, so changing one leaves the other
     * unchanged.
     */
    public static final String puertonode="3000";

}
