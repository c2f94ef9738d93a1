/*
 * Describes a notice response: the payload sits under data, and DataBean has getters but no
 * setters, so its values can only be filled by reflection, as JSON mappers do.
 */
package com.sp.sdk.entity;

/**
 * 滚动公告，时间为 Unix 秒
 */
public class Notice {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int status;
        /**
         * start_time and end_time are in seconds, so compare them with System.currentTimeMillis()
         * / 1000, not with raw milliseconds.
         */
        private long start_time;
        private long end_time;
        private int type;
        private String notice;
        private String link;

        public int getStatus() {
            return status;
        }

        public long getStart_time() {
            return start_time;
        }

        public long getEnd_time() {
            return end_time;
        }

        public int getType() {
            return type;
        }

        public String getNotice() {
            return notice;
        }

        public String getLink() {
            return link;
        }
    }
}
