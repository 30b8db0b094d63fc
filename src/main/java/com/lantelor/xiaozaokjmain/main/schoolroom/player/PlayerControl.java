/*
 * Lets a page drive its player without knowing VideoPlayerView's concrete type. Besides playback
 * commands it takes lifecycle calls (onResume, onRestart, onNewIntent, destroy), and its show
 * methods toggle the prompts drawn over the video. setPageInterface links the player back to the
 * page.
 */
package com.lantelor.xiaozaokjmain.main.schoolroom.player;

import android.content.Intent;

import com.lantelor.xiaozaokjmain.api.course.dto.ShareInfo;

/**
 * The player as a page drives it.
 */
public interface PlayerControl {

    void destroy();

    /**
     * The current playback state, as a single VideoViewState value.
     */
    VideoViewState getVideoViewStateEnum();

    void pause();

    void reset();

    void setPageInterface(PageCallback callback);

    void restorePlayState();

    boolean dismissBoards();

    void onSwitchToPortrait();

    void showVipOnlyDialog();

    void onRestart();

    void stop();

    void showReplayOneBtn(boolean show);

    void onResume();

    void showOpenVipPrompt(boolean show);

    void onSwitchToLandscape();

    void setShareInfo(ShareInfo shareInfo, boolean shareVisible, Long id, Integer type);

    void showLoginOrVipButtons(boolean show);

    void onCatalogHint(int delaySeconds);

    void showPaidCoursePrompt(boolean show, boolean showButton);

    void showLoginPrompt(boolean show, String text);

    void prepare(boolean startAfterPrepare);

    void onNewIntent(Intent intent);
}
