/*
 * A read-only push message with title, content, source, cover and H5 URL strings, a Long id and
 * push time, an Integer type and a nested ShareInfo held in shareVo.
 */
package com.lantelor.xiaozaokjmain.api.course.dto;

public class PushMessage {
	private String content;
	private String coverUrl;
	private String h5Url;
	private Long id;
	private Long pushTime;
	private ShareInfo shareVo;
	private String source;
	private String title;
	private Integer type;

	public String getContent() {
		return content;
	}
	public String getCoverUrl() {
		return coverUrl;
	}
	public String getH5Url() {
		return h5Url;
	}
	public Long getId() {
		return id;
	}
	public Long getPushTime() {
		return pushTime;
	}
	public ShareInfo getShareVo() {
		return shareVo;
	}
	public String getSource() {
		return source;
	}
	public String getTitle() {
		return title;
	}
	public Integer getType() {
		return type;
	}
}
