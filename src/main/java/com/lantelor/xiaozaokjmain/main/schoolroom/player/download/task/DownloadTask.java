/*
 * A mutable record that DownloadDatabase saves and restores row by row and DownloadListener
 * callbacks hand around. Its status has two outside forms: the database keeps the enum's name, and
 * the React side gets its ordinal through getDlStatus and setDlStatus.
 */
package com.lantelor.xiaozaokjmain.main.schoolroom.player.download.task;

import com.aliyun.player.source.VidAuth;

/**
 * One video download of a user: what it is, where it stands and the VOD auth it downloads with.
 * size is the file's bytes, downSize the bytes saved so far; lastPercent and lastUpdateTime are
 * the speed baseline of DownloadHelper.toDownloadInfo and are not stored.
 */
public class DownloadTask {

    /**
     * Ordinals follow this order, from Idle at 0 to File at 7, so Stop is 4. Inserting or
     * reordering values changes the numbers the React side sees, and renaming one breaks reading
     * rows stored under the old name.
     */
    public enum Status {
        Idle, Prepare, Wait, Start, Stop, Complete, Error, File
    }

    /**
     * userId and videoId together key the task's row in DownloadDatabase.
     */
    private Long userId;
    private Integer type;
    private Long id;
    private Long subId;
    private String videoId;
    private String title;
    private String quality;
    /**
     * A new task starts as Idle until a status is set.
     */
    private Status status = Status.Idle;
    private int percent;
    private long size;
    private long downSize;
    private String downloadedFilePath;
    /**
     * Only its play auth is stored; DownloadDatabase rebuilds it with vid and quality from the
     * row.
     */
    private VidAuth vidAuth;
    private int lastPercent;
    private long lastUpdateTime;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getSubId() {
        return subId;
    }

    public void setSubId(Long subId) {
        this.subId = subId;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDownSize() {
        return downSize;
    }

    public void setDownSize(long downSize) {
        this.downSize = downSize;
    }

    public String getDownloadedFilePath() {
        return downloadedFilePath;
    }

    public void setDownloadedFilePath(String downloadedFilePath) {
        this.downloadedFilePath = downloadedFilePath;
    }

    public VidAuth getVidAuth() {
        return vidAuth;
    }

    public void setVidAuth(VidAuth vidAuth) {
        this.vidAuth = vidAuth;
    }

    public int getLastPercent() {
        return lastPercent;
    }

    public void setLastPercent(int lastPercent) {
        this.lastPercent = lastPercent;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    /** The status as the React side gets it: its ordinal. */
    public int getDlStatus() {
        return status.ordinal();
    }

    public void setDlStatus(int dlStatus) {
        // Indexes values() directly, so 3 gives Start, and a number outside 0 to 7 throws
        // ArrayIndexOutOfBoundsException.
        status = Status.values()[dlStatus];
    }
}
