/*
 * Drives the player view through PlayerHost on Robolectric, with one test per job the view does
 * for the page. Each test sends commands by name, moves the main looper's clock with idle, and
 * then checks the emitted events and the view and window state. statuses() and values(event, key)
 * return the events in the order they were received, so the expected lists also fix the order of
 * events. A fresh host is built before each test, and each test's player is ended with
 * releasePlayer afterwards.
 */
package com.lantelor.xiaozaokjmain.main.schoolroom.player;

import static com.lantelor.xiaozaokjmain.main.schoolroom.player.PlayerHost.field;
import static com.lantelor.xiaozaokjmain.main.schoolroom.player.PlayerHost.idle;
import static com.lantelor.xiaozaokjmain.main.schoolroom.player.PlayerHost.statuses;
import static com.lantelor.xiaozaokjmain.main.schoolroom.player.PlayerHost.values;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.provider.Settings;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.aliyun.player.AliPlayer;
import com.hzqszx.ddyk.R;
import com.lantelor.xiaozaokjmain.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

/** The jobs of the RN component XZRNAliyunPlayer, one test each. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerJobsTest {
    /**
     * Built anew in setUp for every test, so no event list or player state carries from one test
     * to the next.
     */
    private PlayerHost host;

    @Before
    public void setUp() {
        host = new PlayerHost();
    }

    @After
    public void tearDown() {
        host.command("releasePlayer");
    }

    @Test
    public void playsAUrlAndReportsStatusTimeAndTheEnd() throws Exception {
        // localVideo gives a 3000 ms file. Because idle(4000) runs one second past its end, the
        // completion status and the "播放完成" click event are both reached.
        host.command("playViewPrepareWithVideoURL", PlayerHost.localVideo("intro.mp4", 3000));
        host.command("start");
        idle(4000);

        assertEquals(Arrays.asList("AVPStatusPrepared", "AVPStatusStarted", "AVPStatusCompletion"), statuses());
        // The total is reported once, in whole seconds: 3000 ms gives 3.
        assertEquals(Collections.singletonList(3), values("onTotalVideoTime", "time"));
        // The current time is reported once a second, counting the end itself: a 3 s video gives
        // 0, 1, 2 and 3.
        assertEquals(Arrays.asList(0, 1, 2, 3), values("onPlayerCurrentTime", "currentTime"));
        assertEquals(Collections.singletonList("播放完成"), values("onClickPlayerButton", "type"));
    }

    @Test
    public void startAfterTheEndPlaysAgainFromTheStartAndAfterAReset() throws Exception {
        host.playLocal(2000);
        idle(3000);
        // A start after completion plays again from 0 with no second Prepared, so the statuses
        // gain only a new Started/Completion pair and the times gain 0, 1, 2.
        host.command("start");
        idle(3000);
        assertEquals(Arrays.asList(0, 1, 2, 0, 1, 2), values("onPlayerCurrentTime", "currentTime"));
        assertEquals(Arrays.asList("AVPStatusPrepared", "AVPStatusStarted", "AVPStatusCompletion",
                "AVPStatusStarted", "AVPStatusCompletion"), statuses());

        // One second into the third run (0, 1), reset and start play again from 0 to the end,
        // which adds 0, 1, 2 after the 0, 1.
        host.command("start");
        idle(1000);
        host.command("reset");
        host.command("start");
        idle(3000);
        assertEquals("AVPStatusCompletion", host.lastStatus());
        assertEquals(Arrays.asList(0, 1, 2, 0, 1, 2, 0, 1, 0, 1, 2), values("onPlayerCurrentTime", "currentTime"));
    }

    @Test
    public void playsAVodSourceAndReportsAnExpiredAuth() throws Exception {
        // Registers vid-1 as 60000 ms long, which is reported as 60 s. A playAuth that is still
        // valid leads to Prepared and Started without any start command.
        PlayerHost.metadata("vid-1", 60000);
        host.command("playViewPrepareWithVid", "vid-1", PlayerHost.playAuth("2999-01-01T00:00:00Z"), "cn-shanghai");
        assertEquals(Arrays.asList("AVPStatusPrepared", "AVPStatusStarted"), statuses());
        assertEquals(Collections.singletonList(60), values("onTotalVideoTime", "time"));
        AliPlayer player = (AliPlayer) field(host.view, "aliPlayer");
        // the default quality is the (hidden) empty name; it is the source's one track
        assertEquals("", player.getMediaInfo().getTrackInfos().get(0).getVodDefinition());

        // an auth that expired at the start of the clock
        host.command("playViewPrepareWithVid", "vid-1", PlayerHost.playAuth("1970-01-01T00:00:00Z"), "cn-shanghai");
        // The expired auth is reported exactly once, and the player is left back at the
        // initialized status.
        assertEquals(1, TestHost.events("onAuthExpired").size());
        assertEquals("AVPStatusInitialzed", host.lastStatus());
    }

    @Test
    public void commandsDriveThePlayback() throws Exception {
        host.playLocal(10000);
        // the view's surface goes and comes back: the player plays on
        TextureView.SurfaceTextureListener surface = ((TextureView) host.find(R.id.surfaceView)).getSurfaceTextureListener();
        surface.onSurfaceTextureDestroyed(new SurfaceTexture(0));
        surface.onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 180);
        idle(1000);
        // Pausing after 1 s stops the ticks, so the 2 s of idling that follows adds no times
        // beyond 0 and 1.
        host.command("pause");
        assertEquals("AVPStatusPaused", host.lastStatus());
        idle(2000);
        assertEquals(Arrays.asList(0, 1), values("onPlayerCurrentTime", "currentTime"));

        host.command("start");
        // The seek is reported with its target in seconds, and onSeekComplete follows within 600
        // ms.
        host.command("seekToTime", 5);
        idle(600);
        assertEquals(Collections.singletonList(5), values("onSeek", "seekTime"));
        assertEquals(1, TestHost.events("onSeekComplete").size());

        // At speed 2, one second of clock covers two seconds of video, so playback goes from 5 to
        // 7.
        host.command("setSpeed", 2);
        idle(1000);
        assertTrue(values("onPlayerCurrentTime", "currentTime").contains(7));

        host.command("stop");
        assertEquals("AVPStatusStopped", host.lastStatus());
        // Stopped with this cover address, the cover image stays hidden.
        host.command("setCover", "http://127.0.0.1:9/cover.png");
        assertFalse(host.shown(R.id.imgVideoCover));
        host.command("releasePlayer");
        // Releasing clears both the secure flag and the keep-screen-on flag from the window.
        int flags = host.activity.getWindow().getAttributes().flags;
        assertEquals(0, flags & (WindowManager.LayoutParams.FLAG_SECURE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
    }

    @Test
    public void gesturesAndButtonsControlTheScreen() throws Exception {
        // A system brightness of 51 is 51/255 = 20%, the start point of the first swipe below.
        Settings.System.putInt(host.activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 51);
        host.playLocal(60000);
        idle(1000);
        // The swipe coordinates imply a 320×240 surface: 96 px up is 40% of 240, and 160 px right
        // is half of 320. A seek from 1 s by half of 60 s lands on 31.
        host.swipe(60, 200, 60, 104);    // left half, up by 40% of the height: from 20% to 60%
        assertEquals(0.6f, host.activity.getWindow().getAttributes().screenBrightness, 0.01f);
        host.swipe(260, 104, 260, 200);  // right half, down by 40%: volume from 100% to 60%
        assertEquals(0.6f, ((AliPlayer) field(host.view, "aliPlayer")).getVolume(), 0.01f);
        host.swipe(40, 120, 200, 120);   // right by half the width: from 1 s on by half the video
        assertEquals(Collections.singletonList(31), values("onSeek", "seekTime"));

        // A tap shows the bottom bar, and 5 s of idling hides it again. Each double tap toggles
        // between paused and started.
        host.tap();
        assertTrue(host.shown(R.id.layoutVideoBottom));
        idle(5000);
        assertFalse(host.shown(R.id.layoutVideoBottom));
        host.doubleTap();
        assertEquals("AVPStatusPaused", host.lastStatus());
        host.doubleTap();
        assertEquals("AVPStatusStarted", host.lastStatus());

        // The button only requests sensor landscape. The config change that follows with turn is
        // what emits onOrientationChanged and hides the button.
        host.click(R.id.enlargeOrReduce);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, host.activity.getRequestedOrientation());
        host.turn(Configuration.ORIENTATION_LANDSCAPE);
        assertEquals(Collections.singletonList("LANDSCAPE"), TestHost.events("onOrientationChanged"));
        assertFalse(host.shown(R.id.enlargeOrReduce));

        // the page gives the player the whole window; the bar's speed and quality buttons, touched
        // where they show (their labels are hidden)
        host.view.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        // requestLayout makes the new full-window height apply before the taps and touches below.
        host.view.requestLayout();
        host.tap();
        host.touch(R.id.playMultiplier);
        assertTrue(host.shown(R.id.layoutSelectBoard));
        host.click(R.id.cancel);
        assertFalse(host.shown(R.id.layoutSelectBoard));
        host.tap();
        host.touch(R.id.quality);
        // A local file has no quality choice, so touching quality shows this toast instead of a
        // board.
        assertEquals("本视频无法选择清晰度", ShadowToast.getTextOfLatestToast());
        host.click(R.id.enlargeOrReduce);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, host.activity.getRequestedOrientation());
        host.turn(Configuration.ORIENTATION_PORTRAIT);
        assertEquals(Arrays.asList("LANDSCAPE", "PORTRAIT"), TestHost.events("onOrientationChanged"));
    }

    @Test
    public void savesScreenshotsAndPausesForNetworkScreenAndTrialEnd() throws Exception {
        host.command("onResume");
        host.playLocal(10000);
        idle(1000);
        host.turn(Configuration.ORIENTATION_LANDSCAPE);
        // In landscape the screenshot button writes exactly one .png into the public Pictures
        // directory.
        host.click(R.id.screenshot);
        File[] pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, pictures.length);
        assertTrue(pictures[0].getName().endsWith(".png"));

        // With this network state the view pauses and shows the 4G toast. The second state below
        // gives the disconnected toast instead.
        PlayerHost.network(false, true);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // idle(0) runs the broadcast's delivery, which is queued on the main looper, without
        // moving the clock.
        idle(0);
        assertEquals("AVPStatusPaused", host.lastStatus());
        assertEquals("网络切换到 4G 已暂停播放", ShadowToast.getTextOfLatestToast());

        host.command("start");
        PlayerHost.network(false, false);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(0);
        assertEquals("AVPStatusPaused", host.lastStatus());
        assertEquals("网络断开，已暂停播放", ShadowToast.getTextOfLatestToast());

        host.command("start");
        // Turning the screen off pauses playback, just as the network changes do.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(0);
        assertEquals("AVPStatusPaused", host.lastStatus());

        // a trial that ends at second 3
        ((VideoInfo) field(host.view, "videoInfo")).trialPolicy = second -> second >= 3
                ? PlayStatus.Kind.DISPLAY_NEED_OPEN_VIP_FOR_CHARGE_TECHNICS_AFTER_WATCHING_TRIAL
                : PlayStatus.Kind.PLAYABLE;
        // After 3 s the policy returns the VIP kind. The view then stops, shows the mask, and
        // labels the replay button with openVip.
        host.command("start");
        idle(3000);
        TestHost.idleUntil(() -> host.shown(R.id.btnReplay));
        assertEquals(host.activity.getString(R.string.openVip), host.<android.widget.Button>find(R.id.btnReplay).getText().toString());
        assertEquals("AVPStatusStopped", host.lastStatus());
        assertEquals(View.VISIBLE, host.find(R.id.mask).getVisibility());
    }
}
