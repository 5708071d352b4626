/*
 * Holds the love-value ranking: ranking_one is the user's own place, as text. lists holds the
 * ranked users, each with an avatar, a nick name and a summed love value. The order is the one the
 * response gives, with no sorting here.
 */
package com.valnono.health.bean;

import java.util.ArrayList;

/**
 * The love-value ranking (user/ranking_list/) and the user's own place.
 */
public class RankBean {

    private String ranking_one;
    private ArrayList<ListsEntity> lists;

    public String getRanking_one() {
        return ranking_one;
    }

    public ArrayList<ListsEntity> getLists() {
        return lists;
    }

    public static class ListsEntity {

        private String u_img;
        private String nick_name;
        private String sum_lovenum;

        public String getU_img() {
            return u_img;
        }

        public String getNick_name() {
            return nick_name;
        }

        public String getSum_lovenum() {
            return sum_lovenum;
        }
    }
}
