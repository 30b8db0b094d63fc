/*
 * Checks the rules and branches behind the player's jobs: pop-layer codes, lifecycle window
 * changes, live mode, the quality flag, the mobile-network prompt, the feature switches,
 * orientation and back handling, the selection boards, the buffering thread, a missing file, and
 * the VIP dialog. It uses the same PlayerHost lifecycle as the job tests: a new host before each
 * test and releasePlayer after it. Internal fields are read or replaced by reflection through
 * field(), for example the player, the click callback, the page callback and the buffering thread.
 */
package com.lantelor.xiaozaokjmain.main.schoolroom.player;

import static com.lantelor.xiaozaokjmain.main.schoolroom.player.PlayerHost.field;
import static com.lantelor.xiaozaokjmain.main.schoolroom.player.PlayerHost.idle;
import static com.lantelor.xiaozaokjmain.main.schoolroom.player.PlayerHost.statuses;
import static com.lantelor.xiaozaokjmain.main.schoolroom.player.PlayerHost.values;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.nativeclass.CacheConfig;
import com.facebook.react.bridge.DynamicFromObject;
import com.hzqszx.ddyk.R;
import com.lantelor.xiaozaokjmain.TestHost;
import com.lantelor.xiaozaokjmain.download.UserStore;
import com.lantelor.xiaozaokjmain.util.Callback2;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collections;

/** The rules and branches the player's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerRulesTest {
    private PlayerHost host;

    @Before
    public void setUp() {
        host = new PlayerHost();
    }

    @After
    public void tearDown() {
        host.command("releasePlayer");
    }

    /**
     * Reads the text of the TextView with that id through the host's generic find.
     */
    private String text(int id) {
        return host.<TextView>find(id).getText().toString();
    }

    @Test
    public void eachPopLayerCodeShowsItsPromptAndPauses() throws Exception {
        host.playLocal(60000);
        // Each row holds a code, the view that code must show, and that view's text. Code 16 shows
        // the replay button with an empty label.
        Object[][] prompts = {
                {1, R.id.btnReplay, host.activity.getString(R.string.replay)},
                {9, R.id.btnReplay, host.activity.getString(R.string.openVip)},
                {11, R.id.txtNeedLoginPrompt, "非会员用户仅能观看部分内容，观看全部视频请开通会员"},
                {12, R.id.txtNeedLoginPrompt, "示例课堂付费视频，请开通会员进行学习"},
                {13, R.id.txtLookAgainPleaseClickOnReplay, "免费课程，请登录后观看"},
                {14, R.id.txtLookAgainPleaseClickOnReplay, "付费课程，请购买后观看"},
                {15, R.id.txtLookAgainPleaseClickOnReplay, "付费课程，请购买后观看"},
                {16, R.id.btnReplay, ""},
                {17, R.id.txtLookAgainPleaseClickOnReplay, "示例课堂免费工艺，请登录观看"},
                {18, R.id.btnReplay, "立即购买"},
                {19, R.id.btnLoginImmediately, "免费试看"},
                {20, R.id.txtLookAgainPleaseClickOnReplay, "请登录后观看"},
                {21, R.id.btnLoginImmediately, "重新试看"},
                {22, R.id.btnReplay, host.activity.getString(R.string.replay)},
        };
        for (Object[] prompt : prompts) {
            // Playback restarts before each code, so every row proves that its own code pauses the
            // player.
            host.command("start");
            host.command("setShowPopLayerWithCode", prompt[0]);
            assertTrue("code " + prompt[0], host.shown((Integer) prompt[1]));
            assertEquals("code " + prompt[0], prompt[2], text((Integer) prompt[1]));
            assertEquals("code " + prompt[0], "AVPStatusPaused", host.lastStatus());
        }
        // Code 15 shows its prompt text but not the replay button.
        host.command("setShowPopLayerWithCode", 15);
        assertFalse(host.shown(R.id.btnReplay));
        host.command("setShowPopLayerWithCode", 16);
        host.click(R.id.btnReplay);
        host.command("setShowPopLayerWithCode", 18);
        host.click(R.id.btnReplay);
        // The clicks after codes 16 and 18 are reported in this order. Code 16's click is reported
        // as "免费试看" even though its button label is empty.
        assertEquals(Arrays.asList("免费试看", "立即购买"), values("onClickPlayerButton", "type"));
        host.command("setPopLayerHidden");
        assertFalse(host.shown(R.id.mask));
        assertFalse(host.shown(R.id.btnReplay));

        host.command("start");
        // Code 10 keeps playing. Its prompt hides after 5 s, but the open-VIP text stays shown.
        host.command("setShowPopLayerWithCode", 10);
        assertTrue(host.shown(R.id.txtNonVipOnlyWatchFirstStepWatchAllVideoPlease));
        assertTrue(host.shown(R.id.txtOpenVip));
        assertEquals("AVPStatusStarted", host.lastStatus());
        idle(5000);
        assertFalse(host.shown(R.id.txtNonVipOnlyWatchFirstStepWatchAllVideoPlease));
        assertTrue(host.shown(R.id.txtOpenVip));
    }

    @Test
    public void onPauseAndOnResumeSetTheWindowAndReachThePlayer() throws Exception {
        // Both flags are already set once the host is built, before any playback.
        int secureOn = WindowManager.LayoutParams.FLAG_SECURE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        assertEquals(secureOn, host.activity.getWindow().getAttributes().flags & secureOn);
        host.playLocal(10000);
        idle(1000);
        // The swipe sets the player's own brightness, which onResume must restore.
        host.swipe(60, 200, 60, 104);
        float playerBrightness = host.view.getCurrentScreenBrightness();

        // onPause clears both flags, hands brightness back to the system with
        // BRIGHTNESS_OVERRIDE_NONE, and pauses playback. onResume reverses all three.
        host.command("onPause");
        WindowManager.LayoutParams attributes = host.activity.getWindow().getAttributes();
        assertEquals(0, attributes.flags & secureOn);
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, attributes.screenBrightness, 0f);
        assertEquals("AVPStatusPaused", host.lastStatus());

        host.command("onResume");
        attributes = host.activity.getWindow().getAttributes();
        assertEquals(secureOn, attributes.flags & secureOn);
        assertEquals(playerBrightness, attributes.screenBrightness, 0f);
        assertEquals("AVPStatusStarted", host.lastStatus());
    }

    @Test
    public void liveModeKeepsNoCacheAndReportsPullStreamErrors() throws Exception {
        AliPlayer player = (AliPlayer) field(host.view, "aliPlayer");
        // The player caches by default. Live mode turns the cache off.
        assertTrue(((CacheConfig) field(player, "cacheConfig")).mEnable);
        host.manager.setPlayerMode(host.view, new DynamicFromObject("live"));
        assertFalse(((CacheConfig) field(player, "cacheConfig")).mEnable);

        // Port 0 lets the system pick a free port. A 404 answer is reported as onPullStreamEmpty
        // and a 403 answer as onPullStreamInvalid, once each.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/empty", exchange -> {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.createContext("/forbidden", exchange -> {
            exchange.sendResponseHeaders(403, -1);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            host.command("playViewPrepareWithVideoURL", base + "/empty");
            assertEquals(1, TestHost.events("onPullStreamEmpty").size());
            host.command("playViewPrepareWithVideoURL", base + "/forbidden");
            assertEquals(1, TestHost.events("onPullStreamInvalid").size());
        } finally {
            // Stopped in finally so the socket is freed even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void qualityEnableNeedsTheFlagAndTheQuality() {
        // The quality button is disabled only when the flag is "false" and a quality is also
        // given. A lone "false" leaves it enabled.
        host.command("qualityEnable", "false");
        assertTrue(host.find(R.id.quality).isEnabled());
        host.command("qualityEnable", "true", "q");
        assertTrue(host.find(R.id.quality).isEnabled());
        host.command("qualityEnable", "false", "q");
        assertFalse(host.find(R.id.quality).isEnabled());
    }

    @Test
    public void onAMobileNetworkAsksFirstAndKeepsTheDefaultQuality() throws Exception {
        // With this network state, preparing a vid first asks through the replay button with the
        // mobile-network prompt, and no status is emitted until that button is clicked.
        PlayerHost.network(false, true);
        UserStore.setLastMobileNetworkVideoQuality("saved-quality");
        PlayerHost.metadata("vid-2", 30000);
        host.command("playViewPrepareWithVid", "vid-2", PlayerHost.playAuth("2999-01-01T00:00:00Z"), "");
        assertTrue(host.shown(R.id.btnReplay));
        assertEquals("当前为移动网络，请点击播放", text(R.id.txtLookAgainPleaseClickOnReplay));
        assertTrue(statuses().isEmpty());

        host.click(R.id.btnReplay);
        assertEquals(Arrays.asList("AVPStatusPrepared", "AVPStatusStarted"), statuses());
        assertFalse(host.shown(R.id.btnReplay));
        // the saved quality is none of the known (hidden) names, so the default one is asked for
        AliPlayer player = (AliPlayer) field(host.view, "aliPlayer");
        assertEquals("", player.getMediaInfo().getTrackInfos().get(0).getVodDefinition());
    }

    @Test
    public void switchesTurnTheirControlsOff() throws Exception {
        host.playLocal(10000);
        idle(1000);
        // Each switch is turned off just before its gesture or control is tried. The tap then
        // shows no bar, the double tap leaves playback started, and the slide emits no onSeek.
        host.command("enableBottomToolbar", false);
        host.tap();
        assertFalse(host.shown(R.id.layoutVideoBottom));
        host.command("enablePlayOrPauseByDoubleTap", false);
        host.doubleTap();
        assertEquals("AVPStatusStarted", host.lastStatus());
        host.command("enableSeekBySlide", false);
        host.swipe(40, 120, 200, 120);
        assertTrue(TestHost.events("onSeek").isEmpty());

        // With the switch off, the given message is shown as a toast in place of the speed board.
        host.command("enableSetSpeed", false, "开通会员可倍速播放");
        host.click(R.id.playMultiplier);
        assertEquals("开通会员可倍速播放", ShadowToast.getTextOfLatestToast());
        assertFalse(host.shown(R.id.layoutSelectBoard));
        host.command("enableDragProgressBar", false, "不能拖动进度");
        long t = SystemClock.uptimeMillis();
        // A press on the seek bar alone is enough to show the drag-disabled message.
        host.find(R.id.seekBar).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        assertEquals("不能拖动进度", ShadowToast.getTextOfLatestToast());

        // With the replay button switched off, even code 1 leaves the button hidden.
        host.command("enableShowReplayBtn", false);
        host.command("setShowPopLayerWithCode", 1);
        assertFalse(host.shown(R.id.btnReplay));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void orientationLockBackTypeShareAndCatalogButton() throws Exception {
        // Only "true" locks to portrait. "false" and any other string give unspecified.
        host.command("lockScreen", "true");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, host.activity.getRequestedOrientation());
        host.command("lockScreen", "false");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, host.activity.getRequestedOrientation());
        host.command("lockScreen", "maybe");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, host.activity.getRequestedOrientation());

        // in landscape a "返回" click turns back to portrait, unless backType says the page goes back
        host.click(R.id.enlargeOrReduce);
        host.turn(Configuration.ORIENTATION_LANDSCAPE);
        // The click callback is taken by reflection so "返回" can be pressed without a visible back
        // button.
        Callback2<String, Void> click = (Callback2<String, Void>) field(host.view, "clickCallback");
        host.command("backType", "backToLastPage");
        click.callback("返回");
        // backType "backToLastPage" leaves the landscape request as it was. An empty backType
        // turns the player back to portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, host.activity.getRequestedOrientation());
        host.command("backType", "");
        click.callback("返回");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, host.activity.getRequestedOrientation());
        // Across both presses, only one onClickPlayerButton event with type "返回" is emitted.
        assertEquals(Collections.singletonList("返回"), values("onClickPlayerButton", "type"));

        // Share and catalog are hidden before playback. After a tap shows the bar, quality and
        // screenshot still show.
        host.command("setHiddenShareButton");
        host.manager.setCatalogButtonHidden(host.view, new DynamicFromObject(true));
        host.playLocal(10000);
        host.tap();
        assertNotEquals(View.VISIBLE, host.find(R.id.imgShare).getVisibility());
        assertFalse(host.shown(R.id.catalog));
        assertTrue(host.shown(R.id.quality));
        assertTrue(host.shown(R.id.screenshot));
    }

    @Test
    public void boardsOpenAndCloseOnceWithTheHiddenNames() throws Exception {
        PageCallback page = (PageCallback) field(host.view, "pageCallback");
        int[] closed = {0};
        // Wraps the view's own page callback in a proxy that counts restoreUnspecifiedOrientation
        // calls and forwards every call unchanged, so each board close can be counted.
        host.view.setPageInterface((PageCallback) Proxy.newProxyInstance(PageCallback.class.getClassLoader(),
                new Class<?>[]{PageCallback.class}, (proxy, method, args) -> {
                    if (method.getName().equals("restoreUnspecifiedOrientation")) {
                        closed[0]++;
                    }
                    return method.invoke(page, args);
                }));
        PlayerHost.metadata("vid-3", 30000);
        host.command("playViewPrepareWithVid", "vid-3", PlayerHost.playAuth("2999-01-01T00:00:00Z"), "");

        host.click(R.id.quality);
        assertTrue(host.shown(R.id.layoutSelectBoard));
        RecyclerView rows = host.find(R.id.recyclerView);
        // The short idle lets the RecyclerView bind its rows before they are counted or clicked.
        idle(100);
        // The vid's source has one track, so the quality board lists one row. Clicking it closes
        // the board and restores orientation once.
        assertEquals(1, rows.getAdapter().getItemCount());
        rows.getChildAt(0).performClick();
        assertFalse(host.shown(R.id.layoutSelectBoard));
        assertEquals(1, closed[0]);

        String speedText = text(R.id.txtPlayMultiplier);
        host.click(R.id.playMultiplier);
        idle(100);
        // The speed board has five rows. Picking the fourth closes it and restores orientation a
        // second time, while the speed label's text stays as it was.
        assertEquals(5, rows.getAdapter().getItemCount());
        rows.getChildAt(3).performClick();
        assertFalse(host.shown(R.id.layoutSelectBoard));
        assertEquals(2, closed[0]);
        assertEquals(speedText, text(R.id.txtPlayMultiplier));

        host.playLocal(10000);
        host.click(R.id.quality);
        assertEquals("本视频无法选择清晰度", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void destroyStopsTheBufferingThread() throws Exception {
        host.playLocal(10000);
        // the picture stands still (the clock does not move), so the player shows it is buffering
        TestHost.idleUntil(() -> bufferingThread() != null);
        // destroy() must end the thread: join waits up to 2 s, and the thread must no longer be
        // alive after that.
        Thread buffering = bufferingThread();
        host.view.destroy();
        buffering.join(2000);
        assertFalse(buffering.isAlive());
    }

    /**
     * Wraps the reflective failure in an unchecked exception so the read can be used inside the
     * idleUntil lambda.
     */
    private Thread bufferingThread() {
        try {
            return (Thread) field(host.view, "bufferingThread");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void anUnknownFileIsRetriedOnceThenGivenUp() {
        // A path with no file leaves the player initialized and shows exactly one toast.
        host.command("playViewPrepareWithLocalURL", "/sdcard/missing.mp4");
        assertEquals("AVPStatusInitialzed", host.lastStatus());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void theVipOnlyDialogOpensAndReportsItsButtons() {
        // The dialog's left button dismisses it and reports a click event with an empty type.
        host.view.showVipOnlyDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.leftBtn).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Collections.singletonList(""), values("onClickPlayerButton", "type"));
    }
}
