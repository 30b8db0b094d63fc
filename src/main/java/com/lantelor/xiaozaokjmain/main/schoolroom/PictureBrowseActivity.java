/*
 * Shows one picture full screen with drag and pinch zoom, plus a thumbnail of the whole picture
 * whose frame marks the part currently on screen. onCreate reads the intent through
 * parseArguments, which also records screen size and density, then loadImage starts an
 * asynchronous Glide load and wires the thumbnail layout listener and touch handling. The Glide
 * callback sets the first matrix and the scale limits. Every later touch event rebuilds
 * currentMatrix, and constrainMatrix pulls it back over the screen and stores offsets that
 * updateSmallFrame turns into frame margins. The frame only appears once both bigReady and
 * smallReady are set. A quick tap on the big image closes the activity.
 */
package com.lantelor.xiaozaokjmain.main.schoolroom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.hzqszx.ddyk.R;
import com.lantelor.xiaozaokjmain.api.course.dto.PictureSet;
import com.lantelor.xiaozaokjmain.systemui.StatusBarUtil;
import com.lantelor.xiaozaokjmain.base.common.debug.XLog;

public class PictureBrowseActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "pba";

    /**
     * Extras keys shared by start and parseArguments; the boolean chooses between reading a
     * PictureSet and reading a plain url string.
     */
    private static final String PICTURE_INFO_KEY = "pictureInfo";
    private static final String URL_KEY = "url";
    private static final String IS_ONLY_URL_KEY = "isOnlyUrl";

    private ImageView smallImageView;
    private View smallFrameView;

    private ImageView bigImageView;
    /**
     * Always this activity, used as the context for Glide and Toast.
     */
    private PictureBrowseActivity hostActivity;
    /**
     * The item picked from the PictureSet by its index; it stays null in url-only mode, so each
     * use is guarded by onlyUrl.
     */
    private PictureSet.PictureItem pictureItem;

    //大图原始尺寸和最小缩放比例
    private int bigWidth;
    private int bigHeight;
    /**
     * minScale is the smallest scale at which the bitmap still covers the whole screen in both
     * directions.
     */
    private float minScale;

    //屏幕密度，用于限制最大缩放比例
    private float density;

    //最大缩放比例
    private float maxScale;

    //屏幕尺寸
    private int screenWidth;
    private int screenHeight;

    //小部件的尺寸和位置
    private float smallImageWidth;
    private float smallImageHeight;
    private float smallImageLeft;
    private float smallImageTop;
    /**
     * Both flags gate updateSmallFrame: one is set by the Glide callback, the other by the
     * thumbnail layout listener.
     */
    private boolean smallReady = false;
    private boolean bigReady = false;

    /**
     * DRAG after the first finger goes down, ZOOM after a second finger lands more than 10 px
     * away, IDLE after any finger lifts.
     */
    private int touchMode = STATE_IDLE;
    private static final int STATE_IDLE = 0;
    private static final int STATE_DRAG = 1;
    private static final int STATE_ZOOM = 2;

    /**
     * currentMatrix is applied to the view on every event; savedMatrix is the baseline taken at
     * gesture start, so each move is recomputed from it rather than accumulated.
     */
    private final Matrix currentMatrix = new Matrix();          // 当前matrix
    private final Matrix savedMatrix = new Matrix();            // 备份
    private final PointF startPoint = new PointF();             // 始发点位
    private PointF midPoint = new PointF();                     // 两点中间点位
    private float oldDistance = 1f;                            // 两指初始距离

    /**
     * Written by constrainMatrix and read by updateSmallFrame to place the thumbnail frame.
     */
    private float scaledBigWidth;
    private float scaledBigHeight;
    private float offsetX;
    private float offsetY;

    private boolean onlyUrl;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostActivity = this;
        setContentView(R.layout.activity_picture_browse);

        bigImageView = findViewById(R.id.imgBig);
        bigImageView.setOnClickListener(this);
        smallImageView = findViewById(R.id.imgSmall);
        smallFrameView = findViewById(R.id.smallImgSelectFrame);

        // parseArguments returns true only after it has already called finish, so setup stops
        // here.
        if (parseArguments()) {
            return;
        }

        loadImage();
    }

    private void loadImage() {
        //隐藏状态栏
        StatusBarUtil.hideSystemBars(getWindow().getDecorView());
        //全屏显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // 加载大图
        String urlBig = onlyUrl ? url : pictureItem.getBigPictureUrl();
        // The callback runs later on the main thread, so the scale limits and bigReady are unset
        // until the bitmap arrives.
        Glide.with(hostActivity)
                .asBitmap()
                .load(urlBig)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        //这里得到的是异步获取的图片，但是确定图片尺寸还是需要几个步骤。
                        Matrix matrix = new Matrix();
                        // In url-only mode the region to fit is the whole bitmap starting at the
                        // origin.
                        int smallStartX = onlyUrl ? 0 : pictureItem.getSmallStartX();
                        int smallStartY = onlyUrl ? 0 : pictureItem.getSmallStartY();

                        bigWidth = resource.getWidth();
                        bigHeight = resource.getHeight();
                        float scale;
                        int translateX;
                        int translateY;

                        //适应缩略图尺寸的小图大小。只有URL时整张图即为该区域。
                        int smallWidth = onlyUrl ? bigWidth : pictureItem.getSmallWidth();
                        int smallHeight = onlyUrl ? bigHeight : pictureItem.getSmallHeight();

                        // Picks the larger fit. Example: screen 1080x1920, region width 540,
                        // bitmap height 2000: 1080/540 = 2 beats 1920/2000 = 0.96, so the region
                        // fills the screen width at scale 2.
                        if ((float) screenWidth / smallWidth > (float) screenHeight / bigHeight) {
                            XLog.logVerbose(TAG, "图片够高");
                            scale = (float) screenWidth / (float) smallWidth;

                            //记录放大或缩小后应该定位。
                            translateX = (int) (-smallStartX * scale);
                            // Shifts the region to the left edge and centres it vertically.
                            // Example: smallStartY 300, smallHeight 600, scale 2: -600 + (1920 -
                            // 1200) / 2 = -240.
                            translateY = (int) (-smallStartY * scale + (screenHeight - scale * smallHeight) / 2);
                        } else {
                            XLog.logVerbose(TAG, "图片不够高");
                            float heightScale = (float) screenHeight / bigHeight;
                            //这个情况应该是水平居中的。
                            translateX = (int) (screenWidth / 2f - (smallStartX + (float) smallWidth / 2) * heightScale);
                            translateY = 0;

                            //记录放大或缩小后应该定位。
                            scale = (float) screenHeight / bigHeight;
                        }

                        // Set before constrainMatrix so that call can already place the frame if
                        // the thumbnail layout is done.
                        bigReady = true;
                        // Lets the user zoom to at least the screen density. Example: scale 0.96
                        // with density 3 gives maxScale 3.
                        maxScale = scale < density ? density : scale;   // 至少为满尺寸放大
                        // Example: bitmap 1000x2000 on a 1080x1920 screen gives max(0.96, 1.08) =
                        // 1.08, so no edge can leave a gap at minimum zoom.
                        minScale = Math.max((float) screenHeight / bigHeight, (float) screenWidth / bigWidth);
                        matrix.postScale(scale, scale);
                        matrix.postTranslate(translateX, translateY);

                        constrainMatrix(matrix);

                        //定位后的准确结果。
                        bigImageView.setImageMatrix(matrix);

                        // Setting the thumbnail bitmap gives it a drawable, which the layout
                        // listener below waits for.
                        bigImageView.setImageBitmap(resource);
                        smallImageView.setImageBitmap(resource);
                    }
                });

        if (onlyUrl) {
            // No listener is added here, so smallReady stays false and the frame is never shown.
            smallImageView.setVisibility(View.GONE);
        } else {
            // 获取缩略图位置与大小,用来显示选框。
            smallImageView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // The listener may run on several layout passes and does nothing until
                            // the thumbnail has a drawable.
                            float[] xy = new float[9];//矩阵值，view上显示图片所在位置九个参数xy各占一个
                            smallImageView.getImageMatrix().getValues(xy);
                            if (smallImageView.getDrawable() == null) {
                                //这个控件中没有加载图片。
                                return;
                            }

                            // 控件获取成功以后移除侦听器，防止重复执行。
                            smallImageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                            //保存缩小图片所在的位置。
                            smallReady = true;
                            // MTRANS_X and MTRANS_Y are the insets of the drawn image inside the
                            // view; the size assumes equal margins on both sides. Example: view
                            // 300 wide, inset 10, image width 280.
                            smallImageLeft = xy[Matrix.MTRANS_X];
                            smallImageTop = xy[Matrix.MTRANS_Y];
                            smallImageWidth = smallImageView.getWidth() - smallImageLeft * 2;
                            smallImageHeight = smallImageView.getHeight() - smallImageTop * 2;

                            updateSmallFrame();

                            XLog.logVerbose(TAG, "small Image left = "
                                    +smallImageLeft+", top = "+smallImageTop);
                        }
                    });
        }

        // Touch handling is installed even before the bitmap arrives.
        setupTouchListener();
    }

    private boolean parseArguments() {
        // Missing extras end the activity with a toast.
        Bundle arguments = getIntent().getExtras();
        if (arguments == null) {
            Toast.makeText(hostActivity.getApplicationContext(), "参数错误#1", Toast.LENGTH_SHORT).show();
            finish();
            return true;
        }

        // A missing flag reads as false, which selects the PictureSet path used by start.
        onlyUrl = arguments.getBoolean(IS_ONLY_URL_KEY);

        if (!onlyUrl) {
            PictureSet pictureSet = (PictureSet) arguments.getSerializable(PICTURE_INFO_KEY);

            if (pictureSet == null) {
                Toast.makeText(hostActivity.getApplicationContext(), "参数错误#2", Toast.LENGTH_SHORT).show();
                finish();
                return true;
            }

            // Takes the item at the set's current index from its picture list.
            pictureItem = pictureSet.getPictures().get(pictureSet.getIndex());

        } else {
            url = arguments.getString(URL_KEY);
            if (url == null) {
                Toast.makeText(hostActivity.getApplicationContext(), "参数错误#3", Toast.LENGTH_SHORT).show();
                finish();
                return true;
            }
        }

        //大图的范围是屏幕范围
        //大图的显示尺寸通过这三项数据确定。
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Screen size is the viewport for all matrix and frame math below.
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        density = dm.density;
        return false;
    }


    @SuppressLint("ClickableViewAccessibility")
    private void setupTouchListener() {
        bigImageView.setOnTouchListener(new View.OnTouchListener() {

            private long downTime;
            private float moveDistance;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageView view = (ImageView) v;
                XLog.logVerbose(TAG, "onTouch: x= " + (int) event.getRawX()
                        +"y="+(int) event.getRawY());
                // Masking strips the pointer index so POINTER_DOWN and POINTER_UP match for any
                // finger.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:  //单点按下事件
                        downTime = System.currentTimeMillis();
                        moveDistance = 0;
                        // Starts from what the view currently shows, so a new gesture continues
                        // from the last position.
                        currentMatrix.set(view.getImageMatrix());
                        savedMatrix.set(currentMatrix);
                        startPoint.set(event.getX(), event.getY());
                        touchMode = STATE_DRAG;
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN: //多点按下，记录两指距离
                        // Zeroing downTime makes the interval at lift very large, so a gesture
                        // that used a second finger never counts as a tap.
                        downTime = 0;
                        oldDistance = spacing(event);   //获得2点之间距离
                        // Below 10 px the base distance is too small to divide by, and the mode
                        // stays DRAG.
                        if (oldDistance > 10f) {
                            savedMatrix.set(currentMatrix);
                            midPoint = midPoint(event);
                            touchMode = STATE_ZOOM;

                        }
                        break;
                    case MotionEvent.ACTION_MOVE:  //手指移动事件
                        if (touchMode == STATE_DRAG) {  //拖动图片
                            // Resets to the baseline and translates by the total displacement
                            // since ACTION_DOWN.
                            currentMatrix.set(savedMatrix);
                            float dx = event.getX() - startPoint.x;
                            float dy = event.getY() - startPoint.y;
                            // Adds the current total displacement on every move; it is only used
                            // for the tap test.
                            moveDistance += Math.abs(dx) + Math.abs(dy);
                            currentMatrix.postTranslate(dx, dy);
                        } else if (touchMode == STATE_ZOOM) { //缩放图片
                            float newDistance = spacing(event);
                            if (newDistance > 10f) {
                                currentMatrix.set(savedMatrix);
                                //还是需要做一个约束，放大多了就不能放大啦。
                                float currentScale = newDistance / oldDistance;
                                //保证缩放时中心不变。就在两手中点的位置。

                                float matrixNow[] = new float[9];
                                // Reads the scale of the baseline matrix, taken when the second
                                // finger went down.
                                currentMatrix.getValues(matrixNow);
                                float scaleNow = matrixNow[Matrix.MSCALE_X];

                                // Clamps the ratio so the result lands on a limit. Example:
                                // scaleNow 2, maxScale 3, ratio 2 would give 4, so the ratio
                                // becomes 1.5.
                                if (scaleNow * currentScale > maxScale) {
                                    //超过最大值时限制为最大值
                                    currentScale = maxScale / scaleNow;
                                } else if (scaleNow * currentScale < minScale) {
                                    currentScale = minScale / scaleNow;
                                }

                                // Pivots on the midpoint captured at the second finger's down,
                                // keeping that point still.
                                currentMatrix.postScale(currentScale, currentScale, midPoint.x, midPoint.y);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_POINTER_UP:
                        // A tap is under 300 ms with under 10 px of movement; performClick then
                        // reaches onClick.
                        long timeInterval = System.currentTimeMillis() - downTime;
                        if (timeInterval < 300 && moveDistance < 10) {
                            bigImageView.performClick();
                        }
                        // Any lift ends the gesture, so a remaining finger does not drag until a
                        // new ACTION_DOWN.
                        touchMode = STATE_IDLE;
                        break;
                }

                // Every event, including lifts, is clamped and applied, which also refreshes the
                // frame.
                constrainMatrix(currentMatrix);
                view.setImageMatrix(currentMatrix);
                // Consuming all events keeps the move and up events of the gesture coming.
                return true;
            }
        });
    }

    private PointF midPoint(MotionEvent event) {
        // Uses pointer indices 0 and 1, so it is only called while two fingers are down.
        float x = (event.getX(0) + event.getX(1)) / 2;
        float y = (event.getY(0) + event.getY(1)) / 2;
        return new PointF(x, y);
    }

    /**
     * 开启大图显示
     */
    public static void start(Activity context, PictureSet info) {
        // Launches the PictureSet path; the item shown is the set's current index.
        Intent intent = new Intent(context, PictureBrowseActivity.class);
        intent.putExtra(IS_ONLY_URL_KEY, false);
        intent.putExtra(PICTURE_INFO_KEY, info);
        context.startActivity(intent);
    }

    /**
     * 计算两指之间的距离
     *
     * @param event 两指动作参数：getX(0) 第一根手指X坐标 getX(1) 第二根手指X坐标
     */
    private float spacing(MotionEvent event) {
        // Straight-line distance between the first two pointers.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);

    }

    private void constrainMatrix(Matrix matrix) {
        //把图片拉回到屏幕范围内，使图片边缘不露出空白
        float[] values = new float[9];
        matrix.getValues(values);

        // Width and height are scaled separately by their own matrix entries.
        float sx = values[Matrix.MSCALE_X];
        float sy = values[Matrix.MSCALE_Y];
        scaledBigHeight = bigHeight * sy;
        scaledBigWidth = bigWidth * sx;

        float tx = values[Matrix.MTRANS_X];
        float ty = values[Matrix.MTRANS_Y];

        float right = tx + scaledBigWidth;      //右边界
        float bottom = ty + scaledBigHeight;    //下边界
        offsetX = tx;
        offsetY = ty;

        // Closes a gap on the left first, otherwise one on the right. Example: screen 1080, tx
        // -500, scaled width 1400 gives right 900, so it shifts by 180 and offsetX becomes -320.
        if (tx > 0) {
            offsetX = 0;
            XLog.logVerbose(TAG, "图片偏右");
            matrix.postTranslate(-tx, 0);
        } else if (right < screenWidth) {
            offsetX = tx + screenWidth - right;
            XLog.logVerbose(TAG, "图片偏左");
            matrix.postTranslate(screenWidth - right, 0);
        }

        if (ty > 0) {
            offsetY = 0;    //偏下不再偏下，就是刚好贴到上边。
            XLog.logVerbose(TAG, "图片偏下");
            matrix.postTranslate(0, -ty);
        } else if (bottom < screenHeight) {
            // Same on the vertical axis: a bottom gap is closed by shifting down until the bottom
            // meets the screen edge.
            offsetY = ty + screenHeight - bottom;
            XLog.logVerbose(TAG, "图片偏上");
            matrix.postTranslate(0, screenHeight - bottom);
        }

        //同步更新小图选框
        updateSmallFrame();
    }

    private void updateSmallFrame() {
        //大图加载和小图布局都完成后才更新选框
        if (!smallReady || !bigReady) {
            return;
        }

        //按大图的偏移量和缩放后尺寸换算选框在小图上的位置和大小
        int left = (int) (smallImageLeft + Math.abs(offsetX / scaledBigWidth * smallImageWidth));
        int top = (int) (smallImageTop + Math.abs(offsetY / scaledBigHeight * smallImageHeight));
        // The frame is the screen size in thumbnail units. Example: 1080 * 280 / 1400 = 216 px
        // wide.
        int width = (int) (screenWidth * smallImageWidth / scaledBigWidth);
        int height = (int) (screenHeight * smallImageHeight / scaledBigHeight);

        // The cast needs the frame's parent to be a ConstraintLayout.
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) smallFrameView.getLayoutParams();

        lp.leftMargin = left;
        lp.topMargin = top;
        lp.width = width;
        lp.height = height;

        smallFrameView.setLayoutParams(lp);
        // The frame stays hidden until this first successful placement.
        smallFrameView.setVisibility(View.VISIBLE);

    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imgBig) {
            // Disabling the view stops a second tap from calling finish again.
            v.setEnabled(false);
            finish();
        }
    }
}
