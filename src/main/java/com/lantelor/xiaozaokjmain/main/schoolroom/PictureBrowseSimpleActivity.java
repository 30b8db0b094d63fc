/*
 * Shows one image full screen from a URL passed in the launching intent, lets the user drag and
 * pinch-zoom it, and can save it to the public Pictures folder. start packs the URL and a save
 * flag into the intent, and onCreate reads them back through readArguments before loadImage runs.
 * loadImage wires the clicks, loads the bitmap with Glide, sets a fitting matrix, and installs the
 * touch listener. The touch listener edits the shared matrix, savedMatrix and mode fields, and
 * clamps and applies the result only when the image overflowed the screen at load. Saving goes
 * through a confirmation dialog and a permission check, and saveToGallery runs either straight
 * away or from onRequestPermissionsResult.
 */
package com.lantelor.xiaozaokjmain.main.schoolroom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.hzqszx.ddyk.R;
import com.lantelor.xiaozaokjmain.dialog.BottomButtonDialog;
import com.lantelor.xiaozaokjmain.systemui.helper.permission.PermissionUtils;
import com.lantelor.xiaozaokjmain.base.common.debug.XLog;
import com.lantelor.xiaozaokjmain.systemui.StatusBarUtil;
import com.lantelor.xiaozaokjmain.util2.BitmapFileSaver;


import java.io.File;

public class PictureBrowseSimpleActivity extends AppCompatActivity implements View.OnClickListener, View.OnLongClickListener{

    /**
     * Gesture states: a first finger down sets MODE_DRAG, and a second finger landing more than 10
     * px away sets MODE_ZOOM. Any finger lifting sets MODE_NONE.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_ZOOM = 2;
    private int touchMode = MODE_NONE;
    /**
     * matrix is the working transform of the current gesture. savedMatrix holds it as of the
     * gesture start, so each move event rebuilds from it instead of piling up increments.
     */
    private final Matrix matrix = new Matrix();
    private final Matrix savedMatrix = new Matrix();
    private final PointF downPoint = new PointF();
    private PointF midPoint = new PointF();
    /**
     * downTime and moveDistance decide whether a touch is a click. Setting downTime to 0 makes the
     * elapsed time far above 300 ms, which cancels the click.
     */
    private long downTime;
    private float moveDistance;
    /**
     * Finger spacing when the zoom began; the current spacing divided by it gives the zoom factor.
     */
    private float oldDistance = 1;
    /**
     * maxScale and minScale are set in onResourceReady and bound MSCALE_X while zooming.
     */
    private float maxScale;
    private float minScale;
    private int imageWidth;
    private int imageHeight;
    /**
     * Set true when the image was fitted down to the screen; only then does the touch handler
     * apply its matrix to the view.
     */
    private boolean overflowsScreen;
    private final static String URL_KEY = "url";
    public static final String CAN_SAVE_IMG_KEY = "canSaveImg";
    /**
     * Launches the viewer; canSaveImg controls whether the download button is shown.
     */
    public static void start(Activity activity, String url,boolean canSaveImg){
        Intent intent = new Intent(activity, PictureBrowseSimpleActivity.class);
        intent.putExtra(URL_KEY, url);
        intent.putExtra(CAN_SAVE_IMG_KEY, canSaveImg);
        activity.startActivity(intent);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.imgBig:
                // Disabling the view keeps further taps from reaching this handler while the
                // activity finishes.
                v.setEnabled(false);
                finish();
                break;
            case R.id.imgDownload:
                saveImage();
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Matches the image but does nothing, and returns false in every case, so the long press
        // is not consumed.
        switch (v.getId()){
            case R.id.imgBig:{
                break;
            }
        }
        return false;
    }

    /**
     * Always this activity; used as the context inside the anonymous callbacks.
     */
    private PictureBrowseSimpleActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = this;
         setContentView(R.layout.activity_picture_browse_simple);
         // readArguments returns true once it has already called finish, so loadImage must be
         // skipped.
         if(readArguments()){
            return;
         }
        loadImage();
    }

    /**
     * A missing extras bundle or a null URL shows a toast and finishes the activity. It also
     * caches the screen size and density that onResourceReady and keepInBounds rely on, so it must
     * run before loadImage.
     */
    private boolean readArguments() {
        Bundle paramBundle = getIntent().getExtras();
        if (paramBundle == null) {
            Toast.makeText(activity.getApplicationContext(), "", Toast.LENGTH_SHORT).show();
            finish();
            return true;
        }
        imageUrl = paramBundle.getString(URL_KEY);
        if ((imageUrl == null)) {
            Toast.makeText(activity.getApplicationContext(), "", Toast.LENGTH_SHORT).show();
            finish();
            return true;
        }
        canSaveImage = paramBundle.getBoolean(CAN_SAVE_IMG_KEY,false);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        density = dm.density;
        return false;
    }

    private void saveImage() {
        // Skips the dialog if the activity is already on its way out.
        if(isFinishing()){
            return;
        }
        BottomButtonDialog dialog = new BottomButtonDialog(activity,"");
        dialog.setListener(new BottomButtonDialog.OnButtonClickListener() {
            @Override
            public void onButtonClick(BottomButtonDialog dialog) {
                // Saves right away only when no permission request had to be made
                if(!PermissionUtils.requestPermissions(activity,PERMISSION_REQUEST_CODE,new String[]{
                })){
                    saveToGallery();
                }
                // The dialog is dismissed on both paths; after a permission request, saving
                // resumes in onRequestPermissionsResult.
                dialog.dismiss();
            }
        }).show();

    }

    private void loadImage() {
        ImageView imgDownload = findViewById(R.id.imgDownload);
        imgDownload.setOnClickListener(this);
        if(canSaveImage){
            imgDownload.setVisibility(View.VISIBLE);
        }
        else {
            imgDownload.setVisibility(View.GONE);
        }
        StatusBarUtil.hideSystemBars(getWindow().getDecorView());
        imageView = findViewById(R.id.imgBig);
        imageView.setOnLongClickListener(this);
        imageView.setOnClickListener(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Glide delivers the bitmap later, while initTouchListener below runs at once. The bitmap
        // is kept for saveToGallery.
        Glide.with( activity )
                .asBitmap()
                .load( imageUrl )
                .into(new SimpleTarget<Bitmap>(){
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        bitmap = resource;
                        float scale;
                        int offsetX=0,offsetY=0;
                        Matrix displayMatrix = new Matrix();
                        imageWidth = resource.getWidth();
                        imageHeight = resource.getHeight();
                        // Example, density 2 with a 1080x1920 screen: a 300x400 image becomes
                        // 600x800, fits, and is centred at offset (240, 560) with scale 2. Because
                        // min equals max, no zoom is possible, and overflowsScreen stays false.
                        float resImageWidth = imageWidth * density;
                        float resImageHeight = imageHeight * density;
                        scale = density;
                        maxScale = density;
                        // Small images are centered at density scale, larger ones are fitted to the screen
                        if(resImageWidth < screenWidth && resImageHeight < screenHeight){
                            offsetX = (int) ((screenWidth - resImageWidth) / 2);
                            offsetY = (int) ((screenHeight - resImageHeight) / 2);
                            overflowsScreen = false;
                            minScale = maxScale;
                        }else if((float)imageWidth / (float)imageHeight > (float)screenWidth / (float)screenHeight){
                            XLog.logVerbose("","");
                            overflowsScreen = true;
                            scale = (float)screenWidth / imageWidth;
                            offsetY = (int) ((screenHeight - imageHeight * scale) / 2);
                            minScale = (float)screenWidth / imageWidth;
                        }else{
                            XLog.logVerbose("","");
                            overflowsScreen = true;
                            scale = (float)screenHeight / imageHeight;
                            offsetX = (int) ((screenWidth - imageWidth * scale) / 2);
                            minScale = (float)screenHeight / imageHeight;

                        }
                        // Scaling first and translating after keeps the offsets in screen pixels.
                        displayMatrix.postScale(scale,scale);
                        displayMatrix.postTranslate(offsetX,offsetY);
                        imageView.setImageMatrix(displayMatrix);
                        imageView.setImageBitmap(resource);
                    }
                });
        initTouchListener();
    }

    private int screenWidth;
    private int screenHeight;
    private Bitmap bitmap;
    private ImageView imageView;
    private String imageUrl;
    private float density;
    @SuppressLint("ClickableViewAccessibility")
    private void initTouchListener() {
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageView view = (ImageView) v;
                XLog.logVerbose("","onTouch: x= "+(int)event.getRawX()+""+(int)event.getRawY());
                // ACTION_MASK strips the pointer index, so second-finger down and up events match
                // their cases.
                switch(event.getAction() & MotionEvent.ACTION_MASK){
                    case MotionEvent.ACTION_DOWN:

                        downTime = System.currentTimeMillis();
                        moveDistance = 0;
                        // Starting from the view's current matrix keeps the position left by the
                        // previous gesture.
                        matrix.set(view.getImageMatrix());
                        savedMatrix.set(matrix);
                        downPoint.set(event.getX(), event.getY());
                        touchMode = MODE_DRAG;
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        downTime = 0;
                        oldDistance = spacing(event);
                        // Fingers closer than 10 px do not start a zoom, so the ratio never
                        // divides by a near-zero spacing.
                        if(oldDistance > 10f){
                            savedMatrix.set(matrix);
                            midPoint = midPoint(event);
                            touchMode = MODE_ZOOM;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_POINTER_UP:
                        // A short touch with little movement counts as a click
                        if(moveDistance < 22 && System.currentTimeMillis() - downTime < 300){
                            imageView.performClick();
                        }
                        downTime = 0;
                        touchMode = MODE_NONE;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if(touchMode == MODE_DRAG){
                            // Rebuilding from savedMatrix makes the translation the total offset
                            // from the down point. moveDistance adds that total on every event, so
                            // two 10 px moves give 10 + 20 = 30, which already rules out a click.
                            matrix.set(savedMatrix);
                            float translationX = event.getX() - downPoint.x;
                            float translationY = event.getY() - downPoint.y;
                            moveDistance += (Math.abs(translationX) + Math.abs(translationY));
                            matrix.postTranslate(translationX, translationY);

                        }else if(touchMode == MODE_ZOOM){
                            float distance = spacing(event);
                            if(distance > 10f){
                                matrix.set(savedMatrix);
                                // Example clamp: at oldScale 0.54, spacing going from 200 to 1000
                                // gives 5 and newScale 2.7. Above a maxScale of 2, scale becomes
                                // 2/0.54 ≈ 3.7, so the result lands exactly on the max. Only
                                // MSCALE_X is read because scaling is always uniform.
                                float scale = distance / oldDistance;
                                float[] values = new float[9];
                                matrix.getValues(values);
                                float oldScale = values[Matrix.MSCALE_X];
                                float newScale = oldScale * scale;
                                if(newScale > maxScale){
                                    scale = maxScale / oldScale;
                                }
                                else if(newScale < minScale){
                                    scale = minScale / oldScale;
                                }
                                // Scales around the midpoint captured when the zoom began, which
                                // stays fixed for the whole gesture.
                                matrix.postScale(scale, scale, midPoint.x, midPoint.y);
                            }
                        }
                        break;
                }
                // For images that fit at load, the matrix is computed but never applied, so they
                // stay where they were placed.
                if(overflowsScreen){
                    keepInBounds(matrix);
                    view.setImageMatrix(matrix);
                }
                return true;
            }
        });
    }

    /**
     * Uses pointers 0 and 1, so it is called only where a second finger is down: on pointer down
     * or in MODE_ZOOM.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);  
        float y = event.getY(0) - event.getY(1);  
        return (float)Math.sqrt(x * x + y * y);  
    }

    private PointF midPoint(MotionEvent event) {
        float x = (event.getX(0) + event.getX(1)) / 2;  
        float y = (event.getY(0) + event.getY(1)) / 2;  
        return new PointF(x, y);  
    }

    /**
     * Passed to the permission request and matched in onRequestPermissionsResult.
     */
    public static final int PERMISSION_REQUEST_CODE = 10000;
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            case PERMISSION_REQUEST_CODE:
                // Saves only when every requested permission was granted; otherwise a failure
                // toast is shown.
                if(PermissionUtils.parsePermissionResult(permissions,grantResults).isAllGranted()){
                    saveToGallery();
                }
                else {
                    Toast.makeText(activity,"图片保存失败, 没有文件访问权限", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
    private boolean canSaveImage;

    private void saveToGallery() {
        try {
            // Saves a PNG named by the current milliseconds under the public Pictures directory.
            File mediaStorage = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            String absolutePath = mediaStorage.getCanonicalPath();
            String imagePath = absolutePath + "/image_" + System.currentTimeMillis() + ".png";
            // A null bitmap, a false return from the saver, or any exception, including one from
            // getCanonicalPath, falls through to the toast at the end.
            if(bitmap != null && BitmapFileSaver.saveBitmap(bitmap, imagePath)){
                // The media scan broadcast makes the new file visible to gallery apps.
                this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(imagePath))));
                Toast.makeText(activity,"图片已保存至"+absolutePath+"", Toast.LENGTH_LONG).show();
                return;
            }
        } catch (Exception e) {
            XLog.reportException(e);
        }
        Toast.makeText(activity,"", Toast.LENGTH_SHORT).show();
    }

    // Shifts the matrix so an image larger than the screen leaves no gap at the edges
    // and an image smaller than the screen stays fully inside it.
    private void keepInBounds(Matrix m){
        float values[] = new float[9];
        m.getValues(values);
        float scaleX = values[Matrix.MSCALE_X];
        float scaleY = values[Matrix.MSCALE_Y];
        // The image bounds come only from the scale and translation entries, which holds while the
        // matrix carries no rotation or skew.
        float scaledHeight = (float)(imageHeight) * scaleY;
        float scaledWidth = (float)(imageWidth) * scaleX;
        float startX = values[Matrix.MTRANS_X];
        float startY = values[Matrix.MTRANS_Y];
        float endX = startX + scaledWidth;
        float endY = startY + scaledHeight;
        // Example, screen width 1080 and scaled width 1500: a startX of 100 shifts by -100 to
        // close the left gap. A startX of -500 gives endX 1000, which shifts by 80 to close the
        // right gap. Narrower images are pulled back inside instead.
        if(scaledWidth > screenWidth){
            if(startX > 0){
                XLog.logVerbose("","");
                m.postTranslate(-startX,0);
            }
            else if (endX < screenWidth){
                XLog.logVerbose("","");
                m.postTranslate(screenWidth-endX,0);
            }
        }
        else {
            if(startX < 0){
                XLog.logVerbose("","");
                m.postTranslate(-startX, 0);
            }
            else if (endX > screenWidth){
                XLog.logVerbose("","");
                m.postTranslate(screenWidth - endX,0);
            }
        }
        // The vertical axis follows the same rules against screenHeight, using the start and end
        // values read before the horizontal shift; that shift does not change them.
        if(scaledHeight > screenHeight){
            if(startY > 0){
                XLog.logVerbose("","");
                m.postTranslate(0,-startY);
            }
            else if (endY < screenHeight){
                XLog.logVerbose("","");
                m.postTranslate(0,screenHeight - endY);
            }
        }
        else {
            if(startY < 0){
                XLog.logVerbose("","");
                m.postTranslate(0, -startY);
            }
            else if (endY > screenHeight){
                XLog.logVerbose("","");
                m.postTranslate(0,screenHeight - endY);
            }
        }
    }
}
