/*
 * Static helpers the tests use to reach the running app. Each call looks up the React context
 * through the current application again, so results belong to the running test's application.
 * Requests the app made are read back from BackendServer's received list. apiData calls the same
 * backend directly with OkHttp to get the data a JS caller would see. idleUntil is how tests wait
 * for answers produced on other threads and posted to the main looper.
 */
package com.lantelor.xiaozaokjmain;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactContext;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lantelor.backend.BackendServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** What the tests share: the started app, its React context, the events sent to JS, the backend. */
public final class TestHost {
    private TestHost() {
    }

    /**
     * Runs the full create-to-resume lifecycle and returns the activity. The controller is
     * dropped, so callers cannot drive later lifecycle steps through it.
     */
    public static MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    public static ReactContext react() {
        // Read through the application's ReactNativeHost, the same instance manager every React
        // activity of the app uses.
        return ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost()
                .getReactInstanceManager().getCurrentReactContext();
    }

    public static <T extends NativeModule> T module(Class<T> type) {
        return react().getNativeModule(type);
    }

    /** The data of every event of this name sent to JS so far, oldest first. */
    public static List<Object> events(String name) {
        List<Object> found = new ArrayList<>();
        // Locked on the list itself so events added from other threads during the scan cannot
        // break the iteration.
        synchronized (react().getSentEvents()) {
            for (ReactContext.SentEvent event : react().getSentEvents()) {
                if (event.name.equals(name)) {
                    found.add(event.data);
                }
            }
        }
        return found;
    }

    public static BackendServer backend() {
        return HostApplication.backend;
    }

    /** The last API request the backend got for this endpoint (a path under the API version). */
    public static BackendServer.Received lastRequest(String endpoint) {
        List<BackendServer.Received> received = backend().getReceived();
        // Scans from the newest request back, so the most recent call to the endpoint wins. The
        // path must end in "/", then API_VERSION, then the endpoint, joined without any extra
        // separator.
        for (int i = received.size() - 1; i >= 0; i--) {
            if (received.get(i).path.endsWith("/" + BackendServer.API_VERSION + endpoint)) {
                return received.get(i);
            }
        }
        // No matching request fails the test instead of returning null.
        throw new AssertionError("no request to " + endpoint);
    }

    /** Runs the main looper until the condition holds (answers from other threads land there). */
    public static void idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // At most 1500 rounds of a 10 ms sleep plus a main-looper idle, about 15 seconds. It
        // returns quietly when time runs out, so the caller must still check the condition itself.
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The data of the backend's answer to this API call, as JS gets it (token: a users.json token or null). */
    public static JsonObject apiData(String endpoint, String token) throws IOException {
        Request.Builder request = new Request.Builder().url(backend().baseUrl() + endpoint)
                .post(RequestBody.create(new byte[0]));
        if (token != null) {
            request.header("token", token);
        }
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            // Only the data member of the JSON answer is returned; try-with-resources closes the
            // response.
            return JsonParser.parseString(response.body().string()).getAsJsonObject().getAsJsonObject("data");
        }
    }
}
