/*
 * A viewer's watch record for a course video; all three fields are boxed and null when unset, and
 * only historyTime can change after population.
 */
package com.lantelor.xiaozaokjmain.api.course.dto;

public class WatchHistory {
    private Long courseVideoId;
    private Integer historyTime;
    private Integer type;

    public Long getCourseVideoId() {
        return courseVideoId;
    }

    public Integer getHistoryTime() {
        return historyTime;
    }

    public Integer getType() {
        return type;
    }

    public void setHistoryTime(Integer historyTime) {
        this.historyTime = historyTime;
    }

}
