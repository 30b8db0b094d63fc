/*
 * One page of TechnicsItem entries plus a total count that nothing here ties to the list's size.
 */
package com.lantelor.xiaozaokjmain.api.course.dto;

import java.util.List;

public class PagedCourseList {
    private List<TechnicsItem> list;
    private int total;

    public List<TechnicsItem> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }
}
