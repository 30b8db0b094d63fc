/*
 * A read-only row for one technics video: ids, title, teacher name and avatar, cover, category tag
 * string, play time and type. Every number except isFree is a primitive, so an unset value reads
 * as 0; isFree alone is a boxed Integer that can be null.
 */
package com.lantelor.xiaozaokjmain.api.course.dto;

public class TechnicsItem {
	private String categoryTagsName;
	private String coverUrl;
	private Integer isFree;
	private int playTime;
	private String teacherAvatar;
	private long teacherId;
	private String teacherName;
	private long technicsId;
	private String title;
	private int type;

	public String getCategoryTagsName() {
		return categoryTagsName;
	}
	public String getCoverUrl() {
		return coverUrl;
	}
	public Integer getIsFree() {
		return isFree;
	}
	public int getPlayTime() {
		return playTime;
	}
	public String getTeacherAvatar() {
		return teacherAvatar;
	}
	public long getTeacherId() {
		return teacherId;
	}
	public String getTeacherName() {
		return teacherName;
	}
	public long getTechnicsId() {
		return technicsId;
	}
	public String getTitle() {
		return title;
	}
	public int getType() {
		return type;
	}
}
