/*
 * Runs the downloader that ApiFactory creates against the files path of the local backend, and
 * records every listener call. The listener is called on OkHttp's thread, so its fields are
 * volatile or a copy-on-write list. Each test polls with TestHost.idleUntil until done is set. One
 * test compares the saved bytes with the served file and checks that the last progress call is
 * complete; the other checks that a 404 reports failure with no progress and no file.
 */
package com.lantelor.xiaozaokjmain.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lantelor.xiaozaokjmain.TestHost;
import com.lantelor.xiaozaokjmain.network.ApiFactory;
import com.lantelor.xiaozaokjmain.network.callback.FileDownloader;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class OkHttpFileDownloaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String files;

    @Before
    public void start() {
        TestHost.startMain();
        // The files URL comes from the API base URL by replacing its API path segment with /files/
        // on the same server.
        files = TestHost.backend().baseUrl().replace("/appapi2/v2_5/", "/files/");
    }

    @Test
    public void downloadSavesTheFileIntoNewFoldersWithProgress() throws Exception {
        Listener listener = new Listener();
        // The apk subfolder does not exist yet, so the download must create the parent folders
        // itself.
        File target = new File(folder.getRoot(), "apk/upgrade.apk");
        ApiFactory.createFileDownloader().download(files + "upgrade.apk", target.getPath(), listener);
        TestHost.idleUntil(() -> listener.done);

        // The bytes the backend serves for upgrade.apk are read from the same file on disk,
        // relative to the working directory.
        byte[] served = Files.readAllBytes(new File("stubs/backend-data/files/upgrade.apk").toPath());
        assertEquals(target.getAbsolutePath(), listener.savedTo);
        assertArrayEquals(served, Files.readAllBytes(target.toPath()));
        long[] lastProgress = listener.progress.get(listener.progress.size() - 1);
        // The last call must report loaded equal to total at 100 percent, for example {n, n, 100}
        // for an n-byte file.
        assertArrayEquals(new long[]{served.length, served.length, 100}, lastProgress);
        assertFalse(listener.failed);
    }

    @Test
    public void downloadFailsOnNotFound() throws Exception {
        Listener listener = new Listener();
        File target = new File(folder.getRoot(), "missing.apk");
        ApiFactory.createFileDownloader().download(files + "missing.apk", target.getPath(), listener);
        TestHost.idleUntil(() -> listener.done);

        assertTrue(listener.failed);
        assertTrue(listener.progress.isEmpty());
        // A failed download must leave no file, partial or empty, at the target path.
        assertFalse(target.exists());
    }

    /** Called on OkHttp's thread. */
    private static class Listener implements FileDownloader.ProgressListener {
        final List<long[]> progress = new CopyOnWriteArrayList<>();
        volatile String savedTo;
        volatile boolean failed;
        /**
         * done is written last in both outcomes. Because it is volatile, a thread that sees it
         * true also sees savedTo or failed as already set.
         */
        volatile boolean done;

        @Override
        public void onProgress(long loaded, long total, int percent) {
            progress.add(new long[]{loaded, total, percent});
        }

        @Override
        public void onSuccess(String outputFile) {
            savedTo = outputFile;
            done = true;
        }

        @Override
        public void onFailure() {
            failed = true;
            done = true;
        }
    }
}
