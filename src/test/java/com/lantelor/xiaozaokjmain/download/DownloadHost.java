/*
 * Lets tests drive the download module as its JS caller does: methods are called by name with
 * JS-shaped arguments, the main looper is advanced in simulated milliseconds, and emitted events
 * and callback answers are read back as plain Java values. Videos are set up through Robolectric's
 * media metadata shadow, and play auths are built in the server's encoded form. restart simulates
 * the app ending and starting again in the same process, so tests can check what survives.
 */
package com.lantelor.xiaozaokjmain.download;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.util.Base64;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.lantelor.xiaozaokjmain.MainActivity;
import com.lantelor.xiaozaokjmain.TestHost;
import com.lantelor.xiaozaokjmain.rn.ji.XZDownloadManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The download module as JS uses it: called by name, its events and callbacks read back. */
final class DownloadHost {
    /**
     * The user id every DownloadInfo carries; tests query with this same id.
     */
    static final long USER = 7;
    /** The statuses of DownloadStatus events (the ordinal of DownloadTask.Status). */
    static final int START = 3, STOP = 4, COMPLETE = 5, ERROR = 6, WAIT = 2;

    /**
     * An expiry far in the future, for a play auth that stays valid.
     */
    static final String LATER = "2999-01-01T00:00:00Z";
    /**
     * An expiry long past, for a play auth that counts as expired.
     */
    static final String EXPIRED = "1970-01-01T00:00:00Z";

    private DownloadHost() {
    }

    static XZDownloadManager module() {
        return TestHost.module(XZDownloadManager.class);
    }

    /**
     * Advances the main looper's clock by this many milliseconds and runs what falls due; idle(0)
     * runs only what is already due.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * A video on the VOD server: its record under its id, 8 s at 256 kbit/s, so 256000 bytes that
     * the downloader saves in four steps.
     */
    static void vod(String vid) {
        // Metadata is keyed by the video id as the data source; a video without this entry has no
        // record on the VOD server.
        ShadowMediaMetadataRetriever.addMetadata(vid, MediaMetadataRetriever.METADATA_KEY_DURATION, "8000");
        // Size worked from these values: 8000 ms at 256000 bit/s is 8 × 256000 / 8 = 256000 bytes.
        ShadowMediaMetadataRetriever.addMetadata(vid, MediaMetadataRetriever.METADATA_KEY_BITRATE, "256000");
    }

    /** A VOD play auth as the server issues it: Base64 JSON whose AuthInfo holds the expiry. */
    static String playAuth(String expireTime) {
        // AuthInfo is itself a JSON string nested inside the outer object, hence the double
        // escaping of the inner quotes.
        String json = "{\"AuthInfo\":\"{\\\"ExpireTime\\\":\\\"" + expireTime + "\\\"}\"}";
        // NO_WRAP keeps the Base64 text on one line, with no line breaks in it.
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** A DownloadInfo as JS sends it: a lesson (type 1, id) of the user, numbers as JS doubles. */
    static JavaOnlyMap info(String vid, long lessonId, String expireTime) {
        // Every number goes in as a double because that is how JS numbers cross the bridge; a long
        // here would not match what the module reads.
        return JavaOnlyMap.of("userId", (double) USER, "type", 1.0, "id", (double) lessonId,
                "videoId", vid, "playAuth", playAuth(expireTime), "subTitle", "Lesson " + vid);
    }

    static void download(String quality, JavaOnlyMap... infos) {
        // The varargs are spread into a JS-style array, and idle(0) then runs the work the call
        // posted, so its first events are already there on return.
        module().downloadVideo(JavaOnlyArray.of((Object[]) infos), quality);
        idle(0);
    }

    /**
     * The app ends and starts again in this process: the page is closed, the application
     * terminated and created again (statics reset as in a new process), the main page started.
     */
    static MainActivity restart(ActivityController<MainActivity> main) {
        // The page is taken down in lifecycle order before the application is terminated and
        // created again, so the new main page starts against freshly reset state.
        main.pause().stop().destroy();
        Application app = RuntimeEnvironment.getApplication();
        app.onTerminate();
        app.onCreate();
        MainActivity started = TestHost.startMain();
        idle(0);
        return started;
    }

    /** The data of every event of this name, as maps. */
    static List<Map<String, Object>> events(String name) {
        List<Map<String, Object>> maps = new ArrayList<>();
        // Every event payload is expected to be a ReadableMap; anything else fails with a
        // ClassCastException.
        for (Object data : TestHost.events(name)) {
            maps.add(((ReadableMap) data).toHashMap());
        }
        return maps;
    }

    /** One key of every event of this name for this video; whole numbers as ints. */
    static List<Object> values(String event, String vid, String key) {
        List<Object> values = new ArrayList<>();
        for (Map<String, Object> map : events(event)) {
            // Events of other videos, or with no videoId at all, are skipped.
            if (vid.equals(map.get("videoId"))) {
                Object value = map.get(key);
                // Bridge numbers come back as Double, and Double 25.0 would not equal Integer 25
                // in the tests' lists, so whole numbers are turned into ints; intValue drops any
                // fraction, 51.9 becoming 51.
                values.add(value instanceof Double ? (Object) ((Double) value).intValue() : value);
            }
        }
        return values;
    }

    static List<Object> statuses(String vid) {
        return values("DownloadStatus", vid, "dlStatus");
    }

    /** The arguments of each call of a JS callback. */
    static final class Answers implements Callback {
        /**
         * Every invocation is kept in order, each as its full argument array.
         */
        final List<Object[]> calls = new ArrayList<>();

        @Override
        public void invoke(Object... args) {
            calls.add(args);
        }

        /** The videoIds of the maps in the one array answered. */
        List<Object> videoIds() {
            List<Object> ids = new ArrayList<>();
            // Only the first call's first argument is read; if the callback was never called, this
            // throws IndexOutOfBoundsException.
            ReadableArray array = (ReadableArray) calls.get(0)[0];
            for (int i = 0; i < array.size(); i++) {
                ids.add(array.getMap(i).toHashMap().get("videoId"));
            }
            return ids;
        }

        Map<String, Object> map(int index) {
            // Returns a copy, so a test may change the map without touching the module's answer.
            return new HashMap<>(((ReadableArray) calls.get(0)[0]).getMap(index).toHashMap());
        }
    }
}
