/*
 * Holds one page of Category entries and a total count; it has getters only and never assigns its
 * fields.
 */
package com.lantelor.xiaozaokjmain.api.course.dto;

import com.lantelor.xiaozaokjmain.config.model.Category;

import java.io.Serializable;
import java.util.List;

public class CategoryPage implements Serializable {
	private List<Category> list;
	private int total;

	public List<Category> getList() {
		return list;
	}
	public int getTotal() {
		return total;
	}
}
