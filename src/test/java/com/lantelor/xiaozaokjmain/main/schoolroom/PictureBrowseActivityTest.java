/*
 * Checks the picture viewer that the JS common module opens with a thumbnail region. The tests
 * cover where the picture sits, how the thumbnail frame tracks the shown part, how drags and
 * pinches move the picture, and how missing extras end the viewer. open builds a request with two
 * pictures and index 1, and picture writes solid PNGs that the viewer loads from disk. touch and
 * pinch build motion events and idle the main looper, so each gesture is applied before the matrix
 * and frame are read. The screen in these tests is 320 x 470.
 */
package com.lantelor.xiaozaokjmain.main.schoolroom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.hzqszx.ddyk.R;
import com.lantelor.xiaozaokjmain.MainActivity;
import com.lantelor.xiaozaokjmain.TestHost;
import com.lantelor.xiaozaokjmain.rn.ji.XZCommonManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class PictureBrowseActivityTest {

    @Test
    public void showsTheThumbnailRegionWithAFrameThatFollowsDragAndPinchAndATapCloses() throws Exception {
        // screen 320 x 470, picture 400 x 600; the region 160 x 200 at (100, 150) fills the width
        PictureBrowseActivity browser = open(picture(400, 600));
        ImageView big = browser.findViewById(R.id.imgBig);
        ImageView small = browser.findViewById(R.id.imgSmall);
        View frame = browser.findViewById(R.id.smallImgSelectFrame);
        TestHost.idleUntil(() -> big.getDrawable() != null && frame.getVisibility() == View.VISIBLE);

        // The region is scaled to the screen width, 320 / 160 = 2, so x moves by -100 * 2 = -200.
        // The region's 400 px height is centred in 470, so y is -150 * 2 + (470 - 400) / 2 = -265.
        assertMatrix(2, -200, -265, big.getImageMatrix());
        // The frame is the visible part in picture pixels times the thumbnail's 0.2. x from 200 /
        // 2 = 100 gives 20 + 20 = 40; y from 265 / 2 = 132.5 gives 26.5, cut to 26; width and
        // height are 320 / 2 * 0.2 = 32 and 470 / 2 * 0.2 = 47.
        assertTrue(small.getDrawable() != null);
        // the 120 px thumbnail shows the picture 80 x 120 from x 20; the frame marks the shown part
        assertFrame(40, 26, 32, 47, frame);

        touch(big, MotionEvent.ACTION_DOWN, 100, 100);
        touch(big, MotionEvent.ACTION_MOVE, 150, 120);
        touch(big, MotionEvent.ACTION_UP, 150, 120);
        // The drag moved 50 right and 20 down, so the translation grows by those amounts at
        // unchanged scale. The frame follows: 20 + 150 / 2 * 0.2 = 35, and 245 / 2 * 0.2 = 24.5,
        // cut to 24.
        assertMatrix(2, -150, -245, big.getImageMatrix());
        assertFrame(35, 24, 32, 47, frame);

        // pinching far in stops where the picture still covers the screen (scale 0.8)
        touch(big, MotionEvent.ACTION_DOWN, 60, 235);
        // The second finger goes down 200 px from the first, and 160 - 100 = 60 matches the finger
        // already down. Both then close to 20 px apart. A tenth of scale 2 would be 0.2, but the
        // scale stops at 0.8, where 400 * 0.8 fills the 320 width and 600 * 0.8 = 480 still covers
        // the 470 height.
        pinch(big, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200);
        pinch(big, MotionEvent.ACTION_MOVE, 20);
        pinch(big, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 20);
        float[] values = new float[9];
        big.getImageMatrix().getValues(values);
        assertEquals(0.8f, values[Matrix.MSCALE_X], 1e-4);
        // At 0.8 the whole 400 px width is shown, and 400 * 0.2 = 80 is the full thumbnail width.
        assertEquals(80, frame.getLayoutParams().width);

        // A down and an up at the same point with no move between them is a tap, which closes the
        // viewer.
        touch(big, MotionEvent.ACTION_DOWN, 100, 100);
        touch(big, MotionEvent.ACTION_UP, 100, 100);
        assertTrue(browser.isFinishing());
    }

    @Test
    public void aUrlAloneShowsTheWholePictureFittedWithoutAThumbnail() throws Exception {
        // Only a path is given, with isOnlyUrl set, so there is no region and no thumbnail.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureBrowseActivity.class)
                .putExtra("isOnlyUrl", true).putExtra("url", picture(400, 600).getPath());
        PictureBrowseActivity browser = Robolectric.buildActivity(PictureBrowseActivity.class, intent).setup().get();
        ImageView big = browser.findViewById(R.id.imgBig);
        TestHost.idleUntil(() -> big.getDrawable() != null);
        // The picture is scaled to the width, 320 / 400 = 0.8, and its 480 px height centred in
        // 470 gives -5.
        assertMatrix(0.8f, 0, -5, big.getImageMatrix());
        assertEquals(View.GONE, browser.findViewById(R.id.imgSmall).getVisibility());
    }

    @Test
    public void missingArgumentsToastTheirNumberAndFinish() {
        String[] expected = {"参数错误#1", "参数错误#2", "参数错误#3"};
        // Each intent lacks a different required extra: first no extras at all, then no picture
        // list, then no url. The toast number tells which check stopped the viewer.
        Intent[] intents = {
                new Intent(RuntimeEnvironment.getApplication(), PictureBrowseActivity.class),
                new Intent(RuntimeEnvironment.getApplication(), PictureBrowseActivity.class).putExtra("isOnlyUrl", false),
                new Intent(RuntimeEnvironment.getApplication(), PictureBrowseActivity.class).putExtra("isOnlyUrl", true)
        };
        String[] toasts = new String[3];
        for (int i = 0; i < intents.length; i++) {
            // The viewer finishes during setup, so each toast is read straight after building it.
            PictureBrowseActivity browser = Robolectric.buildActivity(PictureBrowseActivity.class, intents[i]).setup().get();
            toasts[i] = ShadowToast.getTextOfLatestToast();
            assertTrue(browser.isFinishing());
        }
        assertArrayEquals(expected, toasts);
    }

    private static PictureBrowseActivity open(File picture) {
        MainActivity main = TestHost.startMain();
        // Two pictures with index 1. The first entry's path names no file, so seeing the drawn
        // picture shows that the index chose the second. The second entry carries its full size
        // and the thumbnail region in picture pixels.
        TestHost.module(XZCommonManager.class).lookAtThePictureWithSmallImagef(JavaOnlyMap.of(
                "index", 1,
                "pictures", JavaOnlyArray.of(
                        JavaOnlyMap.of("bigPictureUrl", "file:///nothing.png"),
                        JavaOnlyMap.of("bigPictureUrl", picture.getPath(), "bigWidth", 400, "bigHeight", 600,
                                "smallStartX", 100, "smallStartY", 150, "smallWidth", 160, "smallHeight", 200))));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(PictureBrowseActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(PictureBrowseActivity.class, started).setup().get();
    }

    static File picture(int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        // The size is part of the file name, so pictures of different sizes never overwrite each
        // other; the simple viewer tests reuse this helper.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture_" + width + "x" + height + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void assertMatrix(float scale, float dx, float dy, Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        // Both axes must share one scale; the translations are checked with a looser tolerance.
        assertEquals(scale, values[Matrix.MSCALE_X], 1e-4);
        assertEquals(scale, values[Matrix.MSCALE_Y], 1e-4);
        assertEquals(dx, values[Matrix.MTRANS_X], 1e-3);
        assertEquals(dy, values[Matrix.MTRANS_Y], 1e-3);
    }

    private static void assertFrame(int left, int top, int width, int height, View frame) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) frame.getLayoutParams();
        assertEquals(left, lp.leftMargin);
        assertEquals(top, lp.topMargin);
        assertEquals(width, lp.width);
        assertEquals(height, lp.height);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event whose down time and event time are both now. It is recycled after
        // dispatch, and the looper is idled so the view's posted work runs.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        ShadowLooper.idleMainLooper();
    }

    /** Two fingers on a horizontal line through (160, 235), this far apart. */
    private static void pinch(View view, int action, float distance) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            // The first pointer sits at 160 - distance / 2 and the second at 160 + distance / 2,
            // so the pair stays centred on x 160 for any distance.
            coords[i].x = 160 + (i == 0 ? -distance : distance) / 2;
            coords[i].y = 235;
        }
        long now = SystemClock.uptimeMillis();
        // Two pointers with precision 1, and meta state, buttons, device, edge flags, source and
        // flags all zero. For pointer down and up, the action already carries the pointer index.
        MotionEvent event = MotionEvent.obtain(now, now, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        ShadowLooper.idleMainLooper();
    }
}
