/*
 * A flat record of one course's details: ids, title, cover, introduce text, price kept as a
 * String, two Long time fields and several Integer flags. Only notCanWatch has a setter, so it is
 * the one field code can change after the object exists. The flags are boxed Integers and can be
 * null, so unboxing them without a check can throw.
 */
package com.lantelor.xiaozaokjmain.api.course.dto;

public class CourseDetail {
	private Integer canShare;
	private String chargeExplain;
	private Long companyId;
	private String courseCover;
	private String dataSourceName;
	private Integer hasChapter;
	private Long id;
	private String introduce;
	private Integer isBuy;
	private Integer isFree;
	private Integer isOpen;
	private Integer notCanWatch;
	private Long openDeadline;
	private String price;
	private Long startTime;
	private String title;
	private Integer type;

	public Integer getCanShare() {
		return canShare;
	}
	public String getChargeExplain() {
		return chargeExplain;
	}
	public Long getCompanyId() {
		return companyId;
	}
	public String getCourseCover() {
		return courseCover;
	}
	public String getDataSourceName() {
		return dataSourceName;
	}
	public Long getId() {
		return id;
	}
	public String getIntroduce() {
		return introduce;
	}
	public Integer getIsBuy() {
		return isBuy;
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
	public Long getOpenDeadline() {
		return openDeadline;
	}
	public String getPrice() {
		return price;
	}
	public Long getStartTime() {
		return startTime;
	}
	public String getTitle() {
		return title;
	}
	public Integer getType() {
		return type;
	}

	/**
	 * Accepts null, since the field is a boxed Integer.
	 */
	public void setNotCanWatch(Integer notCanWatch) {
		this.notCanWatch = notCanWatch;
	}
}
