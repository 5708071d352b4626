/*
 * Holds one user's profile as a serializable bean. Every value is kept as a String, including
 * flags, counts and times, and two nested row classes carry extra records. Each field has only a
 * plain getter and setter, with no checks, parsing or defaults. Any field therefore reads null
 * until it is set, and callers must turn text such as counts into numbers themselves. The bean and
 * both nested classes implement Serializable, so a User and the rows it points to can be written
 * out together by Java serialization.
 */
package com.valnono.health.bean;

import java.io.Serializable;

public class User implements Serializable {

    /**
     * Java serialization ties saved copies to this field list. With no explicit serialVersionUID,
     * adding, renaming, retyping or removing a field changes the computed class id, and copies
     * written before the change then fail to read back into this class.
     */
    private String id;
    /**
     * nick_name and nice_name_str are separate fields. Neither setter fills in the other, so each
     * must be set on its own.
     */
    private String nick_name;
    private String nice_name_str;
    private String u_img;
    private String phone;
    private String u_key;
    private String addtime;
    private String uptime;
    /**
     * Flag-like values such as this one are Strings, so they must be compared with equals rather
     * than ==, and null has to be handled.
     */
    private String is_authentication;
    private String real_name;
    private String num_id;
    private String insure_phone;
    private String about_phone;
    private String is_renew;
    private String is_goto;
    private String is_clockin;
    private String ranking_one;
    /**
     * grade and grade_num are independent Strings. Setting one never updates the other.
     */
    private String grade;
    private String grade_num;
    private String lovenum;
    private String grade_endtime;
    private String sum_lovenum;
    private String sum_referrer;
    private String sum_share;
    /**
     * Each service has both a nested row object and a plain String field. The setters keep them
     * apart, so setting s_doctservice_row leaves s_doctservice unchanged, and the same holds for
     * s_calldoct.
     */
    private Doctservice_rowEntity s_doctservice_row;
    private Calldoct_rowEntity s_calldoct_row;
    private String s_calldoct;
    private String s_doctservice;
    private String u_name;
    private String a_big_id;
    private String a_small_id;
    private String is_unread;


    public String getInsure_phone() {
        return insure_phone;
    }

    public void setInsure_phone(String insure_phone) {
        this.insure_phone = insure_phone;
    }

    public String getAbout_phone() {
        return about_phone;
    }

    public void setAbout_phone(String about_phone) {
        this.about_phone = about_phone;
    }

    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public String getNum_id() {
        return num_id;
    }

    public void setNum_id(String num_id) {
        this.num_id = num_id;
    }

    public String getIs_renew() {
        return is_renew;
    }

    public void setIs_renew(String is_renew) {
        this.is_renew = is_renew;
    }

    public String getIs_goto() {
        return is_goto;
    }

    public void setIs_goto(String is_goto) {
        this.is_goto = is_goto;
    }

    public String getRanking_one() {
        return ranking_one;
    }

    public void setRanking_one(String ranking_one) {
        this.ranking_one = ranking_one;
    }

    public String getGrade_num() {
        return grade_num;
    }

    public void setGrade_num(String grade_num) {
        this.grade_num = grade_num;
    }

    public String getGrade_endtime() {
        return grade_endtime;
    }

    public void setGrade_endtime(String grade_endtime) {
        this.grade_endtime = grade_endtime;
    }

    public String getIs_unread() {
        return is_unread;
    }

    public void setIs_unread(String is_unread) {
        this.is_unread = is_unread;
    }

    /**
     * Returns the stored row itself rather than a copy. Changes made through the returned object
     * show up in this User.
     */
    public Doctservice_rowEntity getS_doctservice_row() {
        return s_doctservice_row;
    }

    public void setS_doctservice_row(Doctservice_rowEntity s_doctservice_row) {
        this.s_doctservice_row = s_doctservice_row;
    }

    public Calldoct_rowEntity getS_calldoct_row() {
        return s_calldoct_row;
    }

    public void setS_calldoct_row(Calldoct_rowEntity s_calldoct_row) {
        this.s_calldoct_row = s_calldoct_row;
    }

    public String getS_calldoct() {
        return s_calldoct;
    }

    public void setS_calldoct(String s_calldoct) {
        this.s_calldoct = s_calldoct;
    }

    public String getS_doctservice() {
        return s_doctservice;
    }

    public void setS_doctservice(String s_doctservice) {
        this.s_doctservice = s_doctservice;
    }

    public String getSum_referrer() {
        return sum_referrer;
    }

    public void setSum_referrer(String sum_referrer) {
        this.sum_referrer = sum_referrer;
    }

    public String getSum_share() {
        return sum_share;
    }

    public void setSum_share(String sum_share) {
        this.sum_share = sum_share;
    }

    public String getIs_clockin() {
        return is_clockin;
    }

    public void setIs_clockin(String is_clockin) {
        this.is_clockin = is_clockin;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getLovenum() {
        return lovenum;
    }

    public void setLovenum(String lovenum) {
        this.lovenum = lovenum;
    }

    public String getSum_lovenum() {
        return sum_lovenum;
    }

    public void setSum_lovenum(String sum_lovenum) {
        this.sum_lovenum = sum_lovenum;
    }

    public String getA_big_id() {
        return a_big_id;
    }

    public void setA_big_id(String a_big_id) {
        this.a_big_id = a_big_id;
    }

    public String getA_small_id() {
        return a_small_id;
    }

    public void setA_small_id(String a_small_id) {
        this.a_small_id = a_small_id;
    }

    public String getU_name() {
        return u_name;
    }

    public void setU_name(String u_name) {
        this.u_name = u_name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getU_img() {
        return u_img;
    }

    public void setU_img(String u_img) {
        this.u_img = u_img;
    }

    public String getU_key() {
        return u_key;
    }

    public void setU_key(String u_key) {
        this.u_key = u_key;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getNice_name_str() {
        return nice_name_str;
    }

    public void setNice_name_str(String nice_name_str) {
        this.nice_name_str = nice_name_str;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public String getUptime() {
        return uptime;
    }

    public void setUptime(String uptime) {
        this.uptime = uptime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIs_authentication() {
        return is_authentication;
    }

    public void setIs_authentication(String is_authentication) {
        this.is_authentication = is_authentication;
    }

    /**
     * Must stay Serializable. Otherwise serializing a User whose s_doctservice_row is non-null
     * throws NotSerializableException.
     */
    public static class Doctservice_rowEntity implements Serializable {

        private String is_pass;
        private String click_num;
        private String server_phone;

        public String getIs_pass() {
            return is_pass;
        }

        public void setIs_pass(String is_pass) {
            this.is_pass = is_pass;
        }

        public String getClick_num() {
            return click_num;
        }

        public void setClick_num(String click_num) {
            this.click_num = click_num;
        }

        public String getServer_phone() {
            return server_phone;
        }

        public void setServer_phone(String server_phone) {
            this.server_phone = server_phone;
        }
    }

    /**
     * Repeats is_pass, click_num and server_phone from Doctservice_rowEntity and adds five more
     * fields. The two classes share no parent, so a change to a shared field has to be made in
     * both.
     */
    public static class Calldoct_rowEntity implements Serializable {
        /**
         * This id belongs to the row and is separate from User.id. Nothing here checks u_id
         * against the owning User.
         */
        private String id;
        private String u_id;
        private String type_num;
        private String addtime;
        private String uptime;
        private String is_pass;
        private String click_num;
        private String server_phone;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getU_id() {
            return u_id;
        }

        public void setU_id(String u_id) {
            this.u_id = u_id;
        }

        public String getType_num() {
            return type_num;
        }

        public void setType_num(String type_num) {
            this.type_num = type_num;
        }

        public String getAddtime() {
            return addtime;
        }

        public void setAddtime(String addtime) {
            this.addtime = addtime;
        }

        public String getUptime() {
            return uptime;
        }

        public void setUptime(String uptime) {
            this.uptime = uptime;
        }

        public String getIs_pass() {
            return is_pass;
        }

        public void setIs_pass(String is_pass) {
            this.is_pass = is_pass;
        }

        public String getClick_num() {
            return click_num;
        }

        public void setClick_num(String click_num) {
            this.click_num = click_num;
        }

        public String getServer_phone() {
            return server_phone;
        }

        public void setServer_phone(String server_phone) {
            this.server_phone = server_phone;
        }
    }
}
