/*
 * Checks the download module's scheduling rules through DownloadHost: at most three tasks run, and
 * a stop, a completion or a failure hands the freed slot to a waiting task. It also checks what an
 * app restart keeps: finished, stopped and failed tasks stay as they were, and a stopped task
 * resumes from its saved file. Failure reasons are checked too, with only an expired auth reported
 * as tokenExpired. Time runs on the main looper through idle, and each assertion reads the
 * statuses a video has emitted so far.
 */
package com.lantelor.xiaozaokjmain.download;

import static com.lantelor.xiaozaokjmain.download.DownloadHost.COMPLETE;
import static com.lantelor.xiaozaokjmain.download.DownloadHost.ERROR;
import static com.lantelor.xiaozaokjmain.download.DownloadHost.EXPIRED;
import static com.lantelor.xiaozaokjmain.download.DownloadHost.LATER;
import static com.lantelor.xiaozaokjmain.download.DownloadHost.START;
import static com.lantelor.xiaozaokjmain.download.DownloadHost.STOP;
import static com.lantelor.xiaozaokjmain.download.DownloadHost.USER;
import static com.lantelor.xiaozaokjmain.download.DownloadHost.WAIT;
import static com.lantelor.xiaozaokjmain.download.DownloadHost.download;
import static com.lantelor.xiaozaokjmain.download.DownloadHost.idle;
import static com.lantelor.xiaozaokjmain.download.DownloadHost.info;
import static com.lantelor.xiaozaokjmain.download.DownloadHost.module;
import static com.lantelor.xiaozaokjmain.download.DownloadHost.statuses;
import static com.lantelor.xiaozaokjmain.download.DownloadHost.values;
import static com.lantelor.xiaozaokjmain.download.DownloadHost.vod;
import static org.junit.Assert.assertEquals;

import com.facebook.react.bridge.DynamicFromObject;
import com.lantelor.xiaozaokjmain.MainActivity;
import com.lantelor.xiaozaokjmain.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

/** The rules the download jobs rest on: slots and waiting, what a restart restores, failures. */
@RunWith(RobolectricTestRunner.class)
public class DownloadRulesTest {

    /**
     * The user id as JS passes it, a double wrapped as a Dynamic.
     */
    private static final DynamicFromObject USER_ID = new DynamicFromObject((double) USER);

    @Test
    public void atMostThreeDownloadAtOnceAndTheOthersWaitForAFreeSlot() {
        TestHost.startMain();
        for (String vid : new String[]{"vid-a", "vid-b", "vid-c", "vid-d"}) {
            vod(vid);
        }
        download("HD", info("vid-a", 100, LATER));
        // Lets vid-a get underway before the other three are added.
        idle(500);
        download("HD", info("vid-b", 100, LATER), info("vid-c", 100, LATER), info("vid-d", 100, LATER));
        // vid-a, vid-b and vid-c fill the three slots, so vid-d only ever reports waiting.
        assertEquals(Collections.singletonList(WAIT), statuses("vid-d"));

        // a stop frees a slot for the waiting task; a task started again while all are busy waits
        module().stopDownload("vid-a", USER_ID);
        idle(0);
        assertEquals(Arrays.asList(WAIT, START), statuses("vid-d"));
        module().startDownload("vid-a", USER_ID);
        idle(0);
        // Started again while b, c and d hold every slot, vid-a goes back to waiting rather than
        // starting.
        assertEquals(Arrays.asList(START, STOP, WAIT), statuses("vid-a"));

        // a completion frees a slot too
        idle(2000);
        assertEquals(Arrays.asList(START, COMPLETE), statuses("vid-b"));
        // Once the time passes, vid-b is complete and vid-a has its slot back, the one b freed.
        assertEquals(Arrays.asList(START, STOP, WAIT, START), statuses("vid-a"));
        idle(2000);
        assertEquals(Arrays.asList(START, STOP, WAIT, START, COMPLETE), statuses("vid-a"));
        // The progress events across the stop and the restart of vid-a form a single run of four
        // steps; these are the percentages the test fixes.
        assertEquals(Arrays.asList(25, 51, 76, 100), values("DownloadProgress", "vid-a", "percent"));
    }

    @Test
    public void aRestartLeavesFinishedStoppedAndFailedTasksAndAStoppedOneGoesOnFromItsFile() {
        // The controller is kept so that restart can take this page through its lifecycle.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        for (String vid : new String[]{"vid-a", "vid-b", "vid-e"}) {
            vod(vid);
        }
        download("HD", info("vid-a", 100, LATER));
        idle(2000);
        // vid-e carries an expired auth, so it fails as soon as it is handled.
        download("HD", info("vid-b", 100, LATER), info("vid-e", 100, EXPIRED));
        idle(500);
        module().stopDownload("vid-b", USER_ID);
        idle(0);

        DownloadHost.restart(main);
        // Asks for the downloads of lesson 100 of the user, type 1, after the restart; the answer
        // itself is not checked here.
        module().getDownloadListById(new DynamicFromObject(100.0), USER_ID, new DynamicFromObject(1.0), new DownloadHost.Answers());
        idle(2000);
        // After the restart and two seconds of looper time, each video still shows only the
        // statuses from before: none of the three restored tasks runs again by itself.
        assertEquals(Arrays.asList(START, COMPLETE), statuses("vid-a"));
        assertEquals(Arrays.asList(START, STOP), statuses("vid-b"));
        assertEquals(Collections.singletonList(ERROR), statuses("vid-e"));

        module().startDownload("vid-b", USER_ID);
        idle(2000);
        // The percentages across the stop and the restart match a single uninterrupted run, and
        // the file ends at the full 256000 bytes, so the resumed task went on from the bytes it
        // had already saved.
        assertEquals(Arrays.asList(25, 51, 76, 100), values("DownloadProgress", "vid-b", "percent"));
        String path = (String) values("DownloadCompletion", "vid-b", "downloadedFilePath").get(0);
        assertEquals(256000, new File(path).length());
    }

    @Test
    public void onlyAnAuthFailureIsTokenExpiredAndAFailureFreesItsSlot() {
        TestHost.startMain();
        for (String vid : new String[]{"vid-a", "vid-b", "vid-c", "vid-d"}) {
            vod(vid);
        }
        download("HD", info("vid-a", 100, LATER));
        // No idle comes between the two calls, yet vid-d still waits behind the three tasks
        // already taking the slots.
        download("HD", info("vid-b", 100, LATER), info("vid-c", 100, LATER), info("vid-d", 100, LATER));
        assertEquals(Collections.singletonList(WAIT), statuses("vid-d"));

        // the running task is restarted with an expired auth: it fails, the waiting one starts
        module().reStartMedia(info("vid-a", 100, EXPIRED));
        idle(0);
        // The restart reports a second START before the expired auth is found and the task fails.
        assertEquals(Arrays.asList(START, START, ERROR), statuses("vid-a"));
        assertEquals(Collections.singletonList("tokenExpired"), values("DownloadFailure", "vid-a", "reason"));
        // The slot vid-a lost on failure passes to the waiting vid-d.
        assertEquals(Arrays.asList(WAIT, START), statuses("vid-d"));

        // a video the VOD server has no record of fails without a reason
        download("HD", info("vid-x", 100, LATER));
        // That failure carries a null reason, unlike the expired auth case above.
        assertEquals(Collections.singletonList(null), values("DownloadFailure", "vid-x", "reason"));
    }
}
