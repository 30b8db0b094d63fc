/*
 * Checks the single-picture viewer that the JS common module opens with a file path. The tests
 * cover how a picture is placed, how saving writes to the public Pictures folder and asks the
 * media scanner to index the file, and what a denied or empty save does. open goes through
 * MainActivity and builds the viewer from the started intent. loaded waits until the image view
 * has a drawable, and scannerBroadcasts picks the scan requests out of every broadcast the
 * application sent. Pictures come from the other viewer test's picture helper.
 */
package com.lantelor.xiaozaokjmain.main.schoolroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.hzqszx.ddyk.R;
import com.lantelor.xiaozaokjmain.MainActivity;
import com.lantelor.xiaozaokjmain.TestHost;
import com.lantelor.xiaozaokjmain.dialog.BottomButtonDialog;
import com.lantelor.xiaozaokjmain.rn.ji.XZCommonManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PictureBrowseSimpleActivityTest {
    /**
     * The permission the save asks for; the permission tests pass it back together with the
     * viewer's request code.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Test
    public void savingWritesThePictureThenTellsTheMediaScanner() throws Exception {
        PictureBrowseSimpleActivity viewer = open(PictureBrowseActivityTest.picture(100, 50));
        loaded(viewer);
        // The saved file is looked up in the canonical form of the folder, and the toast is
        // expected to name that same form.
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getCanonicalFile();

        View download = viewer.findViewById(R.id.imgDownload);
        assertEquals(View.VISIBLE, download.getVisibility());
        // The download button only opens a choice dialog. Clicking the dialog's first child starts
        // the save, and idling the looper lets the write and the broadcast finish.
        download.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof BottomButtonDialog);
        ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();

        // Saved names are image_ followed by digits; exactly one such file must exist, and it must
        // not be empty.
        File[] saved = folder.listFiles((dir, name) -> name.matches("image_\\d+\\.png"));
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
        // The scan request names the saved file by its file URI.
        assertEquals(Uri.fromFile(saved[0]), scannerBroadcasts().get(0).getData());
        assertEquals("图片已保存至" + folder.getPath(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void smallPicturesAreCentredAndLargeOnesFitted() throws Exception {
        // screen 320 x 470 at density 1
        ImageView small = loaded(open(PictureBrowseActivityTest.picture(100, 50)));
        // 100 x 50 is smaller than the 320 x 470 screen, so it stays at scale 1 and is centred:
        // (320 - 100) / 2 = 110 and (470 - 50) / 2 = 210.
        assertMatrix(1, 110, 210, small.getImageMatrix());

        ImageView large = loaded(open(PictureBrowseActivityTest.picture(640, 480)));
        // 640 x 480 is scaled to 0.5 to fit the 320 width, which also keeps it inside the 470
        // height; its 240 px height is centred at (470 - 240) / 2 = 115.
        assertMatrix(0.5f, 0, 115, large.getImageMatrix());
    }

    @Test
    public void deniedPermissionToastsAndNothingLoadedMeansNoFileAndNoBroadcast() throws Exception {
        File missing = new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing.png");
        PictureBrowseSimpleActivity viewer = open(missing);
        // The viewer gets a path with no file behind it; a second of idling lets its load attempt
        // end with nothing shown.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // The denial is passed straight to the permission callback, and its only effect here is
        // the toast.
        viewer.onRequestPermissionsResult(PictureBrowseSimpleActivity.PERMISSION_REQUEST_CODE, STORAGE,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("图片保存失败, 没有文件访问权限", ShadowToast.getTextOfLatestToast());

        // Even with the permission granted there is nothing loaded to save, so the Pictures folder
        // stays empty and no scan is requested.
        viewer.onRequestPermissionsResult(PictureBrowseSimpleActivity.PERMISSION_REQUEST_CODE, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("", ShadowToast.getTextOfLatestToast());
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(0, saved.length);
        assertTrue(scannerBroadcasts().isEmpty());
    }

    private static PictureBrowseSimpleActivity open(File picture) {
        MainActivity main = TestHost.startMain();
        TestHost.module(XZCommonManager.class).lookAtThePicture(picture.getPath());
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(PictureBrowseSimpleActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(PictureBrowseSimpleActivity.class, started).setup().get();
    }

    private static ImageView loaded(PictureBrowseSimpleActivity viewer) throws InterruptedException {
        ImageView image = viewer.findViewById(R.id.imgBig);
        TestHost.idleUntil(() -> image.getDrawable() != null);
        assertNotNull(image.getDrawable());
        return image;
    }

    private static List<Intent> scannerBroadcasts() {
        List<Intent> found = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // Keeps only media scanner scan requests, in the order they were sent.
            if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }

    private static void assertMatrix(float scale, float dx, float dy, Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        assertEquals(scale, values[Matrix.MSCALE_X], 1e-4);
        assertEquals(dx, values[Matrix.MTRANS_X], 1e-3);
        assertEquals(dy, values[Matrix.MTRANS_Y], 1e-3);
    }
}
