/*
 * Pairs a video id with a play auth string, both read-only.
 */
package com.lantelor.xiaozaokjmain.api.course.dto;

public class VideoPlayAuth {
	private String playAuth;
	private String videoId;

	public String getPlayAuth() {
		return playAuth;
	}
	public String getVideoId() {
		return videoId;
	}
}
