/*
 * Holds four share strings: an H5 URL, a title, a cover and a description. It can be built empty
 * or with all four values at once, and afterwards only the cover can be changed.
 */
package com.lantelor.xiaozaokjmain.api.course.dto;

import java.io.Serializable;

import javax.annotation.Nonnull;

public class ShareInfo implements Serializable {
	private String shareH5Url;
	private String shareTitle;
	private String shareCover;
	private String shareDesc;

	public ShareInfo() {
	}

	public String getShareCover() {
		return shareCover;
	}

	public String getShareDesc() {
		return shareDesc;
	}

	public String getShareH5Url() {
		return shareH5Url;
	}

	public String getShareTitle() {
		return shareTitle;
	}

	public void setShareCover(String shareCover) {
		this.shareCover = shareCover;
	}

	/**
	 * Never returns null; a null field prints as the text null inside its quotes, for example
	 * shareTitle='null'.
	 */
	@Override
	@Nonnull
	public String toString() {
		return "Share{" +
				"shareH5Url='" + shareH5Url + '\'' +
				", shareTitle='" + shareTitle + '\'' +
				", shareCover='" + shareCover + '\'' +
				", shareDesc='" + shareDesc + '\'' +
				'}';
	}

	public ShareInfo(String shareH5Url, String shareTitle, String shareCover, String shareDesc) {
		this.shareH5Url = shareH5Url;
		this.shareTitle = shareTitle;
		this.shareCover = shareCover;
		this.shareDesc = shareDesc;
	}
}
