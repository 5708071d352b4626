/*
 * One bean serves several wallet calls, and each response fills only its own part. Fields the
 * response lacks keep their Java defaults: null for objects and 0 for now_page and total_page. A
 * caller must therefore read only the parts that belong to the call it made. All amounts, dates
 * and flags are text rather than numbers or booleans.
 */
package com.valnono.health.bean;

import java.util.ArrayList;

/**
 * The wallet: balance (user_money/row/), income and withdrawal pages (user_money_msg/lists/),
 * a new withdrawal (user_money/draw/) and one withdrawal (user_money_msg/row/).
 * ListEntey is a list row and also the red packet of user/red_msg/.
 * now_page and total_page are int so that callers can compare them with ==.
 */
public class MoneyBean {

    private RowEntity row;
    /**
     * is_authentication and is_do_extract are strings, not booleans, so a check compares their
     * text value.
     */
    private String is_authentication;
    private String is_do_extract;
    private int now_page;
    private int total_page;
    /**
     * Null unless the response is a list page, so check it before iterating.
     */
    private ArrayList<ListEntey> lists;
    /**
     * Holds only an id, and getMsg_row() returns null for responses without it.
     */
    private Msg_rowEntity msg_row;
    private Order_rowEntity order_row;

    public RowEntity getRow() {
        return row;
    }

    public String getIs_authentication() {
        return is_authentication;
    }

    public String getIs_do_extract() {
        return is_do_extract;
    }

    public int getNow_page() {
        return now_page;
    }

    public int getTotal_page() {
        return total_page;
    }

    public ArrayList<ListEntey> getLists() {
        return lists;
    }

    public Msg_rowEntity getMsg_row() {
        return msg_row;
    }

    public Order_rowEntity getOrder_row() {
        return order_row;
    }

    public static class RowEntity {

        /**
         * Both amounts are strings, so arithmetic needs parsing first; for example, new
         * BigDecimal("12.50") keeps the two decimals exactly.
         */
        private String money;
        private String sum_money;

        public String getMoney() {
            return money;
        }

        public String getSum_money() {
            return sum_money;
        }
    }

    public static class Msg_rowEntity {

        private String id;

        public String getId() {
            return id;
        }
    }

    public static class Order_rowEntity {

        private String type_num;
        private String content;
        private String umo_sn;
        private String addtime;
        private String money;
        /**
         * The tax is text next to money; nothing here computes one from the other.
         */
        private String taxes;

        public String getType_num() {
            return type_num;
        }

        public String getContent() {
            return content;
        }

        public String getUmo_sn() {
            return umo_sn;
        }

        public String getAddtime() {
            return addtime;
        }

        public String getMoney() {
            return money;
        }

        public String getTaxes() {
            return taxes;
        }
    }

    /**
     * The same row type is read by the list pages and the red packet, so changing a field affects
     * both.
     */
    public static class ListEntey {

        private String id;
        private String um_msg;
        private String addtime;
        private String money;
        private String umo_type;
        private String count;

        public String getId() {
            return id;
        }

        public String getUm_msg() {
            return um_msg;
        }

        public String getAddtime() {
            return addtime;
        }

        public String getMoney() {
            return money;
        }

        public String getUmo_type() {
            return umo_type;
        }

        public String getCount() {
            return count;
        }
    }
}
