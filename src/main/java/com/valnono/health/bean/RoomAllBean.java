/*
 * Holds the two-level department tree. Top entries carry only a name, with no id. Only the
 * sub-departments in data have an id, so an id can come only from the second level.
 */
package com.valnono.health.bean;

import java.util.ArrayList;

/**
 * Departments with their sub-departments (department/map/).
 */
public class RoomAllBean {

    private ArrayList<ListsEntity> lists;

    public ArrayList<ListsEntity> getLists() {
        return lists;
    }

    public static class ListsEntity {

        private String d_name;
        private ArrayList<DataEntity> data;

        public String getD_name() {
            return d_name;
        }

        public ArrayList<DataEntity> getData() {
            return data;
        }

        public static class DataEntity {

            private String id;
            private String d_name;

            public String getId() {
                return id;
            }

            public String getD_name() {
                return d_name;
            }
        }
    }
}
