/*
 * Holds the server addresses the client calls. These are the routes on port 8081 plus the PHP
 * web-service scripts under SERVICIO, and image paths under DOMINIO.
 */
package com.renrirex.apptaxi.cliente.util;

public class Urls
{
    /**
     * The 8081 routes write the host and port out in full. They are not built from SOCKETIO or
     * puertonode, so changing the port means editing each literal.
     */
    public static final String ADD_RUTA = "https://backend.example:8081/saveFrequentClient";

    public static final String DOMINIO = "https://backend.example/";
    public static final String GET_ALERTA = "https://backend.example:8081/dataAlertClient";
    public static final String GET_ESTADO = "https://backend.example:8081/estadoCliente";
    public static final String GET_HISTORIAL = "https://backend.example:8081/historyClient";
    public static final String GET_RUTAS = "https://backend.example:8081/frequentClient";
    public static final String LISTATAXISTAS = "https://backend.example:8081/getListConductorGeo";


    public static final String REM_RUTA = "https://backend.example:8081/removeFrequentClient";
    public static final String SERVICIO = "https://backend.example/ws/";
    public static final String SET_ALERTA = "https://backend.example:8081/updateDataAlertClient";

    public static final String SOCKETIO = "https://backend.example:8081";

    public static final String pagotarjetastripe = "https://backend.example/stripe/stripe.php";

    public static final String phpprefijotest = "";
    public static final String puertonode = "8081";

    /**
     * These non-final fields are computed once, when the class initializes, by joining the final
     * constants. Because they are not final, any code can reassign them at runtime.
     */
    public static String imagenestaxistas = DOMINIO+"fotosConductores/";

    /**
     * Each PHP endpoint is SERVICIO, then phpprefijotest, then the script name. Changing the
     * prefix therefore moves every script URL below at once.
     */
    public static String login_particular = SERVICIO+phpprefijotest+"ws_cli_loginParticular.php";
    public static String recuperar_contrasenia = SERVICIO+phpprefijotest+"ws_cli_recuperar.php";
    public static String login_empresaral = SERVICIO+phpprefijotest+"ws_cli_loginEmpresarial.php";
    public static String registrar = SERVICIO+phpprefijotest+"ws_cli_registrarParticular.php";
    public static String reservas = SERVICIO+phpprefijotest+"ws_cli_listarReservas.php";
    public static String addreservas = SERVICIO+phpprefijotest+"ws_cli_guardarReserva.php";
    public static String sync_lugares = SERVICIO+phpprefijotest+"ws_cli_actualizarLugares.php";
    public static String sync_tarifas = SERVICIO+phpprefijotest+"ws_cli_actualizarTarifario.php";
    public static String sync_factor = SERVICIO+phpprefijotest+"ws_cli_consultaFactorTarifario.php";
    public static String calificar_taxista = SERVICIO+phpprefijotest+"ws_cli_calificarConductor.php";

}
