/*
 * Runs a camera barcode scanner on top of the journeyapps CaptureManager, and can also decode a
 * barcode from an image picked from the gallery. Both paths send the decoded text to
 * handleScanResult, which parses it as a JSON map. If the map holds a non-null value for either
 * checked key, the text goes back to the caller in the "qrCodeContent" extra and the activity
 * finishes. Otherwise the camera restarts, and the hint under the viewfinder shows a cannot-handle
 * message for three seconds before the align message returns. Every lifecycle callback is
 * forwarded to the capture handler, which onCreate must build before any of them run.
 */
package com.lantelor.xiaozaokjmain.main.mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.Fragment;

import com.google.gson.internal.LinkedTreeMap;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.integration.android.IntentIntegrator;
import com.hzqszx.ddyk.R;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.lantelor.xiaozaokjmain.json.JsonUtils;
import com.lantelor.xiaozaokjmain.base.common.debug.XLog;
import com.lantelor.xiaozaokjmain.net.util.MainThreads;
import com.lantelor.xiaozaokjmain.systemui.helper.permission.PermissionUtils;
import com.lantelor.xiaozaokjmain.systemui.StatusBarUtil;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class ScanActivity extends Activity implements View.OnClickListener {

    /**
     * Codes that tell the gallery-pick result and the storage-permission result apart; any other
     * permission code is passed on to the capture manager.
     */
    private static final int REQUEST_PICK_IMAGE = 1000;
    private static final int REQUEST_PERMISSION_STORAGE = 1001;

    /**
     * Holds this activity and serves as the Context for toasts, dialogs, the status-bar helper and
     * the cursor query.
     */
    private ScanActivity activity;
    /**
     * Set in onCreate; every lifecycle override and every failed-scan restart dereferences it.
     */
    private CaptureHandler captureManager;
    private DecoratedBarcodeView barcodeView;
    /**
     * One TextView shared by the align message and the cannot-handle message; each of the two
     * methods re-positions it before setting its text.
     */
    private TextView parseFailHint;
    /** 防止多次弹出提示，例如当无法处理该二维码时，定时三秒发出消息时，如此时第二次又出提示，则取消第一次的提示 */
    private int scanGeneration = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_scan);

        barcodeView = findViewById(R.id.zxing_barcode_scanner);
        parseFailHint = findViewById(R.id.txtParseFail);

        captureManager = new CaptureHandler(this, barcodeView);
        // Reads the scan options from the launching intent and from any saved state; decode() then
        // waits for a result, which arrives through CaptureHandler.returnResult.
        captureManager.initializeFromIntent(getIntent(), savedInstanceState);
        captureManager.decode();

        setupViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        captureManager.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        captureManager.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        captureManager.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        captureManager.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the storage code is handled here, so permission requests made by the capture
        // manager still reach it.
        if (requestCode != REQUEST_PERMISSION_STORAGE) {
            captureManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // The picker opens only when every requested permission was granted; any denial just shows
        // a toast.
        if(PermissionUtils.parsePermissionResult(permissions, grantResults).isAllGranted()) {
            pickImage();
        }else {
            Toast.makeText(activity, "没有读取相册图片的权限", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled pick, or one with no data, leaves the camera scanner running with nothing
        // shown.
        if(requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && intent != null) {
            Uri uri = intent.getData();
            if(uri != null) {
                // decodeFile yields null when the image can't be loaded or read, and that null is
                // passed to handleScanResult like any other result.
                handleScanResult(QrDecoder.decodeFile(getImagePath(activity, uri)));
            }
        }
    }

    /**
     * UI事件监听
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.album:
                pickImage();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The barcode view gets each key first; the default handling runs only when the barcode
        // view returns false.
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    private void setupViews() {
        StatusBarUtil.setFullScreen(activity, false, true);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.album).setOnClickListener(this);
        // 调整顶部状态栏高度
        Guideline statusBarLine = findViewById(R.id.statusBarLine);
        // Moves the guideline down by the status-bar height, so the top controls are not drawn
        // under the full-screen status bar.
        statusBarLine.setGuidelineBegin(StatusBarUtil.getStatusBarHeight(activity));

        // 等500毫秒再显示对齐提示
        MainThreads.postDelayed(new Runnable() {
            @Override
            public void run() {
                showAlignHint();
            }
        }, 500);
    }

    /**
     * Places the hint just below the framing square. Example: view 1080x1600 px, margin fraction
     * 0.1, density 3. boxWidth is 864 and boxHeight is 1280, so boxSize is 864. topMargin =
     * (1600+864)/2 + 60 = 1292.
     */
    private void showAlignHint() {
        // 把提示放到正方形下面
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) parseFailHint.getLayoutParams();
        // 放到二维码图片下方，要加大一点距离
        int marginPx = (int) (20 * getResources().getDisplayMetrics().density);
        int barcodeHeight = barcodeView.getHeight();
        int barcodeWidth = barcodeView.getWidth();
        double frameRatio = barcodeView.getBarcodeView().getMarginFraction();
        // 按剪裁的百分比计算二维码框的宽高
        double boxWidth = (int)(barcodeWidth * (1-frameRatio * 2));
        double boxHeight = (int)(barcodeHeight * (1 - frameRatio * 2));
        // The framing square uses the smaller of the two inner dimensions, so it fits on both
        // portrait and landscape screens.
        double boxSize = Math.min(boxWidth, boxHeight);
        // 高度加上二维码框大小再除以2得到框的下边缘，再加上外边距
        lp.topMargin = (barcodeHeight + (int) boxSize) / 2 + marginPx;
        parseFailHint.setLayoutParams(lp);

        // 显示说明文字
        parseFailHint.setText(getString(R.string.alignQrCode));
        parseFailHint.setVisibility(View.VISIBLE);
    }

    private String getImagePath(Context context, Uri uri) {
        // Asks the content resolver for the DATA column, which holds a file path that
        // BitmapFactory can open.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if(cursor == null) {
            // When the query returns no cursor, the path part of the URI is used as the file path.
            return uri.getPath();
        }else {
            // 没有记录或没有路径列时返回null，按无法识别处理
            int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            String path = cursor.moveToFirst() && column >= 0 ? cursor.getString(column) : null;
            // The cursor is closed on every branch before returning, including when it has no
            // rows.
            cursor.close();
            return path;
        }
    }

    /**
     * 使用第三方应用打开
     */
    private void pickImage() {
        // Opens a picker over the external images collection; the chosen URI comes back to
        // onActivityResult under REQUEST_PICK_IMAGE.
        Intent innerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(Intent.createChooser(innerIntent, ""), REQUEST_PICK_IMAGE);
    }

    // 弹出说明存储权限用途的对话框
    private void showPermissionAlert() {
        new AlertDialog.Builder(activity)
                .setTitle("权限申请说明")
                .setMessage("我们需要获取您的“存储权限”，以便您从相册中选择二维码图片进行扫码。该权限仅用于扫码功能，您的数据将被严格保护。")
                .setCancelable(false)
                .setPositiveButton("", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionUtils.requestPermissions(activity, REQUEST_PERMISSION_STORAGE, new String[]{});
                    }
                }).show();
    }

    /**
     * Overrides returnResult so that every camera result goes through handleScanResult, which
     * decides whether to finish or keep scanning.
     */
    private class CaptureHandler extends CaptureManager {
        CaptureHandler(Activity activity, DecoratedBarcodeView barcodeView) {
            super(activity, barcodeView);
        }

        @Override
        protected void returnResult(BarcodeResult result) {
            // toString gives the decoded text of the BarcodeResult.
            String qrCode = result.toString();
            handleScanResult(qrCode);
        }

    }

    // 扫描成功之后处理
    private void handleScanResult(String result) {
        // 扫二维码的结果只要满足JSON格式并且包含所需字段，就可以认为扫成功了该二维码
        boolean scanFail = true;
        // Text that is not JSON makes the parse throw, or return null; either way scanFail stays
        // true.
        try {
            @SuppressWarnings("rawtypes")
            LinkedTreeMap resultMap = JsonUtils.parseMap(result);
            if(resultMap != null) {
                Object field = resultMap.get("");
                Object eType = resultMap.get("eType");
                // 这里宽松一些，当字段中有一个能满足条件都可以
                if(field != null || eType != null) {
                    scanFail = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(scanFail) {
            // The preview is resumed and decode() is called again, because the previous decode
            // call has already delivered its result.
            barcodeView.resume();
            captureManager.decode(); // 继续扫描（或者说只是重新开始扫描）

            // 切换提示为二维码无法处理
            showCannotHandleHint();

            // 当二维码无法处理时3秒钟再弹出需对齐二维码的提示
            scanGeneration++;
            MainThreads.postDelayed(new Runnable() {
                final int generation = scanGeneration;
                @Override
                public void run() {
                    // 期间没有新的无法处理的结果时才恢复对齐提示
                    if(generation == scanGeneration) {
                        showAlignHint();
                    }
                }
            }, 3000);
        } else {
            // The raw decoded text is returned unchanged; the caller reads it from the
            // "qrCodeContent" extra.
            Intent data = new Intent();
            data.putExtra("qrCodeContent", result);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Uses the same positioning as showAlignHint and differs only in the text, so it stays correct
     * on rotation or resize as long as both calculations match.
     */
    private void showCannotHandleHint() {
        // 把提示放到正方形下面
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) parseFailHint.getLayoutParams();
        // 放到二维码图片下方，要加大一点距离
        int marginPx = (int) (20 * getResources().getDisplayMetrics().density);
        int barcodeHeight = barcodeView.getHeight();
        int barcodeWidth = barcodeView.getWidth();
        double frameRatio = barcodeView.getBarcodeView().getMarginFraction();
        // 按剪裁的百分比计算二维码框的宽高
        double boxWidth = (int)(barcodeWidth * (1-frameRatio * 2));
        double boxHeight = (int)(barcodeHeight * (1 - frameRatio * 2));
        double boxSize = Math.min(boxWidth, boxHeight);
        // 高度加上二维码框大小再除以2得到框的下边缘，再加上外边距
        lp.topMargin = (barcodeHeight + (int) boxSize) / 2 + marginPx;
        parseFailHint.setLayoutParams(lp);

        // 显示说明文字
        parseFailHint.setText(R.string.canNotHandleThisQrCode);
        parseFailHint.setVisibility(View.VISIBLE);
    }


    // 静态方法///////////////////////////////////////////////////////////
    // 启动二维码扫描页
    public static void startScan(Fragment fragment) {
        // forSupportFragment starts the scan from the fragment, so the result comes back to that
        // fragment. setCaptureActivity makes IntentIntegrator open this activity, and the
        // orientation is left unlocked.
        IntentIntegrator builder = IntentIntegrator.forSupportFragment(fragment).setOrientationLocked(false);
        builder.setCaptureActivity(ScanActivity.class).setPrompt("").initiateScan();
    }

    public static void startScan(Activity activity) {
        // Same as the fragment variant, but the result is delivered to the given activity.
        IntentIntegrator builder = new IntentIntegrator(activity).setOrientationLocked(false);
        builder.setCaptureActivity(ScanActivity.class).setPrompt("").initiateScan();
    }

    // 静态方法///////////////////////////////////////////////////////////

    // 识别
    private static class QrDecoder {
        /**
         * Built once in the static initializer and shared by every decode call; nothing writes to
         * it afterwards.
         */
        final static Map<DecodeHintType, Object> DECODE_HINTS = new EnumMap<>(DecodeHintType.class);
        static {
            // 别的二维码格式也可以解出来
            List<BarcodeFormat> decodeFormats = new ArrayList<>();
            decodeFormats.add(BarcodeFormat.AZTEC);
            decodeFormats.add(BarcodeFormat.CODABAR);
            decodeFormats.add(BarcodeFormat.CODE_39);
            decodeFormats.add(BarcodeFormat.CODE_93);
            decodeFormats.add(BarcodeFormat.CODE_128);
            decodeFormats.add(BarcodeFormat.DATA_MATRIX);
            decodeFormats.add(BarcodeFormat.EAN_8);
            decodeFormats.add(BarcodeFormat.EAN_13);
            decodeFormats.add(BarcodeFormat.ITF);
            decodeFormats.add(BarcodeFormat.MAXICODE);
            decodeFormats.add(BarcodeFormat.PDF_417);
            decodeFormats.add(BarcodeFormat.QR_CODE);
            decodeFormats.add(BarcodeFormat.RSS_14);
            decodeFormats.add(BarcodeFormat.RSS_EXPANDED);
            decodeFormats.add(BarcodeFormat.UPC_A);
            decodeFormats.add(BarcodeFormat.UPC_E);
            decodeFormats.add(BarcodeFormat.UPC_EAN_EXTENSION);
            DECODE_HINTS.put(DecodeHintType.TRY_HARDER ,BarcodeFormat.QR_CODE);
            DECODE_HINTS.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
            // Sets the character set used to read barcode bytes as text when the barcode does not
            // specify its own encoding.
            DECODE_HINTS.put(DecodeHintType.CHARACTER_SET, "utf-8");
        }

        /**
         * A null or unreadable path gives a null bitmap; decodeBitmap then throws on getWidth,
         * catches it, and returns null because no source was built.
         */
        static String decodeFile(String file) {
            Bitmap src = loadScaledBitmap(file);
            return decodeBitmap(src);
        }

        /**
         * 解析二维码，不能识别时返回null
         */
        static String decodeBitmap(Bitmap src) {
            // source is declared outside the try so that the fallback in the catch can reuse the
            // same luminance data.
            RGBLuminanceSource source = null;
            try {
                int width = src.getWidth();
                int height = src.getHeight();
                // One int per pixel, so memory grows with the image size: 1000x1500 needs 1.5
                // million ints, about 6 MB. This is why loadScaledBitmap shrinks large images
                // first.
                int[] pixels = new int[width * height];
                src.getPixels(pixels, 0, width, 0, 0, width,
                        height);
                source = new RGBLuminanceSource(width, height, pixels);
                //转换成二进制图片
                BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
                MultiFormatReader reader = new MultiFormatReader();
                return reader.decode(binaryBitmap, DECODE_HINTS).getText();
            } catch (Exception e) {
                XLog.reportException(e);
                if (source != null) {
                    try {
                        BinaryBitmap binaryBitmap = new BinaryBitmap(new GlobalHistogramBinarizer(source));
                        MultiFormatReader reader = new MultiFormatReader();
                        return reader.decode(binaryBitmap, DECODE_HINTS).getText();
                    } catch (Throwable e1) {
                        XLog.reportException(e1);
                    }
                }
            }
            return null;
        }

        /**
         * Decodes in two passes: the first reads only the bounds, the second decodes with a sample
         * size taken from the height.
         */
        private static Bitmap loadScaledBitmap(String imagePath) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imagePath, options);
                // 没必要太大的图片
                int scale  = options.outHeight / 600;
                options.inSampleSize = scale > 0 ? scale : 1;
                options.inJustDecodeBounds = false;
                return BitmapFactory.decodeFile(imagePath, options);
            } catch (Exception ignored) {

            }
            // Any exception while decoding gives null, and decodeBitmap treats null as an
            // unreadable image.
            return null;
        }

    }


}
