/*
 * Holds the department tabs of the doctor screen, each with an id and d_name. Unlike the other
 * response beans, its entries also have setters, so code can build or change a tab entry itself.
 */
package com.valnono.health.bean;

import java.util.ArrayList;

/**
 * Departments from department/top/ (the doctor screen's tabs).
 */
public class DoctorBean {

    private ArrayList<ListsEntity> lists;

    public ArrayList<ListsEntity> getLists() {
        return lists;
    }

    public static class ListsEntity {

        private String id;
        private String d_name;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getD_name() {
            return d_name;
        }

        public void setD_name(String d_name) {
            this.d_name = d_name;
        }
    }
}
