package com.renrirex.transportateperu.cliente;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Manager;
import com.github.nkzawa.socketio.client.Socket;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

/** Ayudas de las pruebas: espera con el looper principal y el punto de control del servidor de pruebas. */
public final class Pruebas {

    private Pruebas() {}

    /** Corre el looper principal, con el reloj de Android al paso del real, hasta que se cumpla la condicion (20 s como maximo). */
    public static void esperar(BooleanSupplier condicion) {
        long fin = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condicion.getAsBoolean()) return;
            if (System.currentTimeMillis() > fin) throw new AssertionError("tiempo agotado esperando la condicion");
            try { Thread.sleep(50); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    /** Corre el looper principal durante ms milisegundos. */
    public static void correr(long ms) {
        long fin = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < fin) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try { Thread.sleep(50); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    /** POST JSON al punto de control del servidor de pruebas; devuelve el codigo HTTP y el cuerpo. */
    public static String control(String ruta, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("https://service.example:3000/control/" + ruta).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream o = c.getOutputStream()) { o.write(json.getBytes(StandardCharsets.UTF_8)); }
            int codigo = c.getResponseCode();
            try (Scanner s = new Scanner(codigo < 400 ? c.getInputStream() : c.getErrorStream(), "UTF-8").useDelimiter("\\A")) {
                return codigo + " " + (s.hasNext() ? s.next() : "");
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Devuelve el estado del servidor de pruebas a sus archivos de datos, y olvida los sockets de la prueba anterior. */
    public static void reiniciarServidor() {
        olvidarSockets();
        control("reset", "{}");
    }

    /** El cliente socket.io guarda sus sockets en una cache estatica que pasa de una prueba a otra, con las escuchas
     *  de la app anterior: se cierran sin escuchas y se olvidan, y cada prueba conecta de nuevo. */
    public static void olvidarSockets() {
        try {
            Field cache = IO.class.getDeclaredField("managers"), nsps = Manager.class.getDeclaredField("nsps");
            cache.setAccessible(true); nsps.setAccessible(true);
            for (Object m : ((Map<?, ?>) cache.get(null)).values())
                for (Object s : ((Map<?, ?>) nsps.get(m)).values()) {
                    ((Socket) s).off();
                    ((Socket) s).close();
                }
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Empuja un evento del socket al cliente, como lo haria la app del conductor. */
    public static String emitir(String idCliente, String evento, String datosJson) {
        return control("emit", "{\"idCliente\":\"" + idCliente + "\",\"evento\":\"" + evento + "\",\"datos\":" + datosJson + "}");
    }
}
