/*
 * Wraps an AliPlayer in a FrameLayout that renders to a TextureView and draws its own top and
 * bottom bars, prompt overlays, gesture dialogs and speed or quality boards over the video.
 * Playback runs through the inner PlaybackState machine. A source setter calls prepare, the
 * player's prepared callback runs onPrepareOk to pick a quality track and maybe start, and the
 * first rendered frame starts a once-a-second progress thread that also drives the buffering hint.
 * Position callbacks reach the seek bar through updateProgress and applyProgress, which keep a
 * manual drag from being overwritten, while seeks are debounced on the page handler. The overlays
 * share the displayMode field, which also gates gestures, and the page drives lifecycle through
 * pause, onResume, onRestart and destroy.
 */
package com.lantelor.xiaozaokjmain.main.schoolroom.player;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.ErrorCode;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.nativeclass.CacheConfig;
import com.aliyun.player.nativeclass.MediaInfo;
import com.aliyun.player.nativeclass.PlayerConfig;
import com.aliyun.player.nativeclass.TrackInfo;
import com.aliyun.player.source.UrlSource;
import com.aliyun.player.source.VidAuth;
import com.bumptech.glide.Glide;
import com.cicada.player.utils.Logger;
import com.hzqszx.ddyk.R;
import com.lantelor.xiaozaokjmain.systemui.helper.permission.PermissionUtils;
import com.lantelor.xiaozaokjmain.systemui.StatusBarUtil;
import com.lantelor.xiaozaokjmain.base.common.debug.XLog;
import com.lantelor.xiaozaokjmain.download.DownloadHelper;
import com.lantelor.xiaozaokjmain.download.UserStore;
import com.lantelor.xiaozaokjmain.main.MyApplication;
import com.lantelor.xiaozaokjmain.main.schoolroom.video.gesture.GestureHelper;
import com.lantelor.xiaozaokjmain.main.schoolroom.video.gesture.GestureView;
import com.lantelor.xiaozaokjmain.api.course.dto.ShareInfo;
import com.lantelor.xiaozaokjmain.net.util.MainThreads;
import com.lantelor.xiaozaokjmain.util.Callback2;
import com.lantelor.xiaozaokjmain.util.FileUtil;
import com.lantelor.xiaozaokjmain.util.MapUtil;
import com.lantelor.xiaozaokjmain.util.ObjectUtil;
import com.lantelor.xiaozaokjmain.util.PaddingUtil;
import com.lantelor.xiaozaokjmain.util.ValueUtils;
import com.lantelor.xiaozaokjmain.util2.ActivityUtils;
import com.lantelor.xiaozaokjmain.util2.BitmapFileSaver;
import com.lantelor.xiaozaokjmain.util2.NetworkUtils;
import com.lantelor.xiaozaokjmain.util2.ToastUtils;
import com.lantelor.xiaozaokjmain.util2.ViewOffsetHelper;
import com.lantelor.xiaozaokjmain.dialog.TwoButtonDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.annotation.Nonnull;

/**
* 学园 - 播放器
*/
public class VideoPlayerView extends FrameLayout implements View.OnClickListener, PlayerControl {
    /**
     * Monitor the progress thread waits on while playback is paused or a seek is in flight;
     * notifySeekWait is the only code that notifies it.
     */
    private final Object lock = new Object();
    /**
     * 播放器状态
     */
    private int playerState = 0;
    /**
     * Owns the logical playback state and every transition (prepare, start, pause, seek, stop,
     * complete); most public controls forward to it.
     */
    private PlaybackState playbackState = new PlaybackState();
    /**
     * 控制页面的接口
     */
    private PageCallback pageCallback;
    /**
     * 视图
     */
    private ConstraintLayout videoLayout;
    private ImageView coverImage;
    private TextView separatorText;
    private ImageView screenshotImage;
    private View screenshotButton;
    private TextView catalogText;
    private View catalogButton;
    private TextView playMultiplierText;
    //播放倍速
    private View playMultiplierButton;
    private TextView qualityText;
    private View qualityButton;
    private ImageView backImage;
    private View backButton;
    private ImageView shareImage;
    private View shareButton;
    private TextureView textureView;
    private View topBar;
    private ViewGroup bottomBar;
    private ImageView playPauseImage;
    private VideoInfo videoInfo;
    private View enlargeButton;
    //横竖屏切换图片
    private ImageView enlargeImage;
    private TextView bufferingText;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private SeekBar seekBar;
    private Button replayButton;
    private TextView promptText;
    private View maskView;
    private TextView needLoginText;
    private Button loginButton;
    private Button openVipButton;
    private TextView openVipText;
    private ViewGroup secondaryBoard;
    private ViewGroup selectBoard;
    private GestureView gestureView;
    private GestureHelper gestureHelper;
    private TwoButtonDialog twoButtonDialog;

    /**
     * Both hold listeners set from outside: the first receives the status strings sent by
     * PlaybackState.setState, the second the click targets sent by notifyClick.
     */
    private Callback2<String, Void> playerStatusCallback, clickCallback;
    /**
     * Receives the playback second, called from the CurrentPosition info callback only when the
     * whole second changes.
     */
    private Callback2<Integer, Void> currentSecondCallback;
    /**
     * Receives events from sendEvent: auth-expired and live-stream failure names, plus maps for
     * seek and seek-complete.
     */
    private Callback2<Object, Object> eventCallback;
    /**
     * 播放器
     */
    private AliPlayer aliPlayer;
    /**
     * Surface wrapping the TextureView's SurfaceTexture; it is created when the texture becomes
     * available and released both when the texture is destroyed and in release.
     */
    private Surface renderSurface;
    /**
     * 缓冲提示线程
     */
    private Thread bufferingThread;
    /**
     * 播放进度处理线程
     */
    private Thread progressThread;
    private String vid;
    private String region;
    private String playAuth;
    /**
     * Last playback position in milliseconds reported by the player's CurrentPosition info; the
     * progress thread, stop(true) and the slide-seek gesture read it.
     */
    public long currentPosition;
    /**
     * Buffered position in milliseconds from the player; updateProgress converts it to seconds for
     * the seek bar's secondary progress.
     */
    private long bufferedPosition;
    /**
     * Wall-clock time of the previous seek call, used by PlaybackState.seek to measure the gap
     * between seeks for debouncing.
     */
    private long lastSeekTime;
    /**
     * Set when a seek starts from PAUSE, so that onSeekComplete resumes playback once the player
     * reports the seek done.
     */
    private boolean resumeAfterSeek = false;
    private boolean bufferingRunning = false;
    private boolean progressRunning = false;
    /**
     * Guards onPauseInternal so that a second pause before restorePlayState keeps the state saved
     * by the first one.
     */
    private boolean pausedByLifecycle;
    /**
     * Raw player state captured at lifecycle pause; restorePlayState restarts playback only when
     * this is 3.
     */
    private int savedPlayerState;
    /**
     * Selects the data source type in PlaybackState.prepare; while null, prepare logs an error and
     * stops before touching the player.
     */
    private String sourceMode;
    private String localUrl;
    /**
     * Click target passed to notifyClick when the custom one-button prompt (replayAction 5) is
     * tapped; it is stored by showCustomPrompt.
     */
    private String clickTarget;
    /**
     * 第一次不触发滑动changed监听
     */
    private boolean firstSeekIgnored = true;
    private static final String TAG = "";
    public static final boolean DEBUG_MODE = false;
    public static final String SOURCE_MODE_VID_AUTH = "";
    public static final String SOURCE_MODE_LOCAL = "local";
    /**
     * Live mode turns off the disk cache, hides most bottom-bar items, skips the mobile-network
     * prompt and reports pull-stream errors as events instead of retrying.
     */
    private boolean liveMode = false;
    // 手动拖动进度条时，等待播放进度追上拖动位置
    private boolean manualSeeking = false;
    /**
     * Pending runnable that clears manualSeeking after 4 seconds; it is replaced on every manual
     * move and removed once playback catches up.
     */
    private Runnable manualResetRunnable;
    /**
     * Second the user dragged to; applyProgress ignores player updates until playback reports a
     * second within two seconds below it, or reaches it.
     */
    private int manualSeekTarget;
    /**
     * Counts automatic re-prepares after player errors; once it reaches 1 the error handler shows
     * a toast and resets instead of retrying, and only loadDimensions sets it back to 0.
     */
    private int errorRetryCount = 0;
    /**
     * Last second sent to currentSecondCallback; it starts at -1 so the first reported second,
     * including 0, is always delivered.
     */
    private int lastReportedSecond = -1;
    /**
     * True while the toolbars are shown; setBottomPanelVisible returns early when asked for the
     * state it already has.
     */
    private boolean toolbarVisible;
    /**
     * When set, onPrepareOk keeps the quality button disabled and showing disabledQualityName
     * instead of the current track's label.
     */
    private boolean qualityDisabled;
    private String disabledQualityName;
    /**
     * Definition string of the active video track; prepare sets it, onPrepareOk and the
     * track-changed callback update it, and the quality board highlights it.
     */
    private String currentQualityName = "";
    /**
     * Quality asked for at prepare time; getNewTargetTrackInfo uses it to choose the closest track
     * once the media is prepared.
     */
    private String targetQualityName;
    private boolean catalogHidden = false;
    /**
     * Which overlay is on screen; every show method sets it, dismissPopLayer reads it to know what
     * to hide, and canInteract uses it to gate gestures.
     */
    private DisplayMode displayMode = DisplayMode.NONE;
    /**
     * Holds DISPLAY_TEXT_OPEN_VIP when a one-button VIP prompt replaced the trial text hint, so
     * dismissPopLayer can bring the hint back afterwards.
     */
    private DisplayMode pendingDisplayMode = DisplayMode.NONE;

    /**
     * Each of the four constructors ends in initViews, so inflation, dimension loading, view
     * binding and player creation all happen during construction.
     */
    public VideoPlayerView(Context context) {
        super(context);
        initViews();
    }

    /**
     * 取最接近的新的那个清晰度
     */
    private TrackInfo getNewTargetTrackInfo() {
        // Returns the first sorted track whose rank from qualityNameToCode is at least the
        // target's rank. For example, with target rank 30 and tracks ranked 20 then 40, the 40
        // track wins. When every track ranks lower it falls back to the last track, and when the
        // list is empty it returns null.
        List<TrackInfo> trackInfos = getSortedQuality();
        int targetQualityCode = qualityNameToCode(targetQualityName);
        for (int i = 0; i < trackInfos.size(); i++) {
            TrackInfo trackInfo = trackInfos.get(i);
            int qualityCode = qualityNameToCode(trackInfo.getVodDefinition());
            // A null or unknown target ranks -1, so the first track in the sorted list matches at
            // once.
            if (targetQualityCode <= qualityCode) {
                return trackInfo;
            }
        }
        // Nothing reached the target rank, so the last entry of the sorted list is used.
        if (!trackInfos.isEmpty()) {
            return trackInfos.get(trackInfos.size() - 1);
        }
        return null;
    }

    /**
     * Returns an empty label when no player exists; otherwise it maps currentQualityName through
     * qualityCodeToLabel, which also gives an empty label for unmatched codes.
     */
    private String getSimpleCurrentQualityName() {
        if (null == aliPlayer) {
            return "";
        }
        return qualityCodeToLabel(currentQualityName);
    }

    /**
     * Builds the list of selectable video tracks from the player's media info; it returns an empty
     * list when there is no media info or no track list, and it assumes aliPlayer is not null.
     */
    @Nonnull
    private List<TrackInfo> getSortedQuality() {
        List<TrackInfo> sorted = new LinkedList<>();
        MediaInfo mediaInfo = aliPlayer.getMediaInfo();
        if (null == mediaInfo) {
            return sorted;
        }
        List<TrackInfo> list = mediaInfo.getTrackInfos();
        if (null == list) {
            return sorted;
        }
        TrackInfo qn0 = null, qn1 = null, qn2 = null, qn3 = null, qn4 = null;
        // Each track goes into the first slot whose definition test it passes; a later track for
        // the same slot replaces an earlier one, so each slot holds at most one track.
        for (TrackInfo trackInfo : list) {
            if ("".equals(trackInfo.getVodDefinition())) {
                qn0 = trackInfo;
            } else if ("".equals(trackInfo.getVodDefinition())) {
                qn1 = trackInfo;
            } else if ("".equals(trackInfo.getVodDefinition())) {
                qn2 = trackInfo;
            } else if ("".equals(trackInfo.getVodDefinition())) {
                qn3 = trackInfo;
            } else if ("".equals(trackInfo.getVodDefinition())) {
                qn4 = trackInfo;
            }
        }
        // Slots are added in fixed order qn0 to qn3, which is the order the quality board lists
        // them and getNewTargetTrackInfo scans them.
        if (null != qn0) {
            sorted.add(qn0);
        }
        if (null != qn1) {
            sorted.add(qn1);
        }
        if (null != qn2) {
            sorted.add(qn2);
        }
        if (null != qn3) {
            sorted.add(qn3);
        }
        // The qn4 track is offered only when none of the first four slots found a track.
        if (null != qn4 && sorted.isEmpty()) {
            sorted.add(qn4);
        }
        return sorted;
    }

    /**
     * Keeps the play/pause icon and showingPlayIcon in step; togglePlayPause reads the flag to
     * decide whether a tap in START only swaps the icon or pauses.
     */
    private void setImgPlayOrPauseToPlayIcon(boolean isSetPlay) {
        if (isSetPlay) {
            playPauseImage.setImageResource(R.mipmap.play);
            showingPlayIcon = true;
        } else {
            playPauseImage.setImageResource(R.mipmap.pause);
            showingPlayIcon = false;
        }
    }
    /**
     * 释放播放器
     */
    @Override
    public void destroy() {
        // Tears the player down for good through release; pause and onResume only suspend it.
        XLog.logVerbose("", "onDestroy()");
        release();
    }

    /**
     * Exposes PlaybackState's logical state, not the raw int state the player reports into
     * playerState.
     */
    @Override
    public VideoViewState getVideoViewStateEnum() {
        return this.playbackState.state;
    }

    @Override
    @SuppressLint("")
    public void onClick(View view) {
        XLog.logVerbose("", "onClick(view(id = " + view.getId() + ", name = " + view.getClass().getSimpleName() + "))");
        // Dispatches taps on the overlay controls; most of them only hide a panel and forward a
        // target string through notifyClick, leaving the page to act.
        switch (view.getId()) {
            case R.id.back:
                notifyClick("");
                break;
            case R.id.enlargeOrReduce:
                pageCallback.onSwitchScreenClick();
                break;
            case R.id.playOrPause:
                togglePlayPause();
                break;
            case R.id.share:
                setBottomPanelVisible(false);
                notifyClick("");
                break;
            case R.id.screenshot:
                // Screenshots need a live player and a valid top activity, and the snapshot is
                // only requested once the permission request is no longer pending.
                if (null != aliPlayer) {
                    Activity activity = MyApplication.getTopActivity();
                    if (ActivityUtils.isInvalid(activity)) {
                        return;
                    }
                    // When requestPermissions reports the request as still pending, a toast
                    // explains the need and the user must tap again after granting.
                    boolean pending = PermissionUtils.requestPermissions(activity, 3040, new String[] {
                    });
                    if (pending) {
                        ToastUtils.showShort("需要读写手机存储的权限");
                        return;
                    }
                    // The result arrives asynchronously in the OnSnapShotListener set up in
                    // initPlayer, which saves the bitmap to the gallery and shows a toast.
                    aliPlayer.snapshot();
                }
                break;
            case R.id.catalog:
                setBottomPanelVisible(false);
                notifyClick("");
                break;
            case R.id.quality:
                showQualityBoard();
                break;
            case R.id.playMultiplier:
                // When speed change is turned off by setPlayMultiplierEnabled, a tap shows the
                // stored message if it is not empty and opens no board.
                if (!playMultiplierAllowed) {
                    if (ValueUtils.isNotEmpty(tipMessage)) {
                        ToastUtils.showShort(tipMessage);
                    }
                    return;
                }
                showSpeedBoard();
                break;
            case R.id.btnReplay:
                // replayAction records which prompt set the shared button's label: 0 from
                // showMaskState (replay), 1 from showOpenVipPrompt, 2 from showReplayOneBtn
                // (mobile network), 3 from showLoginPrompt, 4 from showPaidCoursePrompt and 5 from
                // showCustomPrompt.
                switch (replayAction) {
                    case 0:
                        playbackState.start(null);
                        break;
                    case 1:
                        notifyClick("");
                        break;
                    case 2:
                        // 跳过流量提醒直接播放
                        playbackState.skipCellularCheck = true;
                        // With skipCellularCheck set, prepare no longer stops at the
                        // mobile-network prompt, so this start goes through; the flag stays set
                        // for later prepares too.
                        playbackState.start(null);
                        showReplayOneBtn(false);
                        break;
                    case 3:
                        notifyClick("");
                        break;
                    case 4:
                        pageCallback.onFreeTrialClick(this);
                        break;
                    case 5:
                        notifyClick(ValueUtils.toStringOrDefault(clickTarget, ""));
                        break;
                }
                break;
            case R.id.txtOpenVip:
                notifyClick("");
                break;
            case R.id.btnLoginImmediately:
                // loginAction 0 comes from showLoginOrVipButtons and sends a fixed target, while 1
                // comes from showCustomTwoButtonPrompt and sends the target stored there.
                switch (loginAction) {
                    case 0:
                        notifyClick("");
                        break;
                    case 1:
                        notifyClick(ValueUtils.toStringOrDefault(loginClickTarget, ""));
                        break;
                }
                break;
            case R.id.btnOpenVip:
                switch (loginAction) {
                    case 0:
                        notifyClick("");
                        break;
                    case 1:
                        notifyClick(ValueUtils.toStringOrDefault(openVipClickTarget, ""));
                        break;
                }
                break;
        }
    }

    @Override
    public void pause() {
        // Pauses through onPauseInternal, which runs once until restorePlayState, then drops both
        // broadcast receivers so that screen-off and network changes no longer act while the page
        // is in the background.
        XLog.logVerbose("", "onPause()");
        onPauseInternal();
        unregisterNetworkReceiver();
        unregisterScreenReceiver();
    }
    /**
     * 请求布局后重新测量并布局自身
     */
    @Override
    public void requestLayout() {
        // Besides the normal request, each call posts a pass that measures this view at exactly
        // its current width and height and lays it out, then calls onLayout directly; the adapters
        // call this after changing their data.
        super.requestLayout();
        post(new Runnable() {
            @SuppressLint("WrongCall")
            @Override
            public void run() {
                measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
                layout(getLeft(), getTop(), getRight(), getBottom());
                onLayout(false, getLeft(), getTop(), getRight(), getBottom());
            }
        });
    }
    /**
     * 重置播放器
     */
    @Override
    public void reset() {
        // Setting firstFramePending again makes the next first rendered frame call
        // pageCallback.onPrepared, as it did after construction.
        firstFramePending = true;
        playbackState.stop(false);
        showMaskState(false);
    }

    /**
     * Only read when the landscape toolbar is built, so it takes effect the next time the toolbar
     * is shown or the layout switches.
     */
    public void setCatalogButtonHidden(boolean catalogHidden) {
        this.catalogHidden = catalogHidden;
    }

    /**
     * 播放器状态变化回调
     */
    public void setOnPlayerStatusListener(Callback2<String, Void> callback) {
        this.playerStatusCallback = callback;
    }

    /**
     * 设置视频封面
     * @param cover   Url路径
     */
    public void setCover(String cover) {
        // The cover is shown only before the media is ready (INIT or PREPARE); onPrepareOk and
        // start hide it again, so a cover set later would cover the video.
        switch (this.playbackState.state) {
            case INIT:
            case PREPARE:
                if (null != cover) {
                    coverImage.setVisibility(View.VISIBLE);
                    Glide.with(getContext()).load(cover).into(coverImage);
                }
                break;
        }
    }

    /**
     * The player was created with caching while liveMode was still false, so switching to live
     * mode here replaces that cache config with a disabled one.
     */
    public void setLiveMode(boolean liveMode) {
        this.liveMode = liveMode;
        if (liveMode && null != aliPlayer) {
            CacheConfig noCache = new CacheConfig();
            noCache.mEnable = false;
            aliPlayer.setCacheConfig(noCache);
        }
        // Clearing toolbarVisible first makes the next call rebuild the toolbar with the live-mode
        // item visibility instead of returning early.
        toolbarVisible = false;
        setBottomPanelVisible(true);
    }

    public void setEnablePlayOrPauseByDoubleTap(boolean enable) {
        doubleTapPlayEnabled = enable;
    }

    public void setEnableSeekBySlide(boolean enable) {
        seekBySlideEnabled = enable;
    }

    /**
     * 播放完成后，是否显示 重播按钮
     */
    public void setEnableShowReplayBtn(boolean enable) {
        replayBtnEnabled = enable;
    }

    /**
     * Disabling also hides a toolbar that is already on screen; enabling only affects the next
     * time it is shown.
     */
    public void setEnableBottomToolbar(boolean enable) {
        bottomToolbarEnabled = enable;
        if (!enable) {
            setBottomPanelVisible(false);
        }
    }

    public void setOnClickListener(Callback2<String, Void> callback) {
        this.clickCallback = callback;
    }

    public void setOnCurrentSecondListener(Callback2<Integer, Void> currentSecondListener) {
        this.currentSecondCallback = currentSecondListener;
    }

    public void setOnEventCallback(Callback2<Object, Object> eventCallback) {
        this.eventCallback = eventCallback;
    }

    @Override
    public void setPageInterface(PageCallback callback) {
        pageCallback = callback;
    }

    /**
     * The label passes through qualityCodeToLabel, so an unmatched quality code leaves the button
     * with an empty label.
     */
    public void setQualityDisabled(String quality) {
        qualityDisabled = true;
        disabledQualityName = qualityCodeToLabel(quality);
        qualityButton.setEnabled(false);
        qualityText.setText(disabledQualityName);
    }

    /**
     * The speed is cached as a float, and a call with the speed already set does nothing, so the
     * label is only rewritten on a real change.
     */
    @SuppressLint("")
    public void setSpeed(double speed) {
        if (null != aliPlayer) {
            if (currentSpeed == (float) speed) {
                return;
            }
            currentSpeed = (float) speed;
            aliPlayer.setSpeed(currentSpeed);
            // At normal speed the label is cleared; any other speed is shown as the float's text,
            // for example 1.25 becomes "1.25" and 2.0 becomes "2.0".
            if (currentSpeed == 1) {
                playMultiplierText.setText("");
            } else {
                playMultiplierText.setText(currentSpeed + "");
            }
        }
    }
    /**
     * 设置手势
     */
    private void setupGestures() {
        // Gestures need the top activity for brightness changes, so without a valid one no
        // listener is installed and the gesture view stays inert.
        final Activity activity = MyApplication.getTopActivity();
        if (ActivityUtils.isInvalid(activity)) {
            return;
        }
        // Each handler below stops at once if release has already cleared gestureHelper.
        gestureHelper = new GestureHelper(activity);
        gestureView.setOnGestureListener(new GestureView.GestureListener() {
            @Override
            public void onBrightnessChange(float old, float now) {
                if (null == gestureHelper) {
                    return;
                }
                if (!canInteract()) {
                    return;
                }
                if (null == aliPlayer) {
                    return;
                }
                // The drag distance becomes a percentage of the gesture view's height; for
                // example, an 80-pixel drag on an 800-pixel view gives 10.
                int variation = (int) ((now - old) * 100 / gestureView.getHeight());
                gestureHelper.showBrightnessDialog(gestureView);
                int v = gestureHelper.updateBrightness(variation);
                Window window = activity.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                // The helper's value is treated as a percentage and divided by 100 for the
                // window's brightness; getCurrentScreenBrightness returns it, and it stays -1
                // until the first gesture.
                currentScreenBrightness = ((float) v) / 100;
                lp.screenBrightness = currentScreenBrightness;
                window.setAttributes(lp);
            }

            @Override
            public void onVolumeChange(float old, float now) {
                if (null == gestureHelper) {
                    return;
                }
                if (!canInteract()) {
                    return;
                }
                if (null == aliPlayer) {
                    return;
                }
                // Same scaling as brightness: the volume is read as a 0-to-100 value, moved by the
                // drag percentage, then written back divided by 100.
                int variation = (int) (((now - old) * 100) / gestureView.getHeight());
                float currentVolume = aliPlayer.getVolume() * 100;
                gestureHelper.showVolumeDialog(gestureView, currentVolume);
                float v = gestureHelper.updateVolume(variation);
                aliPlayer.setVolume(v / 100);
            }

            @Override
            public void onSeekChange(float old, float now) {
                if (null == gestureHelper) {
                    return;
                }
                if (!canInteract()) {
                    return;
                }
                if (null == aliPlayer) {
                    return;
                }
                // Seeking by slide can be turned off with setEnableSeekBySlide; then the drag
                // moves nothing and no seek dialog appears.
                if (seekBySlideEnabled) {
                    long duration = aliPlayer.getDuration();
                    long position = currentPosition;
                    long move = 0;
                    // The drag only produces a move in raw player states 2, 3 and 4; in other
                    // states the dialog still appears but the offset is 0.
                    if (playerState == 2 || playerState == 4 || playerState == 3) {
                        // Horizontal distance maps to milliseconds across the whole video width.
                        // For example, 100 pixels on a 1000-pixel view of a 600000 ms video gives
                        // 60000 ms. The difference is cast to long before it is multiplied.
                        move = (long) (now - old) * duration / gestureView.getWidth();
                    }
                    gestureHelper.showSeekDialog(gestureView, (int) position);
                    // The helper returns the preview position in milliseconds; it is shown as a
                    // manual update so that the player's own position ticks don't move the bar
                    // back during the drag.
                    int skip = gestureHelper.updateSeek(duration, position, move);
                    updateProgress(skip / 1000, true, false);
                    cancelHideToolbar();
                }
            }

            @Override
            public void onDoubleTap() {
                if (doubleTapPlayEnabled) {
                    if (canInteract()) {
                        togglePlayPause();
                    }
                }
            }

            @Override
            public void onSingleTap() {
                if (canInteract()) {
                    setBottomPanelVisible(!toolbarVisible);
                }
            }

            @Override
            public void onGestureEnd() {
                if (null == gestureHelper) {
                    return;
                }
                gestureHelper.dismissBrightnessDialog();
                gestureHelper.dismissVolumeDialog();
                // The seek dialog returns the position to jump to, and a negative value means no
                // seek happened.
                int skipPosition = gestureHelper.dismissSeekDialog();
                if (canInteract() && aliPlayer != null && seekBySlideEnabled) {
                    if (skipPosition >= 0) {
                        // A target at or past the end is pulled back one second. For example,
                        // 600500 ms on a 600000 ms video becomes 599000 and seeks to second 599.
                        if (skipPosition >= aliPlayer.getDuration()) {
                            skipPosition = (int) (aliPlayer.getDuration() - 1000);
                        }
                        playbackState.seek(skipPosition / 1000);
                    }
                }
                // Starts the auto-hide countdown again after the gesture, matching the cancel done
                // while seeking.
                restartHideToolbar();
            }
        });
    }
    /**
     * 设置TextureView监听
     */
    private void setupSurface() {
        // The player is attached to and detached from the texture's surface as the TextureView
        // shows and hides, so this listener must be installed after initPlayer has created
        // aliPlayer.
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // The Surface is kept in renderSurface so it can be released when the texture goes
                // away or when the player is released.
                renderSurface = new Surface(surface);
                aliPlayer.setSurface(renderSurface);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                // Tells the player the output size changed so it can adapt the rendering.
                aliPlayer.surfaceChanged();
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Only the surface goes: the player lives until destroy, so the view can be shown
                // again and gets the next surface.
                aliPlayer.setSurface(null);
                if (null != renderSurface) {
                    renderSurface.release();
                    renderSurface = null;
                }
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
    }
    /**
     * 初始化视图
     */
    @SuppressLint({"ClickableViewAccessibility", ""})
    private void bindViews() {
        // Binds every control, sets the cutout and status-bar offsets, builds the player through
        // initVideo and installs the gesture and seek-bar listeners; the fields set in
        // loadDimensions must already be filled.
        videoLayout = findViewById(R.id.layoutVideoPlayer);
        // On a display cutout the whole layout is pushed down by the status bar height, so the
        // icons below need no extra status-bar offset.
        if (hasCutout) {
            videoLayout.setPadding(0, statusBarHeight, 0, 0);
        }
        coverImage = findViewById(R.id.imgVideoCover);
        separatorText = findViewById(R.id.txtSeparator);
        screenshotImage = findViewById(R.id.imgScreenshot);
        screenshotButton = findViewById(R.id.screenshot);
        screenshotButton.setOnClickListener(this);
        catalogText = findViewById(R.id.txtCatalog);
        catalogButton = findViewById(R.id.catalog);
        catalogButton.setOnClickListener(this);
        playMultiplierText = findViewById(R.id.txtPlayMultiplier);
        playMultiplierButton = findViewById(R.id.playMultiplier);
        playMultiplierButton.setOnClickListener(this);
        qualityText = findViewById(R.id.txtQuality);
        qualityButton = findViewById(R.id.quality);
        qualityButton.setOnClickListener(this);
        backImage = findViewById(R.id.imgBack);
        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(this);
        shareImage = findViewById(R.id.imgShare);
        shareButton = findViewById(R.id.share);
        shareButton.setOnClickListener(this);
        // Without a cutout the status bar height is added to the icon margin by hand. For example,
        // with density 2 and a 50-pixel status bar, 22 + 50 gives 72 pixels.
        int iconTop = hasCutout ? iconTopMargin : statusBarHeight + iconTopMargin;
        ViewOffsetHelper.of(backImage).marginTop(iconTop).apply();
        ViewOffsetHelper.of(shareImage).marginTop(iconTop).apply();
        backButton = findViewById(R.id.back);
        // The tap areas behind the icons get the same status-bar offset, without the icon margin.
        iconTop = hasCutout ? 0 : statusBarHeight;
        ViewOffsetHelper.of(backButton).marginTop(iconTop).apply();
        ViewOffsetHelper.of(shareButton).marginTop(iconTop).apply();
        topBar = findViewById(R.id.layoutVideoTop);
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) topBar.getLayoutParams();
        // The top bar grows by the status bar height so that its content sits below the status
        // bar.
        lp.height = topBarHeight + statusBarHeight;
        topBar.setLayoutParams(lp);
        bottomBar = findViewById(R.id.layoutVideoBottom);
        playPauseImage = findViewById(R.id.imgPlayOrPause);
        findViewById(R.id.playOrPause).setOnClickListener(this);
        //enlargeImage(横竖屏切换图片)
        enlargeImage = findViewById(R.id.imgEnlargeOrReduce);
        //enlargeButton(横竖屏切换按钮)
        enlargeButton = findViewById(R.id.enlargeOrReduce);
        enlargeButton.setOnClickListener(this);
        bufferingText = findViewById(R.id.txtBuffering);
        currentTimeText = findViewById(R.id.txtTimeCurrent);
        currentTimeText.setText("  00:00");
        totalTimeText = findViewById(R.id.txtTimeTotal);
        replayButton = findViewById(R.id.btnReplay);
        replayButton.setOnClickListener(this);
        promptText = findViewById(R.id.txtLookAgainPleaseClickOnReplay);
        maskView = findViewById(R.id.mask);
        needLoginText = findViewById(R.id.txtNeedLoginPrompt);
        loginButton = findViewById(R.id.btnLoginImmediately);
        loginButton.setOnClickListener(this);
        openVipButton = findViewById(R.id.btnOpenVip);
        openVipButton.setOnClickListener(this);
        nonVipHintText = findViewById(R.id.txtNonVipOnlyWatchFirstStepWatchAllVideoPlease);
        openVipText = findViewById(R.id.txtOpenVip);
        openVipText.setOnClickListener(this);
        textureView = findViewById(R.id.surfaceView);
        textureView.setOnClickListener(this);
        // initVideo sets the play icon through initState, so it must run after playPauseImage is
        // bound above; setupSurface inside it needs textureView, bound just before.
        initVideo();
        gestureView = findViewById(R.id.gestureView);
        setupGestures();
        toolbarVisible = false;
        seekBar = findViewById(R.id.seekBar);
        // Seek bar progress is in whole seconds, because onPrepareOk sets its max to the duration
        // in seconds.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // 在拖动中
            private boolean touchTracking;
            private int trackedProgress;
            // 拖动条进度改变
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only touch-driven changes during a drag count; programmatic setProgress calls
                // from applyProgress are ignored here.
                if (touchTracking) {
                    if (fromUser) {
                        trackedProgress = progress;
                        updateProgress(progress, true, false);
                    }
                }
            }
            // 拖动条开始拖动
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                XLog.logVerbose("", "onStartTrackingTouch");
                touchTracking = true;
                // Sets waitingForSeek so that the progress thread waits at its next tick instead
                // of sampling position while the user drags.
                markSeeking();
                cancelHideToolbar();
            }
            // 拖动条停止拖动
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                XLog.logVerbose("", "onStopTrackingTouch");
                touchTracking = false;
                // The seek goes through PlaybackState.seek, which debounces it; the last progress
                // seen during the drag is the target.
                playbackState.seek(trackedProgress);
                restartHideToolbar();
            }
        });
    }
    /**
     * Without a context nothing is inflated or bound, and every control field stays null.
     */
    public void initViews() {
        if (null == getContext()) {
            return;
        }
        // Inflated without attaching, then added as the single child of this FrameLayout.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_video_player, this, false);
        addView(view);
        // Must run before bindViews, which reads hasCutout, statusBarHeight and the pixel margins
        // set here.
        loadDimensions();
        bindViews();
    }

    /**
     * Converts the fixed dp sizes to pixels using the display density and reads the status bar and
     * cutout facts from MyApplication.
     */
    private void loadDimensions() {
        float density = getResources().getDisplayMetrics().density;
        statusBarHeight = MyApplication.getStatusBarHeight();
        speedName = "";
        // For example, at density 3 these give 33, 132, 150 and 309 pixels; the casts drop any
        // fraction.
        iconTopMargin = (int) (11.0F * density);
        topBarHeight = (int) (44.0F * density);
        timeBarMargin = (int) (50.0F * density);
        timeBarMarginFull = (int) (density * 103.0F);
        hasCutout = MyApplication.hasCutout();
        // This is the only place the retry count is zeroed, so it happens once per view, during
        // construction.
        errorRetryCount = 0;
    }
    // 没有提示层(或只有开通VIP文字提示)时才响应手势操作
    private boolean canInteract() {
        // Gestures pass through in NONE and DISPLAY_TEXT_OPEN_VIP; the one-button, two-button and
        // mask modes block them.
        return displayMode == DisplayMode.NONE
                || displayMode == DisplayMode.DISPLAY_TEXT_OPEN_VIP;
    }
    /**
     * The progress thread checks this flag on its next tick and waits on lock until notifySeekWait
     * clears it.
     */
    private void markSeeking() {
        waitingForSeek = true;
    }
    /**
     * INIT prepares and starts; PREPARE_OK, PAUSE, STOPPED, STOP and COMPLETE start; START pauses.
     * PREPARE and any other state are ignored.
     */
    private void togglePlayPause() {
        switch (getVideoViewStateEnum()) {
            case INIT: //初始化
                setImgPlayOrPauseToPlayIcon(false);
                this.playbackState.prepare(true);
                break;
            case PREPARE_OK://准备完成(可以调用start开始播放了)
            case PAUSE://暂停
            case STOPPED://停止播放(调用stop之后)
            case STOP:
            case COMPLETE://播放结束
                this.playbackState.start(null);
                break;
            case START://播放
                // When the icon still shows play during START, the tap only switches the icon to
                // pause and playback keeps running.
                if (showingPlayIcon) {
                    setImgPlayOrPauseToPlayIcon(false);
                } else {
                    this.playbackState.pauseVideo();
                }
                break;
        }
    }
    /**
     * Current playback speed; it starts at 0, so the first setSpeed call always applies, even for
     * 1.0.
     */
    private float currentSpeed;
    /**
     * The pending auto-hide task; it is kept after being cancelled so that restartHideToolbar can
     * post it again, and it clears itself after running.
     */
    private Runnable autoHideRunnable;
    /**
     * 视频工具按钮显示指定时长后自动隐藏
     */
    private static final long AUTO_HIDE_DELAY_MS = 5 * 1000;
    private Runnable delayedSeekRunnable;
    /**
     * Debounced seek waiting on the page handler; while it is set, onSeekComplete ignores
     * completions so that only the last queued seek finishes the sequence.
     */
    private Runnable pendingSeekRunnable;
    /**
     * Replaces any pending hide with a new one five seconds out; without an attached handler
     * nothing is scheduled and the toolbar stays up.
     */
    private void scheduleHideToolbar() {
        Handler handler = getHandler();
        if(null == handler){
            return;
        }
        if(null != autoHideRunnable){
            handler.removeCallbacks(autoHideRunnable);
        }
        autoHideRunnable = new Runnable() {
            @Override
            public void run() {
                setBottomPanelVisible(false);
                autoHideRunnable = null;
            }
        };
        // A fresh schedule is not paused, so cancelHideToolbar can remove it.
        autoHidePaused = false;
        handler.postDelayed(autoHideRunnable, AUTO_HIDE_DELAY_MS);
    }
    /**
     * Marks a hide task that was removed but kept, so that cancelHideToolbar removes it only once.
     */
    private boolean autoHidePaused = false;
    /**
     * Pauses the countdown while a drag or gesture is in progress, without dropping the task.
     */
    private void cancelHideToolbar() {
        if (null != autoHideRunnable) {
            if (!autoHidePaused) {
                getHandler().removeCallbacks(autoHideRunnable);
                autoHidePaused = true;
            }
        }
    }
    /**
     * Posts the kept task for a full new delay; with no task, for example after it has already
     * run, nothing is posted.
     */
    private void restartHideToolbar() {
        if (null != autoHideRunnable) {
            getHandler().postDelayed(autoHideRunnable, AUTO_HIDE_DELAY_MS);
            autoHidePaused = false;
        }
    }
    /**
     * Name of the speed chosen on the speed board, passed back so that the board highlights it;
     * loadDimensions sets the starting value.
     */
    private String speedName;
    /**
     * Mirrors which icon setImgPlayOrPauseToPlayIcon last set.
     */
    private boolean showingPlayIcon;
    /**
     * 状态栏高度
     */
    private int statusBarHeight;
    /**
     * 顶部标题栏高度
     */
    private int topBarHeight;
    /**
     * 返回/分享图标的上边距
     */
    private int iconTopMargin;
    /**
     * 播放时间的左边距
     */
    private int timeBarMargin;
    /**
     * Start margin of the total-time text in landscape; onSwitchToPortrait uses timeBarMargin
     * instead.
     */
    private int timeBarMarginFull;
    /**
     * 屏幕状态广播接收器
     */
    private BroadcastReceiver screenReceiver;
    /**
     * Connectivity receiver registered on the application context; it is non-null only between
     * registerNetworkReceiver and unregisterNetworkReceiver.
     */
    private BroadcastReceiver networkReceiver;
    /**
     * 第一次渲染
     */
    private boolean firstFramePending = true;
    /**
     * Registered from onResume and removed in pause; only screen-off acts, by pausing playback,
     * while screen-on and unlock are only logged.
     */
    private void registerScreenReceiver() {
        if (isActivityGone()) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        screenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (Intent.ACTION_SCREEN_ON.equals(action)) {
                    XLog.logVerbose("", "ACTION_SCREEN_ON");
                } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    XLog.logVerbose("", "ACTION_SCREEN_OFF");
                    pausePlayback();
                } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                    XLog.logVerbose("", "ACTION_USER_PRESENT");
                }
            }
        };
        Context ctx = getContext();
        if (null == ctx) {
            return;
        }
        // The receiver is registered on the application context, and unregisterScreenReceiver must
        // use that same context to remove it.
        ctx.getApplicationContext().registerReceiver(screenReceiver, filter);
    }
    /**
     * Pauses playback and shows the toolbar with a toast when, during START, Wi-Fi drops to mobile
     * data only or all networks are lost.
     */
    private void registerNetworkReceiver() {
        if (isActivityGone()) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo mobileNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo.State wifi = NetworkInfo.State.UNKNOWN;
                if (wifiNetworkInfo != null) {
                    wifi = wifiNetworkInfo.getState();
                }
                NetworkInfo.State mobile = NetworkInfo.State.UNKNOWN;
                if (mobileNetworkInfo != null) {
                    mobile = mobileNetworkInfo.getState();
                }
                // Mobile connected without Wi-Fi pauses a running video; when both report
                // connected, none of the branches applies and nothing changes.
                if (NetworkInfo.State.CONNECTED != wifi && NetworkInfo.State.CONNECTED == mobile) {
                    XLog.logVerbose("", "");
                    switch (getVideoViewStateEnum()) {
                        case START:
                            pausePlayback();
                            setBottomPanelVisible(true);
                            Toast.makeText(context, "网络切换到 4G 已暂停播放", Toast.LENGTH_SHORT).show();
                            break;
                    }
                } else if (NetworkInfo.State.CONNECTED == wifi && NetworkInfo.State.CONNECTED != mobile) {
                    XLog.logVerbose("", "");
                } else if (NetworkInfo.State.CONNECTED != wifi && NetworkInfo.State.CONNECTED != mobile) {
                    XLog.logVerbose("", "onNetDisconnected()");
                    switch (getVideoViewStateEnum()) {
                        case START:
                            pausePlayback();
                            setBottomPanelVisible(true);
                            Toast.makeText(context, "网络断开，已暂停播放", Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            }
        };
        Context ctx = getContext();
        if (null == ctx) {
            return;
        }
        ctx.getApplicationContext().registerReceiver(networkReceiver, filter);
    }
    /**
     * 在滑动时需要等待seek完成
     */
    private boolean waitingForSeek;
    /**
     * Clears waitingForSeek before waking the thread, so that the thread's next tick does not park
     * again on the same flag.
     */
    private void notifySeekWait() {
        waitingForSeek = false;
        // notify wakes a single waiter; the progress thread is the only code that waits on lock.
        synchronized (lock) {
            lock.notify();
        }
    }
    /**
     * 显示底部工具条
     * 不显示里面的Item
     */
    private void showBottomToolbarBare() {
        // Keeps the bottom bar's space visible with every child hidden, so that the open-VIP text
        // can show in it.
        XLog.logVerbose("", "showBottomToolBarWithoutItem()");
        bottomBar.setVisibility(View.VISIBLE);
        for (int i = 0; i < bottomBar.getChildCount(); i++) {
            View v = bottomBar.getChildAt(i);
            v.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 显示缓冲线程
     */
    private synchronized void startBufferingThread() {
        // Synchronized with the running flag, so that at most one buffering animation exists; the
        // flag is cleared in the thread's finally block.
        if (bufferingRunning) {
            return;
        }
        bufferingRunning = true;
        bufferingThread = new Thread() {
            @Override
            public void run() {
                try {
                    runOnUiThread(new Runnable() {
                       @Override
                       public void run() {
                           bufferingText.setVisibility(VISIBLE);
                       }
                    });
                    int tick = 1;
                    // Runs until interrupted by stopBufferingThread; the text changes every 500
                    // ms.
                    while (!Thread.interrupted()) {
                        // Pausing ends the animation from inside: this interrupts the thread, the
                        // next sleep throws, and the finally block hides the text.
                        if (playbackState.state == VideoViewState.PAUSE) {
                            stopBufferingThread();
                        }
                        String txt = "";
                        // tick cycles 1, 2, 3 and back to 1, so the suffix repeats every three
                        // updates, or 1.5 seconds.
                        switch (tick) {
                            case 1:
                                txt = "";
                                tick++;
                                break;
                            case 2:
                                txt = "";
                                tick++;
                                break;
                            default:
                                txt = "";
                                tick = 1;
                        }
                        final String suffix = txt;
                        runOnUiThread(new Runnable() {
                            @SuppressLint("")
                            @Override
                            public void run() {
                                if (isActivityGone()) {
                                    return;
                                }
                                bufferingText.setText(getResources().getString(R.string.buffering) + suffix);
                            }
                        });
                        // The interrupt normally lands here and ends the loop through the catch.
                        Thread.sleep(500);
                    }
                } catch (InterruptedException ignored) {
                } finally {
                    // Whatever ends the loop, the text is hidden on the UI thread, and
                    // runOnUiThread drops this silently when there is no valid top activity.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bufferingText.setVisibility(INVISIBLE);
                        }
                    });
                    // Reset last so that a new start made after this point can create a fresh
                    // thread.
                    bufferingRunning = false;
                }
            }
        };
        bufferingThread.start();
    }

    /**
     * 开启播放进度条线程
     */
    private synchronized void startProgressThread() {
        // When the thread already exists, a call only wakes it in case it waits for a pause or
        // seek to end.
        if (progressRunning) {
            notifySeekWait();
            return;
        }
        progressRunning = true;
        progressThread = new Thread() {
            // Position seen on the previous tick; two equal readings in a row during START count
            // as a stall.
            long lastPosition = 0;
            @Override
            public void run() {
                try {
                    while (!Thread.interrupted()) {
                        // One sample per second, so the trial check and stall detection both work
                        // at one-second steps.
                        Thread.sleep(1000);
                        // While paused or while a seek is pending the thread stops the buffering
                        // hint and blocks until notifySeekWait; after waking it goes on sampling
                        // in the same tick.
                        if (getVideoViewStateEnum() == VideoViewState.PAUSE || waitingForSeek) {
                            stopBufferingThread();
                            synchronized (lock) {
                                lock.wait();
                            }
                        }
                        final long _current = currentPosition;
                        int currentSecond = (int) (_current / 1000L);
                        // The trial policy decides, for the current second, whether viewing must
                        // stop; when it does, the UI thread stops playback keeping the position,
                        // hides the trial hint and shows the open-VIP prompt.
                        if (null != videoInfo && null != videoInfo.trialPolicy) {
                            PlayStatus.Kind statusKind = videoInfo.trialPolicy.statusAt(currentSecond);
                            switch (statusKind) {
                                case DISPLAY_NEED_OPEN_VIP_FOR_CHARGE_TECHNICS_AFTER_WATCHING_TRIAL:
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            playbackState.stop(true);
                                            stopProgressThread();
                                            onCatalogHint(-1);
                                            showOpenVipPrompt(true);
                                        }
                                    });
                                    // Ends the thread itself; the finally block clears
                                    // progressRunning so a later start can create a new thread.
                                    return;
                                default:
                                    break;
                            }
                        }
                        // For example, reading 4000 ms on two ticks in a row while START shows the
                        // buffering hint, and reaching 5000 ms on the next tick hides it.
                        if (lastPosition == _current && getVideoViewStateEnum() == VideoViewState.START) {
                            startBufferingThread();
                        } else {
                            stopBufferingThread();
                        }
                        lastPosition = _current;
                    }
                } catch (InterruptedException ignored) {
                } finally {
                    progressRunning = false;
                }
            }
        };
        progressThread.start();
    }

    /**
     * 停止缓冲线程
     */
    private void stopBufferingThread() {
        // Interrupting ends the animation through its sleep; the field is cleared at once so that
        // the next start builds a new thread.
        if (null != bufferingThread) {
            bufferingThread.interrupt();
            bufferingThread = null;
        }
    }
    /**
     * 停止进度条线程
     */
    private void stopProgressThread() {
        // The interrupt also ends a wait on lock, because wait throws InterruptedException.
        if (null != progressThread) {
            progressThread.interrupt();
            progressThread = null;
        }
    }
    /**
     * 取消屏幕广播接收器
     */
    private void unregisterScreenReceiver() {
        // Nothing happens unless a receiver is registered, so extra pause calls are harmless.
        Context ctx = getContext();
        if (null == screenReceiver) {
            return;
        }
        if (null == ctx) {
            return;
        }
        ctx.getApplicationContext().unregisterReceiver(screenReceiver);
        screenReceiver = null;
    }
    /**
     * 取消网络广播接收器
     */
    private void unregisterNetworkReceiver() {
        Context ctx = getContext();
        if (null == networkReceiver) {
            return;
        }
        if (null == ctx) {
            return;
        }
        ctx.getApplicationContext().unregisterReceiver(networkReceiver);
        networkReceiver = null;
    }
    /**
     * 初始化视频
     */
    private void initVideo() {
        // Runs once during construction: state reset, player creation, then surface hookup, in
        // that order.
        XLog.logVerbose("", "videoInit");
        // Runs before the player exists, so its stop step returns at once; it still sets the play
        // icon, INIT state and the status callback.
        this.playbackState.initState();
        initPlayer();
        setupSurface();
    }
    // 显示/隐藏视频工具栏
    private void setBottomPanelVisible(boolean visible) {
        // Shows or hides both bars and keeps the bottom bar's items, the share and back icons and
        // the system bars consistent with orientation, live mode and any VIP hint.
        XLog.logVerbose("", "showVideoToolBar(" + visible + ")");
        if (visible) {
            // The toolbar is never shown before the first prepare; a tap in INIT does nothing.
            switch (this.playbackState.state) {
                case INIT:
                    return;
            }
            if (toolbarVisible) {
                return;
            }
            toolbarVisible = true;
            topBar.setVisibility(VISIBLE);
            setShareButtonVisible(true);
            if (bottomToolbarEnabled) {
                bottomBar.setVisibility(VISIBLE);
                for (int i = 0; i < bottomBar.getChildCount(); i++) {
                    View v = bottomBar.getChildAt(i);
                    // Live mode shows only the enlarge control, and only in portrait; every other
                    // bottom item is hidden.
                    if (liveMode) {
                        switch (v.getId()) {
                            case R.id.enlargeOrReduce:
                            case R.id.imgEnlargeOrReduce:
                                if (pageCallback.isPortrait()) {
                                    v.setVisibility(VISIBLE);
                                } else {
                                    v.setVisibility(INVISIBLE);
                                }
                                break;
                            default:
                                v.setVisibility(INVISIBLE);
                                break;
                        }
                    } else {
                        // In portrait, the catalog, quality, speed, screenshot and separator items
                        // keep the visibility they had, which onSwitchToPortrait sets to hidden;
                        // all other items are shown.
                        if (pageCallback.isPortrait()) {
                            switch (v.getId()) {
                                case R.id.catalog:
                                case R.id.txtCatalog:
                                case R.id.quality:
                                case R.id.txtQuality:
                                case R.id.playMultiplier:
                                case R.id.txtPlayMultiplier:
                                case R.id.screenshot:
                                case R.id.imgScreenshot:
                                case R.id.txtSeparator:
                                    break;
                                default:
                                    v.setVisibility(VISIBLE);
                                    break;
                            }
                        } else {
                            // In landscape every item shows, except the catalog pair when
                            // setCatalogButtonHidden hid it.
                            switch (v.getId()) {
                                case R.id.catalog:
                                case R.id.txtCatalog:
                                    if (!catalogHidden) {
                                        v.setVisibility(VISIBLE);
                                    }
                                    break;
                                default:
                                    v.setVisibility(VISIBLE);
                                    break;
                            }
                        }
                    }
                }
            }
            // A shown toolbar covers the VIP hint texts; the hide branch brings them back while
            // vipPromptActive is set.
            openVipText.setVisibility(INVISIBLE);
            nonVipHintText.setVisibility(INVISIBLE);
            // Landscape shows the status bar without navigation, hides the enlarge control, and
            // shows the screenshot pair only when the bottom toolbar is enabled and not live.
            if (!pageCallback.isPortrait()) {
                StatusBarUtil.showStatusBarHideNavBar(textureView);
                setTopBarVisible(true);
                enlargeImage.setVisibility(INVISIBLE);
                enlargeButton.setVisibility(INVISIBLE);
                if (bottomToolbarEnabled && !liveMode) {
                    screenshotImage.setVisibility(VISIBLE);
                    screenshotButton.setVisibility(VISIBLE);
                }
            }
            // Every show starts a new five-second auto-hide countdown.
            scheduleHideToolbar();
        } else {
            // Hiding something already hidden returns before touching the VIP texts or system
            // bars.
            if (!toolbarVisible) {
                return;
            }
            toolbarVisible = false;
            topBar.setVisibility(INVISIBLE);
            // With the VIP hint active the bottom bar stays in bare form; the lower explanation
            // shows only while vipTipVisible, which onCatalogHint clears after its delay.
            if (vipPromptActive) {
                showBottomToolbarBare();
                if (vipTipVisible) {
                    openVipText.setVisibility(VISIBLE);
                    nonVipHintText.setVisibility(VISIBLE);
                } else {
                    openVipText.setVisibility(VISIBLE);
                }
            } else {
                bottomBar.setVisibility(INVISIBLE);
                screenshotImage.setVisibility(INVISIBLE);
                screenshotButton.setVisibility(INVISIBLE);
            }
            // In landscape, hiding the toolbar also hides the system bars and the back and share
            // icons.
            if (!pageCallback.isPortrait()) {
                StatusBarUtil.hideSystemBars(textureView);
                setTopBarVisible(false);
                setShareButtonVisible(false);
            }
        }
    }
    // 清晰度
    private String qualityName;
    /**
     * Window brightness last set by the brightness gesture, from 0 to 1; -1 means no gesture has
     * changed it yet.
     */
    private float currentScreenBrightness = -1.0F;
    public float getCurrentScreenBrightness() {
        return currentScreenBrightness;
    }
    // 试看要求VIP提示框
    private TextView nonVipHintText;
    // VIP提示，只显示"开通VIP"字样
    private boolean vipPromptActive;
    // VIP提示，不只显示VIP字样，且需要显示下面提示
    private boolean vipTipVisible;
    // 分享
    private boolean shareVisible;
    private boolean hasCutout;
    private boolean bottomToolbarEnabled = true;
    private boolean seekBySlideEnabled = true;
    private boolean doubleTapPlayEnabled = true;
    private boolean replayBtnEnabled = true;
    private String tipMessage;
    private boolean playMultiplierAllowed = true;
    /**
     * Boxed and compared by reference in setSeekEnabled; it starts true, matching a seek bar with
     * no blocking touch listener.
     */
    private Boolean seekTouchEnabled = true;
    /**
     * Read by the replay button's click to pick its action; each one-button prompt sets it before
     * showing.
     */
    private int replayAction;
    /**
     * Read by the login and open-VIP buttons: 0 sends fixed targets, 1 sends the custom targets.
     */
    private int loginAction;
    private String loginClickTarget;
    private String openVipClickTarget;

    /**
     * Clears the current overlay completely and shows the back icon; every show method calls this
     * first so that overlays never stack.
     */
    public void resetControls() {
        dismissPopLayer(false);
        setTopBarVisible(true);
    }
    /**
     * Dismisses and forgets the dialog from showVipOnlyDialog, so that a new one never appears on
     * top of an old one.
     */
    private void dismissTwoButtonDialog() {
        Dialog dialog = twoButtonDialog;
        if (null != dialog) {
            dialog.dismiss();
            twoButtonDialog = null;
        }
    }

    /**
     * With true, a trial open-VIP text hint stays on screen; any other overlay is still cleared.
     */
    public void hidePopLayer(boolean keepOpenVipText) {
        dismissPopLayer(keepOpenVipText);
    }

    /**
     * Maps a quality definition to a rank from 10 to 70 in steps of 10 for getNewTargetTrackInfo;
     * null or unmatched strings give -1.
     */
    private int qualityNameToCode(String v) {
        if (null == v) {
            return -1;
        }
        // Branches on hashCode first and confirms each candidate with equals, so that a hash
        // collision alone never selects an index.
        int hashCode = v.hashCode();
        int index;
        if (hashCode != 1625) {
            if (hashCode != 1687) {
                if (hashCode != 2238) {
                    if (hashCode != 2300) {
                        if (hashCode != 2424) {
                            if (hashCode != 2517) {
                                if (hashCode == 2641 && v.equals("")) {
                                    index = 2;
                                } else {
                                    index = -1;
                                }
                            } else if (v.equals("")) {
                                index = 6;
                            } else {
                                index = -1;
                            }
                        } else if (v.equals("")) {
                            index = 1;
                        } else {
                            index = -1;
                        }
                    } else if (v.equals("")) {
                        index = 3;
                    } else {
                        index = -1;
                    }
                } else if (v.equals("")) {
                    index = 0;
                } else {
                    index = -1;
                }
            } else if (v.equals("")) {
                index = 5;
            } else {
                index = -1;
            }
        } else if (v.equals("")) {
            index = 4;
        } else {
            index = -1;
        }
        // Index 0 to 6 gives ranks 10 to 70; the ranks matter only in comparison, where a higher
        // rank counts as at least as good as the target.
        switch (index) {
            case 0:
                return 10;
            case 1:
                return 20;
            case 2:
                return 30;
            case 3:
                return 40;
            case 4:
                return 50;
            case 5:
                return 60;
            case 6:
                return 70;
            default:
                return -1;
        }
    }


    public void showShareButton(boolean visible) {
        setShareButtonVisible(visible);
    }

    /**
     * Creates the player on the application context, sets network, buffer and cache options, and
     * hooks every player callback into PlaybackState and the progress display.
     */
    private void initPlayer() {
        Context context = getContext();
        if (null == context) {
            return;
        }
        // The application context keeps the player from holding on to the activity that hosts this
        // view.
        aliPlayer = AliPlayerFactory.createAliPlayer(context.getApplicationContext());
        // The config is read, changed and written back: a network timeout of 5000 with 2 retries,
        // and the max, high and start buffer lengths.
        PlayerConfig config = aliPlayer.getConfig();
        config.mNetworkTimeout = 5000;
        config.mNetworkRetryCount = 2;
        config.mReferrer = "http://aliyun.com";
        config.mMaxBufferDuration = 50000;
        config.mHighBufferDuration = 3000;
        config.mStartBufferDuration = 500;
        aliPlayer.setConfig(config);
        aliPlayer.setOnSnapShotListener(new IPlayer.OnSnapShotListener() {
            @Override
            public void onSnapShot(Bitmap bitmap, int width, int height) {
                if (BitmapFileSaver.saveToGallery(bitmap, getContext())) {
                    ToastUtils.showShort("");
                } else {
                    ToastUtils.showShort("");
                }
            }
        });
        DownloadHelper.initDownloader(context);
        // External cache is preferred, and the internal cache directory is the fallback when
        // external storage is not available.
        File externalCacheDir = context.getExternalCacheDir();
        if (null == externalCacheDir) {
            externalCacheDir = context.getCacheDir();
        }
        // Local caching up to 3600 seconds of media and 700 MB; it is applied only outside live
        // mode.
        CacheConfig cacheConfig = new CacheConfig();
        cacheConfig.mEnable = true;
        cacheConfig.mMaxDurationS = 3600L;
        String cacheDir = externalCacheDir.getAbsolutePath() + "";
        FileUtil.ensureDir(cacheDir);
        cacheConfig.mDir = cacheDir;
        cacheConfig.mMaxSizeMB = 700;
        // liveMode is still false during construction, so the cache is applied here and
        // setLiveMode later replaces it when needed.
        if (!liveMode) {
            aliPlayer.setCacheConfig(cacheConfig);
        }
        // Position and buffer updates arrive here; other info codes are ignored.
        aliPlayer.setOnInfoListener(new IPlayer.OnInfoListener() {
            @Override
            public void onInfo(InfoBean bean) {
                switch (bean.getCode()) {
                    case BufferedPosition:
                        bufferedPosition = bean.getExtraValue();
                        break;
                    case CurrentPosition:
                        currentPosition = bean.getExtraValue();
                        // The long is cast to int before dividing, so 65400 ms gives second 65.
                        int second = (int) currentPosition / 1000;
                        updateProgress(second, false, false);
                        // Reports each whole second once; several callbacks inside the same second
                        // send nothing more.
                        if (null != currentSecondCallback && second != lastReportedSecond) {
                            lastReportedSecond = second;
                            currentSecondCallback.callback(second);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        FileUtil.ensureDir(externalCacheDir.getAbsolutePath() + "");
        // With auto play off, prepare only loads the media and playback begins when
        // PlaybackState.start calls aliPlayer.start.
        aliPlayer.setAutoPlay(false);
        aliPlayer.setLoop(false);
        // Player callbacks forward to PlaybackState, which updates the state, controls and
        // threads.
        aliPlayer.setOnPreparedListener(new IPlayer.OnPreparedListener() {
            @Override
            public void onPrepared() {
                playbackState.onPrepareOk();
            }
        });
        // The first rendered frame, not prepare, starts the progress thread and hides the toolbar.
        aliPlayer.setOnRenderingStartListener(new IPlayer.OnRenderingStartListener() {
            @Override
            public void onRenderingStart() {
                playbackState.onFirstFrame();
            }
        });
        // Errors fall through several cases: auth expiry is reported, live-stream failures become
        // events, and other errors on demand re-prepare once, then reset with a toast.
        aliPlayer.setOnErrorListener(new IPlayer.OnErrorListener() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                ErrorCode code = errorInfo.getCode();
                code.getValue();
                String msg = errorInfo.getMsg();
                switch (code) {
                    // An unknown server error counts as auth expiry only when its message is the
                    // expired-AuthInfo text; any other message ends the handling with no action.
                    case ERROR_SERVER_POP_UNKNOWN:
                        if (!"InvalidAuthInfo.ExpireTime:The specified parameter AuthInfo has expired.".equals(msg)) {
                            break;
                        }
                    // Auth expiry resets to INIT without retrying; the event lets the page fetch
                    // new credentials and set the source again.
                    case ERROR_SERVER_VOD_INVALIDAUTHINFO_EXPIRETIME:
                    case ERROR_SERVER_POP_TOKEN_EXPIRED:
                        sendEvent("onAuthExpired");
                        stopBufferingThread();
                        playbackState.initState();
                        break;
                    // On demand (not live), these errors fall through to the next case and then to
                    // the retry logic, resetting to INIT on the way.
                    case ERROR_LOADING_TIMEOUT:
                    case ERROR_NETWORK_HTTP_404:
                    case ERROR_GENERAL_EIO:
                        playbackState.initState();
                        if (liveMode) {
                            sendEvent("onPullStreamEmpty");
                            break;
                        }
                    // In live mode a 403 becomes an invalid-stream event; otherwise it falls into
                    // the retry logic.
                    case ERROR_NETWORK_HTTP_403:
                        playbackState.initState();
                        if (liveMode) {
                            sendEvent("onPullStreamInvalid");
                            break;
                        }
                    default:
                        // 失败后重试一次
                        if (errorRetryCount >= 1) {
                            if (!liveMode) {
                                ToastUtils.showShort("");
                            }
                            playbackState.initState();
                            break;
                        }
                        // For example, the first failure raises the count from 0 to 1 and prepares
                        // again with auto start; a second failure finds it at 1 and resets.
                        errorRetryCount++;
                        playbackState.prepare(true);
                        break;
                }
            }
        });
        aliPlayer.setOnCompletionListener(new IPlayer.OnCompletionListener() {
            @Override
            public void onCompletion() {
                playbackState.onComplete();
            }
        });
        aliPlayer.setOnSeekCompleteListener(new IPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete() {
                playbackState.onSeekComplete();
            }
        });
        // playerState keeps the player's raw int state, which onPauseInternal, restorePlayState
        // and the seek gesture test.
        aliPlayer.setOnStateChangedListener(new IPlayer.OnStateChangedListener() {
            @Override
            public void onStateChanged(int newState) {
                // Raw state 5 maps to the logical STOPPED state, before the raw value is stored.
                if (newState == 5) {
                    playbackState.onStopped();
                }
                playerState = newState;
            }
        });
        // Only video track switches update currentQualityName, so that the quality board
        // highlights the track the player really switched to.
        aliPlayer.setOnTrackChangedListener(new IPlayer.OnTrackChangedListener() {
            @Override
            public void onChangedSuccess(TrackInfo trackInfo) {
                if (trackInfo.getType() == TrackInfo.Type.TYPE_VOD) {
                    currentQualityName = trackInfo.getVodDefinition();
                }
            }

            @Override
            public void onChangedFail(TrackInfo trackInfo, ErrorInfo errorInfo) {
            }
        });
        Logger.getInstance(context).enableConsoleLog(false);
    }

    /**
     * Resets the player directly, leaving the logical state, threads and overlays as they were.
     */
    public void resetPlayer() {
        IPlayer player = aliPlayer;
        if (null != player) {
            player.reset();
        }
    }

    /**
     * Pauses only when the raw state is 2 or 3, and remembers that state so that restorePlayState
     * can decide whether to play again.
     */
    public void onPauseInternal() {
        if (null != aliPlayer) {
            // A second pause before restorePlayState returns here, so the state captured by the
            // first pause is kept.
            if (pausedByLifecycle) {
                return;
            }
            pausedByLifecycle = true;
            int state = playerState;
            savedPlayerState = state;
            if (state == 3 || state == 2) {
                playbackState.pauseVideo();
            }
        }
    }

    /**
     * 倍速选择面板
     */
    public void showSpeedBoard() {
        // Opens the speed board over the video and locks the screen orientation while it is shown;
        // before the media is prepared (INIT or PREPARE) the tap is ignored.
        if (isActivityGone()) {
            return;
        }
        Activity activity = MyApplication.getTopActivity();
        if (ActivityUtils.isInvalid(activity)) {
            return;
        }
        if (null == videoInfo) {
            return;
        }
        switch (getVideoViewStateEnum()) {
            case INIT:
            case PREPARE:
                break;
            default:
                // Without media info only a toast is shown and no board opens.
                if (null == aliPlayer.getMediaInfo()) {
                    ToastUtils.showShort("本视频无法选择清晰度");
                    return;
                }
                setBottomPanelVisible(false);
                selectBoard = findViewById(R.id.layoutSelectBoard);
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (view.getId() == R.id.cancel) {
                            hideSelectBoard();
                        }
                    }
                };
                selectBoard.findViewById(R.id.cancel).setOnClickListener(listener);
                selectBoard.findViewById(R.id.layoutQualityBoard).setOnClickListener(listener);
                RecyclerView recyclerView = selectBoard.findViewById(R.id.recyclerView);
                // The speed names are fixed; speedName marks the current choice, and a tap goes
                // through applySpeedName.
                new SpeedAdapter(activity, this, recyclerView).setData(Arrays.asList(new String[]{"", "", "", "", ""}), speedName);
                selectBoard.setVisibility(VISIBLE);
                // The lock is lifted by hideSelectBoard or hideOtherBoard through
                // restoreUnspecifiedOrientation.
                pageCallback.lockCurrentOrientationTemporarily();
                break;
        }
    }

    /**
     * 清晰度选择面板
     */
    public void showQualityBoard() {
        // Same flow as the speed board, but it lists getSortedQuality's tracks and does nothing
        // when that list is empty besides the toast.
        if (isActivityGone()) {
            return;
        }
        Activity activity = MyApplication.getTopActivity();
        if (ActivityUtils.isInvalid(activity)) {
            return;
        }
        if (null == videoInfo) {
            return;
        }
        switch (getVideoViewStateEnum()) {
            case INIT:
            case PREPARE:
                break;
            default:
                List<TrackInfo> sortedQuality = getSortedQuality();
                if (sortedQuality.size() == 0) {
                    ToastUtils.showShort("本视频无法选择清晰度");
                    return;
                }
                setBottomPanelVisible(false);
                selectBoard = findViewById(R.id.layoutSelectBoard);
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (view.getId() == R.id.cancel) {
                            hideSelectBoard();
                        }
                    }
                };
                selectBoard.findViewById(R.id.cancel).setOnClickListener(listener);
                selectBoard.findViewById(R.id.layoutQualityBoard).setOnClickListener(listener);
                RecyclerView recyclerView = selectBoard.findViewById(R.id.recyclerView);
                // The list order comes from getSortedQuality, and the highlighted entry is the
                // track matching currentQualityName.
                new QualityAdapter(activity, this, recyclerView).setData(sortedQuality, currentQualityName);
                selectBoard.setVisibility(VISIBLE);
                pageCallback.lockCurrentOrientationTemporarily();
                break;
        }
    }

    /**
     * Public entry that pauses through PlaybackState; the network and screen receivers also use
     * it.
     */
    public void pausePlayback() {
        playbackState.pauseVideo();
    }

    /**
     * Starts through PlaybackState, which prepares first when there is nothing loaded yet.
     */
    public void startPlayback() {
        playbackState.start(null);
    }

    /**
     * Reads the callback into a local first, so a listener cleared in between does not cause a
     * null call.
     */
    private void notifyClick(String target) {
        Callback2<String, Void> callback = clickCallback;
        if (null != callback) {
            callback.callback(target);
        }
    }

    @Override
    public void restorePlayState() {
        // Clears the lifecycle guard so that the next pause records a new state; playback resumes
        // only when the saved raw state was 3.
        pausedByLifecycle = false;
        if (savedPlayerState == 3) {
            playbackState.start(null);
        }
    }

    /**
     * 一个按钮的"重新播放"
     */
    public void showMaskState(boolean show) {
        // Shows the one-button replay overlay after playback ends; when setEnableShowReplayBtn
        // turned it off, the show call does nothing while a hide call still works.
        int visibility;
        if (show) {
            visibility = VISIBLE;
        } else {
            visibility = INVISIBLE;
        }
        if (show) {
            if (!replayBtnEnabled) {
                return;
            }
            resetControls();
            displayMode = DisplayMode.DISPLAY_ONE_BTN;
            setBottomPanelVisible(false);
            // Action 0 makes the button restart playback through PlaybackState.start, which
            // rewinds from COMPLETE.
            replayAction = 0;
            replayButton.setText(R.string.replay);
            promptText.setText(R.string.lookAgainPleaseClickOnReplay);
            setTopBarVisible(true);
            showShareButton(true);
        } else {
            displayMode = DisplayMode.NONE;
        }
        maskView.setVisibility(visibility);
        replayButton.setVisibility(visibility);
        promptText.setVisibility(visibility);
    }

    @Override
    public boolean dismissBoards() {
        // Uses a non-short-circuit OR so that both boards are hidden, and reports true when either
        // was open.
        return hideOtherBoard() | hideSelectBoard();
    }

    /**
     * Only the back icon and its tap area change; the share icon is handled by
     * setShareButtonVisible.
     */
    public void setTopBarVisible(boolean visible) {
        int visibility;
        if (visible) {
            visibility = VISIBLE;
        } else {
            visibility = INVISIBLE;
        }
        backImage.setVisibility(visibility);
        backButton.setVisibility(visibility);
    }

    private void setShareButtonVisible(boolean visible) {
        // When setShareInfo turned sharing off, the icon is hidden whatever is requested.
        if (!shareVisible) {
            shareImage.setVisibility(INVISIBLE);
            shareButton.setVisibility(INVISIBLE);
            return;
        }
        // Sharing shows when requested and either in portrait or while the toolbar is visible; in
        // landscape with the toolbar hidden it stays hidden.
        final int visibility = (pageCallback.isPortrait() || toolbarVisible) && visible ? VISIBLE : INVISIBLE;
        // Posted to the main thread, so this method can be called from any thread; the change
        // lands after the current message.
        MainThreads.post(new Runnable() {
            @Override
            public void run() {
                shareImage.setVisibility(visibility);
                shareButton.setVisibility(visibility);
            }
        });
    }

    /**
     * Hides the speed or quality board and lifts the temporary orientation lock; it returns
     * whether a board was open.
     */
    private boolean hideSelectBoard() {
        ViewGroup board = this.selectBoard;
        if (null != board) {
            board.setVisibility(INVISIBLE);
            this.selectBoard = null;
            pageCallback.restoreUnspecifiedOrientation();
            return true;
        }
        return false;
    }

    /**
     * Same handling for the secondary board field.
     */
    private boolean hideOtherBoard() {
        ViewGroup board = secondaryBoard;
        if (null != board) {
            board.setVisibility(INVISIBLE);
            secondaryBoard = null;
            pageCallback.restoreUnspecifiedOrientation();
            return true;
        }
        return false;
    }

    /**
     * Maps a board entry to a rate of 0.5, 1.0, 1.25, 1.5 or 2.0 and applies it; without a player
     * nothing happens.
     */
    private void applySpeedName(String name) {
        if (null != aliPlayer) {
            int index = -1;
            // Each hash match is confirmed with equals before an index is chosen.
            int hashCode = name.hashCode();
            if (hashCode != 1607) {
                if (hashCode != 1638) {
                    if (hashCode != 1475905) {
                        if (hashCode != 1505696) {
                            if (hashCode == 46672696 && name.equals("")) {
                                index = 2;
                            }
                        } else if (name.equals("")) {
                            index = 3;
                        }
                    } else if (name.equals("")) {
                        index = 0;
                    }
                } else if (name.equals("")) {
                    index = 4;
                }
            } else if (name.equals("")) {
                index = 1;
            }
            double speed;
            switch (index) {
                case 0:
                    speed = 0.5;
                    break;
                case 1:
                    speed = 1.0;
                    break;
                case 2:
                    speed = 1.25;
                    break;
                case 3:
                    speed = 1.5;
                    break;
                case 4:
                    speed = 2.0;
                    break;
                // An unmatched name returns without changing speedName, so the board keeps its
                // previous highlight.
                default:
                    return;
            }
            speedName = name;
            setSpeed(speed);
        }
    }

    /**
     * 遮罩层
     */
    public void showMask(boolean show) {
        // A plain mask with no button or text; like the other show methods it clears earlier
        // overlays and blocks gestures while shown.
        int visibility = VISIBLE;
        if (show) {
            resetControls();
            displayMode = DisplayMode.DISPLAY_MASK;
            setBottomPanelVisible(false);
            setTopBarVisible(true);
            showShareButton(true);
        } else {
            visibility = INVISIBLE;
            displayMode = DisplayMode.NONE;
        }
        maskView.setVisibility(visibility);
    }

    /**
     * 切换到竖屏(小屏)布局
     */
    @Override
    public void onSwitchToPortrait() {
        // Rebuilds the portrait constraints: a 44 dp bottom bar with play, times and seek bar in
        // one row, the extended items hidden, and a full-height surface.
        if (hasCutout) {
            videoLayout.setPadding(0, statusBarHeight, 0, 0);
        }
        ViewOffsetHelper.of(bottomBar).heightDp(44.0F).apply();
        ViewOffsetHelper.of(playPauseImage).marginStartDp(12.0F).marginBottomDp(0.0F).topToTop(R.id.layoutVideoBottom).apply();
        ViewOffsetHelper.of(currentTimeText).marginStartDp(0.0F).apply();
        ViewOffsetHelper.of(totalTimeText).bottomToBottom(R.id.layoutVideoBottom)
                .endToEnd(R.id.layoutVideoBottom).startToEnd(ConstraintLayout.LayoutParams.UNSET).topToTop(R.id.layoutVideoBottom).apply();
        ViewOffsetHelper.of(seekBar).endToStart(R.id.txtTimeTotal).endToEnd(ConstraintLayout.LayoutParams.UNSET)
                .startToEnd(R.id.txtTimeCurrent).startToStart(ConstraintLayout.LayoutParams.UNSET).marginStartDp(6.0F).marginEndDp(6.0F)
                .marginTopDp(0.0F).marginBottomDp(0.0F).apply();
        if (hasCutout) {
            ViewOffsetHelper.of(backImage).marginTop(iconTopMargin).apply();
            ViewOffsetHelper.of(shareImage).marginTop(iconTopMargin).apply();
            ViewOffsetHelper.of(backButton).marginTop(0).apply();
            ViewOffsetHelper.of(shareButton).marginTop(0).apply();
        }
        // Portrait uses the more icon in the share slot; landscape switches it back to the share
        // icon.
        shareImage.setImageResource(R.drawable.icon_more_white);
        qualityText.setVisibility(INVISIBLE);
        qualityButton.setVisibility(INVISIBLE);
        playMultiplierText.setVisibility(INVISIBLE);
        playMultiplierButton.setVisibility(INVISIBLE);
        catalogText.setVisibility(INVISIBLE);
        catalogButton.setVisibility(INVISIBLE);
        screenshotImage.setVisibility(INVISIBLE);
        screenshotButton.setVisibility(INVISIBLE);
        separatorText.setVisibility(INVISIBLE);
        // The time texts are hidden with the toolbar hidden; with it shown, the enlarge control is
        // shown instead.
        if (!toolbarVisible) {
            currentTimeText.setVisibility(INVISIBLE);
            totalTimeText.setVisibility(INVISIBLE);
        } else {
            enlargeImage.setVisibility(VISIBLE);
            enlargeButton.setVisibility(VISIBLE);
        }
        enlargeImage.setImageResource(R.mipmap.enlarge);
        // In portrait the video fills the parent's height; landscape sets it to the screen height
        // in pixels.
        ConstraintLayout.LayoutParams surfaceParams = (ConstraintLayout.LayoutParams) textureView.getLayoutParams();
        surfaceParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        textureView.setLayoutParams(surfaceParams);
        ConstraintLayout.LayoutParams replayParams = (ConstraintLayout.LayoutParams) replayButton.getLayoutParams();
        replayParams.verticalBias = 0.616F;
        replayButton.setLayoutParams(replayParams);
        // Applied after the constraint changes above, so this margin is the final one for the
        // total-time text.
        ViewOffsetHelper.of(totalTimeText).marginStart(timeBarMargin).apply();
        StatusBarUtil.showSystemBars(textureView);
        setTopBarVisible(true);
        showShareButton(true);
    }

    @Override
    public void showVipOnlyDialog() {
        // Shows a two-button dialog that sends a click target from either button and then closes;
        // an older dialog is dismissed first.
        if (isActivityGone()) {
            return;
        }
        dismissTwoButtonDialog();
        Activity activity = MyApplication.getTopActivity();
        if (ActivityUtils.isInvalid(activity)) {
            return;
        }
        twoButtonDialog = new TwoButtonDialog(activity, "仅会员能够学习", "", "");
        twoButtonDialog.setCanceledOnTouchOutside(true);
        // Both buttons send their target and close the dialog; the page decides what happens next.
        twoButtonDialog.setListener(new TwoButtonDialog.TwoButtonListener() {
            @Override
            public void onLeftClick(TwoButtonDialog dialog) {
                notifyClick("");
                dialog.dismiss();
            }

            @Override
            public void onRightClick(TwoButtonDialog dialog) {
                notifyClick("");
                dialog.dismiss();
            }
        });
        twoButtonDialog.show();
    }

    private void dismissPopLayer(boolean keepOpenVipText) {
        // Hides whatever overlay displayMode names by calling its show method with false; NONE
        // returns at once.
        switch (displayMode) {
            case DISPLAY_ONE_BTN:
                showMaskState(false);
                break;
            case DISPLAY_TWO_BTN:
                showLoginOrVipButtons(false);
                break;
            case DISPLAY_TEXT_OPEN_VIP:
                // When asked to keep the text hint, it returns before resetting displayMode, so
                // the hint and its mode stay.
                if (keepOpenVipText) {
                    return;
                }
                onCatalogHint(-1);
                break;
            case DISPLAY_MASK:
                showMask(false);
                break;
            case NONE:
                return;
            default:
                break;
        }
        // Set again here because some of the hide calls above already set it and others, such as
        // onCatalogHint(-1), do too; the outcome is NONE in every case that reaches this line.
        displayMode = DisplayMode.NONE;
        // 被一个按钮提示覆盖的开通VIP文字提示，在提示关闭后重新显示
        if (pendingDisplayMode == DisplayMode.DISPLAY_TEXT_OPEN_VIP) {
            pendingDisplayMode = DisplayMode.NONE;
            onCatalogHint(5);
        }
    }

    @Override
    public void onRestart() {
        // Refreshes the video information; a stopped or idle player is prepared again with auto
        // start, and otherwise an overlay is removed when the video is now playable.
        XLog.logVerbose("", "onRestart()");
        VideoInfo info = this.videoInfo;
        if (null != info) {
            info.refresh();
            switch (getVideoViewStateEnum()) {
                case INIT:
                case STOP:
                case STOPPED:
                    playbackState.prepare(true);
                    break;
                default:
                    // The overlay is cleared only when the refreshed status says PLAYABLE; this
                    // keeps login or VIP prompts on screen for content that is still locked.
                    if (displayMode != DisplayMode.NONE && this.videoInfo.getPlayStatus() == PlayStatus.Kind.PLAYABLE) {
                        hidePopLayer(false);
                    }
                    break;
            }
        }
    }

    /**
     * Stops without saving the position, so the next start begins where the player starts after
     * prepare.
     */
    @Override
    public void stop() {
        playbackState.stop(false);
    }

    /**
     * 移动网络下的"播放"提示
     */
    @Override
    public void showReplayOneBtn(boolean show) {
        // Shown by prepare on a mobile network; its button plays with skipCellularCheck set.
        int visibility = VISIBLE;
        if (show) {
            resetControls();
            displayMode = DisplayMode.DISPLAY_ONE_BTN;
            setBottomPanelVisible(false);
            setTopBarVisible(true);
            showShareButton(true);
        } else {
            visibility = INVISIBLE;
            displayMode = DisplayMode.NONE;
        }
        if (show) {
            replayAction = 2;
            replayButton.setText(R.string.play);
            promptText.setText("当前为移动网络，请点击播放");
            // Stops the buffering hint that prepare started before checking the network.
            stopBufferingThread();
        }
        maskView.setVisibility(visibility);
        replayButton.setVisibility(visibility);
        promptText.setVisibility(visibility);
    }

    /**
     * Maps a quality code to a short label for the quality button; null and unmatched codes give
     * an empty label.
     */
    private static String qualityCodeToLabel(String code) {
        String label = "";
        if (null == code) {
            return "";
        }
        int index = -1;
        // Each hash match is confirmed with equals before an index is chosen.
        int hashCode = code.hashCode();
        if (hashCode != 0) {
            if (hashCode != 1625) {
                if (hashCode != 1687) {
                    if (hashCode != 2238) {
                        if (hashCode != 2300) {
                            if (hashCode != 2313) {
                                if (hashCode != 2424) {
                                    if (hashCode != 2517) {
                                        if (hashCode != 2641) {
                                            if (hashCode == 2654 && code.equals("")) {
                                                index = 0;
                                            }
                                        } else if (code.equals("")) {
                                            index = 4;
                                        }
                                    } else if (code.equals("")) {
                                        index = 8;
                                    }
                                } else if (code.equals("")) {
                                    index = 3;
                                }
                            } else if (code.equals("")) {
                                index = 1;
                            }
                        } else if (code.equals("")) {
                            index = 5;
                        }
                    } else if (code.equals("")) {
                        index = 2;
                    }
                } else if (code.equals("")) {
                    index = 7;
                }
            } else if (code.equals("")) {
                index = 6;
            }
        } else if (code.equals("")) {
            index = 9;
        }
        // Index 9 has no case of its own, so it falls to default and keeps the empty label.
        switch (index) {
            case 0:
                label = "";
                break;
            case 1:
                label = "";
                break;
            case 2:
                label = "";
                break;
            case 3:
                label = "";
                break;
            case 4:
                label = "";
                break;
            case 5:
                label = "";
                break;
            case 6:
                label = "";
                break;
            case 7:
                label = "";
                break;
            case 8:
                label = "";
                break;
            default:
                break;
        }
        return label;
    }

    @Override
    public void onResume() {
        // Registers both receivers before restoring playback, so that a network or screen change
        // during the resume is caught.
        XLog.logVerbose("", "onResume()");
        registerNetworkReceiver();
        registerScreenReceiver();
        restorePlayState();
    }

    /**
     * 收费视频的"开通VIP"提示
     */
    @Override
    public void showOpenVipPrompt(boolean show) {
        // Shows the one-button open-VIP overlay when the trial ends or content needs VIP; the
        // button then sends the VIP click target.
        int visibility = VISIBLE;
        if (show) {
            // The mode is read before resetControls clears it, because resetControls always leaves
            // NONE.
            DisplayMode previousMode = this.displayMode;
            resetControls();
            DisplayMode textMode = DisplayMode.DISPLAY_TEXT_OPEN_VIP;
            // When the trial text hint was showing, the mark makes dismissPopLayer show it again
            // after this prompt is closed.
            if (previousMode == textMode) {
                pendingDisplayMode = textMode;
            }
            this.displayMode = DisplayMode.DISPLAY_ONE_BTN;
            setBottomPanelVisible(false);
            setTopBarVisible(true);
            showShareButton(true);
        } else {
            visibility = INVISIBLE;
            this.displayMode = DisplayMode.NONE;
        }
        if (show) {
            replayAction = 1;
            replayButton.setText(R.string.openVip);
            promptText.setText(R.string.lantelorPayVideoPleaseOpenVip);
        }
        maskView.setVisibility(visibility);
        replayButton.setVisibility(visibility);
        promptText.setVisibility(visibility);
    }

    /**
     * 跳转到指定秒数，离结尾不足1秒时从头开始
     */
    public void seekTo(int second) {
        // Jumps to a second, or to 0 when fewer than 1000 ms would remain. For example, on a
        // 600000 ms video, 600 gives 0 while 598 leaves 2000 ms and seeks to 598.
        IPlayer player = aliPlayer;
        // The duration comes from the media info that onPrepareOk fills in; before that, or
        // without a player, the requested second is used as given.
        int target = null != player && null != player.getMediaInfo() && aliPlayer.getMediaInfo().getDuration() - second * 1000 < 1000
                ? 0 : second;
        playbackState.seek(target);
    }

    /**
     * 切换到横屏(全屏)布局
     */
    @Override
    public void onSwitchToLandscape() {
        // Rebuilds the landscape constraints: an 80 dp bottom bar with the seek bar on its own row
        // above the buttons, and a screen-height surface.
        if (ActivityUtils.isInvalid(MyApplication.getTopActivity())) {
            return;
        }
        // The cutout padding is removed in landscape and the icons below get the status-bar offset
        // instead.
        if (hasCutout) {
            videoLayout.setPadding(0, 0, 0, 0);
        }
        ViewOffsetHelper.of(bottomBar).heightDp(80.0F).apply();
        ViewOffsetHelper.of(playPauseImage).marginStartDp(16.0F).marginBottomDp(15.0F).topToTop(ConstraintLayout.LayoutParams.UNSET).apply();
        ViewOffsetHelper.of(currentTimeText).marginStartDp(16.0F).apply();
        ViewOffsetHelper.of(totalTimeText).bottomToBottom(R.id.txtSeparator).endToEnd(ConstraintLayout.LayoutParams.UNSET)
                .startToEnd(R.id.txtSeparator).topToTop(R.id.txtSeparator).apply();
        ViewOffsetHelper.of(seekBar).endToStart(ConstraintLayout.LayoutParams.UNSET).endToEnd(R.id.layoutVideoBottom).startToEnd(ConstraintLayout.LayoutParams.UNSET)
                .startToStart(R.id.layoutVideoBottom).marginStartDp(16.0F).marginEndDp(16.0F)
                .marginTopDp(20.0F).marginBottomDp(58.0F).apply();
        if (hasCutout) {
            int iconTop = iconTopMargin + this.statusBarHeight;
            ViewOffsetHelper.of(backImage).marginTop(iconTop).apply();
            ViewOffsetHelper.of(shareImage).marginTop(iconTop).apply();
            int buttonTop = this.statusBarHeight;
            ViewOffsetHelper.of(backButton).marginTop(buttonTop).apply();
            ViewOffsetHelper.of(shareButton).marginTop(buttonTop).apply();
        }
        shareImage.setImageResource(R.mipmap.share);
        // Extended items show only if the toolbar is currently visible and not live; otherwise
        // they stay as they were until setBottomPanelVisible shows the toolbar.
        if (toolbarVisible && !liveMode) {
            qualityText.setVisibility(VISIBLE);
            qualityButton.setVisibility(VISIBLE);
            playMultiplierText.setVisibility(VISIBLE);
            playMultiplierButton.setVisibility(VISIBLE);
            if (!catalogHidden) {
                catalogText.setVisibility(VISIBLE);
                catalogButton.setVisibility(VISIBLE);
            } else {
                catalogText.setVisibility(INVISIBLE);
                catalogButton.setVisibility(INVISIBLE);
            }
            screenshotImage.setVisibility(VISIBLE);
            screenshotButton.setVisibility(VISIBLE);
            separatorText.setVisibility(VISIBLE);
            currentTimeText.setVisibility(VISIBLE);
            totalTimeText.setVisibility(VISIBLE);
        }
        enlargeImage.setVisibility(INVISIBLE);
        enlargeButton.setVisibility(INVISIBLE);
        ConstraintLayout.LayoutParams surfaceParams = (ConstraintLayout.LayoutParams) textureView.getLayoutParams();
        // The surface takes the full display height in pixels, as read now from the display
        // metrics.
        surfaceParams.height = getResources().getDisplayMetrics().heightPixels;
        textureView.setLayoutParams(surfaceParams);
        ConstraintLayout.LayoutParams replayParams = (ConstraintLayout.LayoutParams) replayButton.getLayoutParams();
        replayParams.verticalBias = 0.517F;
        replayButton.setLayoutParams(replayParams);
        ViewOffsetHelper.of(totalTimeText).marginStart(timeBarMarginFull).apply();
        // The back and share icons follow the toolbar, and the system bars are hidden with it.
        setTopBarVisible(toolbarVisible);
        setShareButtonVisible(toolbarVisible);
        if (!toolbarVisible) {
            StatusBarUtil.hideSystemBars(textureView);
        } else {
            StatusBarUtil.showStatusBarHideNavBar(textureView);
        }
    }

    @Override
    public void setShareInfo(ShareInfo shareInfo, boolean shareVisible, Long id, Integer type) {
        // Stores whether sharing is offered and hides the share icon with GONE when it is not; the
        // share data and ids are not kept.
        this.shareVisible = shareVisible;
        if (!shareVisible) {
            shareImage.setVisibility(GONE);
            shareButton.setVisibility(GONE);
        }
    }

    /**
     * Stores the flag and the message that a tap on the speed button shows while speed change is
     * not allowed.
     */
    public void setPlayMultiplierEnabled(Boolean allowed, String message) {
        playMultiplierAllowed = allowed;
        tipMessage = message;
    }

    /**
     * Starts playback of a video id with play auth: it creates fresh video information, stores the
     * credentials and prepares with auto start.
     */
    public void setVidAuthSource(String vid, String playAuth, String region) {
        sourceMode = "";
        videoInfo = new VideoInfo();
        this.vid = vid;
        this.playAuth = playAuth;
        this.region = region;
        // Through PlaybackState.prepare, which may stop at the mobile-network prompt before
        // loading anything.
        prepare(true);
        setShareButtonVisible(true);
    }

    /**
     * 两个按钮的"登录" + "开通VIP"
     */
    @Override
    public void showLoginOrVipButtons(boolean show) {
        // Shows the login and open-VIP buttons with their fixed click targets.
        int visibility = VISIBLE;
        if (show) {
            resetControls();
            displayMode = DisplayMode.DISPLAY_TWO_BTN;
            loginAction = 0;
            setBottomPanelVisible(false);
            setTopBarVisible(true);
            showShareButton(true);
        } else {
            visibility = INVISIBLE;
            displayMode = DisplayMode.NONE;
        }
        maskView.setVisibility(visibility);
        needLoginText.setVisibility(visibility);
        loginButton.setVisibility(visibility);
        openVipButton.setVisibility(visibility);
    }

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Starts playback of a URL the same way as setVidAuthSource, with the URL used as a UrlSource
     * in prepare.
     */
    public void setLocalSource(String url) {
        sourceMode = "local";
        videoInfo = new VideoInfo();
        localUrl = url;
        prepare(true);
        setShareButtonVisible(true);
    }

    /**
     * Same overlay as showLoginOrVipButtons, with the prompt text supplied by the caller.
     */
    public void showLoginOrVipButtonsWithText(boolean show, String text) {
        int visibility = VISIBLE;
        if (show) {
            resetControls();
            displayMode = DisplayMode.DISPLAY_TWO_BTN;
            loginAction = 0;
            setBottomPanelVisible(false);
            setTopBarVisible(true);
            showShareButton(true);
        } else {
            visibility = INVISIBLE;
            displayMode = DisplayMode.NONE;
        }
        maskView.setVisibility(visibility);
        needLoginText.setText(text);
        needLoginText.setVisibility(visibility);
        loginButton.setVisibility(visibility);
        openVipButton.setVisibility(visibility);
    }

    /**
     * Formats a second for the time label, reports it to the page on the calling thread, and hands
     * the display update to the UI thread.
     */
    @SuppressLint("")
    @WorkerThread
    private void updateProgress(final int second, final boolean manual, final boolean fromSeek) {
        if (null == aliPlayer) {
            return;
        }
        // For example, 75 gives 1 minute and 15 seconds; when the padded minute text is two
        // characters, two spaces go in front, matching the "  00:00" start text.
        long minutes = second / 60;
        long seconds = second % 60;
        String minuteText = PaddingUtil.padWithZeros(String.valueOf(minutes), 2);
        final String timeText = (minuteText.length() == 2 ? "  " + minuteText : minuteText) + ":" + PaddingUtil.padWithZeros(String.valueOf(seconds), 2);
        // The buffered position is taken now and applied on the UI thread only when the video
        // information accepts it as valid.
        final int bufferedSecond = (int) (bufferedPosition / 1000L);
        // Called before the UI update and on whatever thread called this, including the player's
        // callback thread.
        pageCallback.onPlayProgress(second, manual);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                applyProgress(second, timeText, manual, fromSeek);
                if (null != videoInfo && videoInfo.isValidBuffered(bufferedSecond)) {
                    seekBar.setSecondaryProgress(bufferedSecond);
                }
            }
        });
    }

    /**
     * Applies a position to the seek bar and time text, but a player update is dropped while a
     * manual seek is waiting for playback to catch up.
     */
    private void applyProgress(int second, String timeText, boolean manual, boolean fromSeek) {
        // A programmatic seek is treated as manual, so that position ticks from before the seek
        // can't pull the bar back.
        if (fromSeek) {
            manual = true;
        }
        // During a manual seek, updates from playback are dropped; they only end the wait once
        // they come near the target.
        if (manualSeeking && !manual) {
            int target = manualSeekTarget;
            // For example, with target 100, reported seconds 98, 99 and 100 end the wait, while 97
            // and 101 do not.
            if (target >= second && target <= second + 2) {
                manualSeeking = false;
                XLog.logVerbose("", "isSeekBarChangeManual 时间对上了 reset");
                if (null != manualResetRunnable) {
                    pageCallback.getHandler().removeCallbacks(manualResetRunnable);
                    manualResetRunnable = null;
                }
            }
            return;
        }
        // Every manual update moves the target and replaces the four-second timeout, so the wait
        // ends either when playback catches up or when the timeout runs out.
        if (manual) {
            XLog.logVerbose("", "isSeekBarChangeManual 开始手动操作");
            manualSeeking = true;
            manualSeekTarget = second;
            Runnable resetRunnable = new Runnable() {
                @Override
                public void run() {
                    XLog.logVerbose("", "isSeekBarChangeManual reset");
                    manualSeeking = false;
                }
            };
            if (null != manualResetRunnable) {
                pageCallback.getHandler().removeCallbacks(manualResetRunnable);
                manualResetRunnable = null;
            }
            pageCallback.getHandler().postDelayed(resetRunnable, 4000L);
            manualResetRunnable = resetRunnable;
        }
        seekBar.setProgress(second);
        currentTimeText.setText(timeText);
    }

    /**
     * Tells whether a stored quality string is one prepare may use; empty or unmatched strings,
     * and the one match at index 7, give false.
     */
    private static boolean isKnownQuality(String code) {
        if (ValueUtils.isEmpty(code)) {
            return false;
        }
        int index = -1;
        int hashCode = code.hashCode();
        if (hashCode != 0) {
            if (hashCode != 1625) {
                if (hashCode != 1687) {
                    if (hashCode != 2238) {
                        if (hashCode != 2300) {
                            if (hashCode != 2424) {
                                if (hashCode != 2517) {
                                    if (hashCode == 2641 && code.equals("")) {
                                        index = 2;
                                    }
                                } else if (code.equals("")) {
                                    index = 6;
                                }
                            } else if (code.equals("")) {
                                index = 1;
                            }
                        } else if (code.equals("")) {
                            index = 3;
                        }
                    } else if (code.equals("")) {
                        index = 0;
                    }
                } else if (code.equals("")) {
                    index = 5;
                }
            } else if (code.equals("")) {
                index = 4;
            }
        } else if (code.equals("")) {
            index = 7;
        }
        // Indexes 0 to 6 are accepted; index 7 matches a string but is rejected.
        switch (index) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                return true;
            default:
                return false;
        }
    }

    /**
     * Stops and releases the player and its surface, drops the gesture helpers so that their
     * listeners return early, and stops both threads.
     */
    public void release() {
        XLog.logVerbose("", "release()");
        IPlayer player = aliPlayer;
        if (null != player) {
            // The player is stopped before the surface is detached and before the native resources
            // are released.
            player.stop();
            aliPlayer.setSurface(null);
            aliPlayer.release();
        }
        Surface surface = renderSurface;
        if (null != surface) {
            surface.release();
            renderSurface = null;
        }
        // The gesture listeners check gestureHelper, so clearing it disables them without removing
        // the listener.
        gestureView = null;
        gestureHelper = null;
        stopProgressThread();
        stopBufferingThread();
    }

    public VideoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Switches to a track the user picked on the quality board; picking the current track does
     * nothing.
     */
    private void switchQuality(TrackInfo trackInfo) {
        String vodDefinition = trackInfo.getVodDefinition();
        if (ValueUtils.isEqual(currentQualityName, vodDefinition)) {
            XLog.logVerbose("", "画质一样, 不切换");
            return;
        }
        // On mobile data the choice is saved, so the next prepare on mobile data starts with it.
        if (NetworkUtils.isMobileNetwork()) {
            UserStore.setLastMobileNetworkVideoQuality(vodDefinition);
        }
        // qualityName is what the next prepare uses; currentQualityName changes only when the
        // player confirms the switch.
        qualityName = vodDefinition;
        aliPlayer.selectTrack(trackInfo.getIndex());
        qualityText.setText(qualityCodeToLabel(vodDefinition));
    }

    /**
     * Longer labels for the quality board rows, with the same code matching as qualityCodeToLabel;
     * null and unmatched codes give an empty label.
     */
    private static String qualityCodeToFullLabel(String code) {
        String label = "";
        if (null == code) {
            return "";
        }
        int index = -1;
        int hashCode = code.hashCode();
        if (hashCode != 0) {
            if (hashCode != 1625) {
                if (hashCode != 1687) {
                    if (hashCode != 2238) {
                        if (hashCode != 2300) {
                            if (hashCode != 2313) {
                                if (hashCode != 2424) {
                                    if (hashCode != 2517) {
                                        if (hashCode != 2641) {
                                            if (hashCode == 2654 && code.equals("")) {
                                                index = 0;
                                            }
                                        } else if (code.equals("")) {
                                            index = 4;
                                        }
                                    } else if (code.equals("")) {
                                        index = 8;
                                    }
                                } else if (code.equals("")) {
                                    index = 3;
                                }
                            } else if (code.equals("")) {
                                index = 1;
                            }
                        } else if (code.equals("")) {
                            index = 5;
                        }
                    } else if (code.equals("")) {
                        index = 2;
                    }
                } else if (code.equals("")) {
                    index = 7;
                }
            } else if (code.equals("")) {
                index = 6;
            }
        } else if (code.equals("")) {
            index = 9;
        }
        switch (index) {
            case 0:
                label = "";
                break;
            case 1:
                label = "";
                break;
            case 2:
                label = "";
                break;
            case 3:
                label = "";
                break;
            case 4:
                label = "";
                break;
            case 5:
                label = "";
                break;
            case 6:
                label = "";
                break;
            case 7:
                label = "";
                break;
            case 8:
                label = "";
                break;
            default:
                break;
        }
        return label;
    }

    /**
     * Runs on the top activity's UI thread; when there is no valid top activity the runnable is
     * dropped without notice.
     */
    private void runOnUiThread(Runnable runnable) {
        Activity activity = MyApplication.getTopActivity();
        if (!isActivityGone() && !ActivityUtils.isInvalid(activity)) {
            activity.runOnUiThread(runnable);
        }
    }

    /**
     * 是否允许拖动进度条，不允许时点击进度条提示 message
     */
    @SuppressLint("ClickableViewAccessibility")
    public void setSeekEnabled(Boolean enabled, final String message) {
        // Only a change is applied; disabling installs a touch listener that eats every touch on
        // the seek bar, and enabling removes it.
        if (seekTouchEnabled != enabled) {
            seekTouchEnabled = enabled;
            if (enabled) {
                seekBar.setOnTouchListener(null);
            } else {
                seekBar.setOnTouchListener(new View.OnTouchListener() {
                    private long lastToastTime;

                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        if (ValueUtils.isNotEmpty(message)) {
                            long currentTimeMillis = System.currentTimeMillis();
                            // Toasts are spaced at least 500 ms apart; for example, taps at 0, 300
                            // and 600 ms toast at 0 and 600.
                            if (currentTimeMillis - lastToastTime > 500L) {
                                ToastUtils.showShort(message);
                                lastToastTime = currentTimeMillis;
                            }
                        }
                        // Consuming the event keeps the seek bar from moving while seeking is
                        // disabled.
                        return true;
                    }
                });
            }
        }
    }

    /**
     * 试看的"开通VIP"文字提示，delaySeconds 秒后收起下方说明；-1 时隐藏
     */
    @Override
    public void onCatalogHint(int delaySeconds) {
        // With 0 or more, shows the trial hint in the bare bottom bar with the open-VIP text
        // placed after the explanation; -1 hides it; other negative values do nothing.
        if (delaySeconds >= 0) {
            resetControls();
            displayMode = DisplayMode.DISPLAY_TEXT_OPEN_VIP;
            vipTipVisible = true;
            vipPromptActive = true;
            showBottomToolbarBare();
            nonVipHintText.setVisibility(VISIBLE);
            openVipText.setVisibility(VISIBLE);
            // Placing openVipText after the explanation text puts both on one line.
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) openVipText.getLayoutParams();
            layoutParams.startToEnd = R.id.txtNonVipOnlyWatchFirstStepWatchAllVideoPlease;
            layoutParams.endToEnd = ConstraintLayout.LayoutParams.UNSET;
            openVipText.setLayoutParams(layoutParams);
            // With 0 the explanation stays until the hint is hidden; with a positive value it
            // collapses after that many seconds.
            if (delaySeconds > 0) {
                // A Handler on the calling thread's looper, so this must be called from a thread
                // that has one, such as the UI thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // When another overlay replaced the hint in the meantime, the delayed
                        // collapse does nothing.
                        if (displayMode != DisplayMode.DISPLAY_TEXT_OPEN_VIP) {
                            return;
                        }
                        vipTipVisible = false;
                        nonVipHintText.setVisibility(INVISIBLE);
                        // After the collapse, the open-VIP text is anchored to the end of the
                        // video surface instead of the explanation.
                        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) openVipText.getLayoutParams();
                        layoutParams.startToEnd = ConstraintLayout.LayoutParams.UNSET;
                        layoutParams.endToEnd = R.id.surfaceView;
                        openVipText.setLayoutParams(layoutParams);
                    }
                }, delaySeconds * 1000);
            }
        } else if (delaySeconds == -1) {
            vipPromptActive = false;
            nonVipHintText.setVisibility(INVISIBLE);
            openVipText.setVisibility(INVISIBLE);
            displayMode = DisplayMode.NONE;
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VideoPlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    /**
     * 付费课程提示
     */
    @Override
    public void showPaidCoursePrompt(boolean show, boolean showButton) {
        // Shows the paid-course overlay; the button appears only when showButton is true and then
        // sends the free-trial callback.
        int visibility = VISIBLE;
        int hidden = INVISIBLE;
        if (show) {
            resetControls();
            displayMode = DisplayMode.DISPLAY_ONE_BTN;
            setBottomPanelVisible(false);
            setTopBarVisible(true);
            showShareButton(true);
        } else {
            displayMode = DisplayMode.NONE;
            visibility = INVISIBLE;
        }
        if (show) {
            replayAction = 4;
            replayButton.setText(R.string.loginImmediately);
            promptText.setText("付费课程，请购买后观看");
            // With the button shown, its label is replaced after the login label set above.
            if (showButton) {
                replayButton.setText("");
            }
        }
        maskView.setVisibility(visibility);
        // Without a button the mask and text still show, so gestures are blocked and nothing on
        // the overlay can be tapped.
        replayButton.setVisibility(showButton ? visibility : hidden);
        promptText.setVisibility(visibility);
    }

    /**
     * 需要登录的提示
     */
    @Override
    public void showLoginPrompt(boolean show, String text) {
        // Shows a one-button login overlay with the caller's text; the button sends the login
        // target.
        int visibility = VISIBLE;
        if (show) {
            resetControls();
            displayMode = DisplayMode.DISPLAY_ONE_BTN;
            setBottomPanelVisible(false);
            setTopBarVisible(true);
            showShareButton(true);
        } else {
            visibility = INVISIBLE;
            displayMode = DisplayMode.NONE;
        }
        if (show) {
            replayAction = 3;
            replayButton.setText(R.string.loginImmediately);
            promptText.setText(text);
        }
        maskView.setVisibility(visibility);
        replayButton.setVisibility(visibility);
        promptText.setVisibility(visibility);
    }

    /**
     * One-button overlay with caller text, label and click target; the target is stored even when
     * hiding.
     */
    public void showCustomPrompt(boolean show, String text, String buttonText, String clickTarget) {
        this.clickTarget = clickTarget;
        int visibility = VISIBLE;
        if (show) {
            resetControls();
            displayMode = DisplayMode.DISPLAY_ONE_BTN;
            setBottomPanelVisible(false);
            setTopBarVisible(true);
            showShareButton(true);
            replayAction = 5;
            replayButton.setText(buttonText);
            promptText.setText(text);
        } else {
            visibility = INVISIBLE;
            displayMode = DisplayMode.NONE;
        }
        maskView.setVisibility(visibility);
        replayButton.setVisibility(visibility);
        promptText.setVisibility(visibility);
    }

    /**
     * Two-button overlay with caller labels and targets; loginAction 1 makes the buttons send the
     * stored targets.
     */
    public void showCustomTwoButtonPrompt(boolean show, String text, String loginText, String openVipText,
                                          String loginClickTarget, String openVipClickTarget) {
        this.loginClickTarget = loginClickTarget;
        this.openVipClickTarget = openVipClickTarget;
        int visibility = VISIBLE;
        if (show) {
            resetControls();
            displayMode = DisplayMode.DISPLAY_TWO_BTN;
            loginAction = 1;
            setBottomPanelVisible(false);
            setTopBarVisible(true);
            showShareButton(true);
            loginButton.setText(loginText);
            openVipButton.setText(openVipText);
            needLoginText.setText(text);
        } else {
            visibility = INVISIBLE;
            displayMode = DisplayMode.NONE;
        }
        maskView.setVisibility(visibility);
        needLoginText.setVisibility(visibility);
        loginButton.setVisibility(visibility);
        openVipButton.setVisibility(visibility);
    }

    /**
     * Reads the callback into a local first so that a listener cleared in between does not cause a
     * null call.
     */
    private void sendEvent(Object event) {
        Callback2<Object, Object> callback = this.eventCallback;
        if (null != callback) {
            callback.callback(event);
        }
    }

    /**
     * Public entry; the argument says whether onPrepareOk starts playback by itself.
     */
    @Override
    public void prepare(boolean startAfterPrepare) {
        playbackState.prepare(startAfterPrepare);
    }

    private boolean isActivityGone() {
        return false;
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    /**
     * Overlay kinds shown over the video; only one is active at a time, tracked in displayMode.
     */
    private enum DisplayMode {
        NONE,
        // 一个按钮的提示("重新播放"、"播放"等)
        DISPLAY_ONE_BTN,
        // 两个按钮的"登录" + "开通VIP"
        DISPLAY_TWO_BTN,
        // 只显示文本提示
        DISPLAY_TEXT_OPEN_VIP,
        /**
         * Plain mask with no controls, set by showMask.
         */
        DISPLAY_MASK
    }

    /**
     * Logical playback state machine; it drives aliPlayer, the play icon, threads and status
     * callbacks, and is updated by the player callbacks wired in initPlayer.
     */
    private class PlaybackState {
        /**
         * True from an immediate seek until onSeekComplete; while set, further seeks are deferred
         * by 500 ms.
         */
        private boolean seeking;
        /**
         * Lets prepare skip the mobile-network prompt; the replay button sets it once the user
         * chooses to play on mobile data.
         */
        private boolean skipCellularCheck;
        /**
         * Second to jump to once playback starts; set by start with an argument or by stop(true),
         * consumed by start and cleared by seek.
         */
        @Nullable
        private Integer pendingSeekSecond;
        /**
         * Starts in INIT; only setState changes it, so every change is logged and reported.
         */
        private VideoViewState state = VideoViewState.INIT;
        /**
         * Set by prepare or by start during PREPARE; onPrepareOk clears it and starts playback.
         */
        private boolean startAfterPrepare = false;

        /**
         * Resets to INIT: stops the player, shows the play icon and hides the buffering hint; the
         * error handler and initVideo use it.
         */
        private void initState() {
            stop(false);
            XLog.logVerbose("", "videoInit()");
            setImgPlayOrPauseToPlayIcon(true);
            setState(VideoViewState.INIT);
            stopBufferingThread();
        }

        /**
         * Only START becomes PAUSE, but the player is paused and the progress thread told to wait
         * in every state with a player.
         */
        private void pauseVideo() {
            XLog.logVerbose("", "videoPause()");
            if (null == aliPlayer) {
                return;
            }
            switch (state) {
                case START:
                    setState(VideoViewState.PAUSE);
                    break;
                default:
                    break;
            }
            aliPlayer.pause();
            setImgPlayOrPauseToPlayIcon(true);
            // Parks the progress thread until start or a completed seek calls notifySeekWait.
            markSeeking();
        }

        /**
         * Runs when the player has prepared: it picks the quality track closest to the target,
         * reads the duration into the seek bar and labels, moves to PREPARE_OK and starts if
         * requested.
         */
        @SuppressLint("")
        private void onPrepareOk() {
            XLog.logVerbose("", "videoPrepareOk()");
            // targetQualityName set in prepare drives the choice; when no track list exists, the
            // track step is skipped.
            TrackInfo targetTrack = getNewTargetTrackInfo();
            if (null != targetTrack) {
                TrackInfo currentTrack = aliPlayer.currentTrack(TrackInfo.Type.TYPE_VOD);
                if (null != currentTrack) {
                    currentQualityName = currentTrack.getVodDefinition();
                }
                String vodDefinition = targetTrack.getVodDefinition();
                // The track is selected only when it differs from the player's current one, so a
                // matching default causes no extra switch.
                if (ValueUtils.isNotEqual(currentQualityName, vodDefinition)) {
                    currentQualityName = vodDefinition;
                    aliPlayer.selectTrack(targetTrack.getIndex());
                }
            }
            // Writes the duration back into the media info, where seekTo reads it.
            long duration = aliPlayer.getDuration();
            MediaInfo mediaInfo = aliPlayer.getMediaInfo();
            if (null != mediaInfo) {
                mediaInfo.setDuration((int) duration);
            }
            // For example, 125000 ms gives 125 seconds and the label "02:05", and the seek bar's
            // max becomes 125.
            int totalSeconds = (int) (duration / 1000L);
            long minutes = totalSeconds / 60;
            long seconds = totalSeconds % 60;
            totalTimeText.setText(PaddingUtil.padWithZeros(String.valueOf(minutes), 2) + ":" + PaddingUtil.padWithZeros(String.valueOf(seconds), 2));
            seekBar.setMax(totalSeconds);
            setState(VideoViewState.PREPARE_OK);
            String simpleName = getSimpleCurrentQualityName();
            XLog.logVerbose("", "simpleCurrentQualityName = " + simpleName);
            // A quality locked by setQualityDisabled keeps its button disabled and its fixed
            // label.
            if (qualityDisabled) {
                qualityButton.setEnabled(false);
                qualityText.setText(disabledQualityName);
            } else {
                qualityButton.setEnabled(true);
                qualityText.setText(simpleName);
            }
            // Auto start clears the flag first, so that a later prepared callback doesn't start
            // again without a new request.
            if (startAfterPrepare) {
                startAfterPrepare = false;
                start(null);
            } else {
                setBottomPanelVisible(true);
                stopBufferingThread();
            }
            coverImage.setVisibility(INVISIBLE);
            // Reports the whole-second duration to the page after the controls are ready.
            pageCallback.onTotalVideoTime(VideoPlayerView.this, totalSeconds);
        }

        /**
         * Finishes a seek: it resumes playback paused before the seek, clears the seeking flag,
         * wakes the progress thread and sends the seek-complete event.
         */
        private void onSeekComplete() {
            XLog.logVerbose("", "videoSeekComplete()");
            // A newer seek is still queued, so this completion is ignored and seeking stays true
            // until that seek completes.
            if (null != pendingSeekRunnable) {
                return;
            }
            // Resumes only playback that seek had found in PAUSE.
            if (resumeAfterSeek) {
                resumeAfterSeek = false;
                start(null);
            }
            seeking = false;
            notifySeekWait();
            sendEvent(MapUtil.create().put("type", "onSeekComplete").getMap());
        }

        /**
         * The player's raw state 5 leads here, and it only sets STOPPED.
         */
        private void onStopped() {
            XLog.logVerbose("", "videoStopped()");
            setState(VideoViewState.STOPPED);
        }

        /**
         * The first frame hides the toolbar and starts the progress thread; the page's onPrepared
         * is sent only on the first frame after construction or reset.
         */
        private void onFirstFrame() {
            XLog.logVerbose("", "videoFirstFrame()");
            setImgPlayOrPauseToPlayIcon(false);
            setBottomPanelVisible(false);
            startProgressThread();
            stopBufferingThread();
            if (firstFramePending) {
                firstFramePending = false;
                onFirstPlayFirstFrame();
            }
        }

        private void onFirstPlayFirstFrame() {
            XLog.logVerbose("", "videoFirstPlayAndFirstFrame()");
            pageCallback.onPrepared();
        }

        /**
         * Loads the source: it stops a playing or paused video, checks for a mobile network,
         * chooses the quality, sets the data source and calls aliPlayer.prepare; the prepared
         * callback continues in onPrepareOk.
         */
        private void prepare(boolean startAfter) {
            XLog.logVerbose("", "videoPrepare");
            if (isActivityGone()) {
                setImgPlayOrPauseToPlayIcon(true);
                return;
            }
            // Stopping here saves no position; a pending seek set before this call stays set.
            switch (state) {
                case PAUSE:
                case START:
                    stop(false);
                    break;
                default:
                    break;
            }
            startAfterPrepare = startAfter;
            // The mobile-network check runs on every prepare unless skipCellularCheck is set or
            // live mode is on.
            boolean mobileNetwork = NetworkUtils.isMobileNetwork();
            if (!liveMode) {
                // 移动网络下先提示，用户确认后才播放
                if (!skipCellularCheck && mobileNetwork) {
                    showReplayOneBtn(true);
                    setImgPlayOrPauseToPlayIcon(true);
                    return;
                }
                // The buffering hint shows while preparing outside live mode, and onPrepareOk or
                // the first frame clears it.
                startBufferingThread();
            }
            String quality;
            // A quality picked on the board wins; otherwise on mobile data the last saved mobile
            // quality is used if isKnownQuality accepts it, and the default literal is used in
            // every other case.
            if (null == qualityName) {
                if (mobileNetwork) {
                    quality = UserStore.getLastMobileNetworkVideoQuality();
                    if (!isKnownQuality(quality)) {
                        quality = "";
                    }
                } else {
                    quality = "";
                }
            } else {
                quality = qualityName;
            }
            // Both fields take the chosen quality; onPrepareOk compares the real track against
            // targetQualityName.
            currentQualityName = quality;
            XLog.logVerbose("", "qualityName will be " + qualityCodeToFullLabel(quality));
            targetQualityName = quality;
            // Without a source mode there is nothing to load; the hint is stopped and the method
            // returns with the state unchanged.
            if (null == sourceMode) {
                stopBufferingThread();
                setImgPlayOrPauseToPlayIcon(true);
                XLog.error("", "playerSourceMode == null when videoPrepare");
                return;
            }
            String mode = sourceMode;
            // Index 0 builds a VidAuth source from vid, playAuth, quality and optional region;
            // index 1 builds a UrlSource from localUrl; any other mode returns before prepare.
            int index = -1;
            int hashCode = mode.hashCode();
            if (hashCode != 103145323) {
                if (mode.equals(SOURCE_MODE_VID_AUTH)) {
                    index = 0;
                }
            } else if (mode.equals("local")) {
                index = 1;
            }
            if (index != 0) {
                if (index != 1) {
                    return;
                }
                UrlSource source = new UrlSource();
                source.setUri(localUrl);
                aliPlayer.setDataSource(source);
            } else {
                VidAuth auth = new VidAuth();
                auth.setVid(vid);
                auth.setPlayAuth(playAuth);
                // The quality is handed to the source as well, and onPrepareOk then selects the
                // closest track itself.
                auth.setQuality(quality, false);
                if (ValueUtils.isNotEmpty(region)) {
                    auth.setRegion(region);
                }
                aliPlayer.setDataSource(auth);
            }
            // The state becomes PREPARE right after the request; start called in this state only
            // sets startAfterPrepare.
            aliPlayer.prepare();
            setState(VideoViewState.PREPARE);
        }

        /**
         * Stops the player, threads and hint and moves to STOP; with keepPosition true the current
         * second is kept for the next start.
         */
        private void stop(boolean keepPosition) {
            XLog.logVerbose("", "videoStop(" + keepPosition + ")");
            if (null == aliPlayer) {
                return;
            }
            setImgPlayOrPauseToPlayIcon(true);
            setState(VideoViewState.STOP);
            if (keepPosition) {
                // For example, 65400 ms keeps second 65, so the next start seeks to 65.
                pendingSeekSecond = (int) (currentPosition / 1000L);
            }
            aliPlayer.stop();
            stopProgressThread();
            stopBufferingThread();
        }

        /**
         * Starts playback from any state; idle states prepare first and PREPARE defers to
         * onPrepareOk, and an argument is kept as the seek to apply once playing.
         */
        private void start(Integer seekSecond) {
            if (null == videoInfo) {
                return;
            }
            XLog.logVerbose("", "videoStart()");
            // Stored before the state dispatch, so a seek passed in INIT survives prepare and is
            // applied by the start that onPrepareOk makes.
            if (null != seekSecond) {
                pendingSeekSecond = seekSecond;
            }
            // The buffering hint shows unless this is a replay from COMPLETE.
            if (state != VideoViewState.COMPLETE) {
                startBufferingThread();
            }
            switch (state) {
                case INIT:
                case STOP:
                case STOPPED:
                    prepare(true);
                    return;
                case PREPARE:
                    startAfterPrepare = true;
                    return;
                // Replay hides the end overlay, resets the player to position 0 and restarts the
                // progress thread, because onComplete stopped it.
                case COMPLETE:
                    showMaskState(false);
                    aliPlayer.reset();
                    aliPlayer.seekTo(0L);
                    startProgressThread();
                    break;
                case START:
                    return;
                default:
                    break;
            }
            aliPlayer.start();
            coverImage.setVisibility(INVISIBLE);
            setImgPlayOrPauseToPlayIcon(false);
            setState(VideoViewState.START);
            // A pending second of 0 is skipped, since playback already starts there.
            Integer pending = pendingSeekSecond;
            if (null != pending && pending.intValue() != 0) {
                seek(pendingSeekSecond.intValue());
                pendingSeekSecond = null;
            }
            // Wakes the progress thread if it waits after a pause.
            notifySeekWait();
            // Trial videos show the open-VIP text hint, which collapses after five seconds.
            if (videoInfo.isTrial()) {
                onCatalogHint(5);
            }
        }

        /**
         * Seeks to a second: it starts playback when idle, resumes after seek when paused, and
         * runs the seek at once or debounces it by 500 ms.
         */
        private void seek(final int second) {
            if (null == aliPlayer) {
                XLog.logVerbose("", "aliPlayer == null");
                return;
            }
            if (null == videoInfo) {
                return;
            }
            // Seeking clears any overlay except the trial text hint.
            hidePopLayer(true);
            pendingSeekSecond = null;
            // PAUSE plays again after the seek completes; START needs nothing; other states call
            // start first, which may only prepare.
            switch (this.state) {
                case PAUSE:
                    resumeAfterSeek = true;
                    break;
                case START:
                    break;
                default:
                    start(null);
                    break;
            }
            // The gap since the previous seek decides between running now and waiting; for
            // example, seeks 200 ms apart end with only the last one run.
            long currentTimeMillis = System.currentTimeMillis();
            long interval = currentTimeMillis - lastSeekTime;
            lastSeekTime = currentTimeMillis;
            XLog.logVerbose("", "seek间隔为:              " + interval + "");
            if (null != delayedSeekRunnable) {
                pageCallback.getHandler().removeCallbacks(delayedSeekRunnable);
                delayedSeekRunnable = null;
            }
            // Updates the bar at once as a programmatic seek, sends the seek event and calls the
            // player with milliseconds.
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (pendingSeekRunnable == this) {
                        pendingSeekRunnable = null;
                    }
                    updateProgress(second, false, true);
                    long seekMs = second * 1000;
                    // The very first seek of this view does nothing when its target is 0; the flag
                    // is cleared either way.
                    if (firstSeekIgnored) {
                        firstSeekIgnored = false;
                        if (second == 0) {
                            return;
                        }
                    }
                    sendEvent(MapUtil.create().put("type", "onSeek").put("seekTime", Integer.valueOf(second)).getMap());
                    aliPlayer.seekTo(seekMs);
                }
            };
            // Any queued seek is dropped, so only the latest request runs.
            if (null != pendingSeekRunnable) {
                pageCallback.getHandler().removeCallbacks(pendingSeekRunnable);
                pendingSeekRunnable = null;
            }
            // 连续快速 seek 时延迟执行，只保留最后一次
            if (interval >= 500L && !seeking) {
                runnable.run();
                seeking = true;
            } else {
                pageCallback.getHandler().postDelayed(runnable, 500L);
                pendingSeekRunnable = runnable;
            }
        }

        /**
         * Moves to COMPLETE, resets the bar to 0, hides the toolbar and stops both threads, then
         * asks the page whether it handles the end.
         */
        private void onComplete() {
            XLog.logVerbose("", "videoComplete()");
            setState(VideoViewState.COMPLETE);
            setImgPlayOrPauseToPlayIcon(true);
            updateProgress(0, false, false);
            setBottomPanelVisible(false);
            stopProgressThread();
            stopBufferingThread();
            // When the page returns false, the replay overlay is shown.
            if (!pageCallback.onPlayComplete(VideoPlayerView.this)) {
                showMaskState(true);
            }
        }

        /**
         * Sole writer of state; it logs each change and sends a status string for INIT, STOP,
         * PREPARE_OK, COMPLETE, PAUSE and START.
         */
        private void setState(VideoViewState newState) {
            XLog.logFormatted("", "videoViewStateEnum %s -> %s", state, newState);
            state = newState;
            if (null != playerStatusCallback) {
                // PREPARE, STOPPED and any other state send nothing to the status listener.
                switch (newState) {
                    case INIT:
                        playerStatusCallback.callback("AVPStatusInitialzed");
                        break;
                    case STOP:
                        playerStatusCallback.callback("AVPStatusStopped");
                        break;
                    case PREPARE_OK:
                        playerStatusCallback.callback("AVPStatusPrepared");
                        break;
                    case COMPLETE:
                        playerStatusCallback.callback("AVPStatusCompletion");
                        break;
                    case PAUSE:
                        playerStatusCallback.callback("AVPStatusPaused");
                        break;
                    case START:
                        playerStatusCallback.callback("AVPStatusStarted");
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * 倍速列表
     */
    private static class SpeedAdapter extends RecyclerView.Adapter<SpeedAdapter.Holder> implements View.OnClickListener {
        /**
         * Speed board list; each row is a speed name, the row equal to selected is highlighted,
         * and a tap applies the speed and closes the board.
         */
        private String selected;
        private final VideoPlayerView player;
        private List<Item<String>> items;
        private final Activity activity;

        private Item<String> getItem(int position) {
            return items.get(position);
        }

        /**
         * Wraps each name in an Item, then replaces the list and refreshes in one step.
         */
        void setData(List<String> list, String selected) {
            List<Item<String>> itemList = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                String speed = list.get(i);
                itemList.add(new Item<>(ItemType.PLAY_MULTIPLIER, speed));
            }
            setItems(itemList, selected);
        }

        /**
         * The row's position comes back from the tag set in onBindViewHolder.
         */
        @Override
        public void onClick(View view) {
            XLog.logVerbose("",
                    "MyAdapter onClick(view(id = " + view.getId() + ", name = " + view.getClass().getSimpleName() + "))");
            if (view.getId() == R.id.qualityName) {
                String speed = getItem((Integer) view.getTag()).data;
                player.applySpeedName(speed);
                player.hideSelectBoard();
            }
        }

        /**
         * Installs a vertical linear layout and binds itself to the board's RecyclerView; a new
         * adapter is made each time the board opens.
         */
        private SpeedAdapter(Activity activity, VideoPlayerView player, RecyclerView recyclerView) {
            this.player = player;
            items = new ArrayList<>();
            this.activity = activity;
            LinearLayoutManager manager = new LinearLayoutManager(activity);
            recyclerView.setLayoutManager(manager);
            manager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setAdapter(this);
        }

        /**
         * Asks the player to lay out again so that the new rows are measured.
         */
        private void setItems(List<Item<String>> items, String selected) {
            this.items = items;
            this.selected = selected;
            notifyDataSetChanged();
            player.requestLayout();
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            Item<String> item = getItem(position);
            // The selected row gets the highlight color and the others white; a null selection
            // highlights none unless a row's data is null too.
            if (ObjectUtil.equalsNullSafe(selected, item.data)) {
                holder.nameText.setTextColor(-32482);
            } else {
                holder.nameText.setTextColor(Color.WHITE);
            }
            holder.nameText.setText(item.data);
            holder.clickView.setTag(Integer.valueOf(position));
            holder.clickView.setOnClickListener(this);
        }

        @Override
        @NonNull
        public Holder onCreateViewHolder(@NonNull ViewGroup group, int viewType) {
            // fromValue throws for any value other than 0, so only the speed row type can be
            // created.
            ItemType itemType = ItemType.fromValue(viewType);
            View view;
            switch (itemType) {
                case PLAY_MULTIPLIER:
                    view = LayoutInflater.from(activity).inflate(R.layout.item_quality, group, false);
                    break;
                default:
                    view = null;
                    break;
            }
            return new Holder(view, itemType);
        }

        /**
         * Every row reports type 0.
         */
        @Override
        public int getItemViewType(int position) {
            return getItem(position).type.getValue();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Pairs a row type with its data.
         */
        static class Item<T> {
            ItemType type;
            T data;

            private Item(ItemType type, T data) {
                this.type = type;
                this.data = data;
            }
        }

        /**
         * A single row type, with an int value for RecyclerView's view types.
         */
        enum ItemType {
            PLAY_MULTIPLIER(0);

            private final int value;

            ItemType(int value) {
                this.value = value;
            }

            int getValue() {
                return value;
            }

            /**
             * Any value but 0 throws.
             */
            static ItemType fromValue(int value) {
                if (value != 0) {
                    throw new RuntimeException("invalid ItemEnum");
                }
                return PLAY_MULTIPLIER;
            }
        }

        /**
         * Finds the label and the tap area in the quality row layout, which this board reuses.
         */
        static class Holder extends RecyclerView.ViewHolder {
            ItemType itemType;
            TextView nameText;
            View clickView;

            Holder(@NonNull View view, ItemType itemType) {
                super(view);
                this.itemType = itemType;
                nameText = view.findViewById(R.id.txtQualityName);
                clickView = view.findViewById(R.id.qualityName);
            }
        }
    }

    /**
     * 清晰度列表
     */
    private static class QualityAdapter extends RecyclerView.Adapter<QualityAdapter.Holder> implements View.OnClickListener {
        /**
         * Quality board list; each row is a track, the row matching selected is highlighted, and a
         * tap switches to that track and closes the board.
         */
        private String selected;
        private final VideoPlayerView player;
        private List<Item<TrackInfo>> items;
        private final Activity activity;

        private Item<TrackInfo> getItem(int position) {
            return items.get(position);
        }

        /**
         * Wraps each track in an Item, then replaces the list and refreshes in one step.
         */
        void setData(List<TrackInfo> list, String selected) {
            List<Item<TrackInfo>> itemList = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                TrackInfo trackInfo = list.get(i);
                itemList.add(new Item<>(ItemType.QUALITY, trackInfo));
            }
            setItems(itemList, selected);
        }

        @Override
        public void onClick(View view) {
            XLog.logVerbose("",
                    "MyAdapter onClick(view(id = " + view.getId() + ", name = " + view.getClass().getSimpleName() + "))");
            if (view.getId() == R.id.qualityName) {
                // The tag holds the row position, which maps back to the track passed to
                // switchQuality.
                TrackInfo trackInfo = getItem((Integer) view.getTag()).data;
                player.switchQuality(trackInfo);
                player.hideSelectBoard();
            }
        }

        private QualityAdapter(Activity activity, VideoPlayerView player, RecyclerView recyclerView) {
            this.player = player;
            items = new ArrayList<>();
            this.activity = activity;
            LinearLayoutManager manager = new LinearLayoutManager(activity);
            recyclerView.setLayoutManager(manager);
            manager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setAdapter(this);
        }

        /**
         * Asks the player to lay out again so that the new rows are measured.
         */
        private void setItems(List<Item<TrackInfo>> items, String selected) {
            this.items = items;
            this.selected = selected;
            notifyDataSetChanged();
            player.requestLayout();
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            Item<TrackInfo> item = getItem(position);
            // The row whose definition equals the selected string gets the highlight color.
            if (ObjectUtil.equalsNullSafe(selected, item.data.getVodDefinition())) {
                holder.nameText.setTextColor(-32482);
            } else {
                holder.nameText.setTextColor(Color.WHITE);
            }
            // Rows use the longer labels from qualityCodeToFullLabel.
            holder.nameText.setText(VideoPlayerView.qualityCodeToFullLabel(item.data.getVodDefinition()));
            holder.clickView.setTag(Integer.valueOf(position));
            holder.clickView.setOnClickListener(this);
        }

        @Override
        @NonNull
        public Holder onCreateViewHolder(@NonNull ViewGroup group, int viewType) {
            // fromValue throws for any value other than 0, so only the quality row type can be
            // created.
            ItemType itemType = ItemType.fromValue(viewType);
            View view;
            switch (itemType) {
                case QUALITY:
                    view = LayoutInflater.from(activity).inflate(R.layout.item_quality, group, false);
                    break;
                default:
                    view = null;
                    break;
            }
            return new Holder(view, itemType);
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position).type.getValue();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        static class Item<T> {
            ItemType type;
            T data;

            private Item(ItemType type, T data) {
                this.type = type;
                this.data = data;
            }
        }

        enum ItemType {
            QUALITY(0);

            private final int value;

            ItemType(int value) {
                this.value = value;
            }

            int getValue() {
                return value;
            }

            /**
             * Any value but 0 throws.
             */
            static ItemType fromValue(int value) {
                if (value != 0) {
                    throw new RuntimeException("invalid ItemEnum");
                }
                return QUALITY;
            }
        }

        static class Holder extends RecyclerView.ViewHolder {
            ItemType itemType;
            TextView nameText;
            View clickView;

            Holder(@NonNull View view, ItemType itemType) {
                super(view);
                this.itemType = itemType;
                nameText = view.findViewById(R.id.txtQualityName);
                clickView = view.findViewById(R.id.qualityName);
            }
        }
    }
}
