// Stand-in for the Aliyun player SDK's MediaInfo (VOD server cannot run on this JVM): what a prepared source is: its id, title, duration in ms and tracks.
package com.aliyun.player.nativeclass;

import java.util.ArrayList;
import java.util.List;

public class MediaInfo {

    /**
     * The video id and title can be set but not read here, unlike the SDK's getVideoId and
     * getTitle.
     */
    private String videoId;
    private String title;
    private int duration;
    private List<TrackInfo> trackInfos = new ArrayList<>();

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public List<TrackInfo> getTrackInfos() {
        return trackInfos;
    }
}
