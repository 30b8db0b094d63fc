/*
 * One page of TechnicsItem rows with a page number and a total, both primitive ints that default
 * to 0.
 */
package com.lantelor.xiaozaokjmain.api.course.dto;

import java.util.List;

public class TechnicsPage {
	private List<TechnicsItem> list;
	private int pageNo;
	private int total;

	public List<TechnicsItem> getList() {
		return list;
	}
	public int getPageNo() {
		return pageNo;
	}
	public int getTotal() {
		return total;
	}
}
