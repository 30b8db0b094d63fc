/*
 * A read-only summary of one lecture. lectureId is a primitive long, so an unset id reads as 0
 * rather than null, while isFree is a boxed Integer that can be null.
 */
package com.lantelor.xiaozaokjmain.api.course.dto;

public class LectureInfo {
	private String categoryTagsName;
	private String coverUrl;
	private Integer isFree;
	private long lectureId;
	private String realName;
	private String title;

	public String getCategoryTagsName() {
		return categoryTagsName;
	}
	public String getCoverUrl() {
		return coverUrl;
	}
	public Integer getIsFree() {
		return isFree;
	}
	public long getLectureId() {
		return lectureId;
	}
	public String getRealName() {
		return realName;
	}
	public String getTitle() {
		return title;
	}
}
