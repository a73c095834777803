// Stands in for the game's push-tracking server (the real one is the maker's backend, not reachable
// here): an HTTP server on this machine's loopback that answers every request with 200 and keeps
// each request body it got, so NotificationTrackingService's init URL can point at it.
package com.renririo.notificationtracking.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TrackingServer {
    /** Request bodies as received (form-encoded), oldest first. */
    public final List<String> bodies = Collections.synchronizedList(new ArrayList<String>());

    private final HttpServer server;

    private TrackingServer(HttpServer server) {
        this.server = server;
    }

    /** Starts a server on 127.0.0.1 on a free port. */
    public static TrackingServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        final TrackingServer tracking = new TrackingServer(http);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String body = readAll(exchange.getRequestBody());
                System.out.println("TrackingServer <- " + exchange.getRequestMethod() + " " + body);
                tracking.bodies.add(body);
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            }
        });
        http.start();
        return tracking;
    }

    /** The URL to give NotificationTrackingService's init. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/track";
    }

    public void stop() {
        server.stop(0);
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int length;
        while ((length = in.read(buffer)) != -1) {
            out.write(buffer, 0, length);
        }
        return new String(out.toByteArray(), "UTF-8");
    }
}
