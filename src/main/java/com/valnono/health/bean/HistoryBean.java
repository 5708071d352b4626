package com.valnono.health.bean;

import java.util.ArrayList;

/**
 * A page of videos the user has watched (video/history/). now_page and total_page are int so that
 * callers can compare them with ==.
 */
public class HistoryBean {

    private int now_page;
    private int total_page;
    private ArrayList<ListsEntity> lists;

    public int getNow_page() {
        return now_page;
    }

    public int getTotal_page() {
        return total_page;
    }

    public ArrayList<ListsEntity> getLists() {
        return lists;
    }

    /** A watched video: the same row as video/lists/ gives. */
    public static class ListsEntity extends DoctorVideoListBean.ListsBean {
    }
}
