// Stand-in of the Fusion server (its blob store and apps API): not part of the plug-in.
package renretia.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Fusion's blob store (/api/blobs, held in memory) and apps API (/api/apps, read from a JSON file
 * of apps, [{"id": "app", "collections": ["collection", ...]}, ...], on every request).
 * Arguments: the port, then the apps file.
 */
public class FusionServer {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final Map<String, Map<String, Object>> blobs = new LinkedHashMap<>();

    private final Map<String, byte[]> contents = new LinkedHashMap<>();

    private final File apps;

    private FusionServer(File apps) {
        this.apps = apps;
    }

    public static void main(String[] args) throws IOException {
        FusionServer fusion = new FusionServer(new File(args[1]));
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
        server.createContext("/api/blobs", fusion::blobs);
        server.createContext("/api/apps", fusion::apps);
        server.start();
    }

    private synchronized void blobs(HttpExchange exchange) throws IOException {
        String id = exchange.getRequestURI().getPath().replaceFirst("^/api/blobs/?", "");
        String method = exchange.getRequestMethod();
        if (id.isEmpty() && method.equals("GET")) {
            send(exchange, 200, "application/json", MAPPER.writeValueAsBytes(new ArrayList<>(blobs.values())));
        } else if (method.equals("PUT")) {
            Map<String, Object> blob = new LinkedHashMap<>();
            blob.put("id", id);
            blob.put("path", "/" + id);
            blob.put("contentType", exchange.getRequestHeaders().getFirst("Content-Type"));
            exchange.getRequestHeaders().forEach((name, values) -> {
                if (name.toLowerCase().startsWith("fusion-blob-")) {
                    blob.put(name.toLowerCase(), values.get(0));
                }
            });
            blobs.put(id, blob);
            contents.put(id, exchange.getRequestBody().readAllBytes());
            send(exchange, 200, "application/json", MAPPER.writeValueAsBytes(blob));
        } else if (!blobs.containsKey(id)) {
            send(exchange, 404, null, null);
        } else if (method.equals("GET")) {
            send(exchange, 200, (String) blobs.get(id).get("contentType"), contents.get(id));
        } else if (method.equals("DELETE")) {
            blobs.remove(id);
            contents.remove(id);
            send(exchange, 204, null, null);
        } else {
            send(exchange, 405, null, null);
        }
    }

    private void apps(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().replaceFirst("^/api/apps/?", "").split("/");
        List<Map<String, String>> ids = new ArrayList<>();
        for (JsonNode app : MAPPER.readTree(apps)) {
            if (path[0].isEmpty()) {
                ids.add(Map.of("id", app.get("id").asText()));
            } else if (path.length == 2 && path[1].equals("collections") && app.get("id").asText().equals(path[0])) {
                app.get("collections").forEach(collection -> ids.add(Map.of("id", collection.asText())));
            }
        }
        send(exchange, 200, "application/json", MAPPER.writeValueAsBytes(ids));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
