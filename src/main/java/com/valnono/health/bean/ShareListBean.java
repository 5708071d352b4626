package com.valnono.health.bean;

import java.util.ArrayList;

/**
 * A page of the user's shares (user/share_list/). now_page and total_page are int so that callers
 * can compare them with ==.
 */
public class ShareListBean {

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

        private String addtime;
        private String title;
        private String type_num;
        private String image;

        public String getAddtime() {
            return addtime;
        }

        public String getTitle() {
            return title;
        }

        public String getType_num() {
            return type_num;
        }

        public String getImage() {
            return image;
        }
    }
}
