/*
 * A chapter node that can nest: sub holds child chapters of this same type and videoList holds the
 * VideoItem entries at this level, all read through getters only.
 */
package com.lantelor.xiaozaokjmain.api.course.dto;

import java.util.List;

public class CourseChapter {
	private Long chapterId;
	private String chapterName;
	private Integer sort;
	private List<CourseChapter> sub;
	private List<VideoItem> videoList;

	public Long getChapterId() {
		return chapterId;
	}
	public String getChapterName() {
		return chapterName;
	}
	public Integer getSort() {
		return sort;
	}
	public List<CourseChapter> getSub() {
		return sub;
	}
	public List<VideoItem> getVideoList() {
		return videoList;
	}
}
