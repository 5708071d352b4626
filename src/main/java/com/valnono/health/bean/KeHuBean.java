package com.valnono.health.bean;

import com.valnono.health.pinyin.cn.CN;

import java.util.ArrayList;

/**
 * A page of the user's customers (user/client_list/). now_page and total_page are int so that
 * callers can compare them with ==.
 */
public class KeHuBean {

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

    public static class ListsEntity implements CN {

        private String u_img;
        private String nick_name;

        public String getU_img() {
            return u_img;
        }

        public String getNick_name() {
            return nick_name;
        }

        /** Customers are grouped by the pinyin of their nick name. */
        @Override
        public String getChinese() {
            return nick_name;
        }
    }
}
