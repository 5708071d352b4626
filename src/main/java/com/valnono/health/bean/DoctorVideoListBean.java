/*
 * Holds one page of videos, with paging numbers and a row per video, and each row nests an
 * ExpertBean with the expert's name, title, hospital and profile text. HistoryBean.ListsEntity
 * extends ListsBean, and SearchBean extends this whole class. A field added here therefore also
 * reaches the history and search pages.
 */
package com.valnono.health.bean;

import java.util.ArrayList;

/**
 * A page of videos from video/top/ and video/lists/. now_page and total_page are int so that
 * callers can compare them with ==.
 */
public class DoctorVideoListBean {

    /**
     * The int fields default to 0, so a response without them reads as page 0 of 0.
     */
    private int now_page;
    private int total_page;
    private ArrayList<ListsBean> lists;

    public int getNow_page() {
        return now_page;
    }

    public int getTotal_page() {
        return total_page;
    }

    public ArrayList<ListsBean> getLists() {
        return lists;
    }

    public static class ListsBean {

        private String id;
        private String e_id;
        private String v_title;
        private String v_img;
        private String v_video_url;
        /**
         * The view count is kept as text, so it must be parsed before any arithmetic.
         */
        private String v_counts;
        private ExpertBean expert;

        public String getId() {
            return id;
        }

        public String getE_id() {
            return e_id;
        }

        public String getV_title() {
            return v_title;
        }

        public String getV_img() {
            return v_img;
        }

        public String getV_video_url() {
            return v_video_url;
        }

        public String getV_counts() {
            return v_counts;
        }

        public ExpertBean getExpert() {
            return expert;
        }

        public static class ExpertBean {

            private String e_name;
            private String e_title;
            private String content;
            private String hospital;

            public String getE_name() {
                return e_name;
            }

            public String getE_title() {
                return e_title;
            }

            public String getContent() {
                return content;
            }

            public String getHospital() {
                return hospital;
            }
        }
    }
}
