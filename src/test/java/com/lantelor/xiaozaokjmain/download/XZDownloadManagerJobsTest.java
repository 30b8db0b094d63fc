/*
 * Exercises each job of the XZDownloadManager React Native module against a started MainActivity.
 * DownloadHost's helpers make videos available, queue downloads, advance the looper and read back
 * the events sent to JS. A download goes through a prepared event, status events and progress
 * events, and ends with a 256000-byte file and a Complete row in DownloadDatabase. At most three
 * downloads run at once and the rest wait. Stopping, resuming, re-authorising, listing by object
 * and user, deleting and the storage query are each checked through events and through the
 * database or the file system.
 */
package com.lantelor.xiaozaokjmain.download;

import static com.lantelor.xiaozaokjmain.download.DownloadHost.COMPLETE;
import static com.lantelor.xiaozaokjmain.download.DownloadHost.ERROR;
import static com.lantelor.xiaozaokjmain.download.DownloadHost.EXPIRED;
import static com.lantelor.xiaozaokjmain.download.DownloadHost.LATER;
import static com.lantelor.xiaozaokjmain.download.DownloadHost.START;
import static com.lantelor.xiaozaokjmain.download.DownloadHost.STOP;
import static com.lantelor.xiaozaokjmain.download.DownloadHost.USER;
import static com.lantelor.xiaozaokjmain.download.DownloadHost.download;
import static com.lantelor.xiaozaokjmain.download.DownloadHost.idle;
import static com.lantelor.xiaozaokjmain.download.DownloadHost.info;
import static com.lantelor.xiaozaokjmain.download.DownloadHost.module;
import static com.lantelor.xiaozaokjmain.download.DownloadHost.statuses;
import static com.lantelor.xiaozaokjmain.download.DownloadHost.values;
import static com.lantelor.xiaozaokjmain.download.DownloadHost.vod;
import static com.lantelor.xiaozaokjmain.download.DownloadHost.WAIT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.facebook.react.bridge.DynamicFromObject;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.lantelor.xiaozaokjmain.MainActivity;
import com.lantelor.xiaozaokjmain.TestHost;
import com.lantelor.xiaozaokjmain.main.schoolroom.player.download.db.DownloadDatabase;
import com.lantelor.xiaozaokjmain.main.schoolroom.player.download.task.DownloadTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/** The jobs of the RN module XZDownloadManager on a started MainActivity, one test each. */
@RunWith(RobolectricTestRunner.class)
public class XZDownloadManagerJobsTest {

    /**
     * JS numbers reach the module as Dynamic values holding doubles, which is why ids and users
     * are passed as 100.0 or (double) USER.
     */
    private static DynamicFromObject js(Object value) {
        return new DynamicFromObject(value);
    }

    @Test
    public void downloadVideoPreparesStartsReportsAndSavesTheFile() {
        TestHost.startMain();
        for (String vid : new String[]{"vid-a", "vid-b", "vid-c", "vid-d"}) {
            // Every video must be made known with vod before it can be downloaded.
            vod(vid);
        }
        // the videos of one call take the slots in the order given
        download("HD", info("vid-a", 100, LATER), info("vid-b", 100, LATER), info("vid-c", 100, LATER), info("vid-d", 100, LATER));

        // Only vid-a's prepared event is checked; its quality is the one passed to download.
        assertEquals(Collections.singletonList("HD"), values("DownloadPrepared", "vid-a", "quality"));
        assertEquals(Collections.singletonList(START), statuses("vid-a"));
        // vid-d waits because vid-a, vid-b and vid-c already hold the running slots.
        assertEquals(Collections.singletonList(WAIT), statuses("vid-d"));
        // Two seconds of looper time is enough for a download to finish.
        idle(2000);
        // Four progress reports for the 256000-byte file, the last exactly 100.
        assertEquals(Arrays.asList(25, 51, 76, 100), values("DownloadProgress", "vid-a", "percent"));
        assertEquals(Arrays.asList(START, COMPLETE), statuses("vid-a"));
        String path = (String) values("DownloadCompletion", "vid-a", "downloadedFilePath").get(0);
        assertEquals(256000, new File(path).length());

        // The finished task is stored with its final status and file path, which the restart test
        // relies on.
        DownloadTask stored = DownloadDatabase.getInstance().queryAllTasks().get(0);
        assertEquals("vid-a", stored.getVideoId());
        assertEquals(DownloadTask.Status.Complete, stored.getStatus());
        assertEquals(path, stored.getDownloadedFilePath());
    }

    @Test
    public void stopDownloadPausesAndStartDownloadResumes() {
        TestHost.startMain();
        vod("vid-a");
        download("HD", info("vid-a", 100, LATER));
        // Half a second gets one progress report, 25, before the stop.
        idle(500);

        // The user id travels with the stop as a Dynamic double.
        module().stopDownload("vid-a", js((double) USER));
        idle(2000);
        assertEquals(Arrays.asList(START, STOP), statuses("vid-a"));
        // No progress arrives after STOP, so the stop takes effect at once.
        assertEquals(Collections.singletonList(25), values("DownloadProgress", "vid-a", "percent"));

        module().startDownload("vid-a", js((double) USER));
        idle(2000);
        // The resumed download carries on from where it stopped: the progress list adds 51, 76 and
        // 100 with no second 25.
        assertEquals(Arrays.asList(START, STOP, START, COMPLETE), statuses("vid-a"));
        assertEquals(Arrays.asList(25, 51, 76, 100), values("DownloadProgress", "vid-a", "percent"));
        String path = (String) values("DownloadCompletion", "vid-a", "downloadedFilePath").get(0);
        assertEquals(256000, new File(path).length());
    }

    @Test
    public void reStartMediaRestartsAKnownTaskWithTheNewAuthAndDownloadsAnUnknownOne() {
        TestHost.startMain();
        vod("vid-a");
        vod("vid-b");
        // An EXPIRED auth fails the download at once with ERROR, before any idle.
        download("HD", info("vid-a", 100, EXPIRED));
        assertEquals(Collections.singletonList(ERROR), statuses("vid-a"));

        // vid-a is already a task, so reStartMedia reuses it with the new auth: no new
        // DownloadPrepared, only START and then COMPLETE after the earlier ERROR.
        module().reStartMedia(info("vid-a", 100, LATER));
        JavaOnlyMap unknown = info("vid-b", 100, LATER);
        // vid-b is not yet a task, so reStartMedia downloads it afresh and takes its quality from
        // the map.
        unknown.putString("quality", "SD");
        module().reStartMedia(unknown);
        idle(2000);

        assertEquals(Arrays.asList(ERROR, START, COMPLETE), statuses("vid-a"));
        assertTrue(values("DownloadPrepared", "vid-a", "videoId").isEmpty());
        assertEquals(Collections.singletonList("SD"), values("DownloadPrepared", "vid-b", "quality"));
        assertEquals(Arrays.asList(START, COMPLETE), statuses("vid-b"));
    }

    @Test
    public void getDownloadListByIdAnswersTheUsersTasksOfTheObject() {
        TestHost.startMain();
        vod("vid-a");
        vod("vid-b");
        vod("vid-c");
        JavaOnlyMap otherUser = info("vid-b", 100, LATER);
        // Same video, but another user; it must not appear in USER's list.
        otherUser.putDouble("userId", USER + 1);
        // vid-b belongs to object 200, so listing object 100 leaves it out as well.
        download("HD", info("vid-a", 100, LATER), info("vid-b", 200, LATER), info("vid-c", 100, LATER), otherUser);
        idle(2000);

        DownloadHost.Answers answers = new DownloadHost.Answers();
        // The arguments are object id, user id and a third value; 1.0 gives the list, and null,
        // below, gives an empty one.
        module().getDownloadListById(js(100.0), js((double) USER), js(1.0), answers);
        // The answer is posted to the looper, so idle(0) runs it before it is read.
        idle(0);
        assertEquals(new HashSet<>(Arrays.asList("vid-a", "vid-c")), new HashSet<>(answers.videoIds()));
        Map<String, Object> first = answers.map(0);
        // The title comes from the backend as "Lesson " followed by the video id.
        assertEquals("Lesson " + first.get("videoId"), first.get("title"));
        // Numbers reach JS as doubles: a finished download reports percent 100.0 and dlStatus
        // COMPLETE.
        assertEquals(100.0, first.get("percent"));
        assertEquals((double) COMPLETE, first.get("dlStatus"));

        DownloadHost.Answers bad = new DownloadHost.Answers();
        // A null third argument answers an empty list rather than failing.
        module().getDownloadListById(js(100.0), js((double) USER), js(null), bad);
        idle(0);
        assertEquals(Collections.emptyList(), bad.videoIds());
    }

    @Test
    public void clearMediasAndDeleteAllDeleteTasksAndFiles() {
        TestHost.startMain();
        for (String vid : new String[]{"vid-a", "vid-b", "vid-c"}) {
            vod(vid);
        }
        download("HD", info("vid-a", 100, LATER), info("vid-b", 200, LATER), info("vid-c", 300, LATER));
        // After one second each running download has a file on disk, reported in its status event.
        idle(1000);
        File a = new File((String) values("DownloadStatus", "vid-a", "downloadedFilePath").get(0));
        File b = new File((String) values("DownloadStatus", "vid-b", "downloadedFilePath").get(0));
        assertTrue(a.exists() && b.exists());

        // clearMedias deletes by video id (vid-a); clearMediasById deletes the user's tasks of
        // object 200 (vid-b).
        module().clearMedias(JavaOnlyArray.of("vid-a"), js((double) USER));
        module().clearMediasById(js(200.0), js((double) USER), js(1.0));
        idle(0);
        assertFalse(a.exists() || b.exists());
        List<DownloadTask> left = DownloadDatabase.getInstance().queryAllTasks();
        assertEquals(1, left.size());
        assertEquals("vid-c", left.get(0).getVideoId());

        DownloadHost.Answers answers = new DownloadHost.Answers();
        // The answer lists the ids that were removed; vid-c was still downloading.
        module().deleteAllDownloadingSource(js((double) USER), answers);
        idle(2000);
        assertEquals(Collections.singletonList("vid-c"), answers.videoIds());
        assertTrue(DownloadDatabase.getInstance().queryAllTasks().isEmpty());
        // it was stopped where it stood
        assertEquals(2, values("DownloadProgress", "vid-c", "percent").size());
        // Its partly written file is deleted as well.
        assertFalse(new File(left.get(0).getDownloadedFilePath()).exists());
    }

    @Test
    public void getVideoStorageInfoAnswersTheBytesOfTheDownloadsAndTheBytesFree() {
        TestHost.startMain();
        // Robolectric's StatFs for the data directory: 1000 blocks, 300 free, 200 available.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 300, 200);
        vod("vid-a");
        download("HD", info("vid-a", 100, LATER));
        idle(2000);

        DownloadHost.Answers answers = new DownloadHost.Answers();
        module().getVideoStorageInfo(answers);
        // The answer is the bytes of the downloads (one 256000-byte file) and the free space: 200
        // available blocks of 4096 bytes, 819200.
        assertEquals(Arrays.asList(256000.0, 200.0 * 4096), Arrays.asList(answers.calls.get(0)));
    }

    @Test
    public void aRestartRestoresUnfinishedTasksAndAnExpiredAuthFailsAsTokenExpired() {
        // A controller is kept so that DownloadHost.restart can stop and recreate the activity.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        vod("vid-a");
        vod("vid-b");
        vod("vid-c");
        vod("vid-d");
        download("HD", info("vid-a", 100, LATER), info("vid-c", 100, LATER), info("vid-d", 100, LATER));
        // Queued in a second call, so vid-b's expired auth fails on its own with the reason
        // tokenExpired.
        download("HD", info("vid-b", 200, EXPIRED));
        assertEquals(Collections.singletonList("tokenExpired"), values("DownloadFailure", "vid-b", "reason"));
        // After half a second the three downloads are part way done, so the restart finds them
        // unfinished.
        idle(500);

        // after the restart the download page asks for its list, which sets the downloader up again;
        // the three unfinished downloads take the three slots
        DownloadHost.restart(main);
        // The answers are thrown away; the call is needed only because it sets the downloader up
        // again.
        module().getDownloadListById(js(100.0), js((double) USER), js(1.0), new DownloadHost.Answers());
        idle(2000);
        // vid-a continues from its stored progress, so its list goes on from 25 to 100.
        assertEquals(Arrays.asList(25, 51, 76, 100), values("DownloadProgress", "vid-a", "percent"));
        for (String vid : new String[]{"vid-a", "vid-c", "vid-d"}) {
            // Each video shows START twice, once before and once after the restart, with no STOP
            // between them.
            assertEquals(vid, Arrays.asList(START, START, COMPLETE), statuses(vid));
        }
        String path = (String) values("DownloadCompletion", "vid-a", "downloadedFilePath").get(0);
        // The finished file has the full size, so the restored download did not start a new,
        // shorter file.
        assertEquals(256000, new File(path).length());
    }
}
