// Stand-in for the Aliyun player SDK's VidAuth (VOD server cannot run on this JVM): a VOD video id with its play auth, region and wanted quality.
package com.aliyun.player.source;

public class VidAuth {

    private String vid;
    private String playAuth;
    private String region;
    private String quality;
    private boolean forceQuality;

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getPlayAuth() {
        return playAuth;
    }

    public void setPlayAuth(String playAuth) {
        this.playAuth = playAuth;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality, boolean forceQuality) {
        this.quality = quality;
        this.forceQuality = forceQuality;
    }
}
