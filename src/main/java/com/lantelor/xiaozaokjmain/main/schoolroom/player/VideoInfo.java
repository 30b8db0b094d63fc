/*
 * Only isTrial reads trialPolicy; getPlayStatus always answers PLAYABLE and refresh does nothing.
 */
package com.lantelor.xiaozaokjmain.main.schoolroom.player;

/**
 * The video being played. Without a trial policy the whole video is playable.
 */
public class VideoInfo {

    /**
     * Says for each second of playback whether watching may go on; null when the video has no
     * trial.
     */
    public TrialPolicy trialPolicy;

    /**
     * Called with a playback position in seconds.
     */
    public interface TrialPolicy {
        PlayStatus.Kind statusAt(int second);
    }

    /**
     * Nothing is cached here, so there is nothing to refresh.
     */
    public void refresh() {
    }

    public PlayStatus.Kind getPlayStatus() {
        return PlayStatus.Kind.PLAYABLE;
    }

    /**
     * Any second from 0 upward is accepted; for example, 0 passes and -1 fails.
     */
    public boolean isValidBuffered(int bufferedSecond) {
        return bufferedSecond >= 0;
    }

    public boolean isTrial() {
        return trialPolicy != null;
    }
}
