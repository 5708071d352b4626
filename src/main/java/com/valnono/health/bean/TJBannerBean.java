/*
 * Holds the banners of the recommended tab, each with img and url text. Nothing here checks that
 * either is set.
 */
package com.valnono.health.bean;

import java.util.ArrayList;

/**
 * Banners of the recommended tab (expert/top/ with type 1).
 */
public class TJBannerBean {

    private ArrayList<ListsEntity> lists;

    public ArrayList<ListsEntity> getLists() {
        return lists;
    }

    public static class ListsEntity {

        private String img;
        private String url;

        public String getImg() {
            return img;
        }

        public String getUrl() {
            return url;
        }
    }
}
