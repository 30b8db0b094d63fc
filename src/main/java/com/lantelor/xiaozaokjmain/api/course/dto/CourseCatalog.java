/*
 * Describes a course catalog as a three-level tree: the outer list of chapters, each chapter's sub
 * list of sections, and each section's sub list of lessons, plus a total count. Every level
 * carries an id, a name and two int video counts, and lessons are the leaves with no sub list.
 * Only the chapter level has setters, for its id and its section list, so code can relabel a
 * chapter or swap its sections after the tree exists.
 */
package com.lantelor.xiaozaokjmain.api.course.dto;

import java.io.Serializable;
import java.util.List;

public class CourseCatalog {
	private List<CatalogChapter> list;
	private int total;

	public List<CatalogChapter> getList() {
		return list;
	}
	public int getTotal() {
		return total;
	}

	public static class CatalogChapter implements Serializable {
		private String id;
		private int lectVideoNum;
		private String name;
		private List<CatalogSection> sub;
		private int techVideoNum;

		public String getId() {
			return id;
		}
		public String getName() {
			return name;
		}
		public List<CatalogSection> getSub() {
			return sub;
		}

		public void setId(String id) {
			this.id = id;
		}

		/**
		 * Stores the given list by reference rather than copying it, so later changes to that list
		 * show through getSub.
		 */
		public void setSub(List<CatalogSection> sub) {
			this.sub = sub;
		}

		public static class CatalogSection implements Serializable {
			private String id;
			private int lectVideoNum;
			private String name;
			private List<CatalogLesson> sub;
			private int techVideoNum;

			public String getId() {
				return id;
			}
			public int getLectVideoNum() {
				return lectVideoNum;
			}
			public String getName() {
				return name;
			}
			public List<CatalogLesson> getSub() {
				return sub;
			}
			public int getTechVideoNum() {
				return techVideoNum;
			}

			public static class CatalogLesson implements Serializable {
				private String id;
				private int lectVideoNum;
				private String name;
				private int techVideoNum;

				public String getId() {
					return id;
				}
				public int getLectVideoNum() {
					return lectVideoNum;
				}
				public String getName() {
					return name;
				}
				public int getTechVideoNum() {
					return techVideoNum;
				}
			}
		}
	}
}
