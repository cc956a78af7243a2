/*
 * Runs CordovaHttpPlugin end to end inside a Robolectric MainActivity against a local HttpServer.
 * setUp starts the server, whose handler records the last request body and headers and answers 201
 * "created" for /ok and 404 "not here" for any other path, then takes the plugin from the
 * activity's plugin manager. post builds the argument array and waits for the callback's result on
 * a queue, because the request completes on Cordova's thread pool.
 */
package com.quaneria.CordovaHTTP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;
import com.talrolin.plugin.fcmmarketingcloud.cordova.MainActivity;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CordovaHttpPluginTest {
    private HttpServer server;
    private String requestBody;
    private Headers requestHeaders;
    private CordovaPlugin plugin;
    private final BlockingQueue<PluginResult> results = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which post reads back from the server address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Kept in fields so the test can read the request after the callback; the handler runs
            // on the server's thread, not the test's.
            requestBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requestHeaders = exchange.getRequestHeaders();
            boolean ok = exchange.getRequestURI().getPath().equals("/ok");
            byte[] answer = (ok ? "created" : "not here").getBytes(StandardCharsets.UTF_8);
            // Giving the length up front makes the server send a fixed-length body.
            exchange.sendResponseHeaders(ok ? 201 : 404, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        CordovaActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // appView is not reachable through a public getter, so reflection opens it to get at the
        // web view's plugin manager.
        Field appView = CordovaActivity.class.getDeclaredField("appView");
        appView.setAccessible(true);
        // The test drives the same plugin instance that the activity's plugin manager holds.
        plugin = ((CordovaWebView) appView.get(activity)).getPluginManager().getPlugin("CordovaHttpPlugin");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private PluginResult post(String path, String headers) throws Exception {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
        // The parameters carry one nested object under "json"; the first test expects exactly its
        // content, {"a":1}, as the request body.
        JSONArray args = new JSONArray().put(url).put(new JSONObject("{\"json\": {\"a\": 1}}")).put(new JSONObject(headers));
        // Overriding sendPluginResult captures every result the plugin sends, so the null web view
        // passed in is never used.
        plugin.execute("post", args, new CallbackContext("cb1", null) {
            @Override
            public void sendPluginResult(PluginResult result) {
                results.add(result);
            }
        });
        // poll gives null after ten seconds with no result, so a missing answer fails the asserts
        // instead of hanging the test.
        return results.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void postSendsJsonBodyAndCallerHeadersAndReportsSuccess() throws Exception {
        PluginResult result = post("/ok", "{\"Content-type\": \"text/plain\"}");

        // getStatus returns an int, hence the comparison with the ordinal.
        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
        assertEquals("created", result.getStrMessage());
        assertEquals("{\"a\":1}", requestBody);
        // The caller's Content-type replaces any default value, as the single header value shows,
        // while Accept: application/json is still added.
        assertEquals("text/plain", requestHeaders.getFirst("Content-type"));
        assertEquals(1, requestHeaders.get("Content-type").size());
        assertEquals("application/json", requestHeaders.getFirst("Accept"));
    }

    @Test
    public void postReportsClientErrorWithBodyAndUnreachableHostAsError() throws Exception {
        // A 404 still carries its response body into the error message.
        PluginResult result = post("/missing", "{}");

        assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
        assertEquals("not here", result.getStrMessage());

        // Once the server is stopped the connection fails, and this too must come back as an error
        // rather than no result.
        server.stop(0);
        assertEquals(PluginResult.Status.ERROR.ordinal(), post("/ok", "{}").getStatus());
    }

    @Test
    public void otherActionsAreRefused() throws Exception {
        // A null callback context is enough because a refused action returns before using it.
        assertFalse(plugin.execute("get", new JSONArray(), null));
    }
}
