package com.valnono.health.bean;

import java.util.ArrayList;

/**
 * A page of messages (user/msg_list/); addtime is in Unix seconds. now_page and total_page are int
 * so that callers can compare them with ==.
 */
public class MsgBean {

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

        private String m_title;
        private String m_msg;
        private String addtime;

        public String getM_title() {
            return m_title;
        }

        public String getM_msg() {
            return m_msg;
        }

        public String getAddtime() {
            return addtime;
        }
    }
}
