/*
 * Exposes a native video player view to React Native. The manager creates each view, wires its
 * callbacks to bubbling JS events through sendRnMsgToRn, and runs the integer commands from JS on
 * the main thread. It also drives the host activity's window. Screen orientation is requested
 * through screenOrientationState and kept in step with the fullscreen button, the temporary locks
 * and lockScreen. Secure and keep-screen-on flags and brightness are set on resume and cleared on
 * pause or release. Orientation changes arrive as an 'onConfigurationChanged' broadcast, which
 * updates isPortrait, switches the view's layout and cutout mode, and emits
 * 'onOrientationChanged'. All this state lives in manager fields, so every view this manager
 * creates shares it, and the releasePlayer command undoes the receiver, flags, brightness and
 * cutout changes.
 */
package com.lantelor.xiaozaokjmain.rn.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Dynamic;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.lantelor.xiaozaokjmain.systemui.CutoutUtil;
import com.lantelor.xiaozaokjmain.base.common.debug.XLog;
import com.lantelor.xiaozaokjmain.net.util.MainThreads;
import com.lantelor.xiaozaokjmain.util.BooleanUtil;
import com.lantelor.xiaozaokjmain.util.MapUtil;
import com.lantelor.xiaozaokjmain.util.ValueUtils;
import com.lantelor.xiaozaokjmain.util2.ActivityUtils;
import com.lantelor.xiaozaokjmain.reactbridge.ReactBridgeUtils;
import com.lantelor.xiaozaokjmain.main.schoolroom.player.PageCallback;
import com.lantelor.xiaozaokjmain.main.schoolroom.player.VideoPlayerView;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The fields below belong to the manager, not to one view. init resets isPortrait,
 * screenOrientationState and backToLastPage every time a view is created, so creating a second
 * view also resets them for the first.
 */
public class XZRNAliyunPlayerManager extends ViewGroupManager<VideoPlayerView> {
    private static final String TAG = "xzrnapm";

    /**
     * Values recorded by setScreenOrientationState, mirroring what was last requested from the
     * activity. The TEMP_ values are set by lockCurrentOrientationTemporarily and returned to
     * UNSPECIFIED by restoreUnspecifiedOrientation. SENSOR_LANDSCAPE and PORTRAIT come from the
     * fullscreen toggle or lockScreen, and restore leaves them alone.
     */
    enum ScreenOrientation {
        UNSPECIFIED,
        SENSOR_LANDSCAPE,
        PORTRAIT,
        TEMP_SENSOR_LANDSCAPE_THEN_UNSPECIFIED,
        TEMP_PORTRAIT_THEN_UNSPECIFIED
    }

    private static final int PLAY_TECHNICS_VIDEO = 1;
    private static final int PLAY_VIDEO_BY_AUTH = 2;

    /**
     * Command ids returned by getCommandsMap and matched in executeReceiveCommand. JS sends only
     * the integer, so each id must stay unique; ids 4 and 25 deliberately share one branch.
     */
    private static final int COMMAND_STOP = 1;
    private static final int COMMAND_PAUSE = 2;
    private static final int COMMAND_PLAY_VIEW_PREPARE_WITH_VID = 3;
    private static final int COMMAND_PLAY_VIEW_PREPARE_WITH_LOCAL_URL = 4;
    private static final int COMMAND_START = 5;
    private static final int COMMAND_RESET = 6;
    private static final int COMMAND_SET_COVER = 7;
    private static final int COMMAND_RELEASE_PLAYER = 8;
    private static final int COMMAND_SET_SHOW_POP_LAYER_WITH_CODE = 9;
    private static final int COMMAND_SET_POP_LAYER_HIDDEN = 10;
    private static final int COMMAND_GET_PLAYER_CURRENT_TIME = 11;
    private static final int COMMAND_SEEK_TO_TIME = 12;
    private static final int COMMAND_LOCK_SCREEN = 13;
    private static final int COMMAND_SET_HIDDEN_SHARE_BUTTON = 14;
    private static final int COMMAND_BACK_TYPE = 15;
    private static final int COMMAND_QUALITY_ENABLE = 16;
    private static final int COMMAND_ON_RESUME = 17;
    private static final int COMMAND_ON_PAUSE = 18;
    private static final int COMMAND_SET_SPEED = 19;
    private static final int COMMAND_ENABLE_BOTTOM_TOOLBAR = 20;
    private static final int COMMAND_ENABLE_SEEK_BY_SLIDE = 21;
    private static final int COMMAND_ENABLE_PLAY_OR_PAUSE_BY_DOUBLE_TAP = 22;
    private static final int COMMAND_ENABLE_SHOW_REPLAY_BTN = 23;
    private static final int COMMAND_ENABLE_SET_SPEED = 24;
    private static final int COMMAND_PLAY_VIEW_PREPARE_WITH_VIDEO_URL = 25;
    private static final int COMMAND_ENABLE_DRAG_PROGRESS_BAR = 26;

    /**
     * Receives 'onConfigurationChanged' broadcasts; created in initReceiver, registered on the
     * activity in init, and set back to null only after a successful unregister in
     * releaseReceiver.
     */
    private BroadcastReceiver receiver;
    /**
     * Last orientation reported by the broadcast receiver, starting as true in init. It decides
     * whether the back click rotates and which way the fullscreen toggle goes.
     */
    private boolean isPortrait;
    private ScreenOrientation screenOrientationState;
    /**
     * Set in createViewInstance and read by getActivity and sendRnMsgToRn, so it must be assigned
     * before either runs.
     */
    private ThemedReactContext themedReactContext;
    private int pauseCount = 0;
    /**
     * Set by the backType command; when true, a '返回' click in landscape goes to JS instead of
     * rotating back to portrait.
     */
    private boolean backToLastPage;

    private static final int CHANGE_ORIENTATION_MODE_TO_LANDSCAPE = 3;
    private static final int CHANGE_ORIENTATION_MODE_TO_PORTRAIT = 4;

    /**
     * Component name under which the JS side looks up this view manager.
     */
    @Nonnull
    @Override
    public String getName() {
        return "XZRNAliyunPlayer";
    }

    @Override
    @Nonnull
    protected VideoPlayerView createViewInstance(@Nonnull final ThemedReactContext reactContext) {
        // Stored before init because init calls getActivity, which reads themedReactContext.
        this.themedReactContext = reactContext;
        return init(reactContext);
    }

    /**
     * Resets the shared orientation state to portrait, builds the view and wires its four
     * listeners to JS events. It registers the orientation receiver only when an active activity
     * exists, sets the secure and keep-screen-on window flags, and calls setShareInfo with true,
     * the same call setHiddenShareButton makes with false.
     */
    private VideoPlayerView init(@Nonnull ThemedReactContext reactContext) {
        isPortrait = true;
        screenOrientationState = ScreenOrientation.PORTRAIT;
        backToLastPage = false;
        VideoPlayerView playerView = new VideoPlayerView(reactContext);
        playerView.setPageInterface(pageInterface);
        // A '返回' click rotates back to portrait only when the screen is landscape and
        // backToLastPage is false. Every other click, including '返回' in portrait, reaches JS as
        // onClickPlayerButton with the label as its type.
        playerView.setOnClickListener(param -> {
            if ("返回".equals(param) && !isPortrait && !backToLastPage) {
                execSwitchScreenOrientationForSwitchBtn();
            } else {
                sendRnMsgToRnOnClickPlayerButtonFun(playerView, param);
            }
            return null;
        });
        playerView.setOnPlayerStatusListener(playerStatus -> {
            sendRnMsgToRnOnPlayerStatus(playerView, playerStatus);
            return null;
        });
        // Accepts either a bare event name or a map with a 'type' key. A string goes to JS as-is
        // with no payload, with onAuthExpired routed through its own helper. From a map, only
        // onSeek and onSeekComplete are forwarded; a missing or other type is dropped.
        playerView.setOnEventCallback(msg -> {
            if (msg instanceof String) {
                String type = (String) msg;
                switch (type) {
                    case "onAuthExpired":
                        sendRnMsgToRnOnAuthExpired(playerView);
                        break;
                    default:
                        sendRnMsgToRn(playerView, type, null);
                        break;
                }
            } else if (msg instanceof Map) {
                MapUtil.ParamMap<String, Object> param = MapUtil.wrap(((Map) msg));
                String type = param.getString("type");
                if (null == type) {
                    return null;
                }
                switch (type) {
                    case "onSeek": {
                        // When getInt yields null for seekTime, the onSeek event is dropped rather
                        // than sent with a default value.
                        Integer progress = param.getInt("seekTime");
                        if (null == progress) {
                            return null;
                        }
                        WritableMap result = Arguments.createMap();
                        result.putInt("seekTime", progress);
                        sendRnMsgToRn(playerView, "onSeek", result);
                        break;
                    }
                    case "onSeekComplete":
                        sendRnMsgToRn(playerView, "onSeekComplete", null);
                        break;
                    default:
                        return null;
                }
            }
            return null;
        });
        playerView.setOnCurrentSecondListener(second -> {
            sendRnMsgToRnOnPlayerCurrentTime(playerView, second);
            return null;
        });
        // Without an active activity, initReceiver is never called, so this view gets no
        // orientation callbacks.
        Activity activity = getActivity();
        if (null != activity) {
            initReceiver(playerView);
            IntentFilter filter = new IntentFilter("onConfigurationChanged");
            // From Android 13 a runtime-registered receiver must declare whether it is exported;
            // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                activity.registerReceiver(receiver, filter);
            }
        }
        addSecureAndKeepScreenOnFlagToWindow();
        playerView.setShareInfo(null, true, null, null);
        return playerView;
    }

    /**
     * Posts to the UI thread, where window flags must be changed. FLAG_SECURE keeps the window out
     * of screenshots and screen recordings, and FLAG_KEEP_SCREEN_ON stops the display from timing
     * out. Nothing happens when the activity is missing or inactive.
     */
    private void addSecureAndKeepScreenOnFlagToWindow() {
        XLog.logVerbose(TAG, "addSecureAndKeepScreenOnFlagToWindow()");
        Activity activity = getActivity();
        if (ActivityUtils.isInactive(activity)) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });
    }

    /**
     * A single callback object handed to every view this manager creates; its methods read and
     * write the manager's orientation fields.
     */
    private PageCallback pageInterface = new PageCallback() {
        // Created on the first getHandler call and reused afterwards. It is bound to the main
        // looper, so posted work runs on the UI thread.
        private Handler handler;

        @Override
        public void onFreeTrialClick(VideoPlayerView videoPlayer) {
            sendRnMsgToRnOnClickPlayerButtonFun(videoPlayer, "免费试看");
        }

        @Override
        public boolean onPlayComplete(VideoPlayerView videoPlayer) {
            // Completion reaches JS through the same onClickPlayerButton event used for button
            // clicks, with '播放完成' as its type.
            sendRnMsgToRnOnClickPlayerButtonFun(videoPlayer, "播放完成");
            return true;
        }

        @Override
        public void onTotalVideoTime(VideoPlayerView videoPlayer, int second) {
            sendRnMsgToRnOnTotalVideoTime(videoPlayer, second);
        }

        @Override
        public void onPlayProgress(int second, boolean isVideoActivate) {

        }

        @Override
        public void onPrepared() {
        }

        @Override
        public void onSwitchScreenClick() {
            // The same toggle that a '返回' click triggers in landscape.
            execSwitchScreenOrientationForSwitchBtn();
        }

        @Override
        public void onStopped() {

        }

        // Undoes lockCurrentOrientationTemporarily. Only the two TEMP_ states return to
        // UNSPECIFIED, so a PORTRAIT or SENSOR_LANDSCAPE choice survives. Example:
        // TEMP_PORTRAIT_THEN_UNSPECIFIED becomes UNSPECIFIED, and the activity follows the sensor
        // again.
        @Override
        public void restoreUnspecifiedOrientation() {
            Activity activity = getActivity();
            if (ActivityUtils.isInactive(activity)) {
                return;
            }
            switch (screenOrientationState) {
                case PORTRAIT: {
                    break;
                }
                case TEMP_SENSOR_LANDSCAPE_THEN_UNSPECIFIED:
                case TEMP_PORTRAIT_THEN_UNSPECIFIED: {
                    setScreenOrientationState(ScreenOrientation.UNSPECIFIED);
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    break;
                }
                default: {
                    break;
                }
            }
        }

        @Override
        public boolean isPortrait() {
            // Reports the broadcast-derived field, not screenOrientationState.
            return isPortrait;
        }

        @Override
        public Handler getHandler() {
            if (null == handler) {
                handler = new Handler(Looper.getMainLooper());
            }
            return handler;
        }

        // Temporarily pins the current rotation while the orientation is unspecified
        @Override
        @SuppressLint("SourceLockedOrientationActivity")
        public void lockCurrentOrientationTemporarily() {
            Activity activity = getActivity();
            if (ActivityUtils.isInactive(activity)) {
                return;
            }
            // Acts only while the orientation is unspecified. A user choice or an existing TEMP_
            // lock is left as it is, so repeated calls do not stack.
            if (screenOrientationState != ScreenOrientation.UNSPECIFIED) {
                return;
            }
            // Maps the display rotation to a fixed request. ROTATION_0 becomes PORTRAIT,
            // ROTATION_180 becomes REVERSE_PORTRAIT, and 90 or 270 becomes SENSOR_LANDSCAPE, which
            // still lets the sensor flip between the two landscape sides. Example: a device held
            // upside down reports ROTATION_180, is pinned to reverse portrait and is recorded as
            // TEMP_PORTRAIT_THEN_UNSPECIFIED.
            switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_0: {
                    setScreenOrientationState(ScreenOrientation.TEMP_PORTRAIT_THEN_UNSPECIFIED);
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                }

                case Surface.ROTATION_180: {
                    setScreenOrientationState(ScreenOrientation.TEMP_PORTRAIT_THEN_UNSPECIFIED);
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    break;
                }

                case Surface.ROTATION_90:
                case Surface.ROTATION_270: {
                    setScreenOrientationState(ScreenOrientation.TEMP_SENSOR_LANDSCAPE_THEN_UNSPECIFIED);
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    break;
                }
                default: {
                    break;
                }
            }
        }
    };

    /**
     * Chooses the direction from isPortrait, not from screenOrientationState: portrait requests
     * sensor landscape, and anything else requests portrait. isPortrait changes only when the
     * configuration broadcast arrives, so two taps before it arrives both request landscape.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    private void execSwitchScreenOrientationForSwitchBtn() {
        Activity activity = getActivity();
        if (ActivityUtils.isInactive(activity)) {
            return;
        }
        if (isPortrait) {
            setScreenOrientationState(ScreenOrientation.SENSOR_LANDSCAPE);
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setScreenOrientationState(ScreenOrientation.PORTRAIT);
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Returns null unless the current activity passes ActivityUtils.isActive, so callers can treat
     * null as "do nothing".
     */
    @Nullable
    private Activity getActivity() {
        Activity activity = themedReactContext.getCurrentActivity();
        if (ActivityUtils.isActive(activity)) {
            return activity;
        }

        return null;
    }

    private void setScreenOrientationState(final ScreenOrientation screenOrientationConstant) {
        this.screenOrientationState = screenOrientationConstant;
    }

    private void runOnUiThread(Runnable runnable) {
        Activity activity = getActivity();
        if (null != activity) {
            activity.runOnUiThread(runnable);
        }
    }

    /**
     * Registers each event name as bubbling, with a JS prop of the same name. Every name passed to
     * sendRnMsgToRn, including plain strings forwarded by the view's event callback, needs an
     * entry here to be delivered to a prop.
     */
    @Override
    public Map<String, Object> getExportedCustomBubblingEventTypeConstants() {
        return MapBuilder.<String, Object>builder()
                .put("onInfo",
                        MapBuilder.of("phasedRegistrationNames",
                                MapBuilder.of("bubbled", "onInfo")))
                .put("onClickPlayerButton",
                        MapBuilder.of("phasedRegistrationNames",
                                MapBuilder.of("bubbled", "onClickPlayerButton")))
                .put("onPlayerStatus",
                        MapBuilder.of("phasedRegistrationNames",
                                MapBuilder.of("bubbled", "onPlayerStatus")))
                .put("onPlayerCurrentTime",
                        MapBuilder.of("phasedRegistrationNames",
                                MapBuilder.of("bubbled", "onPlayerCurrentTime")))
                .put("onTotalVideoTime",
                        MapBuilder.of("phasedRegistrationNames",
                                MapBuilder.of("bubbled", "onTotalVideoTime")))
                .put("onAuthExpired",
                        MapBuilder.of("phasedRegistrationNames",
                                MapBuilder.of("bubbled", "onAuthExpired")))
                .put("onSeek",
                        MapBuilder.of("phasedRegistrationNames",
                                MapBuilder.of("bubbled", "onSeek")))
                .put("onSeekComplete",
                        MapBuilder.of("phasedRegistrationNames",
                                MapBuilder.of("bubbled", "onSeekComplete")))
                .put("onPullStreamEmpty",
                        MapBuilder.of("phasedRegistrationNames",
                                MapBuilder.of("bubbled", "onPullStreamEmpty")))
                .put("onPullStreamInvalid",
                        MapBuilder.of("phasedRegistrationNames",
                                MapBuilder.of("bubbled", "onPullStreamInvalid")))
                .build();
    }

    /**
     * Maps JS command names to the ids above; playViewPrepareWithLocalURL and
     * playViewPrepareWithVideoURL are two names for one behaviour.
     */
    @Override
    @Nullable
    public Map<String, Integer> getCommandsMap() {
        Map<String, Integer> commandsMap = MapBuilder.newHashMap();
        commandsMap.put("stop", COMMAND_STOP);
        commandsMap.put("pause", COMMAND_PAUSE);
        commandsMap.put("playViewPrepareWithVid", COMMAND_PLAY_VIEW_PREPARE_WITH_VID);
        commandsMap.put("playViewPrepareWithLocalURL", COMMAND_PLAY_VIEW_PREPARE_WITH_LOCAL_URL);
        commandsMap.put("start", COMMAND_START);
        commandsMap.put("reset", COMMAND_RESET);
        commandsMap.put("setCover", COMMAND_SET_COVER);
        commandsMap.put("releasePlayer", COMMAND_RELEASE_PLAYER);
        commandsMap.put("setShowPopLayerWithCode", COMMAND_SET_SHOW_POP_LAYER_WITH_CODE);
        commandsMap.put("setPopLayerHidden", COMMAND_SET_POP_LAYER_HIDDEN);
        commandsMap.put("getPlayerCurrentTime", COMMAND_GET_PLAYER_CURRENT_TIME);
        commandsMap.put("seekToTime", COMMAND_SEEK_TO_TIME);
        commandsMap.put("lockScreen", COMMAND_LOCK_SCREEN);
        commandsMap.put("setHiddenShareButton", COMMAND_SET_HIDDEN_SHARE_BUTTON);
        commandsMap.put("backType", COMMAND_BACK_TYPE);
        commandsMap.put("qualityEnable", COMMAND_QUALITY_ENABLE);
        commandsMap.put("onResume", COMMAND_ON_RESUME);
        commandsMap.put("onPause", COMMAND_ON_PAUSE);
        commandsMap.put("setSpeed", COMMAND_SET_SPEED);
        commandsMap.put("enableBottomToolbar", COMMAND_ENABLE_BOTTOM_TOOLBAR);
        commandsMap.put("enableSeekBySlide", COMMAND_ENABLE_SEEK_BY_SLIDE);
        commandsMap.put("enablePlayOrPauseByDoubleTap", COMMAND_ENABLE_PLAY_OR_PAUSE_BY_DOUBLE_TAP);
        commandsMap.put("enableShowReplayBtn", COMMAND_ENABLE_SHOW_REPLAY_BTN);
        commandsMap.put("enableSetSpeed", COMMAND_ENABLE_SET_SPEED);
        commandsMap.put("playViewPrepareWithVideoURL", COMMAND_PLAY_VIEW_PREPARE_WITH_VIDEO_URL);
        commandsMap.put("enableDragProgressBar", COMMAND_ENABLE_DRAG_PROGRESS_BAR);
        return commandsMap;
    }

    @Override
    public void receiveCommand(@Nonnull final VideoPlayerView videoPlayer, final int commandId, @Nullable final ReadableArray args) {
        // Every command goes through MainThreads.post to executeReceiveCommand rather than
        // running inline here.
        MainThreads.post(() -> executeReceiveCommand(videoPlayer, commandId, args));
    }

    /**
     * Each branch checks its arguments with ReactBridgeUtils.hasTypes before reading them and does
     * nothing when they don't match, so a malformed call from JS fails silently.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    private void executeReceiveCommand(@Nonnull final VideoPlayerView playerView, final int commandId,
                                       @Nullable final ReadableArray args) {
        switch (commandId) {
            case COMMAND_STOP:
                playerView.stop();
                break;
            case COMMAND_PAUSE:
                playerView.pausePlayback();
                break;
            case COMMAND_GET_PLAYER_CURRENT_TIME: {
                break;
            }
            case COMMAND_SET_POP_LAYER_HIDDEN: {
                playerView.hidePopLayer(false);
                break;
            }
            case COMMAND_SET_SHOW_POP_LAYER_WITH_CODE: {
                if (ReactBridgeUtils.hasTypes(args, 1)) {
                    // A first argument that is not an integer becomes Integer.MIN_VALUE. That
                    // matches no case in setShowPopLayerWithCode, so the only effect is a playback
                    // pause.
                    int code = ReactBridgeUtils.dynamicToIntOr(args.getDynamic(0), Integer.MIN_VALUE);
                    setShowPopLayerWithCode(playerView, code);
                }
                break;
            }
            case COMMAND_RELEASE_PLAYER: {
                release(playerView);
                break;
            }
            case COMMAND_PLAY_VIEW_PREPARE_WITH_VID:
                // Takes three string arguments, passed in the same order to setVidAuthSource.
                if (ReactBridgeUtils.hasTypes(args, 3, ReadableType.String, ReadableType.String, ReadableType.String)) {
                    playerView.setVidAuthSource(args.getString(0), args.getString(1), args.getString(2));
                }
                break;
            case COMMAND_PLAY_VIEW_PREPARE_WITH_LOCAL_URL:
            case COMMAND_PLAY_VIEW_PREPARE_WITH_VIDEO_URL: {
                // Both URL commands feed setLocalSource, so local paths and remote URLs take the
                // same path.
                if (ReactBridgeUtils.hasTypes(args, 1, ReadableType.String)) {
                    playerView.setLocalSource(args.getString(0));
                }
                break;
            }
            case COMMAND_START:
                playerView.startPlayback();
                break;
            case COMMAND_RESET:
                playerView.resetPlayer();
                break;
            case COMMAND_SET_COVER:
                if (ReactBridgeUtils.hasTypes(args, 1, ReadableType.String)) {
                    String cover = ValueUtils.toStringOrDefault(
                            args.getString(0), null);
                    playerView.setCover(cover);
                }
                break;
            case COMMAND_SEEK_TO_TIME: {
                if (ReactBridgeUtils.hasTypes(args, 1)) {
                    // dynamicToInteger may yield null, which seekToTime ignores.
                    seekToTime(playerView,
                            ReactBridgeUtils.dynamicToInteger(args.getDynamic(0)));
                }
                break;
            }
            case COMMAND_LOCK_SCREEN: {
                if (ReactBridgeUtils.hasTypes(args, 1, ReadableType.String)) {
                    // The flag arrives as a string, and lockScreen ignores a null from
                    // BooleanUtil.toBoolean.
                    lockScreen(BooleanUtil.toBoolean(args.getString(0)));
                }
                break;
            }
            case COMMAND_SET_HIDDEN_SHARE_BUTTON: {
                setHiddenShareButton(playerView);
                break;
            }
            case COMMAND_BACK_TYPE: {
                if (ReactBridgeUtils.hasTypes(args, 1, ReadableType.String)) {
                    String backType = ValueUtils.toStringOrDefault(args.getString(0), "");
                    // Any value other than 'backToLastPage', including an empty string, clears the
                    // flag.
                    switch (backType) {
                        case "backToLastPage":
                            backToLastPage = true;
                            break;
                        default:
                            backToLastPage = false;
                            break;
                    }
                }
                break;
            }
            case COMMAND_QUALITY_ENABLE: {
                // This command only disables quality. A first argument of 'false' or one that
                // cannot be parsed calls setQualityDisabled with the second argument; 'true' does
                // nothing and does not re-enable it. Example: ['false', 'msg'] calls
                // setQualityDisabled('msg').
                if (ReactBridgeUtils.hasTypes(args, 2, ReadableType.String, ReadableType.String) &&
                        !BooleanUtil.toBooleanOrDefault(args.getString(0), false)) {
                    playerView.setQualityDisabled(args.getString(1));
                }
                break;
            }
            // Restores the window flags and the view's last brightness, then resumes the view;
            // COMMAND_ON_PAUSE reverses each step.
            case COMMAND_ON_RESUME: {
                addSecureAndKeepScreenOnFlagToWindow();
                recoveryWindowBrightness(playerView);
                playerView.onResume();
                break;
            }
            case COMMAND_ON_PAUSE: {
                // Clears the flags and hands brightness back to the system before pausing, so a
                // screen shown next is neither secure nor kept awake.
                removeSecureAndKeepScreenOnFlagToWindow();
                recoverySystemBrightness();
                playerView.pause();
                break;
            }
            case COMMAND_SET_SPEED: {
                if (ReactBridgeUtils.hasTypes(args, 1, ReadableType.Number)) {
                    playerView.setSpeed(args.getDouble(0));
                }
                break;
            }
            case COMMAND_ENABLE_BOTTOM_TOOLBAR: {
                if (ReactBridgeUtils.hasTypes(args, 1, ReadableType.Boolean)) {
                    playerView.setEnableBottomToolbar(args.getBoolean(0));
                }
                break;
            }
            case COMMAND_ENABLE_SEEK_BY_SLIDE: {
                if (ReactBridgeUtils.hasTypes(args, 1, ReadableType.Boolean)) {
                    playerView.setEnableSeekBySlide(args.getBoolean(0));
                }
                break;
            }
            case COMMAND_ENABLE_PLAY_OR_PAUSE_BY_DOUBLE_TAP: {
                if (ReactBridgeUtils.hasTypes(args, 1, ReadableType.Boolean)) {
                    playerView.setEnablePlayOrPauseByDoubleTap(args.getBoolean(0));
                }
                break;
            }
            case COMMAND_ENABLE_SHOW_REPLAY_BTN: {
                if (ReactBridgeUtils.hasTypes(args, 1, ReadableType.Boolean)) {
                    playerView.setEnableShowReplayBtn(args.getBoolean(0));
                }
                break;
            }
            case COMMAND_ENABLE_SET_SPEED: {
                if (ReactBridgeUtils.hasTypes(args, 1)) {
                    // A first argument that cannot be read as a boolean ends the whole command
                    // through return. The optional second argument is read only when disabling and
                    // is passed as the text shown with the disabled state.
                    Boolean enable = ReactBridgeUtils.dynamicToBoolean(args.getDynamic(0));
                    if (null == enable) {
                        return;
                    }
                    String text = null;
                    if (!enable) {
                        if (ReactBridgeUtils.hasTypes(args, 2)) {
                            text = ReactBridgeUtils.dynamicToString(args.getDynamic(1));
                        }
                    }
                    playerView.setPlayMultiplierEnabled(enable, text);
                }
                break;
            }
            case COMMAND_ENABLE_DRAG_PROGRESS_BAR: {
                if (ReactBridgeUtils.hasTypes(args, 1)) {
                    // Same argument rules as COMMAND_ENABLE_SET_SPEED, applied to setSeekEnabled.
                    Boolean enable = ReactBridgeUtils.dynamicToBoolean(args.getDynamic(0));
                    if (null == enable) {
                        return;
                    }
                    String text = null;
                    if (!enable) {
                        if (ReactBridgeUtils.hasTypes(args, 2)) {
                            text = ReactBridgeUtils.dynamicToString(args.getDynamic(1));
                        }
                    }
                    playerView.setSeekEnabled(enable, text);
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Only 'live' has an effect, and the prop never turns live mode off: changing it from 'live'
     * to another value leaves the view in live mode.
     */
    @ReactProp(name = "playerMode")
    public void setPlayerMode(@Nonnull VideoPlayerView playerView,
                              @Nullable Dynamic dynamic) {
        final String playerMode = ReactBridgeUtils.dynamicToString(dynamic);
        if (null == playerMode) {
            return;
        }
        if (playerMode.equals("live")) {
            playerView.setLiveMode(true);
        }
    }

    @ReactProp(name = "catalogButtonHidden")
    public void setCatalogButtonHidden(@Nonnull VideoPlayerView playerView,
                                       @Nullable Dynamic dynamic) {
        // Null or non-boolean values count as false, so clearing the prop un-hides the button.
        Boolean hidden = ReactBridgeUtils.dynamicToBooleanOr(dynamic, false);
        playerView.setCatalogButtonHidden(hidden);
    }

    /**
     * Tries to unregister any existing receiver before replacing it; the caller must register the
     * new one. The receiver captures this videoPlayer, so once another view is created, only that
     * view gets orientation callbacks.
     */
    private void initReceiver(final VideoPlayerView videoPlayer) {
        if (receiver != null) {
            releaseReceiver();
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The broadcast carries the new Configuration under 'newConfig'. A broadcast
                // without it is ignored and leaves isPortrait unchanged.
                final Configuration newConfig = intent.getParcelableExtra("newConfig");
                if (null == newConfig) {
                    return;
                }
                // Any value other than ORIENTATION_PORTRAIT, including ORIENTATION_UNDEFINED,
                // counts as landscape.
                isPortrait = (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
                String orientationValue = isPortrait ? "PORTRAIT" : "LANDSCAPE";
                XLog.logFormatted(TAG, "newConfig.orientation = %d, orientationValue = %s",
                        newConfig.orientation, orientationValue);
                if (null == videoPlayer) {
                    return;
                }
                boolean isInDisplayCutoutMode;
                // Portrait passes true to CutoutUtil.setLayoutInDisplayCutout and landscape passes
                // false; release sets it back to true.
                if (isPortrait) {
                    videoPlayer.onSwitchToPortrait();
                    isInDisplayCutoutMode = true;
                } else {
                    isInDisplayCutoutMode = false;
                    videoPlayer.onSwitchToLandscape();
                }
                Activity activity = getActivity();
                if (ActivityUtils.isActive(activity)) {
                    CutoutUtil.setLayoutInDisplayCutout(activity.getWindow(), isInDisplayCutoutMode);
                }
                // Goes to the main bridge as a global event carrying "PORTRAIT" or "LANDSCAPE",
                // separate from the per-view events sent by sendRnMsgToRn.
                ReactBridgeUtils.emitEventToMain("onOrientationChanged", orientationValue);
            }
        };
    }

    private void sendRnMsgToRnOnPlayerStatus(VideoPlayerView videoPlayer, String playerStatus) {
        XLog.logFormatted(TAG, "sendRnMsgToRnOnPlayerStatus(%s)", playerStatus);
        WritableMap resultMap = Arguments.createMap();
        resultMap.putString("playerStatus", playerStatus);
        sendRnMsgToRn(videoPlayer, "onPlayerStatus", resultMap);
    }

    /**
     * The payload key is currentTime, holding the second reported by the view's current-second
     * listener.
     */
    private void sendRnMsgToRnOnPlayerCurrentTime(VideoPlayerView videoPlayer, int second) {
        WritableMap resultMap = Arguments.createMap();
        resultMap.putInt("currentTime", second);
        sendRnMsgToRn(videoPlayer, "onPlayerCurrentTime", resultMap);
    }

    /**
     * The payload key is time, unlike currentTime in the current-time event, so JS reads the two
     * under different names.
     */
    private void sendRnMsgToRnOnTotalVideoTime(VideoPlayerView videoPlayer, int second) {
        WritableMap resultMap = Arguments.createMap();
        resultMap.putInt("time", second);
        sendRnMsgToRn(videoPlayer, "onTotalVideoTime", resultMap);
    }

    private void sendRnMsgToRnOnClickPlayerButtonFun(VideoPlayerView videoPlayer, String buttonType) {
        XLog.logFormatted(TAG, "sendRnMsgToRnOnClickPlayerButtonFun(%s)", buttonType);
        WritableMap msgMap = Arguments.createMap();
        msgMap.putString("type", buttonType);
        sendRnMsgToRn(videoPlayer, "onClickPlayerButton", msgMap);
    }

    private void sendRnMsgToRnOnAuthExpired(VideoPlayerView videoPlayer) {
        sendRnMsgToRn(videoPlayer, "onAuthExpired", null);
    }

    /**
     * Every per-view event passes through here, addressed by the view's React tag from getId so it
     * reaches the matching component's prop. The payload may be null.
     */
    private void sendRnMsgToRn(VideoPlayerView videoPlayer, String eventName,
                               @Nullable WritableMap msgMap) {
        ReactBridgeUtils.receiveEvent(themedReactContext, videoPlayer.getId(), eventName, msgMap);
    }

    private void setHiddenShareButton(VideoPlayerView videoPlayer) {
        videoPlayer.setShareInfo(null, false, null, null);
    }

    /**
     * true pins portrait, and false frees the orientation to UNSPECIFIED, which lets
     * lockCurrentOrientationTemporarily act again. A null from BooleanUtil.toBoolean does nothing.
     * isPortrait is not touched here; it follows only when the configuration broadcast arrives.
     */
    private void lockScreen(Boolean lock) {
        Activity activity = getActivity();
        if (null == lock || ActivityUtils.isInactive(activity)) {
            return;
        }
        setScreenOrientationState(lock ? ScreenOrientation.PORTRAIT : ScreenOrientation.UNSPECIFIED);
        activity.setRequestedOrientation(
                lock ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    private void seekToTime(VideoPlayerView videoPlayer, @Nullable Integer position) {
        if (null == position) {
            return;
        }
        videoPlayer.seekTo(position);
    }

    /**
     * Pauses and destroys the view, drops the receiver, then returns brightness, window flags and
     * cutout layout to their defaults. The window steps need an active activity and are skipped
     * without one. releaseReceiver also returns early in that case, so the receiver stays
     * registered.
     */
    private void release(VideoPlayerView playerView) {
        playerView.pause();
        playerView.destroy();
        releaseReceiver();
        recoverySystemBrightness();
        removeSecureAndKeepScreenOnFlagToWindow();
        final Activity activity = getActivity();
        if (ActivityUtils.isActive(activity)) {
            CutoutUtil.setLayoutInDisplayCutout(activity.getWindow(), true);
        }
    }

    /**
     * The counterpart of addSecureAndKeepScreenOnFlagToWindow. Both flags are cleared together,
     * including any keep-screen-on flag set elsewhere on the same window.
     */
    private void removeSecureAndKeepScreenOnFlagToWindow() {
        XLog.logVerbose(TAG, "removeSecureAndKeepScreenOnFlagToWindow()");
        final Activity activity = getActivity();
        if (null == activity) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_SECURE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });
    }

    // 用于在页面退出时回复系统的亮度
    private void recoverySystemBrightness() {
        XLog.logVerbose(TAG, "recoverySystemBrightness()");
        final Activity activity = getActivity();
        if (null == activity) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Window window = activity.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                // BRIGHTNESS_OVERRIDE_NONE is a negative value that returns control of brightness
                // to the system setting.
                lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
                window.setAttributes(lp);
            }
        });
    }

    private void recoveryWindowBrightness(final VideoPlayerView videoPlayer) {
        XLog.logVerbose(TAG, "recoveryWindowBrightness()");
        // The view's brightness is read on the calling thread before posting, so the value applied
        // is the one at call time.
        final float brightness = videoPlayer.getCurrentScreenBrightness();
        final Activity activity = getActivity();
        if (null == activity) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Window window = activity.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.screenBrightness = brightness;
                window.setAttributes(lp);
            }
        });
    }

    private void releaseReceiver() {
        final Activity activity = getActivity();
        if (null == activity) {
            return;
        }
        // Skipped when no receiver exists, for example after an earlier successful release.
        if (null == receiver) {
            return;
        }
        // The field is cleared only after a successful unregister. An IllegalArgumentException,
        // which Android throws for a receiver that is not registered, is reported and the field is
        // kept, so a later call tries again.
        try {
            activity.unregisterReceiver(receiver);
            receiver = null;
        } catch (IllegalArgumentException e) {
            XLog.reportException(e);
        }
    }

    private void logExecuteReceiveCommand(int commandId, @Nullable ReadableArray args) {
    }

    /**
     * Every code except 10 shows its overlay and then pauses playback. Code 10 calls
     * onCatalogHint(5) and returns without pausing, and unknown codes show nothing but still
     * pause. Codes 1 and 22 both show the mask, while 13, 14, 17 and 20 are login prompts that
     * differ only in their text.
     */
    private void setShowPopLayerWithCode(VideoPlayerView videoPlayer, int code) {
        switch (code) {
            case 1: {
                videoPlayer.showMaskState(true);
                break;
            }
            case 9: {
                videoPlayer.showOpenVipPrompt(true);
                break;
            }
            case 11: {
                videoPlayer.showLoginOrVipButtonsWithText(true, "非会员用户仅能观看部分内容，观看全部视频请开通会员");
                break;
            }
            case 12: {
                videoPlayer.showLoginOrVipButtonsWithText(true, "示例课堂付费视频，请开通会员进行学习");
                break;
            }
            case 13: {
                videoPlayer.showLoginPrompt(true, "免费课程，请登录后观看");
                break;
            }
            case 14: {
                videoPlayer.showLoginPrompt(true, "付费课程，请购买后观看");
                break;
            }
            case 15: {
                videoPlayer.showPaidCoursePrompt(true, false);
                break;
            }
            case 16: {
                videoPlayer.showPaidCoursePrompt(true, true);
                break;
            }
            case 17: {
                videoPlayer.showLoginPrompt(true, "示例课堂免费工艺，请登录观看");
                break;
            }
            case 18: {
                videoPlayer.showCustomPrompt(true, "付费工艺，请购买后观看", "立即购买", "立即购买");
                break;
            }
            case 19: {
                videoPlayer.showCustomTwoButtonPrompt(true, "付费工艺，请购买后观看", "免费试看", "立即购买", "免费试看", "立即购买");
                break;
            }
            case 20: {
                videoPlayer.showLoginPrompt(true, "请登录后观看");
                break;
            }
            case 21: {
                videoPlayer.showCustomTwoButtonPrompt(true, "试看结束，购买后可观看全部内容", "重新试看", "立即购买", "重新试看", "立即购买");
                break;
            }
            case 22: {
                videoPlayer.showMaskState(true);
                break;
            }
            case 10: {
                videoPlayer.onCatalogHint(5);
                // return rather than break, so the catalog hint leaves playback running.
                return;
            }
            default: {
                break;
            }
        }
        // Reached by every code except 10, including codes with no matching case.
        videoPlayer.pausePlayback();
    }

}
