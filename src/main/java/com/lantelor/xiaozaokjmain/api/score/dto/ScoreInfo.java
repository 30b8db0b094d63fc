/*
 * Parsed score summary: rule page address, sign-in state, running total and today's breakdown.
 * SignStatus and TodayScore nest as sub-objects, and TodayScore holds ScoreItem rows. Every class
 * here exposes only getters, so values arrive by reflective binding or stay at their defaults: 0
 * for int and long, null for objects and lists.
 */
package com.lantelor.xiaozaokjmain.api.score.dto;

import java.util.List;

public class ScoreInfo {

    /**
     * scoreRuleH5Url : string
     * scoreSign : {"canSign":1}
     * scoreTotal : 0
     * todayScore : {"list":[{"description":"string","getScore":0,"maxScore":0,"typeId":0,"typeName":"string"}],"todayScoreTotal":0}
     */

    private String scoreRuleH5Url;
    private SignStatus scoreSign;
    /**
     * scoreTotal is kept as received; nothing here adds today's items into it.
     */
    private int scoreTotal;
    private TodayScore todayScore;

    public String getScoreRuleH5Url() {
        return scoreRuleH5Url;
    }

    public SignStatus getScoreSign() {
        return scoreSign;
    }

    public int getScoreTotal() {
        return scoreTotal;
    }

    public TodayScore getTodayScore() {
        return todayScore;
    }

    /**
     * Sign-in state held in one int; an absent canSign reads 0, which the code cannot tell from a
     * sent 0.
     */
    public static class SignStatus {
        /**
         * canSign : 1
         */

        private int canSign;

        public int getCanSign() {
            return canSign;
        }
    }

    /**
     * todayScoreTotal is stored apart from list and never recomputed from the items' getScore
     * values, so the two can disagree if the source sends them that way.
     */
    public static class TodayScore {
        /**
         * list : [{"description":"string","getScore":0,"maxScore":0,"typeId":0,"typeName":"string"}]
         * todayScoreTotal : 0
         */

        private List<ScoreItem> list;
        private int todayScoreTotal;

        public List<ScoreItem> getList() {
            return list;
        }

        public int getTodayScoreTotal() {
            return todayScoreTotal;
        }

        /**
         * One score category row; the field is named getScore, which is why its getter is
         * getGetScore.
         */
        public static class ScoreItem {
            /**
             * description : string
             * getScore : 0
             * maxScore : 0
             * typeId : 0
             * typeName : string
             */

            private String description;
            private int getScore;
            private int maxScore;
            private long typeId;
            private String typeName;

            public String getDescription() {
                return description;
            }

            public int getGetScore() {
                return getScore;
            }

            /**
             * maxScore and getScore are independent ints; nothing here caps getScore at maxScore.
             */
            public int getMaxScore() {
                return maxScore;
            }

            public long getTypeId() {
                return typeId;
            }

            public String getTypeName() {
                return typeName;
            }
        }
    }
}
