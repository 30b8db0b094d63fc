/*
 * One page of course summaries: the list, a page number and a total, both boxed Integers that can
 * be null. Each CourseSummary is a flat read-only row carrying ids for the course video, company,
 * teacher and technics item, display strings such as titles, names and URLs, and Integer flags and
 * counts.
 */
package com.lantelor.xiaozaokjmain.api.course.dto;

import java.util.List;

public class CourseListPage {
	private List<CourseSummary> list;
	private Integer pageNo;
	private Integer total;

	public List<CourseSummary> getList() {
		return list;
	}
	public Integer getPageNo() {
		return pageNo;
	}
	public Integer getTotal() {
		return total;
	}

	public static class CourseSummary {
		private String categoryTagsName;
		private Long companyId;
		private String companyName;
		/**
		 * Boxed Long ids: an unset one is null rather than zero, so check before unboxing.
		 */
		private Long courseVideoId;
		private String coverUrl;
		private Integer isFree;
		private Integer isOpen;
		private Integer notCanWatch;
		private Integer playTime;
		/**
		 * Price is a String, as in CourseDetail.getPrice, so any arithmetic needs parsing first.
		 */
		private String price;
		private String teacherAvatar;
		private Long teacherId;
		private String teacherName;
		private Long technicsId;
		private String title;
		private Integer type;
		private Integer videoNum;

		public String getCategoryTagsName() {
			return categoryTagsName;
		}
		public Long getCompanyId() {
			return companyId;
		}
		public String getCompanyName() {
			return companyName;
		}
		public Long getCourseVideoId() {
			return courseVideoId;
		}
		public String getCoverUrl() {
			return coverUrl;
		}
		public Integer getIsFree() {
			return isFree;
		}
		public Integer getIsOpen() {
			return isOpen;
		}
		public Integer getNotCanWatch() {
			return notCanWatch;
		}
		public Integer getPlayTime() {
			return playTime;
		}
		public String getPrice() {
			return price;
		}
		public String getTeacherAvatar() {
			return teacherAvatar;
		}
		public Long getTeacherId() {
			return teacherId;
		}
		public String getTeacherName() {
			return teacherName;
		}
		public Long getTechnicsId() {
			return technicsId;
		}
		public String getTitle() {
			return title;
		}
		public Integer getType() {
			return type;
		}
		public Integer getVideoNum() {
			return videoNum;
		}
	}
}
