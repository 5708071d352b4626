package com.valnono.health.bean;

import java.util.ArrayList;

/**
 * A page of love-value records (user/lovenum_list/). now_page and total_page are int so that
 * callers can compare them with ==.
 */
public class LovePriceBean {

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

    public static class ListsEntity {

        private String title;
        private String addtime;
        private String lovenum;

        public String getTitle() {
            return title;
        }

        public String getAddtime() {
            return addtime;
        }

        public String getLovenum() {
            return lovenum;
        }
    }
}
