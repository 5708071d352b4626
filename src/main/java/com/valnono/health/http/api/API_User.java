/*
 * Builds the app's user, account, money, message and area requests and sends them through
 * HttpUtils, with one shared instance of this class created lazily on first use. Each request
 * method fills a fresh string-to-string parameter map, usually starting with the current user id
 * from UserManager, and passes it with a full URL from getRealUrl, the caller's request tag and
 * the callback to HttpUtils as a POST with CacheMode.DEFAULT. Results reach the caller only
 * through the ResponseCallback; the methods return nothing themselves. verifyImg is the exception:
 * it builds and returns a signed image URL and sends no request. updateIcon uploads a file rather
 * than a plain form. The instance holds no request state, so calls do not have to happen in any
 * order.
 */
package com.valnono.health.http.api;

import android.text.TextUtils;

import com.valnono.health.UserManager;
import com.valnono.health.http.ResponseCallback;
import com.valnono.health.http.net.HttpMethod;
import com.valnono.health.http.net.HttpUtils;
import com.valnono.health.http.net.SignRequestParams;
import com.lzy.okgo.cache.CacheMode;

import java.util.HashMap;

public class API_User {

    /**
     * Marked volatile so that a thread which sees a non-null value in ins() also sees a fully
     * built object under double-checked locking.
     */
    private static volatile API_User api;

    /**
     * Double-checked locking: the outer null check skips the lock once the instance exists, and
     * the inner check stops two threads that both saw null from each creating an instance.
     */
    public static API_User ins() {
        if (null == api) {
            synchronized (API_User.class) {
                if (null == api) {
                    api = new API_User();
                }
            }
        }
        return api;
    }
    /**
     * Each endpoint path is relative to the base in getRealUrl and ends in a slash, so
     * getRealUrl(VERSION_CFG) yields the base followed by "version/cfg/".
     */
    private static final String VERSION_CFG = "version/cfg/";

    /**
     * Sends an empty parameter map with no user id, so it does not depend on anyone being logged
     * in.
     */
    public void mainCfg(String requestTag, ResponseCallback response) {
        HashMap<String, String> params = new HashMap<>();
        HttpUtils.ins().request(HttpMethod.POST, getRealUrl(VERSION_CFG), requestTag, params, CacheMode.DEFAULT, true, response);
    }
    private static final String MONEY_TIXIAN = "user_money/draw/";

    /**
     * The amount goes to the server exactly as the caller formatted it, because nothing here
     * parses or checks it.
     */
    public void moneyTixian(String requestTag, String money, ResponseCallback response) {
        HashMap<String, String> params = new HashMap<>();
        // The user id is read from UserManager on every call, so each request carries whoever is
        // logged in at the moment it is built.
        params.put("u_id", UserManager.getInstance().getUserId());
        params.put("money", money);
        HttpUtils.ins().request(HttpMethod.POST, getRealUrl(MONEY_TIXIAN), requestTag, params, CacheMode.DEFAULT, true, response);
    }
    private static final String MONEY_TIXIAN_DETAIL = "user_money_msg/row/";

    public void moneyTXDetail(String requestTag, String id, ResponseCallback response) {
        HashMap<String, String> params = new HashMap<>();
        params.put("u_id", UserManager.getInstance().getUserId());
        params.put("id", id);
        HttpUtils.ins().request(HttpMethod.POST, getRealUrl(MONEY_TIXIAN_DETAIL), requestTag, params, CacheMode.DEFAULT, true, response);
    }
    private static final String XIAOCHENGXU = "wechat/a_code/";

    public void xiaochengxuma(String requestTag, ResponseCallback response) {
        HashMap<String, String> params = new HashMap<>();
        params.put("u_id", UserManager.getInstance().getUserId());
        HttpUtils.ins().request(HttpMethod.POST, getRealUrl(XIAOCHENGXU), requestTag, params, CacheMode.DEFAULT, true, response);
    }
    private static final String JS_PUSH = "user/upjpush/";

    /**
     * The registration id is forwarded unchanged with the current user id.
     */
    public void jpush(String requestTag,String registration_id, ResponseCallback response) {
        HashMap<String, String> params = new HashMap<>();
        params.put("u_id", UserManager.getInstance().getUserId());
        params.put("registration_id",registration_id);
        HttpUtils.ins().request(HttpMethod.POST, getRealUrl(JS_PUSH), requestTag, params, CacheMode.DEFAULT, true, response);
    }
    private static final String ZNWD = "user/askin/";

    public void znwd(String requestTag,  ResponseCallback response) {
        HashMap<String, String> params = new HashMap<>();
        params.put("u_id", UserManager.getInstance().getUserId());
        HttpUtils.ins().request(HttpMethod.POST, getRealUrl(ZNWD), requestTag, params, CacheMode.DEFAULT, true, response);
    }
    private static final String CHECK_PHONE_ONLINE = "user/checkphoneonline/";

    /**
     * This sends only the phone number, with no user id, just as checkPhone does, but it posts to
     * a different endpoint.
     */
    public void checkPhoneOnline(String requestTag, String phone, ResponseCallback response) {
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", phone);
        HttpUtils.ins().request(HttpMethod.POST, getRealUrl(CHECK_PHONE_ONLINE), requestTag, params, CacheMode.DEFAULT, true, response);
    }
    private static final String VIP_SERVICE = "goods/grade/";

    public void vipService(String requestTag, ResponseCallback response) {
        HashMap<String, String> params = new HashMap<>();
        params.put("u_id", UserManager.getInstance().getUserId());
        HttpUtils.ins().request(HttpMethod.POST, getRealUrl(VIP_SERVICE), requestTag, params, CacheMode.DEFAULT, true, response);
    }
    private static final String RED_MSG = "user/red_msg/";

    public void redMSG(String requestTag, ResponseCallback response) {
        HashMap<String, String> params = new HashMap<>();
        params.put("u_id", UserManager.getInstance().getUserId());
        HttpUtils.ins().request(HttpMethod.POST, getRealUrl(RED_MSG), requestTag, params, CacheMode.DEFAULT, true, response);
    }
    private static final String MESSAGE_READER = "user/msg_allread/";

    public void msgReader(String requestTag, ResponseCallback response) {
        HashMap<String, String> params = new HashMap<>();
        params.put("u_id", UserManager.getInstance().getUserId());
        HttpUtils.ins().request(HttpMethod.POST, getRealUrl(MESSAGE_READER), requestTag, params, CacheMode.DEFAULT, true, response);
    }
    private static final String MSG_ROW = "user/msg_row/";

    public void msgRow(String requestTag, String id, ResponseCallback response) {
        HashMap<String, String> params = new HashMap<>();
        params.put("u_id", UserManager.getInstance().getUserId());
        params.put("id", id + "");
        HttpUtils.ins().request(HttpMethod.POST, getRealUrl(MSG_ROW), requestTag, params, CacheMode.DEFAULT, true, response);
    }
    private static final String MONEY_ROW = "user_money/row/";

    public void moneyRow(String requestTag, ResponseCallback response) {
        HashMap<String, String> params = new HashMap<>();
        params.put("u_id", UserManager.getInstance().getUserId());
        HttpUtils.ins().request(HttpMethod.POST, getRealUrl(MONEY_ROW), requestTag, params, CacheMode.DEFAULT, true, response);
    }
    private static final String MONEY_LIST = "user_money_msg/lists/";

    /**
     * The page size is fixed at 10. The page and type numbers are sent as decimal text, so page 3
     * with typeNum 2 sends "page"="3" and "type_num"="2".
     */
    public void moneyList(String requestTag, int page, int typeNum, ResponseCallback response) {
        HashMap<String, String> params = new HashMap<>();
        params.put("u_id", UserManager.getInstance().getUserId());
        params.put("limit_num", "10");
        params.put("page", page + "");
        params.put("type_num", typeNum + "");
        HttpUtils.ins().request(HttpMethod.POST, getRealUrl(MONEY_LIST), requestTag, params, CacheMode.DEFAULT, true, response);
    }
    private static final String CLIENT_LIST = "user/client_list/";

    /**
     * This overload passes an empty nickname, which the four-argument version treats as no name
     * filter.
     */
    public void clientList(String requestTag, int page, ResponseCallback response) {
        clientList(requestTag, "", page, response);
    }

    public void clientList(String requestTag, String nickName, int page, ResponseCallback response) {
        HashMap<String, String> params = new HashMap<>();
        params.put("u_id", UserManager.getInstance().getUserId());
        params.put("limit_num", "10");
        params.put("page", page + "");
        // TextUtils.isEmpty is true for both null and "", so the "nice_name" key is added only
        // when there is text to filter by. Otherwise the request lists clients without a name
        // filter.
        if (!TextUtils.isEmpty(nickName)) {
            params.put("nice_name", nickName);
        }
        HttpUtils.ins().request(HttpMethod.POST, getRealUrl(CLIENT_LIST), requestTag, params, CacheMode.DEFAULT, true, response);
    }
    private static final String USER_SHARE = "user/share/";

    /**
     * The id is added only when type is 0. For any other type the id argument is ignored, so
     * share(tag, 1, 5, cb) sends just u_id and "type"="1".
     */
    public void share(String requestTag, int type, int id, ResponseCallback response) {
        HashMap<String, String> params = new HashMap<>();
        params.put("u_id", UserManager.getInstance().getUserId());
        params.put("type", type + "");
        if (type == 0) {
            params.put("id", id + "");
        }
        HttpUtils.ins().request(HttpMethod.POST, getRealUrl(USER_SHARE), requestTag, params, CacheMode.DEFAULT, true, response);
    }

    /**
     * This is shorthand for type 1, so its id of 0 is never sent.
     */
    public void share(String requestTag, ResponseCallback response) {
        share(requestTag, 1, 0, response);
    }
    private static final String USER_SHARE_LIST = "user/share_list/";

    public void shareList(String requestTag, int page, ResponseCallback response) {
        HashMap<String, String> params = new HashMap<>();
        params.put("u_id", UserManager.getInstance().getUserId());
        params.put("limit_num", "10");
        params.put("page", page + "");
        HttpUtils.ins().request(HttpMethod.POST, getRealUrl(USER_SHARE_LIST), requestTag, params, CacheMode.DEFAULT, true, response);
    }
    private static final String USER_LOVE_LIST = "user/lovenum_list/";

    public void loveList(String requestTag, int page, ResponseCallback response) {
        HashMap<String, String> params = new HashMap<>();
        params.put("u_id", UserManager.getInstance().getUserId());
        params.put("limit_num", "10");
        params.put("page", page + "");
        HttpUtils.ins().request(HttpMethod.POST, getRealUrl(USER_LOVE_LIST), requestTag, params, CacheMode.DEFAULT, true, response);
    }
    private static final String USER_RANK_LIST = "user/ranking_list/";

    /**
     * desc is sent as its decimal text, and the server decides how it orders the ranking.
     */
    public void rankList(String requestTag, int desc, ResponseCallback response) {
        HashMap<String, String> params = new HashMap<>();
        params.put("u_id", UserManager.getInstance().getUserId());
        params.put("desc", desc + "");
        HttpUtils.ins().request(HttpMethod.POST, getRealUrl(USER_RANK_LIST), requestTag, params, CacheMode.DEFAULT, true, response);
    }
    private static final String SIGN = "user/clockin/";

    public void sign(String requestTag, ResponseCallback response) {
        HashMap<String, String> params = new HashMap<>();
        params.put("u_id", UserManager.getInstance().getUserId());
        HttpUtils.ins().request(HttpMethod.POST, getRealUrl(SIGN), requestTag, params, CacheMode.DEFAULT, true, response);
    }
    private static final String ADDRESS = "area/lists/";

    /**
     * Area lookups carry no user id. The pid argument selects whose child areas come back, and it
     * is passed through as given.
     */
    public void address(String requestTag, String pid, ResponseCallback response) {
        HashMap<String, String> params = new HashMap<>();
        params.put("pid", pid);
        HttpUtils.ins().request(HttpMethod.POST, getRealUrl(ADDRESS), requestTag, params, CacheMode.DEFAULT, true, response);
    }
    private static final String ADDRESS_ROW = "area/row/";

    public void addressInfo(String requestTag, String id, ResponseCallback response) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", id);
        HttpUtils.ins().request(HttpMethod.POST, getRealUrl(ADDRESS_ROW), requestTag, params, CacheMode.DEFAULT, true, response);
    }
    private static final String ADDRESS_MAP = "area/map/";

    /**
     * Posts an empty map, so the endpoint receives no filter.
     */
    public void addressInfoList(String requestTag, ResponseCallback response) {
        HashMap<String, String> params = new HashMap<>();
        HttpUtils.ins().request(HttpMethod.POST, getRealUrl(ADDRESS_MAP), requestTag, params, CacheMode.DEFAULT, true, response);
    }
    private static final String CHECK_PHONE = "user/checkphone/";

    /**
     * Only the phone number is sent, with no user id, so it can be used before login.
     */
    public void checkPhone(String requestTag, String phone, ResponseCallback response) {
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", phone);
        HttpUtils.ins().request(HttpMethod.POST, getRealUrl(CHECK_PHONE), requestTag, params, CacheMode.DEFAULT, true, response);
    }
    private static final String MSG_LIST = "user/msg_list/";

    public void msgList(String requestTag, int page, ResponseCallback response) {
        HashMap<String, String> params = new HashMap<>();
        params.put("u_id", UserManager.getInstance().getUserId());
        params.put("limit_num", "10");
        params.put("page", page + "");
        HttpUtils.ins().request(HttpMethod.POST, getRealUrl(MSG_LIST), requestTag, params, CacheMode.DEFAULT, true, response);
    }
    private static final String OAUTH = "user/authenti/";

    /**
     * The real name and id number are forwarded unchanged with the current user id, and no format
     * is checked here.
     */
    public void oauth(String requestTag, String realName, String numId, ResponseCallback response) {
        HashMap<String, String> params = new HashMap<>();
        params.put("u_id", UserManager.getInstance().getUserId());
        params.put("real_name", realName);
        params.put("num_id", numId);
        HttpUtils.ins().request(HttpMethod.POST, getRealUrl(OAUTH), requestTag, params, CacheMode.DEFAULT, true, response);
    }
    private static final String GET_VERIFY_IMG = "user/showimg/?";

    /**
     * The URL is built for the caller to load directly, and no callback or tag is involved.
     * GET_VERIFY_IMG already ends with "?", so the query text follows it directly. For phone "123"
     * the result is the base, then "user/showimg/?phone=123&key=…&sign=", then the MD5 of
     * "phone=123&key=…".
     */
    public String verifyImg(String phone) {
        // the sign parameter is the MD5 of the query that precedes it
        String key = "phone=" + phone + "&key=YOUR_SIGN_KEY";
        // The query written here must match the signed string in key character for character, or
        // the sign will not fit the URL. Change both together.
        return getRealUrl(GET_VERIFY_IMG) + "phone=" + phone + "&key=YOUR_SIGN_KEY&sign=" + SignRequestParams.CC_MD5(key);
    }
    private static final String CHECK_IMG = "user/checkshowimg/";

    /**
     * captchaImg is the text the user read from the image that verifyImg points to, sent together
     * with the same phone number.
     */
    public void checkImg(String requestTag, String phone, String captchaImg, ResponseCallback response) {
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("captcha_img", captchaImg);
        HttpUtils.ins().request(HttpMethod.POST, getRealUrl(CHECK_IMG), requestTag, params, CacheMode.DEFAULT, true, response);
    }
    private static final String GET_PHONE_CODE = "user/captcha/";

    /**
     * type is passed through as a string, and its meaning is settled by the server.
     */
    public void getPhoneCode(String requestTag, String phone, String captchaImg, String type, ResponseCallback response) {
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("captcha_img", captchaImg);
        params.put("type", type);
        HttpUtils.ins().request(HttpMethod.POST, getRealUrl(GET_PHONE_CODE), requestTag, params, CacheMode.DEFAULT, true, response);
    }
    private static final String REGIEST = "user/register/";

    /**
     * All six values are put in the map as given. Whether pwd and rePwd match, or whether referrer
     * is empty, is not checked here.
     */
    public void regiest(String requestTag, String phone, String phoneKey, String captcha, String pwd, String rePwd, String referrer, ResponseCallback response) {
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("phone_key", phoneKey);
        params.put("captcha", captcha);
        params.put("pwd", pwd);
        params.put("re_pwd", rePwd);
        params.put("referrer", referrer);
        HttpUtils.ins().request(HttpMethod.POST, getRealUrl(REGIEST), requestTag, params, CacheMode.DEFAULT, true, response);
    }
    private static final String LOGIN = "user/login/";

    /**
     * For loginType 1 the map gets phone_key and captcha; for 0 it gets pwd. Any other value sends
     * only phone and login_type, and the arguments for the unused mode are ignored. For example,
     * login(tag, "123", 0, null, null, "pw", cb) sends phone, "login_type"="0" and pwd.
     */
    public void login(String requestTag, String phone, int loginType, String phoneKey, String captcha, String pwd, ResponseCallback response) {
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("login_type", loginType + "");
        if (loginType == 1) {//短信
            params.put("phone_key", phoneKey);
            params.put("captcha", captcha);
        } else if (loginType == 0) {//密码
            params.put("pwd", pwd);
        }
        HttpUtils.ins().request(HttpMethod.POST, getRealUrl(LOGIN), requestTag, params, CacheMode.DEFAULT, true, response);
    }
    private static final String RESET_PWD = "user/resetpwd/";

    /**
     * This sends only the phone and code fields, with no new password.
     */
    public void resetpwd(String requestTag, String phone, String phoneKey, String captcha, ResponseCallback response) {
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("phone_key", phoneKey);
        params.put("captcha", captcha);
        HttpUtils.ins().request(HttpMethod.POST, getRealUrl(RESET_PWD), requestTag, params, CacheMode.DEFAULT, true, response);
    }
    private static final String USERINFO = "user/info/";

    public void userinfo(String requestTag, ResponseCallback response) {
        HashMap<String, String> params = new HashMap<>();
        params.put("u_id", UserManager.getInstance().getUserId());
        HttpUtils.ins().request(HttpMethod.POST, getRealUrl(USERINFO), requestTag, params, CacheMode.DEFAULT, true, response);
    }
    private static final String USERUPDATE = "user/update/";

    /**
     * updateName, updatePwd, updateAddress and updateIcon all post to the same USERUPDATE
     * endpoint. The set of keys in each map is what tells these calls apart, so adding a key to
     * one of them changes what that call sends.
     */
    public void updateName(String requestTag, String nickName, ResponseCallback response) {
        HashMap<String, String> params = new HashMap<>();
        params.put("u_id", UserManager.getInstance().getUserId());
        params.put("nick_name", nickName);
        HttpUtils.ins().request(HttpMethod.POST, getRealUrl(USERUPDATE), requestTag, params, CacheMode.DEFAULT, true, response);
    }

    /**
     * The current password, the new one and its repeat are all forwarded; comparing them is left
     * to the server.
     */
    public void updatePwd(String requestTag, String pwd, String newPwd, String rePwd, ResponseCallback response) {
        HashMap<String, String> params = new HashMap<>();
        params.put("u_id", UserManager.getInstance().getUserId());
        params.put("pwd", pwd);
        params.put("new_pwd", newPwd);
        params.put("re_pwd", rePwd);
        HttpUtils.ins().request(HttpMethod.POST, getRealUrl(USERUPDATE), requestTag, params, CacheMode.DEFAULT, true, response);
    }

    /**
     * Both area ids are sent together as given, so the caller supplies a matching pair.
     */
    public void updateAddress(String requestTag, String bigId, String smallId, ResponseCallback response) {
        HashMap<String, String> params = new HashMap<>();
        params.put("u_id", UserManager.getInstance().getUserId());
        params.put("a_big_id", bigId);
        params.put("a_small_id", smallId);
        HttpUtils.ins().request(HttpMethod.POST, getRealUrl(USERUPDATE), requestTag, params, CacheMode.DEFAULT, true, response);
    }

    /**
     * The image at imagePath goes through uploadImage instead of request, with the same URL
     * pattern, user id, cache mode and flag as the text updates.
     */
    public void updateIcon(String requestTag, String imagePath, ResponseCallback response) {
        HashMap<String, String> params = new HashMap<>();
        params.put("u_id", UserManager.getInstance().getUserId());
        HttpUtils.ins().uploadImage(HttpMethod.POST, imagePath, getRealUrl(USERUPDATE), requestTag, params, CacheMode.DEFAULT, true, response);
    }

    /**
     * The endpoint path is appended after the base's trailing slash with no separator added, so
     * paths must not begin with a slash. getRealUrl("user/info/") gives the base followed by
     * "user/info/".
     */
    private String getRealUrl(String sub) {
        return "https://www.api-server.example/index.php/api/" + sub;
    }
}
