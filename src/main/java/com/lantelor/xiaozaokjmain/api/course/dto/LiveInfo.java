/*
 * Read-only live-session status: a boxed start flag, a Long start time and a ShareInfo.
 */
package com.lantelor.xiaozaokjmain.api.course.dto;

public class LiveInfo {
	private Integer isStart;
	private ShareInfo share;
	private Long startTime;

	public Integer getIsStart() {
		return isStart;
	}
	public ShareInfo getShare() {
		return share;
	}
	public Long getStartTime() {
		return startTime;
	}
}
