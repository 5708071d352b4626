package com.valnono.health.bean;

import java.util.ArrayList;

/**
 * VIP grades (goods/grade/): gold, platinum, diamond in that order; g_money is the full price,
 * g_money_up the upgrade price.
 */
public class VipInfoBean {

    private ArrayList<ListsBean> lists;

    public ArrayList<ListsBean> getLists() {
        return lists;
    }

    public static class ListsBean {

        private String g_money;
        private String g_money_up;

        public String getG_money() {
            return g_money;
        }

        public String getG_money_up() {
            return g_money_up;
        }
    }
}
