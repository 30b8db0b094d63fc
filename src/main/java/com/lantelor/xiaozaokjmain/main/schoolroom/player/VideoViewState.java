/*
 * Holds one of these as the player's state, returned by PlayerControl.getVideoViewStateEnum.
 */
package com.lantelor.xiaozaokjmain.main.schoolroom.player;

/**
 * Playback state of VideoPlayerView. STOP is set when the view stops the player, STOPPED when the
 * player reports it has stopped.
 */
public enum VideoViewState {
    INIT,
    PREPARE,
    PREPARE_OK,
    START,
    PAUSE,
    STOP,
    STOPPED,
    COMPLETE
}
