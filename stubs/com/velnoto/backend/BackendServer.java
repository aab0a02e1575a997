/*
 * Stand-in for the organisation's backend, which can't be had here. A small HTTP server on
 * 127.0.0.1 that takes the requests utils.HttpUtil sends (POST <server_api_url><API_NAME>, the
 * parameters as a JSON object, header AuthenticationType) and answers each API name from data it
 * keeps in memory (BackendData, seeded from stubs/backend-data.json). Each API name is one handler;
 * the handlers of each group of screens are registered by a class of their own in this package.
 * It also stands in for the image hosts: GET /UploadFiles/<Folder>/<file> answers the pictures, for
 * requests that reach it as the HTTP proxy (the JVM's http.proxyHost and http.proxyPort).
 */
package com.velnoto.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class BackendServer {

    /** The port of the address in res/values/settings.xml (server_api_url). */
    public static final int PORT = 8600;

    /** One API name's work: reads the request, changes or reads the data, returns the reply. */
    public interface Handler {
        Object handle(Request request);
    }

    /** A request as HttpUtil sends it. */
    public static class Request {
        public final String api;
        public final JSONObject params;
        public final int authType;

        Request(String api, JSONObject params, int authType) {
            this.api = api;
            this.params = params == null ? new JSONObject() : params;
            this.authType = authType;
        }

        /** The parameter as text, "" when it is missing. */
        public String str(String key) {
            Object value = params.get(key);
            return value == null ? "" : value.toString();
        }

        /** The parameter as a number, def when it is missing or not a number. */
        public int num(String key, int def) {
            try {
                return Integer.parseInt(str(key).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    public final BackendData data;
    private final Map<String, Handler> handlers = new HashMap<>();
    private HttpServer http;

    public BackendServer(BackendData data) {
        this.data = data;
        StartHandlers.register(this);
        VolunteerHandlers.register(this);
        JobHandlers.register(this);
        RecipientHandlers.register(this);
        CompanyHandlers.register(this);
        MessagingHandlers.register(this);
        HomeHandlers.register(this);
        ActivityHandlers.register(this);
    }

    public void on(String api, Handler handler) {
        handlers.put(api, handler);
    }

    /** Answers one request without the network; the HTTP exchange goes through here too. */
    public String answer(String api, JSONObject params, int authType) {
        Handler handler = handlers.get(api);
        if (handler == null) {
            return null;
        }
        Object reply;
        synchronized (data) {
            reply = handler.handle(new Request(api, params, authType));
        }
        if (reply == null) {
            return "";
        }
        return reply instanceof String ? (String) reply : JSON.toJSONString(reply);
    }

    public BackendServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/api/", this::exchange);
        http.createContext("/UploadFiles/", this::picture);
        http.start();
        return this;
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    private void exchange(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String api = path.substring(path.lastIndexOf('/') + 1);
        String body = read(exchange.getRequestBody());
        int authType = 0;
        try {
            authType = Integer.parseInt(exchange.getRequestHeaders().getFirst("AuthenticationType"));
        } catch (Exception ignored) {
        }
        String reply;
        int status = 200;
        try {
            JSONObject params = body.trim().isEmpty() ? new JSONObject() : JSON.parseObject(body);
            reply = answer(api, params, authType);
            if (reply == null) {
                status = 404;
                reply = "";
            }
        } catch (RuntimeException e) {
            status = 500;
            reply = "";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The image hosts' GET /UploadFiles/<Folder>/<file>; 404 when there is no such picture. */
    private void picture(HttpExchange exchange) throws IOException {
        byte[] bytes;
        synchronized (data) {
            bytes = data.picture(exchange.getRequestURI().getPath().substring(1));
        }
        if (bytes == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toString(StandardCharsets.UTF_8.name());
    }

    /** Starts the stand-in on PORT (or the port given) until the process is stopped. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        new BackendServer(BackendData.load()).start(port);
        System.out.println("backend stand-in listening on http://127.0.0.1:" + port + "/api/");
    }
}
