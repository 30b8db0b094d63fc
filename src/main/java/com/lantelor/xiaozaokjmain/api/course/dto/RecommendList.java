/*
 * Wraps a list of RecommendItem entries. Each item holds a content id, cover URL, H5 URL and an
 * int source. setCoverUrl is the only mutator and returns the same item, so calls can chain.
 */
package com.lantelor.xiaozaokjmain.api.course.dto;

import java.util.List;

public class RecommendList {
	private List<RecommendItem> list;

	public List<RecommendItem> getList() {
		return list;
	}

	public static class RecommendItem {
		private long contentId;
		private String coverUrl;
		private String h5Url;
		private int source;

		public long getContentId() {
			return contentId;
		}

		public String getCoverUrl() {
			return coverUrl;
		}

		public String getH5Url() {
			return h5Url;
		}

		public int getSource() {
			return source;
		}

		public RecommendItem setCoverUrl(String coverUrl) {
			this.coverUrl = coverUrl;
			return this;
		}
	}
}
