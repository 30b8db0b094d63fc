/*
 * Runs the nested App test through JUnitCore from a plain main method, prints any failure traces
 * and turns the outcome into the exit code. The test builds MainActivity and prints the root
 * view's module name and props, then every registered native module and view manager. It then
 * calls JavaInterfaceForReactNative and XZCommonManager directly, with Callback lambdas that print
 * their arguments and add their names to answered. waitFor idles the main looper until the
 * expected names or any failure show up. The final check wants exactly three answers and no HTTP
 * failure.
 */
package com.lantelor.xiaozaokjmain;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;

import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.DynamicFromObject;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.google.gson.JsonParser;
import com.hzqszx.ddyk.R;
import com.lantelor.xiaozaokjmain.rn.ji.JavaInterfaceForReactNative;
import com.lantelor.xiaozaokjmain.rn.ji.XZCommonManager;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The README's start command: starts the app under Robolectric (HostApplication runs the backend
 * stand-in and points the app at it), launches MainActivity and prints what started. A short
 * example then plays the JS bundle's part: it calls a few native modules as JS would and prints
 * their callbacks and the events the React Native stand-in kept. Exits 0 when all of it ran.
 */
public class Start {

    public static void main(String[] args) {
        // The nested class keeps its @RunWith, so JUnitCore runs it in the same Robolectric
        // sandbox a Gradle test run would use.
        Result result = new JUnitCore().run(App.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Exit status 1 on any failure, including the AssertionError thrown at the end of start().
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class App {

        /**
         * Names of the callbacks answered so far, in call order.
         */
        private final List<String> answered = new ArrayList<>();

        /** A JS callback: prints what it is called with. */
        private Callback callback(final String name) {
            return args -> {
                // deepToString also prints nested arrays among the arguments JS would receive.
                System.out.println("  " + name + Arrays.deepToString(args));
                answered.add(name);
            };
        }

        private void waitFor(String... names) throws InterruptedException {
            // Also stops at the first name ending in failure, so a failed request does not wait
            // out idleUntil's whole limit; the final check then reports it.
            TestHost.idleUntil(() -> answered.containsAll(Arrays.asList(names)) || answered.stream()
                    .anyMatch(name -> name.endsWith("failure")));
        }

        @Test
        public void start() throws Exception {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            ReactContext react = TestHost.react();
            ReactRootView root = (ReactRootView) ((ViewGroup) activity.findViewById(R.id.layoutRn)).getChildAt(0);

            System.out.println("Backend stand-in: " + TestHost.backend().baseUrl());
            System.out.println("MainActivity: React app \"" + root.getJSModuleName() + "\", viewName \""
                    + root.getAppProperties().getString("viewName") + "\"");
            System.out.println("Native modules (" + react.getNativeModules().size() + "):");
            for (NativeModule module : react.getNativeModules()) {
                System.out.println("  \"" + module.getName() + "\" " + module.getClass().getName());
            }
            System.out.println("View managers (" + react.getViewManagers().size() + "):");
            for (ViewManager manager : react.getViewManagers()) {
                System.out.println("  \"" + manager.getName() + "\" " + manager.getClass().getName());
            }

            System.out.println("Example, as the JS bundle would call:");
            JavaInterfaceForReactNative bridge = TestHost.module(JavaInterfaceForReactNative.class);
            XZCommonManager common = TestHost.module(XZCommonManager.class);

            System.out.println("  rnInitSuccess()");
            bridge.rnInitSuccess();
            // Idling runs anything rnInitSuccess queued on the main looper before the next call is
            // made.
            ShadowLooper.idleMainLooper();

            // Not waited for here; the final count of three needs this answer to have come in by
            // the time the later waits end.
            common.getLocalVersion(callback("getLocalVersion -> "));

            String token;
            try (Reader users = new FileReader("stubs/backend-data/users.json")) {
                // The token of the first user in the backend's own data, so the request carries a
                // token that backend knows.
                token = JsonParser.parseReader(users).getAsJsonArray().get(0).getAsJsonObject().get("token").getAsString();
            }
            System.out.println("  saveAccessToken(\"" + token + "\")");
            // saveAccessToken takes a Dynamic, so the String is wrapped the way a JS argument
            // would arrive.
            common.saveAccessToken(new DynamicFromObject(token));
            String url = TestHost.backend().baseUrl() + "user/getzaoyiscore";
            System.out.println("  httpRequest(\"" + url + "\", \"POST\", {}, \"" + token + "\", 10000)");
            // The timeout is passed as a double because JS numbers reach native code as doubles.
            bridge.httpRequest(url, "POST", new JavaOnlyMap(), token, new DynamicFromObject(10000.0),
                    callback("httpRequest success -> "), callback("httpRequest failure -> "));
            waitFor("httpRequest success -> ");

            Application app = RuntimeEnvironment.getApplication();
            // Both location permissions plus a GPS last-known fix let the sign-in check read a
            // device location without a real provider.
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
            Location here = new Location(LocationManager.GPS_PROVIDER);
            here.setLatitude(31.2304);
            here.setLongitude(121.4737);
            here.setTime(System.currentTimeMillis());
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                    .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
            // The school point is 0.0006° north and 0.0003° east of the device, about 73 m away.
            // That is well within the 500 given as signInValidRadius if the radius is in metres.
            JavaOnlyMap school = JavaOnlyMap.of("latitude", 31.2310, "longitude", 121.4740, "signInValidRadius", 500.0);
            System.out.println("  (device location 31.2304,121.4737, permission granted)");
            System.out.println("  checkLocationValidForSignIn(" + school + ")");
            common.checkLocationValidForSignIn(school, callback("checkLocationValidForSignIn -> "));
            waitFor("checkLocationValidForSignIn -> ");

            // The size is read before the lock is taken, so it can differ from the number of
            // events listed below if more arrive in between.
            System.out.println("Events sent to JS (" + react.getSentEvents().size() + "):");
            // The list is locked while it is read because events may be added from other threads;
            // TestHost.events locks the same list.
            synchronized (react.getSentEvents()) {
                if (react.getSentEvents().isEmpty()) {
                    System.out.println("  (none)");
                }
                for (ReactContext.SentEvent event : react.getSentEvents()) {
                    System.out.println("  " + event);
                }
            }
            // The three expected answers are getLocalVersion, httpRequest success and
            // checkLocationValidForSignIn. A failure callback would also be counted, so it is
            // checked for separately.
            if (answered.size() != 3 || answered.contains("httpRequest failure -> ")) {
                throw new AssertionError("not every call was answered: " + answered);
            }
        }
    }
}
