/*
 * An app-wide configuration record: several H5 page URLs, a download URL, a storage bucket name,
 * the category list, sort types and version info. Every class here, including the nested
 * VersionInfo and SortType, implements Serializable and PayMarker and offers getters only.
 */
package com.lantelor.xiaozaokjmain.config.model;

import com.lantelor.xiaozaokjmain.module.PayMarker;

import java.io.Serializable;
import java.util.List;

public class AppConfig implements Serializable, PayMarker {
	private String aboutUsH5;
	private List<Category> categoryList;
	private String downAppUrl;
	private String ossBucketName;
	private List<SortType> sortTypeList;
	private String userAgreementH5;
	private VersionInfo versionContent;
	private String vipCenterH5;

	public String getAboutUsH5() {
		return aboutUsH5;
	}
	public List<Category> getCategoryList() {
		return categoryList;
	}
	public String getDownAppUrl() {
		return downAppUrl;
	}
	public String getOssBucketName() {
		return ossBucketName;
	}
	public List<SortType> getSortTypeList() {
		return sortTypeList;
	}
	public String getUserAgreementH5() {
		return userAgreementH5;
	}
	public VersionInfo getVersionContent() {
		return versionContent;
	}
	public String getVipCenterH5() {
		return vipCenterH5;
	}

	public static class VersionInfo implements Serializable, PayMarker {
		/**
		 * These fields are package-private, so classes in this package can read or assign them
		 * directly without going through the getters; isForcedUpdate is boxed and can be null.
		 */
		Integer isForcedUpdate;
		String latestVersions;
		String updateExplain;

		public Integer getIsForcedUpdate() {
			return isForcedUpdate;
		}

		public String getLatestVersions() {
			return latestVersions;
		}

		public String getUpdateExplain() {
			return updateExplain;
		}
	}

	/**
	 * An id and name pair, shaped like Category but kept as a separate type.
	 */
	public static class SortType implements Serializable, PayMarker {
		private String id;
		private String name;

		public String getId() {
			return id;
		}
		public String getName() {
			return name;
		}
	}

}
