/*
 * Bundles what is shown for one course: the CourseDetail, a share block, the teacher list, a
 * chapter tree rooted at a single CourseChapter, a watch history and a URL string. Teacher is a
 * nested read-only record holding one teacher's id, name, avatar URL and introduce text.
 */
package com.lantelor.xiaozaokjmain.api.course.dto;

import java.util.List;

public class CourseInfo {
	private CourseDetail course;
	private String courseInfoH5Url;
	private ShareInfo share;
	private List<Teacher> teacherList;
	private CourseChapter videoInfo;
	private WatchHistory watchHistory;

	public CourseDetail getCourse() {
		return course;
	}
	public String getCourseInfoH5Url() {
		return courseInfoH5Url;
	}
	public ShareInfo getShare() {
		return share;
	}
	public List<Teacher> getTeacherList() {
		return teacherList;
	}
	public CourseChapter getVideoInfo() {
		return videoInfo;
	}
	public WatchHistory getWatchHistory() {
		return watchHistory;
	}

	public static class Teacher {
		private String avatarUrl;
		private String introduce;
		private String realName;
		private Long teacherId;

		public String getAvatarUrl() {
			return avatarUrl;
		}
		public String getIntroduce() {
			return introduce;
		}
		public String getRealName() {
			return realName;
		}
		public Long getTeacherId() {
			return teacherId;
		}
	}
}
