// Stand-in for the FCM legacy HTTP send endpoint (fcm.googleapis.com/fcm/send): a local server that prints what it gets. Not Google's code.
package fcm;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Listens on localhost for {@code POST /fcm/send} with the legacy JSON body
 * ({"to": token or "/topics/NAME", "notification": {"title", "body"}}), prints one line per message,
 * answers 200 {"message_id": n} and keeps the messages for tests. Started by the run harness and tests only.
 */
public final class FcmEndpoint {
    /** One received message. */
    public static final class Message {
        public final String to, title, body;

        Message(String to, String title, String body) {
            this.to = to;
            this.title = title;
            this.body = body;
        }

        @Override public String toString() {
            return "FCM to=" + to + " title=" + quote(title) + " body=" + quote(body);
        }

        private static String quote(String s) {
            return s == null ? "null" : "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
        }
    }

    private final HttpServer server;
    private final List<Message> received = new CopyOnWriteArrayList<>();
    private final AtomicLong ids = new AtomicLong();
    private final ObjectMapper mapper = new ObjectMapper();

    private FcmEndpoint(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/fcm/send", new HttpHandler() {
            @Override public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
    }

    /** Starts listening on localhost; port 0 picks a free port (see {@link #port()}). */
    public static FcmEndpoint start(int port) {
        try {
            FcmEndpoint endpoint = new FcmEndpoint(port);
            endpoint.server.start();
            return endpoint;
        } catch (IOException e) {
            throw new IllegalStateException("Cannot listen on port " + port, e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The messages received so far, oldest first. */
    public List<Message> received() {
        return new ArrayList<>(received);
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        if (!"/fcm/send".equals(exchange.getRequestURI().getPath())) {
            reply(exchange, 404, "{\"error\":\"NotFound\"}");
            return;
        }
        // No Authorization header is checked here; the real endpoint rejects a request without a
        // valid server key with 401.
        if (!"POST".equals(exchange.getRequestMethod())) {
            reply(exchange, 405, "{\"error\":\"MethodNotAllowed\"}");
            return;
        }
        JsonNode json;
        try {
            json = mapper.readTree(exchange.getRequestBody());
        } catch (IOException e) {
            json = null;
        }
        // Only "to" is taken as the target; the real endpoint also accepts "registration_ids" or
        // "condition", which here get 400.
        if (json == null || !json.path("to").isTextual()) {
            reply(exchange, 400, "{\"error\":\"InvalidJson\"}");
            return;
        }
        JsonNode notification = json.path("notification");
        Message message = new Message(json.get("to").asText(), text(notification, "title"), text(notification, "body"));
        received.add(message);
        System.out.println(message);
        // Every accepted message gets the topic-style reply; for a device token the real endpoint
        // answers with multicast_id, success, failure and results instead.
        reply(exchange, 200, "{\"message_id\":" + ids.incrementAndGet() + "}");
    }

    private static String text(JsonNode node, String field) {
        JsonNode value = node.path(field);
        return value.isMissingNode() || value.isNull() ? null : value.asText();
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
