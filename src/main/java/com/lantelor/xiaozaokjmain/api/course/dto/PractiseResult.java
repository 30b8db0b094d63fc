/*
 * The read-only result of a practice attempt: a status and two scores as boxed Integers, two
 * percentages kept as Strings, and an H5 URL.
 */
package com.lantelor.xiaozaokjmain.api.course.dto;

public class PractiseResult {
	private String beatAllPercent;
	private String beatCompanyPercent;
	private String practiseH5Url;
	private Integer status;
	private Integer zaoyiScoreSelf;
	private Integer zaoyiScoreTotal;

	public String getBeatAllPercent() {
		return beatAllPercent;
	}
	public String getBeatCompanyPercent() {
		return beatCompanyPercent;
	}
	public String getPractiseH5Url() {
		return practiseH5Url;
	}
	public Integer getStatus() {
		return status;
	}
	public Integer getZaoyiScoreSelf() {
		return zaoyiScoreSelf;
	}
	public Integer getZaoyiScoreTotal() {
		return zaoyiScoreTotal;
	}
}
