/*
 * A read-only entry for one video, as listed in CourseChapter.videoList: a title, a lecture id,
 * play and free times, and flags for having a video, free access and play type, all boxed and
 * nullable.
 */
package com.lantelor.xiaozaokjmain.api.course.dto;

public class VideoItem {
	private Integer freeTime;
	private Integer hasVideo;
	private Integer isFree;
	private Long lectureId;
	private Integer playTime;
	private Integer playType;
	private String videoTitle;

	public Integer getFreeTime() {
		return freeTime;
	}
	public Integer getHasVideo() {
		return hasVideo;
	}
	public Integer getIsFree() {
		return isFree;
	}
	public Long getLectureId() {
		return lectureId;
	}
	public Integer getPlayTime() {
		return playTime;
	}
	public Integer getPlayType() {
		return playType;
	}
	public String getVideoTitle() {
		return videoTitle;
	}
}
