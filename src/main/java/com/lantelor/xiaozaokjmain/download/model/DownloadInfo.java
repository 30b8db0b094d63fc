/*
 * Holds only data, with no logic in its accessors. Several fields have only a getter or only a
 * setter (playAuth, subTitle, title, downloadSpeed, reason), so code here can read or write just
 * one side of them. Gson reads and writes fields directly, so it carries all of them.
 */
package com.lantelor.xiaozaokjmain.download.model;

/**
 * One video download as the React side sends and receives it (Gson-mapped). dlStatus is the
 * ordinal of the task's DownloadTask.Status, downSize the bytes saved so far and percent 0-100.
 */
public class DownloadInfo {

    /**
     * Together with videoId this identifies the task, matching the key of the download_task table.
     */
    private Long userId;
    /**
     * Together with id this names the object the video belongs to; DownloadDatabase.queryByObject
     * filters on both.
     */
    private Integer type;
    private Long id;
    private Long subId;
    private String videoId;
    /**
     * Has no setter, so it is filled only from JSON.
     */
    private String playAuth;
    private String quality;
    private String title;
    private String subTitle;
    /**
     * For example, 4 is Stop and 5 is Complete, following the order of DownloadTask.Status.
     */
    private int dlStatus;
    private long downSize;
    private String downloadedFilePath;
    private int percent;
    /**
     * Display text for the React side; it is never read back here.
     */
    private String downloadSpeed;
    /**
     * Write-only here; it reaches the React side only through Gson.
     */
    private String reason;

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

    public String getPlayAuth() {
        return playAuth;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public int getDlStatus() {
        return dlStatus;
    }

    public void setDlStatus(int dlStatus) {
        this.dlStatus = dlStatus;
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

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public void setDownloadSpeed(String downloadSpeed) {
        this.downloadSpeed = downloadSpeed;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
