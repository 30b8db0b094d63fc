// Stand-in for the Aliyun player SDK's TrackInfo (VOD server cannot run on this JVM): one stream of a media, for VOD one definition (quality) of the video.
package com.aliyun.player.nativeclass;

public class TrackInfo {

    /**
     * Only TYPE_VOD exists here; the SDK's Type also has video, audio and subtitle tracks.
     */
    public enum Type {
        TYPE_VOD
    }

    private final int index;
    private final Type type;
    private final String vodDefinition;
    private long vodFileSize;
    private String vodFormat;

    public TrackInfo(int index, Type type, String vodDefinition) {
        this.index = index;
        this.type = type;
        this.vodDefinition = vodDefinition;
    }

    public int getIndex() {
        return index;
    }

    public Type getType() {
        return type;
    }

    public String getVodDefinition() {
        return vodDefinition;
    }

    public long getVodFileSize() {
        return vodFileSize;
    }

    public void setVodFileSize(long vodFileSize) {
        this.vodFileSize = vodFileSize;
    }

    public String getVodFormat() {
        return vodFormat;
    }

    public void setVodFormat(String vodFormat) {
        this.vodFormat = vodFormat;
    }
}
