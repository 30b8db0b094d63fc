/*
 * Calls the React Native module's httpRequest and httpRequestSendJsonData directly, the way JS
 * would. The URL comes first, then the method, params or JSON text, token, a Dynamic number, and
 * the success and failure callbacks. Each callback's argument array is collected in a
 * copy-on-write list, and tests poll with TestHost.idleUntil until the expected count is reached.
 * A success passes the response body as text, which the tests parse with Gson. A failure passes
 * two arguments, a message and null. The local backend's record of headers, form fields and body
 * shows what was actually sent.
 */
package com.lantelor.xiaozaokjmain.rn.ji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.DynamicFromObject;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lantelor.backend.BackendServer;
import com.lantelor.xiaozaokjmain.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * JS httpRequest / httpRequestSendJsonData: JS passes the URL first and the HTTP method second
 * (the module reads its two arguments that way round).
 */
@RunWith(RobolectricTestRunner.class)
public class JavaInterfaceForReactNativeHttpTest {
    private final List<Object[]> successes = new CopyOnWriteArrayList<>();
    private final List<Object[]> failures = new CopyOnWriteArrayList<>();
    private final Callback success = successes::add;
    private final Callback failure = failures::add;
    private JavaInterfaceForReactNative js;
    private String baseUrl;

    @Before
    public void start() {
        TestHost.startMain();
        // Its JS name is blank, so the module is taken by its class.
        js = TestHost.module(JavaInterfaceForReactNative.class);
        baseUrl = TestHost.backend().baseUrl();
    }

    @Test
    public void httpRequestPostsTheFormWithTokenAndCommonParamsAndGivesTheBody() throws Exception {
        // Params go as a JavaOnlyMap holding a JS number and a JS list; the fifth argument is
        // passed as a Dynamic number.
        js.httpRequest(baseUrl + "find/getindustrynewsbyid", "POST",
                JavaOnlyMap.of("id", 2.0, "tags", JavaOnlyArray.of("a", "b")), "token-user-1001",
                new DynamicFromObject(10000.0), success, failure);
        TestHost.idleUntil(() -> !successes.isEmpty());

        BackendServer.Received request = TestHost.lastRequest("find/getindustrynewsbyid");
        assertEquals("POST", request.method);
        assertEquals("token-user-1001", request.headers.get("token"));
        // Besides the token, the request also carries the clientversion and os headers.
        assertEquals("3.20.5", request.headers.get("clientversion"));
        assertEquals("android", request.headers.get("os"));
        // A whole JS number goes out as a long; a list as the name once per element.
        assertEquals("2", request.form.get("id"));
        assertTrue(request.body, request.body.contains("tags=a&tags=b"));
        JsonObject body = JsonParser.parseString((String) successes.get(0)[0]).getAsJsonObject();
        assertEquals(2000, body.get("code").getAsInt());
        assertEquals("职业技能等级认定新规发布", body.getAsJsonObject("data").get("title").getAsString());
        assertTrue(failures.isEmpty());
    }

    @Test
    public void httpRequestSendJsonDataPostsTheJsonStringAsTheBody() throws Exception {
        js.httpRequestSendJsonData(baseUrl + "find/getindustrynewsbyid", "POST", "{\"id\":1}", "token-user-1001",
                new DynamicFromObject(10000.0), success, failure);
        TestHost.idleUntil(() -> !successes.isEmpty());

        BackendServer.Received request = TestHost.lastRequest("find/getindustrynewsbyid");
        assertEquals("POST", request.method);
        // The JSON variant sends the string unchanged as the body, with a UTF-8 JSON content type.
        assertEquals("application/json; charset=utf-8", request.headers.get("content-type"));
        assertEquals("{\"id\":1}", request.body);
        assertEquals("token-user-1001", request.headers.get("token"));
        JsonObject body = JsonParser.parseString((String) successes.get(0)[0]).getAsJsonObject();
        assertEquals("数控机床行业上半年产量同比增长", body.getAsJsonObject("data").get("title").getAsString());
    }

    @Test
    public void httpRequestFailsOnARefusedConnectionAnHttpErrorAndAMissingUrl() throws Exception {
        int closedPort;
        // Binding port 0 picks a free port. Closing the socket when the try ends leaves a port
        // nothing listens on, so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        // Null params and a null Dynamic are accepted, and the request is still attempted.
        js.httpRequest("http://127.0.0.1:" + closedPort + "/appapi2/v2_5/config/getconfig", "POST", null,
                "token-user-1001", null, success, failure);
        TestHost.idleUntil(() -> failures.size() == 1);
        assertFailure(0, "请求出错");

        // Unknown endpoint: HTTP 404 without a body.
        js.httpRequest(baseUrl + "no/such/endpoint", "POST", null, "token-user-1001", null, success, failure);
        TestHost.idleUntil(() -> failures.size() == 2);
        assertFailure(1, "服务异常");

        // A null method gives a failure whose message is empty, and no success is ever reported.
        js.httpRequest(baseUrl + "config/getconfig", null, null, "token-user-1001", null, success, failure);
        TestHost.idleUntil(() -> failures.size() == 3);
        assertFailure(2, "");
        assertTrue(successes.isEmpty());
    }

    /**
     * Every failure passes exactly two arguments: the message first and null second.
     */
    private void assertFailure(int index, String message) {
        assertEquals(2, failures.get(index).length);
        assertEquals(message, failures.get(index)[0]);
        assertNull(failures.get(index)[1]);
    }
}
