/*
 * End-to-end tests that start FusionServer and the renretia.Start host on free local ports, using
 * a settings folder written by TestSettings. They then talk to the host over HTTP and WebSocket
 * with the JDK HttpClient. The static fields are set once in start and shared by every test, so
 * all tests use one host and one apps.json copy. send signs a request in by adding both the user
 * header and a session cookie. get parses the body as JSON. listen gathers WebSocket text frames
 * into a queue that the test polls with a timeout.
 */
package renretia.c2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.WebSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import renretia.Start;
import renretia.stub.FusionServer;

/**
 * The web jobs through the running host (renretia.Start) and the Fusion stand-in, with the app's
 * own platforms over the sample data.
 */
public class WebHostTest {

    /**
     * As a ClassRule the folder lasts for the whole class, so the settings and the apps.json copy
     * outlive each test and are deleted after the last one.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    /**
     * One client serves every HTTP request and every WebSocket connection.
     */
    private static final HttpClient client = HttpClient.newHttpClient();

    private static final ObjectMapper mapper = new ObjectMapper();

    /**
     * Copy of stubs/apps.json that FusionServer reads. onlyKnownAppsAndCollectionsPassTheGuard
     * overwrites it, so later tests see the rewritten app list.
     */
    private static File apps;

    private static String host;

    private static String fusion;

    private static int freePort() throws Exception {
        // Port 0 asks the system for any free port. The socket is closed on return, so the server
        // can bind that number itself.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @BeforeClass
    public static void start() throws Exception {
        int port = freePort();
        int fusionPort = freePort();
        host = "localhost:" + port;
        fusion = "http://localhost:" + fusionPort;
        apps = folder.newFile("apps.json");
        // newFile has already created an empty apps.json, so the copy needs REPLACE_EXISTING;
        // without it Files.copy throws FileAlreadyExistsException.
        Files.copy(Paths.get("stubs/apps.json"), apps.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // Settings are written before either server starts. The host is given the chosen port and
        // fusion.url, and the app's own platforms.json is used unchanged.
        TestSettings.use(folder.getRoot(), IOUtils.toString(WebHostTest.class.getResourceAsStream("/conf/platforms.json"),
                StandardCharsets.UTF_8), "port", String.valueOf(port), "fusion.url", fusion);
        // FusionServer gets its port and the path of the apps.json copy. It starts first, so the
        // host has a server to reach from its first request on.
        FusionServer.main(new String[]{String.valueOf(fusionPort), apps.getPath()});
        // Start.main runs on a separate thread so start can go on to poll. The daemon flag lets
        // the JVM exit when the tests end, even if the host is still running.
        Thread web = new Thread(() -> {
            try {
                Start.main(new String[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        web.setDaemon(true);
        web.start();
        // Polls every 200 ms for up to 60 s. Any HTTP response ends the wait, even an error
        // status, because only a failed connection throws IOException. If the deadline passes,
        // start returns quietly and the tests then fail on their own requests.
        for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end; Thread.sleep(200)) {
            try {
                // Asks for a platform name that is not configured; only whether the host answers
                // at all matters here.
                send("GET", "/renretia/api/platforms/none", null, null);
                return;
            } catch (java.io.IOException notYet) {
                // the host is still starting
            }
        }
    }

    @AfterClass
    public static void clearSettings() {
        TestSettings.clear();
    }

    /**
     * A request to the host, signed in as the user (header and session cookie) when one is given.
     */
    private static HttpResponse<String> send(String method, String path, String json, String user) throws Exception {
        // A path that starts with http is sent as given, which lets tests call FusionServer
        // directly; any other path goes to the host. Content-Type is always application/json, even
        // for a GET with no body.
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(path.startsWith("http") ? path : "http://" + host + path))
                .method(method, json == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(json))
                .header("Content-Type", "application/json");
        // Both the header and the id cookie are added because onlyAHeaderWithASessionCookieSignsIn
        // shows that the header alone is refused with 403.
        if (user != null) {
            request.header("fusion-user-name", user).header("Cookie", "id=session-of-" + user);
        }
        return client.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    private static JsonNode get(String path, String user) throws Exception {
        // Parses the body without checking the status code, so tests that care about the status
        // use send.
        return mapper.readTree(send("GET", path, null, user).body());
    }

    private static BlockingQueue<String> listen(String path) {
        BlockingQueue<String> messages = new LinkedBlockingQueue<>();
        // join waits for the handshake to finish, so messages the host sends after listen returns
        // reach the queue.
        client.newWebSocketBuilder().buildAsync(URI.create("ws://" + host + path), new WebSocket.Listener() {
            @Override
            public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
                // Each frame becomes its own queue entry because last is not checked, so a message
                // split into several frames arrives in pieces.
                messages.add(data.toString());
                // Asks for one more message after each one. Together with the listener's default
                // onOpen request, this keeps frames flowing.
                webSocket.request(1);
                return null;
            }
        }).join();
        return messages;
    }

    @Test
    public void graphsAreBuiltFromTransitionFacets() throws Exception {
        // Over the sample data, the query graph's first node is labelled shoes, and its first edge
        // points to node id "1" with size 1.0.
        JsonNode queries = get("/c2/services/graph/sigmajs/query/", null);

        assertEquals("shoes", queries.get("nodes").get(0).get("label").asText());
        assertEquals("1", queries.get("edges").get(0).get("target").asText());
        assertEquals(1.0, queries.get("edges").get(0).get("size").asDouble(), 0);
        // The test expects the short path to give the same graph as naming
        // platforms.activity.request and the facet query.transition.untouched in full.
        assertEquals(queries, get("/c2/services/graph/sigmajs/platforms.activity.request/query.transition.untouched/", null));
        assertEquals("/search", get("/c2/services/graph/sigmajs/request/", null).get("nodes").get(0).get("label").asText());
        assertEquals("/", get("/c2/services/graph/sigmajs/path/", null).get("nodes").get(0).get("label").asText());
        // An unknown platform still answers with an empty graph, compared as exact JSON text
        // rather than as an error status.
        assertEquals("{\"nodes\":[],\"edges\":[]}", send("GET", "/c2/services/graph/sigmajs/nowhere/query/", null, null).body());
    }

    @Test
    public void theHostSearchesConfiguredPlatforms() throws Exception {
        // q=shoes over the sample data gives 5 hits, all on one page, and shoes is the first value
        // of the query facet.
        JsonNode response = get("/renretia/api/platforms/platforms.activity.request?q=shoes&facets=query", null);

        assertEquals(5, response.get("hits").get("actual").asInt());
        assertEquals(5, response.get("results").size());
        assertEquals("shoes", response.get("facets").get("query").get("filters").get(0).get("value").get("actual").asText());
        // On the platforms API an unknown name answers 404, unlike the graph resource above.
        assertEquals(404, send("GET", "/renretia/api/platforms/nowhere", null, null).statusCode());
    }

    /**
     * Walks each item down the named fields in turn and joins the last texts with commas. For
     * example, the path fields, type, value, actual reads item.fields.type.value.actual. A missing
     * field turns item into null, and the next get throws NullPointerException.
     */
    private static String texts(JsonNode list, String... path) {
        StringBuilder texts = new StringBuilder();
        for (JsonNode item : list) {
            for (String name : path) {
                item = item.get(name);
            }
            texts.append(texts.length() > 0 ? "," : "").append(item.asText());
        }
        return texts.toString();
    }

    @Test
    public void theShippedPlatformsRunTheirProcessorsOverTheSampleData() throws Exception {
        String platforms = "/renretia/api/platforms/platforms.activity";
        // The .other platform returns only click signals from the sample data, here a single
        // result.
        assertEquals("click", texts(get(platforms + ".other", null).get("results"), "fields", "type", "value", "actual"));
        // With chosenFacet=query the returned query carries filters on type and has_query.
        assertEquals("type,has_query", texts(get(platforms + "?chosenFacet=query", null).get("query").get("filters"), "field"));
        // rpp=3 applies to each facet separately, giving three query values and then three user
        // values. Each result is tagged with the type of its facet.
        JsonNode facetValues = get(platforms + ".facets?search_facet=query,user_id&rpp=3", null).get("results");
        assertEquals("shoes,boots,sandals,alice,bob,carol", texts(facetValues, "fields", "value", "value", "actual"));
        assertEquals("query,query,query,user,user,user", texts(facetValues, "fields", "type", "value", "actual"));
        // sh* is a prefix search, and two query values in the sample data begin with sh.
        assertEquals("shoes,shirts", texts(get(platforms + ".suggest?q=sh*", null).get("facets").get("query").get("filters"),
                "value", "actual"));
        // Both digest platforms must add an overall comparison fact and give every query facet
        // value an isFavourable fact.
        for (String digest : new String[]{".digest", ".live_digest"}) {
            JsonNode response = get(platforms + digest + "?facets=query", null);
            assertTrue(response.get("facts").has("comparison"));
            for (JsonNode filter : response.get("facets").get("query").get("filters")) {
                assertTrue(filter.get("facts").has("isFavourable"));
            }
        }

        // The facts are compared as exact JSON. with_filters and refinements are 0.25 of the
        // request hits, visitors_anonymous is 0.375, and visitors_total counts 3 user tokens.
        JsonNode request = get(platforms + ".request?facets=has_filters,query_type,anonymous,user_token,day,day_of_week,filter", null);
        assertEquals("{\"with_filters\":[0.25],\"refinements\":[0.25],\"visitors_anonymous\":[0.375],\"visitors_total\":[3]}",
                request.get("facts").toString());
        JsonNode facets = request.get("facets");
        // anonymous values are relabelled with signed-in first. day is shown reformatted,
        // day_of_week keeps the days present from Monday on, and each filter value is shown as
        // field, colon, space, value.
        assertEquals("Signed in,Anonymous", texts(facets.get("anonymous").get("filters"), "value", "display"));
        assertEquals("11/12/2026", facets.get("day").get("filters").get(0).get("value").get("display").asText());
        assertEquals("Monday,Tuesday,Wednesday,Thursday,Friday", texts(facets.get("day_of_week").get("filters"), "value", "actual"));
        assertEquals("colour: red,size: 42", texts(facets.get("filter").get("filters"), "value", "display"));
        // The same filter display also applies to the filter field of each result, not only to the
        // facet.
        assertEquals("colour: red", request.get("results").get(0).get("fields").get("filter").get("values").get(0).get("display").asText());
    }

    @Test
    public void websocketClientsReceiveQueriesAndMetrics() throws Exception {
        // Both sockets are opened before the search, so the query message it triggers cannot be
        // missed.
        BlockingQueue<String> queries = listen("/renretia/api/signal/stream/query");
        BlockingQueue<String> metrics = listen("/renretia/api/signal/metrics/status");

        send("GET", "/renretia/api/platforms/platforms.activity.request?q=shoes", null, null);

        assertEquals("{\"query\":\"shoes\"}", queries.poll(5, TimeUnit.SECONDS));
        // The metrics stream pushes on its own timing, so the wait here is longer than for the
        // query stream.
        JsonNode status = mapper.readTree(metrics.poll(12, TimeUnit.SECONDS));
        assertTrue(status.get("mem").has("used"));
        assertTrue(status.get("cpu").has("load"));
        // The count may include searches made by earlier tests, so it is only required to be
        // positive.
        assertTrue(status.get("queries").get("platforms.activity.request").get("count").asInt() > 0);
    }

    @Test
    public void onlyAHeaderWithASessionCookieSignsIn() throws Exception {
        // When signed in, a missing report answers 204 with no body; with no user at all the
        // answer is 403.
        assertEquals(204, send("GET", "/c2/report/Nothing", null, "alice").statusCode());
        assertEquals(403, send("GET", "/c2/report/Nothing", null, null).statusCode());
        // Built by hand so that the header goes out without a cookie, which send cannot do.
        HttpRequest withoutCookie = HttpRequest.newBuilder(URI.create("http://" + host + "/c2/report/Nothing"))
                .header("fusion-user-name", "alice").build();
        assertEquals(403, client.send(withoutCookie, HttpResponse.BodyHandlers.ofString()).statusCode());
    }

    @Test
    public void reportsAreSavedReadListedQueriedAndDeleted() throws Exception {
        String report = "{\"title\":\"Top Queries\",\"visualisation\":\"bar\",\"facetName\":[\"query\"],"
                + "\"query\":\"?q=shoes&fq=type:request\"}";
        // PUT with no user is refused. alice saves the report, and after that bob gets 500 both
        // when he overwrites it and when he deletes it.
        assertEquals(403, send("PUT", "/c2/report/Top%20Queries", report, null).statusCode());
        assertEquals(200, send("PUT", "/c2/report/Top%20Queries", report, "alice").statusCode());
        assertEquals(500, send("PUT", "/c2/report/Top%20Queries", report, "bob").statusCode());
        assertEquals(500, send("DELETE", "/c2/report/Top%20Queries", null, "bob").statusCode());
        // A report with no facetName or visualisation still saves.
        assertEquals(200, send("PUT", "/c2/report/Plain", "{\"title\":\"Plain\",\"query\":\"?q=boots\"}", "carol").statusCode());

        // Read straight from FusionServer's blob API. The first blob is alice's report, the space
        // in its title becomes an underscore in the path, and the creator is recorded as alice.
        JsonNode blob = get(fusion + "/api/blobs", null).get(0);
        assertEquals("/reports/Top_Queries", blob.get("path").asText());
        assertEquals("alice", blob.get("fusion-blob-created_by").asText());
        assertEquals("Top Queries", get("/c2/report/Top%20Queries", "alice").get("title").asText());
        // The stored query string ?q=shoes&fq=type:request comes back parsed: value shoes and one
        // filter on type with the value request.
        JsonNode query = get("/c2/report/Top%20Queries/query", "alice");
        assertEquals("shoes", query.get("value").get("actual").asText());
        assertEquals("type", query.get("filters").get(0).get("field").asText());
        assertEquals("request", query.get("filters").get(0).get("value").get("actual").asText());

        // platforms.reports lists only the signed-in user's reports: alice sees her single one,
        // carol's Plain is not counted, and bob sees none.
        JsonNode listed = get("/renretia/api/platforms/platforms.reports", "alice");
        assertEquals(1, listed.get("hits").get("actual").asInt());
        assertEquals("Top Queries", listed.get("results").get(0).get("fields").get("title").get("value").get("actual").asText());
        assertEquals(0, get("/renretia/api/platforms/platforms.reports", "bob").get("hits").get("actual").asInt());

        // The saved report's q=shoes is combined with the fq from the URL, giving one hit. An
        // unknown title adds no report query and gives 9 hits.
        JsonNode reportSearch = get("/renretia/api/platforms/platforms.activity?title=Top%20Queries&fq=user_id:alice", "alice");
        assertEquals("shoes", reportSearch.get("query").get("value").get("actual").asText());
        assertEquals(1, reportSearch.get("hits").get("actual").asInt());
        assertEquals(9, get("/renretia/api/platforms/platforms.activity?title=Unknown", "alice").get("hits").get("actual").asInt());

        // Once deleted, the report reads like any missing one and answers 204.
        assertEquals(200, send("DELETE", "/c2/report/Top%20Queries", null, "alice").statusCode());
        assertEquals(204, send("GET", "/c2/report/Top%20Queries", null, "alice").statusCode());
    }

    @Test
    public void onlyKnownAppsAndCollectionsPassTheGuard() throws Exception {
        // The guard's refusal text. A request that passes may still fail in other ways but must
        // not carry this text.
        String message = "The specified Fusion app and/or collection is not valid.";
        assertFalse(send("GET", "/apps/shop/collections/products/search", null, null).body().contains(message));
        // A known app with an unknown collection is refused with 404 and the text.
        HttpResponse<String> unknown = send("GET", "/apps/shop/collections/nowhere/search", null, null);
        assertEquals(404, unknown.statusCode());
        assertTrue(unknown.body().contains(message));

        // Rewrites apps.json while both servers run. newapp/fresh then passes and shop/products is
        // refused, so the guard does not keep the list it saw at start. Tests that run after this
        // one no longer find shop/products.
        Files.writeString(apps.toPath(), "[{\"id\": \"newapp\", \"collections\": [\"fresh\"]}]");
        assertFalse(send("GET", "/apps/newapp/collections/fresh/search", null, null).body().contains(message));
        assertTrue(send("GET", "/apps/shop/collections/products/search", null, null).body().contains(message));
    }
}
