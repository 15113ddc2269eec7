package com.tellerix.networking;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tellerix.model.Config;
import com.tellerix.model.Network;
import com.tellerix.model.Unit;
import com.tellerix.networking.requests.SelectRequest;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the ad mediation server behind Api (and the config's event listener), on
 * 127.0.0.1: config answers the networks given, select picks the networks (in config order) that
 * own a unit sent, reports are accepted. Every call is kept as "path body".
 */
public class MediationServer {

    private final Gson gson = new Gson();
    private final HttpServer server;
    public final String url;
    public final List<String> calls = new CopyOnWriteArrayList<>();
    /** The config's networks, as (lenient) JSON. */
    public volatile String networks;
    public volatile int timeout = 30;
    /** sdk_init sent with every answer. */
    public volatile int sdkInit;

    public MediationServer(String networks) throws IOException {
        this.networks = networks;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.createContext("/", this::answer);
        server.start();
    }

    private Config config() {
        return gson.fromJson("{timeout:" + timeout + ",log:1,event_listener:'" + url + "',networks:" + networks + "}", Config.class);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        calls.add(path + " " + body);
        JsonObject answer = new JsonObject();
        if (path.equals("/config")) {
            answer.add("response", JsonParser.parseString("{config:" + gson.toJson(config()) + "}"));
        } else if (path.equals("/select")) {
            List<Integer> sent = gson.fromJson(body, SelectRequest.class).units;
            List<String> picked = new ArrayList<>();
            for (Network network : config().networks)
                for (Unit unit : network.units)
                    if (sent.contains(unit.id) && !picked.contains(network.id)) picked.add(network.id);
            answer.add("response", JsonParser.parseString("{networks:" + gson.toJson(picked) + "}"));
        } else {
            answer.add("response", new JsonObject());
        }
        answer.addProperty("sdk_init", sdkInit);
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public void stop() {
        server.stop(0);
    }
}
