/*
 * Tests NetClientManager against a local HttpServer. The server records each request in received
 * and answers 200 {"code":0} for paths ending in /ok, and 503 "down" for all others.
 * UpdateNetClient stores the domain and client params. request then posts a form body to the
 * domain plus the relative url, with the client params merged in, and reports back through
 * INetCallback. After each test the server is stopped and the client and its stored params are
 * cleared.
 */
package com.norrovex.starry_native.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belrozo.game.core.net.conn.callback.INetCallback;
import com.belrozo.game.core.utils.SPUtils;
import com.lansabex.flutter.android.Host;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/** E7: UpdateNetClient, then NetClientManager requests through HttpHelper to the configured domain. */
@RunWith(RobolectricTestRunner.class)
public class NetClientManagerTest {
    private HttpServer server;
    /**
     * Volatile because the server thread writes it and the test thread reads it.
     */
    private volatile String received;

    @Before
    public void start() throws Exception {
        Host.launch(null);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            received = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // The path alone chooses between the success reply and the 503.
            boolean ok = exchange.getRequestURI().getPath().endsWith("/ok");
            byte[] body = (ok ? "{\"code\":0}" : "down").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(ok ? 200 : 503, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
        NetClientManager.Companion.getInstance().setNetClientEntity(null);
        SPUtils.getInstance().putString("flutter_app_net_client_params", "");
    }

    private String request(String url, Map<String, String> params) {
        // A one-slot array lets the anonymous callback hand back its result.
        String[] answer = new String[1];
        NetClientManager.Companion.getInstance().request(url, params, new INetCallback<String>() {
            @Override
            public void onSuccess(String response) {
                answer[0] = "ok " + response;
            }

            @Override
            public void onFailure(int code, String msg) {
                answer[0] = code + " " + msg;
            }
        });
        // Waits up to 100 times 20 ms, 2 s in all; stays null if neither callback runs.
        for (int i = 0; i < 100 && answer[0] == null; i++) Host.idle(20);
        return answer[0];
    }

    @Test
    public void requestGoesToTheStoredDomainWithTheClientParams() {
        String client = "{\"domain\":\"http://127.0.0.1:" + server.getAddress().getPort() + "/\",\"params\":{\"visitor\":\"v1\","
                + "\"token\":\"t1\",\"platform\":\"android\",\"os\":\"15\",\"version_name\":\"2.0\",\"channel\":\"web\","
                + "\"packageName\":\"p\",\"appversion\":\"20\"}}";
        assertEquals("success", Host.call("fg", "starry_native", "UpdateNetClient", client).value);
        // Null args also answer success. The in-memory client is cleared next, yet the request
        // below still reaches the server, so the client comes back from the stored params.
        assertEquals("success", Host.call("fg", "starry_native", "UpdateNetClient", null).value);
        NetClientManager.Companion.getInstance().setNetClientEntity(null);

        Map<String, String> params = new HashMap<>();
        params.put("city", "上海");
        // The caller's own token "mine" is replaced by the client token t1 in the form sent.
        params.put("token", "mine");
        assertEquals("ok {\"code\":0}", request("api/ok", params));
        // The first 13 characters are method and path: the domain's trailing slash plus "api/ok".
        assertEquals("POST /api/ok ", received.substring(0, 13));
        Map<String, String> form = new TreeMap<>();
        // A TreeMap sorts the keys; values stay URL-encoded, so city arrives as percent-encoded
        // UTF-8.
        for (String pair : received.substring(13).split("&")) form.put(pair.split("=")[0], pair.split("=")[1]);
        assertEquals("{appversion=20, channel=web, city=%E4%B8%8A%E6%B5%B7, os=15, packageName=p, platform=android, "
                + "token=t1, version_name=2.0, visitor=v1}", form.toString());

        // A non-2xx reply reaches onFailure with the HTTP code and the body.
        assertEquals("503 down", request("api/fail", new HashMap<>()));
        server.stop(0);
        // With the server stopped the failure code is -1; only that prefix is checked.
        assertEquals("-1 ", request("api/ok", new HashMap<>()).substring(0, 3));
    }

    @Test
    public void noClientNoRequest() {
        // Without a client no callback runs and nothing reaches the server.
        assertNull(request("api/ok", new HashMap<>()));
        assertNull(received);
    }
}
