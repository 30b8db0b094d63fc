/*
 * Holds the parsed detail of one course as read-only data: guide page addresses, free-access
 * values, related items, hard-point clips, share data, the step outline, the main video and the
 * viewer's watch record. Each getter returns its field as stored, and the nested static classes
 * give the shapes of the list items and sub-objects. The outer class has no setters, so its fields
 * are either written by reflective field binding such as a JSON parser or keep their Java
 * defaults.
 */
package com.lantelor.xiaozaokjmain.api.course.dto;

import java.util.List;

public class CourseDetail2 {

    private String costGuideH5Url;
    /**
     * This is a primitive, so a missing value reads as 0, while isFree below is boxed and can be
     * null; unboxing getIsFree() into an int throws NullPointerException when it was never set.
     */
    private int freeTime;
    private Integer isFree;
    private List<LikeTechnique> likeTechnicesList;
    private String techGuideH5Url;
    private List<DifficultPoint> difficultPoint;
    private ShareInfo share;
    /**
     * These lists are null when never filled, so check stepList, difficultPoint and
     * likeTechnicesList before iterating them.
     */
    private List<CourseStep> stepList;
    private VideoUrlInfo videoUrlInfoVo;
    private WatchHistory watchHistory;

    public String getCostGuideH5Url() {
        return costGuideH5Url;
    }

    public List<DifficultPoint> getDifficultPoint() {
        return difficultPoint;
    }

    public int getFreeTime() {
        return freeTime;
    }

    public Integer getIsFree() {
        return isFree;
    }

    public List<LikeTechnique> getLikeTechnicesList() {
        return likeTechnicesList;
    }

    public ShareInfo getShare() {
        return share;
    }

    public List<CourseStep> getStepList() {
        return stepList;
    }

    public String getTechGuideH5Url() {
        return techGuideH5Url;
    }

    public VideoUrlInfo getVideoUrlInfoVo() {
        return videoUrlInfoVo;
    }

    public WatchHistory getWatchHistory() {
        return watchHistory;
    }

    /**
     * One entry of the step outline; startTime is the only field here with a setter, so only it
     * can change after population.
     */
    public static class CourseStep {


        /**
         * stepTitle : string
         * startTime : 0
         * stepId : 0
         */

        private int startTime;
        private long stepId;
        private String stepTitle;

        public int getStartTime() {
            return startTime;
        }

        public void setStartTime(int startTime) {
            this.startTime = startTime;
        }

        public long getStepId() {
            return stepId;
        }

        public String getStepTitle() {
            return stepTitle;
        }
    }

    /**
     * One related item; technicsId and type are primitives, so an absent value reads as 0 and
     * cannot be told apart from a sent 0.
     */
    public static class LikeTechnique {
        /**
         * categoryTagsName : string
         * coverUrl : string
         * technicsId : 0
         * title : string
         * type : 0
         */

        private String categoryTagsName;
        private String coverUrl;
        private long technicsId;
        private String title;
        private int type;

        public String getCategoryTagsName() {
            return categoryTagsName;
        }

        public String getCoverUrl() {
            return coverUrl;
        }

        public long getTechnicsId() {
            return technicsId;
        }

        public String getTitle() {
            return title;
        }

        public int getType() {
            return type;
        }
    }



    /**
     * The main video. videoId and videoUrl have setters, so callers can swap the playback source
     * in place while the other fields stay as received.
     */
    public static class VideoUrlInfo {
        private long lectureId;
        private int playType;
        private String videoId;
        private String videoIntroduce;
        private String videoTitle;
        private String videoUrl;

        public long getLectureId() {
            return lectureId;
        }

        public int getPlayType() {
            return playType;
        }

        public String getVideoId() {
            return videoId;
        }

        public String getVideoIntroduce() {
            return videoIntroduce;
        }

        public String getVideoTitle() {
            return videoTitle;
        }

        public String getVideoUrl() {
            return videoUrl;
        }

        public void setVideoId(String videoId) {
            this.videoId = videoId;
        }

        public void setVideoUrl(String videoUrl) {
            this.videoUrl = videoUrl;
        }
    }

    /**
     * One hard-point clip; unlike VideoUrlInfo, its numeric fields are boxed, so each may be null.
     */
    public static class DifficultPoint {
        private String catalogueId;
        private Long courseVideoId;
        private Integer playType;
        private String videoId;
        private Integer videoTime;
        private String videoTitle;
        private String videoUrl;

        public String getCatalogueId() {
            return catalogueId;
        }

        public Long getCourseVideoId() {
            return courseVideoId;
        }

        public Integer getPlayType() {
            return playType;
        }

        public String getVideoId() {
            return videoId;
        }

        public Integer getVideoTime() {
            return videoTime;
        }

        public String getVideoTitle() {
            return videoTitle;
        }

        public String getVideoUrl() {
            return videoUrl;
        }
    }
}
