/*
 * Serves only as a namespace for Kind; it holds no fields or methods.
 */
package com.lantelor.xiaozaokjmain.main.schoolroom.player;

/**
 * What a video allows at a point of playback.
 */
public class PlayStatus {

    public enum Kind {
        PLAYABLE,
        // 试看结束，需开通VIP才能继续观看收费工艺
        DISPLAY_NEED_OPEN_VIP_FOR_CHARGE_TECHNICS_AFTER_WATCHING_TRIAL
    }
}
