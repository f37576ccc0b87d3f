package com.valrorio.stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.NoSuchFileException;
import java.util.Map;

/**
 * The stub server's files for the sign-in screens: GET /files/terms/{name}, a terms of service
 * document from stubs/data/terms (the path a location's "whitelabel" configuration names in
 * apps.json). Anyone may read them; an unknown name is 404.
 */
class SignInRoutes implements StubServer.Routes {

    private static final String TERMS = "/files/terms/";

    @Override
    public boolean handle(StubServer server, HttpExchange exchange, String method, String path,
                          Map<String, String> query) throws IOException {
        if (!"GET".equals(method) || !path.startsWith(TERMS)) {
            return false;
        }
        String name = path.substring(TERMS.length());
        byte[] file;
        try {
            file = server.readBytes("terms/" + name);
        } catch (NoSuchFileException e) {
            StubServer.send(exchange, 404, StubServer.error("not_found"));
            return true;
        }
        exchange.getResponseHeaders().set("Content-Type", name.endsWith(".pdf") ? "application/pdf" : "application/octet-stream");
        exchange.sendResponseHeaders(200, file.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(file);
        }
        return true;
    }
}
