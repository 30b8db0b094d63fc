/*
 * Hosts the video player view the way React Native would for JS. It finds the player's view
 * manager among those the app registers, creates its view with a fixed tag on a started
 * MainActivity, and drives it through commands by name, clicks and touch gestures. Every action
 * idles the main looper afterwards, so posted work has run before a test reads state. Network
 * state and media metadata are set through Robolectric shadows before the player needs them.
 * Events are read back by name through TestHost.
 */
package com.lantelor.xiaozaokjmain.main.schoolroom.player;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.lantelor.xiaozaokjmain.MainActivity;
import com.lantelor.xiaozaokjmain.TestHost;
import com.lantelor.xiaozaokjmain.rn.view.XZRNAliyunPlayerManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The player component as JS uses it: the manager registered in the app's packages, its view
 * created on the started MainActivity and shown there, commands sent by name, events read back.
 */
final class PlayerHost {
    /**
     * The React tag given to the created view.
     */
    static final int TAG = 31;

    final MainActivity activity;
    final XZRNAliyunPlayerManager manager;
    final VideoPlayerView view;

    PlayerHost() {
        // The network is set before MainActivity starts, with Wi-Fi connected and mobile not, so
        // anything reading it during startup or view creation sees Wi-Fi.
        network(true, false);
        activity = TestHost.startMain();
        XZRNAliyunPlayerManager found = null;
        // The manager is matched by its JS name. If several share that name the last one wins; if
        // none does, manager stays null and createView below fails.
        for (ViewManager viewManager : TestHost.react().getViewManagers()) {
            if ("XZRNAliyunPlayer".equals(viewManager.getName())) {
                found = (XZRNAliyunPlayerManager) viewManager;
            }
        }
        manager = found;
        // The view gets a themed context that wraps the bridge context and the activity. It is
        // then laid out at 320 x 240 on the activity.
        view = manager.createView(TAG, new ThemedReactContext((ReactApplicationContext) TestHost.react(), activity));
        activity.addContentView(view, new ViewGroup.LayoutParams(320, 240));
        // A 100 ms idle lets the work the view posts on creation run before any test acts.
        idle(100);
    }

    void command(String name, Object... args) {
        // The name is turned into the manager's command id through its commands map, and the
        // arguments into a bridge array; a name missing from the map gives null.
        manager.receiveCommand(view, manager.getCommandsMap().get(name), JavaOnlyArray.of(args));
        idle(0);
    }

    static void idle(long ms) {
        // Advances the main looper's clock by this many ms and runs every task due up to then; 0
        // runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Wi-Fi and mobile as connected or not; the active network is the connected one. */
    static void network(boolean wifi, boolean mobile) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = info(wifi, ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileInfo = info(mobile, ConnectivityManager.TYPE_MOBILE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiInfo);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobileInfo);
        // Wi-Fi wins when both are connected; when neither is, there is no active network.
        shadowOf(cm).setActiveNetworkInfo(wifi ? wifiInfo : mobile ? mobileInfo : null);
    }

    private static NetworkInfo info(boolean connected, int type) {
        // Subtype 0 and marked available in every case; only the detailed state and the simple
        // state follow connected.
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                        : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    /** A video file on the device whose metadata the media framework reads. */
    static String localVideo(String name, long durationMs) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // An empty file is enough, because duration and size come from the shadow's metadata for
        // this path, not from the file's content.
        file.createNewFile();
        metadata(file.getPath(), durationMs);
        return file.getPath();
    }

    /** The media's metadata under its path, URL or VOD id. */
    static void metadata(String source, long durationMs) {
        // Every source reports 640 x 360; only the duration varies.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
    }

    /** A VOD play auth as the server issues it: Base64 JSON whose AuthInfo holds the expiry. */
    static String playAuth(String expireTime) {
        // AuthInfo is itself a JSON string, so its quotes are escaped twice; the whole text is
        // then Base64-encoded without line breaks.
        String json = "{\"AuthInfo\":\"{\\\"ExpireTime\\\":\\\"" + expireTime + "\\\"}\"}";
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** The values of one key of every event of this name this view sent. */
    static List<Object> values(String event, String key) {
        List<Object> values = new ArrayList<>();
        for (Object data : TestHost.events(event)) {
            Object value = ((ReadableMap) data).toHashMap().get(key);
            // Bridge maps give numbers as Double. Those become Integer, truncated, so tests can
            // compare them with int literals; other values pass through as they are.
            values.add(value instanceof Double ? (Object) ((Double) value).intValue() : value);
        }
        return values;
    }

    static List<Object> statuses() {
        return values("onPlayerStatus", "playerStatus");
    }

    Object lastStatus() {
        List<Object> statuses = statuses();
        // Null when no status event has been sent yet.
        return statuses.isEmpty() ? null : statuses.get(statuses.size() - 1);
    }

    void playLocal(long durationMs) throws IOException {
        // Prepare comes before start. The video is always lesson.mp4 in the cache directory, so
        // each call reuses that file.
        command("playViewPrepareWithLocalURL", localVideo("lesson.mp4", durationMs));
        command("start");
    }

    <T extends View> T find(int id) {
        // Generic so the caller's variable type picks the view class; a wrong type fails with a
        // ClassCastException at the caller.
        return view.findViewById(id);
    }

    boolean shown(int id) {
        // INVISIBLE and GONE both count as not shown.
        return find(id).getVisibility() == View.VISIBLE;
    }

    void click(int id) {
        find(id).performClick();
        idle(0);
    }

    /** The page turned: the activity's configuration changes to this orientation. */
    void turn(int orientation) {
        // A copy of the current configuration with only the orientation changed is passed straight
        // to the activity's callback; the resources keep their own configuration.
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.orientation = orientation;
        activity.onConfigurationChanged(config);
        idle(0);
    }

    /** A finger down at (x0, y0), moved to (x1, y1) and lifted, on the gesture layer. */
    void swipe(float x0, float y0, float x1, float y1) {
        View layer = find(com.hzqszx.ddyk.R.id.gestureView);
        long t = SystemClock.uptimeMillis();
        // All four events share one down time. The finger moves through the midpoint, with each
        // event 20 ms after the previous one.
        layer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        layer.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        layer.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, x1, y1, 0));
        layer.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x1, y1, 0));
        idle(0);
    }

    void tap() {
        View layer = find(com.hzqszx.ddyk.R.id.gestureView);
        long t = SystemClock.uptimeMillis();
        layer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        layer.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 100, 0));
        // The 400 ms idle runs any work the tap delays before the test reads state.
        idle(400);
    }

    void doubleTap() {
        View layer = find(com.hzqszx.ddyk.R.id.gestureView);
        long t = SystemClock.uptimeMillis();
        layer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        layer.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 100, 0));
        // The second tap starts 100 ms after the first; the 500 ms idle runs whatever the two taps
        // schedule.
        layer.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 100, MotionEvent.ACTION_DOWN, 100, 100, 0));
        layer.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 120, MotionEvent.ACTION_UP, 100, 100, 0));
        idle(500);
    }

    /** A finger down and up at the middle of what shows of this view, through the page's window. */
    void touch(int id) {
        Rect shown = new Rect();
        // The target is the centre of the view's on-screen part, in window coordinates.
        // Dispatching through the decor view sends the touch to whichever view is on top at that
        // point.
        find(id).getGlobalVisibleRect(shown);
        View decor = activity.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, shown.exactCenterX(), shown.exactCenterY(), 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, shown.exactCenterX(), shown.exactCenterY(), 0));
        idle(0);
    }

    /** A private field of the view or of what it holds, for what the page cannot see. */
    static Object field(Object target, String name) throws ReflectiveOperationException {
        // Only fields declared by the target's own class are found; a field declared in a
        // superclass throws NoSuchFieldException.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
}
