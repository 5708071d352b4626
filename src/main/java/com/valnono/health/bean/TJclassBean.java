/*
 * Holds the recommended experts, each with an id, an image, a name and a title. There are no
 * setters, so only the response can fill these fields.
 */
package com.valnono.health.bean;

import java.util.ArrayList;

/**
 * Recommended experts (expert/top/ with type 2).
 */
public class TJclassBean {

    private ArrayList<ListsEntity> lists;

    public ArrayList<ListsEntity> getLists() {
        return lists;
    }

    public static class ListsEntity {

        private String id;
        private String e_img;
        private String e_name;
        private String e_title;

        public String getId() {
            return id;
        }

        public String getE_img() {
            return e_img;
        }

        public String getE_name() {
            return e_name;
        }

        public String getE_title() {
            return e_title;
        }
    }
}
