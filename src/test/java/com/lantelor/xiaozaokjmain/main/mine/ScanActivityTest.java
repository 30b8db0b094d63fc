/*
 * Exercises the QR scanner that the home page's JS button opens for a result, with each call of
 * the JS callback recorded in answers. clickScanButton asks the home module to scan, checks the
 * intent MainActivity started for a result and builds ScanActivity from it. decoded feeds a decode
 * straight to the barcode view's result handler. returnToMain carries the scanner's result back to
 * MainActivity, which is where the callback fires. Every test that expects an answer, or rules one
 * out, calls returnToMain first. An accepted code finishes the scanner, while a rejected one shows
 * a hint and keeps scanning.
 */
package com.lantelor.xiaozaokjmain.main.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.client.android.Intents;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.qrcode.QRCodeWriter;
import com.hzqszx.ddyk.R;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.lantelor.xiaozaokjmain.MainActivity;
import com.lantelor.xiaozaokjmain.TestHost;
import com.lantelor.xiaozaokjmain.rn.ji.XZHomeLogicManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {
    /**
     * A JSON text the scanner accepts; an accepted decode reaches JS as this exact string in the
     * callback's first argument.
     */
    private static final String ACCEPTED = "{\"eType\":\"signIn\",\"id\":7}";

    private MainActivity main;
    /**
     * Each entry is the argument array of one call of the JS callback, so an empty list means JS
     * was never answered.
     */
    private final List<Object[]> answers = new ArrayList<>();

    @Before
    public void setUp() {
        // A fresh MainActivity for each test; the scanner is started for a result from it, and
        // results are handed back to it.
        main = TestHost.startMain();
    }

    @Test
    public void scanButtonRunsTheScanLoopUntilAnAcceptedCodeAnswersJs() throws Exception {
        ScanActivity scan = clickScanButton();
        TextView hint = scan.findViewById(R.id.txtParseFail);

        // A web URL is not a code the scanner handles: the hint changes, the scanner stays open
        // and nothing goes to JS.
        decoded(scan, "https://example.com/not-ours");
        assertEquals(scan.getString(R.string.canNotHandleThisQrCode), hint.getText().toString());
        assertFalse(scan.isFinishing());
        assertTrue(answers.isEmpty());

        // scanning resumed: the next decode is taken
        decoded(scan, ACCEPTED);
        assertTrue(scan.isFinishing());
        returnToMain(scan);
        assertEquals(1, answers.size());
        assertEquals(ACCEPTED, answers.get(0)[0]);
    }

    @Test
    public void albumPictureWithAQrCodeIsDecodedAndHandledTheSameWay() throws Exception {
        ScanActivity scan = clickScanButton();

        // The album button opens a chooser around an image pick from external media; the test
        // answers that request directly with a picked URI.
        scan.findViewById(R.id.album).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(scan).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        Intent inner = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, inner.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inner.getData());

        // a picked picture the media store has no row for cannot be handled
        Uri gone = Uri.parse("content://media/external/images/media/9");
        // A cursor with no first row stands for a media store entry that does not exist, so the
        // picked URI leads to no picture.
        shadowOf(scan.getContentResolver()).setCursor(gone, new BaseCursor() {
            @Override public int getColumnIndex(String column) { return 0; }
            @Override public boolean moveToFirst() { return false; }
            @Override public void close() { }
        });
        shadowOf(scan).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(gone));
        assertEquals(scan.getString(R.string.canNotHandleThisQrCode), ((TextView) scan.findViewById(R.id.txtParseFail)).getText().toString());
        assertFalse(scan.isFinishing());

        // A file URI to a real PNG holding the accepted text takes the same accept path as a
        // camera decode.
        File picture = qrPicture(scan, ACCEPTED);
        shadowOf(scan).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        assertTrue(scan.isFinishing());
        returnToMain(scan);
        assertEquals(ACCEPTED, answers.get(0)[0]);
    }

    @Test
    public void rejectedHintTurnsBackToAlignThreeSecondsAfterTheLatestRejectionAndBackAnswersNothing() throws Exception {
        ScanActivity scan = clickScanButton();
        TextView hint = scan.findViewById(R.id.txtParseFail);
        String align = scan.getString(R.string.alignQrCode);
        String cannot = scan.getString(R.string.canNotHandleThisQrCode);
        // Half a second after opening, the hint shows the align text.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(align, hint.getText().toString());

        // Two rejections two seconds apart. At four seconds the hint still shows the rejected
        // text, because the second rejection restarted the three-second timer. At five seconds,
        // three after the latest rejection, it turns back to align.
        decoded(scan, "plain text");
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        decoded(scan, "[1,2]");
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(cannot, hint.getText().toString());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(align, hint.getText().toString());

        // Leaving with back finishes the scanner with nothing for MainActivity to pass on, so JS
        // gets no answer.
        scan.findViewById(R.id.back).performClick();
        assertTrue(scan.isFinishing());
        returnToMain(scan);
        assertTrue(answers.isEmpty());
    }

    @Test
    public void deniedCameraPermissionToastsAndNeverAnswersJs() {
        TestHost.module(XZHomeLogicManager.class).onClickScanButton(args -> answers.add(args));
        // the camera permission list is hidden (blank), so the scanner starts at once; the answer
        // Android would give for 3000 still reaches MainActivity
        Intent scanIntent = shadowOf(main).getNextStartedActivityForResult().intent;

        // The denial is delivered by calling MainActivity's permission callback directly with the
        // scan request code.
        main.onRequestPermissionsResult(MainActivity.REQUEST_PERMISSION_SCAN,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("无照相权限, 无法使用扫一扫功能", ShadowToast.getTextOfLatestToast());
        // After the denial, MainActivity starts no second scanner.
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        // a scan result arriving later has nobody to answer
        Intent data = new Intent().putExtra("qrCodeContent", ACCEPTED);
        // The late result is handed in against the first scanner's intent; even an accepted code
        // arriving now produces no answer.
        shadowOf(main).receiveResult(scanIntent, Activity.RESULT_OK, data);
        assertTrue(answers.isEmpty());
    }

    private ScanActivity clickScanButton() {
        TestHost.module(XZHomeLogicManager.class).onClickScanButton(args -> answers.add(args));
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertNotNull(started);
        // The scanner is started with the ZXing integrator's request code; the literal check pins
        // that constant's value.
        assertEquals(IntentIntegrator.REQUEST_CODE, started.requestCode);
        assertEquals(49374, started.requestCode);
        assertEquals(ScanActivity.class.getName(), started.intent.getComponent().getClassName());
        // The capture manager beeps on each decode; closing the beep's sound file needs
        // java.io opened to Robolectric, which this JVM's module rules refuse. The beep is muted.
        started.intent.putExtra(Intents.Scan.BEEP_ENABLED, false);
        // The scanner is built from the same intent object, so the extra set above is what it
        // reads.
        return Robolectric.buildActivity(ScanActivity.class, started.intent).setup().get();
    }

    /** The camera decoder thread's message to the barcode view: a QR code with this text was read. */
    private static void decoded(ScanActivity scan, String text) throws Exception {
        BarcodeView barcodeView = ((DecoratedBarcodeView) scan.findViewById(R.id.zxing_barcode_scanner)).getBarcodeView();
        // resultHandler is private to BarcodeView, so reflection is used to reach it.
        Field field = BarcodeView.class.getDeclaredField("resultHandler");
        field.setAccessible(true);
        Handler resultHandler = (Handler) field.get(barcodeView);
        BarcodeResult result = new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null);
        // The message carries the decode-succeeded id and a BarcodeResult with no source image.
        // Idling the main looper runs the handler, and whatever the scanner does with the text,
        // before the test looks.
        Message.obtain(resultHandler, com.google.zxing.client.android.R.id.zxing_decode_succeeded, result).sendToTarget();
        ShadowLooper.idleMainLooper();
    }

    private void returnToMain(ScanActivity scan) {
        ShadowActivity shadow = shadowOf(scan);
        // The scanner's own intent stands for the request. Whatever result code and data the
        // scanner set on finishing go to MainActivity's result handling, as the system would
        // deliver them.
        shadowOf(main).receiveResult(scan.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
    }

    private static File qrPicture(Activity activity, String text) throws Exception {
        // ZXing's QR writer gives a 400 x 400 module matrix, which is copied pixel by pixel: set
        // cells opaque black, all others opaque white.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
        Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        // Written as a lossless PNG in the cache directory; the fixed name means each call
        // overwrites the previous picture.
        File file = new File(activity.getCacheDir(), "qr.png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
