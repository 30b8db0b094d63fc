/*
 * VideoPlayerView reports playback events to its page through this and asks it for orientation
 * control and a main-thread handler. The page is attached with PlayerControl.setPageInterface.
 */
package com.lantelor.xiaozaokjmain.main.schoolroom.player;

import android.os.Handler;

/**
 * What VideoPlayerView asks of the page that hosts it.
 */
public interface PageCallback {

    /** The buy button of the paid-course prompt. */
    void onFreeTrialClick(VideoPlayerView videoPlayer);

    /** Returns true when the page handled the end itself, so no replay mask is shown. */
    boolean onPlayComplete(VideoPlayerView videoPlayer);

    /**
     * second is the video's total length in seconds.
     */
    void onTotalVideoTime(VideoPlayerView videoPlayer, int second);

    /**
     * second is the playback position in seconds.
     */
    void onPlayProgress(int second, boolean manual);

    /** The first frame of the first playback. */
    void onPrepared();

    /** The enlarge button. */
    void onSwitchScreenClick();

    void onStopped();

    /** A board closed: undo a temporary orientation lock. */
    void restoreUnspecifiedOrientation();

    boolean isPortrait();

    /** A handler on the main looper. */
    Handler getHandler();

    /** A board opened: keep the current orientation while it is open. */
    void lockCurrentOrientationTemporarily();
}
