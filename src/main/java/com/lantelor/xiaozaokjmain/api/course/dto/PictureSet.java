/*
 * Holds a list of PictureItem entries and an int index, both read-only. Each PictureItem pairs a
 * big picture URL and its width and height with a small picture's id, start coordinates and size,
 * plus a thumbnail URL. All its numbers are primitives, so an unset one reads as 0.
 */
package com.lantelor.xiaozaokjmain.api.course.dto;

import java.io.Serializable;
import java.util.List;

public class PictureSet implements Serializable {
	private int index;
	private List<PictureItem> pictures;

	public int getIndex() {
		return index;
	}
	public List<PictureItem> getPictures() {
		return pictures;
	}

	public static class PictureItem implements Serializable {
		private int bigHeight;
		private String bigPictureUrl;
		private int bigWidth;
		private int smallHeight;
		private long smallPictureId;
		private int smallStartX;
		private int smallStartY;
		private int smallWidth;
		private String thumbnailsPictureUrl;

		public int getBigHeight() {
			return bigHeight;
		}
		public String getBigPictureUrl() {
			return bigPictureUrl;
		}
		public int getBigWidth() {
			return bigWidth;
		}
		public int getSmallHeight() {
			return smallHeight;
		}
		public long getSmallPictureId() {
			return smallPictureId;
		}
		public int getSmallStartX() {
			return smallStartX;
		}
		public int getSmallStartY() {
			return smallStartY;
		}
		public int getSmallWidth() {
			return smallWidth;
		}
		public String getThumbnailsPictureUrl() {
			return thumbnailsPictureUrl;
		}
	}
}
