/*
 * Keeps the signed-in user's profile as one in-memory User held by a lazily created singleton, and
 * persists it as Gson JSON through SpUtil. loadUser restores the profile from storage, saveUser
 * replaces and writes it, and clearUser wipes it along with the cache folder. Login state depends
 * only on a non-empty user id. Every profile getter checks it and returns a fixed default ("",
 * "0", false or null) when logged out, and every setter then does nothing. Search history is
 * stored separately as a JSON list of strings under its own key.
 */
package com.valnono.health;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.valnono.health.bean.User;
import com.valnono.health.utils.FileUtil;
import com.valnono.health.utils.JsonUtil;
import com.valnono.health.utils.SpUtil;

import java.util.ArrayList;

public class UserManager {

    private static final String TAG = "UserManager";

    /**
     * Holds the User as JSON; an empty string means no saved user.
     */
    private static final String KEY_USER_INFO = "key_user_info";

    private static final String KEY_SEARCH_HISTORY = "his_search";

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed object.
     */
    private static volatile UserManager instance = null;

    /**
     * Public and mutable; it becomes null after clearUser or saveUser(null), which isLogin
     * tolerates.
     */
    public User user;

    private UserManager() {
        // Starts non-null so getters can be called before loadUser runs.
        user = new User();
    }

    public static UserManager getInstance() {
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    instance = new UserManager();
                }
            }
        }
        return instance;
    }

    /**
     * 用户是否登录。
     *
     * @return true 已登录；false 未登录（未授权）。
     */
    public boolean isLogin() {
        // Only the id decides login; other fields such as the user key are not checked.
        return user != null && !TextUtils.isEmpty(user.getId());
    }

    /***
     * 清除用户信息
     */
    public void clearUser() {
        user = new User();
        // saveUser(null) sets user to null and stores an empty string, so the fresh User assigned
        // above is replaced at once; the cache folder is then emptied by deleting and recreating
        // it.
        saveUser(null);
        FileUtil.deleteDir(AppInitializer.cacheDir);
        FileUtil.createDir(AppInitializer.cacheDir);
    }

    /**
     * 获取用户id
     *
     * @return
     */
    public String getUserId() {
        if (isLogin()) {
            return user.getId();
        } else {
            return "";
        }
    }

    /**
     * 判断是否实名验证了
     *
     * @return
     */
    public boolean isAuthenticated() {
        if (isLogin()) {
            // Any value except "0" counts, so "1" and a null flag both give true; only "0" gives
            // false.
            return !TextUtils.equals("0", user.getIs_authentication());
        } else {
            return false;
        }
    }

    /**
     * 判断是否已续保
     *
     * @return true 已续保 false 未续保
     */
    public boolean isRenew() {
        if (isLogin()) {
            // Same rule as isAuthenticated: only "0" means not renewed.
            return !TextUtils.equals("0", user.getIs_renew());
        } else {
            return false;
        }
    }

    /**
     * 获取用户手机号
     *
     * @return
     */
    public String getMaskedPhone() {
        if (isLogin()) {
            return maskPhone(user.getPhone());
        } else {
            return "";
        }
    }

    /**
     * 获取用户昵称
     *
     * @return
     */
    public String getNickName() {
        if (isLogin()) {
            return user.getNick_name();
        } else {
            return "";
        }
    }

    /**
     * 更换用户昵称
     */
    public void setNickName(String name) {
        // Changes only the in-memory user, as do the other setters here; call saveUser to keep the
        // change across restarts.
        if (isLogin()) {
            user.setNick_name(name);
        }
    }


    public void markAuthenticated() {
        if (isLogin()) {
            user.setIs_authentication("1");
        }
    }

    /**
     * 获取加密的身份证号
     *
     * @return
     */
    public String getMaskedNumId() {
        if (isLogin()) {
            String num_id = user.getNum_id();
            try {
                // Keeps the first two and last two characters with 14 stars between, e.g. an
                // 18-character id stays 18 long and "abc" gives "ab**************bc". A null
                // value, or one shorter than 2 characters, throws, and the catch returns the raw
                // value.
                return num_id.substring(0, 2) + "**************" + num_id.substring(num_id.length() - 2, num_id.length());
            } catch (Exception e) {
                //屏蔽异常时直接返回原证件号
                return user.getNum_id();
            }
        } else {
            return "";
        }
    }

    /**
     * 获取加密的真实姓名
     *
     * @return
     */
    public String getMaskedRealName() {
        if (isLogin()) {
            String real_name = user.getReal_name();
            if (!TextUtils.isEmpty(real_name)) {
                try {
                    // Replaces only the first character, e.g. a 3-character name becomes a star
                    // plus its last 2 characters, and a 1-character name becomes "*".
                    return "*" + real_name.substring(1, real_name.length());
                } catch (Exception e) {
                    return user.getReal_name();
                }
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * 获取用户头像地址
     *
     * @return
     */
    public String getAvatarUrl() {
        if (isLogin()) {
            return user.getU_img();
        } else {
            return "";
        }
    }

    /**
     * 获取用户key
     *
     * @return
     */
    public String getUserKey() {
        if (isLogin()) {
            return user.getU_key();
        } else {
            return "";
        }
    }

    /**
     * 获取客服电话
     *
     * @return
     */
    public String getAboutPhone() {
        if (isLogin()) {
            return user.getAbout_phone();
        } else {
            return "";
        }
    }

    /**
     * 获取理赔电话
     *
     * @return
     */
    public String getInsurePhone() {
        if (isLogin()) {
            return user.getInsure_phone();
        } else {
            return "";
        }
    }


    /**
     * 获取用户级别
     */
    public String getGrade() {
        if (isLogin()) {
            return user.getGrade();
        } else {
            return "";
        }
    }

    /**
     * 修改用户级别
     */
    public void setGrade(String grade) {
        if (isLogin()) {
            user.setGrade(grade);
        }
    }

    /**
     * 获取用户购买的课程类别数量
     */
    public String getGradeNum() {
        if (isLogin()) {
            return user.getGrade_num();
        } else {
            return "0";
        }
    }

    /**
     * 获取用户消息列表是否未读取
     */
    public String getUnreadFlag() {
        if (isLogin()) {
            return user.getIs_unread();
        } else {
            return "0";
        }
    }

    /**
     * 清除这条未读的标记，当用户查看了消息之后
     */
    public void clearUnreadFlag() {
        if (isLogin()) {
            user.setIs_unread("0");
        }
    }


    /**
     * 获取用户购买的课程到期时间
     */
    public String getGradeEndTime() {
        if (isLogin()) {
            return user.getGrade_endtime();
        } else {
            return "0";
        }
    }

    /**
     * 获取爱度
     *
     * @return
     */
    public String getLoveNum() {
        if (isLogin()) {
            return user.getLovenum();
        } else {
            return "0";
        }
    }

    /**
     * 获取总爱度
     *
     * @return
     */
    public String getSumLoveNum() {
        if (isLogin()) {
            return user.getSum_lovenum();
        } else {
            return "";
        }
    }

    /**
     * 获取推荐人数
     *
     * @return
     */
    public String getSumReferrer() {
        if (isLogin()) {
            return user.getSum_referrer();
        } else {
            return "";
        }
    }

    /**
     * 获取已分享数
     *
     * @return
     */
    public String getSumShare() {
        if (isLogin()) {
            return user.getSum_share();
        } else {
            return "";
        }
    }


    /**
     * 是否已签到
     *
     * @return
     */
    public boolean isClockedIn() {
        if (isLogin()) {
            // Opposite rule to isAuthenticated: only an exact "1" counts, so null or any other
            // value gives false.
            return TextUtils.equals("1", user.getIs_clockin());
        } else {
            return false;
        }
    }

    public void markClockedIn() {
        if (isLogin()) {
            user.setIs_clockin("1");
        }
    }

    /**
     * 获取大分类
     *
     * @return
     */
    public String getBigCategoryId() {
        if (isLogin()) {
            return user.getA_big_id();
        } else {
            return "";
        }
    }


    /**
     * 获取小分类
     *
     * @return
     */
    public String getSmallCategoryId() {
        if (isLogin()) {
            return user.getA_small_id();
        } else {
            return "";
        }
    }

    /**
     * 设置大分类id
     *
     * @param bigCategoryId
     */
    public void setBigCategoryId(String bigCategoryId) {
        if (isLogin()) {
            user.setA_big_id(bigCategoryId);
        }
    }


    /**
     * 获取医生数据
     *
     * @return
     */
    public User.Doctservice_rowEntity getDoctServiceRow() {
        // Returns null when logged out, so callers need a null check.
        if (isLogin()) {
            return user.getS_doctservice_row();
        } else {
            return null;
        }
    }

    /**
     * 是否预约过
     *
     * @return
     */
    public String getCallDoct() {
        if (isLogin()) {
            return user.getS_calldoct();
        } else {
            return "0";
        }
    }


    /**
     * 获取排名
     *
     * @return
     */
    public String getRankingOne() {
        if (isLogin()) {
            return user.getRanking_one();
        } else {
            return "0";
        }
    }

    /**
     * 获取跳转标记
     *
     * @return
     */
    public String getGotoFlag() {
        if (isLogin()) {
            return user.getIs_goto();
        } else {
            return "0";
        }
    }

    /**
     * 获取医生服务标记
     *
     * @return
     */
    public String getDoctService() {
        if (isLogin()) {
            return user.getS_doctservice();
        } else {
            return "0";
        }
    }

    /**
     * 获取预约信息
     *
     * @return
     */
    public User.Calldoct_rowEntity getCallDoctRow() {
        // Also null when logged out, like getDoctServiceRow.
        if (isLogin()) {
            return user.getS_calldoct_row();
        } else {
            return null;
        }
    }

    /**
     * 设置小分类id
     *
     * @param smallCategoryId
     */
    public void setSmallCategoryId(String smallCategoryId) {
        if (isLogin()) {
            user.setA_small_id(smallCategoryId);
        }
    }

    /**
     * 保存用户信息。
     *
     * @param pUser 用户信息。
     */
    public void saveUser(User pUser) {
        // The field is replaced before writing, so saving null also logs the user out in memory;
        // the empty string stored for null is what loadUser treats as nothing saved.
        user = pUser;
        if (user != null) {
            String savedJson = new Gson().toJson(user);
            SpUtil.getInstance().putString(KEY_USER_INFO, savedJson);
            SpUtil.getInstance().commit();
        } else {
            SpUtil.getInstance().putString(KEY_USER_INFO, "");
            SpUtil.getInstance().commit();
        }
    }

    /**
     * 获取用户信息。
     *
     * @param pCallback 加载回调接口。
     */
    public void loadUser(LoadCallback pCallback) {
        try {
            // An empty or missing value leaves the current user unchanged rather than resetting
            // it; a parse error is printed and also keeps the current user.
            String info = SpUtil.getInstance().getString(KEY_USER_INFO, "");
            if (!TextUtils.isEmpty(info)) {
                user = new Gson().fromJson(info, User.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs in finally, so the callback fires exactly once whether loading succeeded, found
            // nothing or threw.
            if (pCallback != null) {
                pCallback.onComplete();
            }
        }
    }

    /**
     * 清除用户个人数据。
     */
    public void clearCacheDirs() {
        // Deletes and then recreates the cache and image folders, leaving them empty; unlike
        // clearUser, it leaves the stored profile alone.
        FileUtil.deleteDir(AppInitializer.cacheDir);
        FileUtil.deleteDir(AppInitializer.imageDir);
        FileUtil.createDir(AppInitializer.cacheDir);
        FileUtil.createDir(AppInitializer.imageDir);
    }

    /**
     * 对手机号进行掩码，中间用*代替。
     *
     * @param phone 待加密的手机号。
     * @return 加密后的手机号。
     */
    private String maskPhone(String phone) {
        if (!TextUtils.isEmpty(phone)) {
            // Values of 11 or more characters keep the first 3 and everything from index 7, e.g.
            // "abcdefghijk" becomes "abc****hijk"; shorter values come back unchanged.
            if (phone.length() >= 11) {
                return phone.substring(0, 3) + "****" + phone.substring(7, phone.length());
            } else {
                return phone;
            }
        } else {
            return "";
        }
    }

    /**
     * loadUser calls this synchronously, once, on the thread that called loadUser.
     */
    public interface LoadCallback {
        void onComplete();
    }

    /**
     * 保存用户使用过的搜索历史
     *
     * @param history
     */
    public void saveSearchHistory(ArrayList<String> history) {
        // Null and empty lists are both stored as an empty string, which getSearchHistory turns
        // back into an empty list.
        if (history == null || history.size() == 0) {
            SpUtil.getInstance().putString(KEY_SEARCH_HISTORY, "");
            SpUtil.getInstance().commit();
        } else {
            String json = new Gson().toJson(history);
            SpUtil.getInstance().putString(KEY_SEARCH_HISTORY, json);
            SpUtil.getInstance().commit();
        }

    }

    /**
     * 获取用户的搜索历史列表
     *
     * @return
     */
    public ArrayList<String> getSearchHistory() {
        String json = SpUtil.getInstance().getString(KEY_SEARCH_HISTORY, "");
        if (TextUtils.isEmpty(json)) {
            // A new empty list on each call, so callers can add to the result.
            return new ArrayList<>();
        } else {
            return JsonUtil.parseList(json, String.class);
        }

    }
}
