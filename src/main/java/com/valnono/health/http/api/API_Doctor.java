/*
 * Builds POST requests for department, expert, video and order endpoints and passes each one to
 * HttpUtils with the caller's tag and callback, using CacheMode.DEFAULT. Each method joins a
 * relative path constant onto a fixed base through getRealUrl, fills a string map of form
 * parameters, and calls HttpUtils.ins().request. The callback is invoked by that layer, so the
 * response shape is handled by whatever ResponseCallback subclass is passed, such as
 * JsonResponseCallback. Methods that send "u_id" read it from UserManager at call time, so the
 * value sent is whatever UserManager holds at that moment.
 */
package com.valnono.health.http.api;

import android.text.TextUtils;

import com.valnono.health.UserManager;
import com.valnono.health.http.ResponseCallback;
import com.valnono.health.http.net.HttpMethod;
import com.valnono.health.http.net.HttpUtils;
import com.lzy.okgo.cache.CacheMode;

import java.util.HashMap;
import java.util.Map;

public class API_Doctor
{
    /**
     * Volatile so that a reference written inside the lock in ins() is seen fully constructed by
     * threads that read it without locking.
     */
    private static volatile API_Doctor api;

    /**
     * Lazily creates the single instance. The null check is repeated inside the lock so that two
     * threads racing on the first call still create only one object.
     */
    public static API_Doctor ins()
    {
        if (api == null)
        {
            synchronized (API_Doctor.class)
            {
                if (api == null)
                {
                    api = new API_Doctor();
                }
            }
        }
        return api;
    }

    private String getRealUrl(String url)
    {
        // Every path constant ends in "/", so the built URL ends with a slash, for example base +
        // "video/row/".
        return "https://www.clinic.example/index.php/api/"+url;
    }

    private static final String APPLY_PHONE_DOCTOR = "server/calldoct/";
    /**
     * 预约手机专家
     */
    public void applyPhoneDoctor(String tag, ResponseCallback callback)
    {
        // url路径
        String fileUrl = getRealUrl(APPLY_PHONE_DOCTOR);

        Map<String, String> params = new HashMap<>();
        // User id taken from UserManager when the request is built, not when the response arrives.
        params.put("u_id", UserManager.getInstance().getUserId());

        HttpUtils.ins().request(HttpMethod.POST, fileUrl, tag, params, CacheMode.DEFAULT, true, callback);

    }

    private static final String ORDER_PAY = "orderfrom/add/";
    /**
     * 下单支付
     * @param pay_type  支付方式
     * @param g_id  商品id
     */
    public void orderPay(String tag,    int pay_type, int g_id, ResponseCallback callback)
    {
        // url路径
        String fileUrl = getRealUrl(ORDER_PAY);

        Map<String, String> params = new HashMap<>();
        params.put("u_id", UserManager.getInstance().getUserId());
        // Ints become decimal strings by concatenation, for example pay_type 2 becomes "2".
        params.put("pay_type", pay_type +"");
        params.put("g_id", g_id +"");
        // Quantity is fixed at one item per order.
        params.put("g_num", "1");

        HttpUtils.ins().request(HttpMethod.POST, fileUrl, tag, params, CacheMode.DEFAULT, true, callback);

    }

    private static final String KESHI_TOP = "department/top/";
    /**
     * 科室类别
     */
    public void department(String tag, ResponseCallback callback)
    {
        // url路径
        String fileUrl = getRealUrl(KESHI_TOP);

        // Sends an empty parameter map; the endpoint takes no arguments.
        Map<String, String> params = new HashMap<>();

        HttpUtils.ins().request(HttpMethod.POST, fileUrl, tag, params, CacheMode.DEFAULT, true, callback);

    }


    private static final String KESHI_LIST = "department/lists/";
    /**
     * 科室列表
     */
    public void roomList(String tag,String from_id, ResponseCallback callback)
    {
        // url路径
        String fileUrl = getRealUrl(KESHI_LIST);

        Map<String, String> params = new HashMap<>();
        // Concatenating with "" turns a null from_id into the text "null" rather than leaving the
        // key out.
        params.put("from_id", from_id +"");

        HttpUtils.ins().request(HttpMethod.POST, fileUrl, tag, params, CacheMode.DEFAULT, true, callback);

    }

    private static final String KESHI_ONE_DATA = "department/row/";
    /**
     * 科室详情
     */
    public void roomData(String tag,String id, ResponseCallback callback)
    {
        // url路径
        String fileUrl = getRealUrl(KESHI_ONE_DATA);

        Map<String, String> params = new HashMap<>();
        params.put("id", id +"");

        HttpUtils.ins().request(HttpMethod.POST, fileUrl, tag, params, CacheMode.DEFAULT, true, callback);

    }

    private static final String KESHI_MAP = "department/map/";
    /**
     * 科室Map
     */
    public void roomAll(String tag, ResponseCallback callback)
    {
        // url路径
        String fileUrl = getRealUrl(KESHI_MAP);

        Map<String, String> params = new HashMap<>();

        HttpUtils.ins().request(HttpMethod.POST, fileUrl, tag, params, CacheMode.DEFAULT, true, callback);

    }

    private static final String HISTORY = "video/history/";
    /**
     * 历史记录
     */
    public void history(String tag, int page, ResponseCallback callback)
    {
        // url路径
        String fileUrl = getRealUrl(HISTORY);

        Map<String, String> params = new HashMap<>();
        params.put("u_id", UserManager.getInstance().getUserId());
        // Page size is fixed at 10, and page is sent as a decimal string.
        params.put("limit_num", "10");
        params.put("page",page+"");

        HttpUtils.ins().request(HttpMethod.POST, fileUrl, tag, params, CacheMode.DEFAULT, true, callback);

    }

    private static final String DOCTOR = "expert/top/";
    /**
     * 专家列表
     */
    public void doctor(String tag, int type, ResponseCallback callback)
    {
        // url路径
        String fileUrl = getRealUrl(DOCTOR);

        Map<String, String> params = new HashMap<>();
        params.put("limit_num", "10");
        // No page parameter, so only the first page of at most 10 experts is requested.
        params.put("type", type+"");

        HttpUtils.ins().request(HttpMethod.POST, fileUrl, tag, params, CacheMode.DEFAULT, true, callback);

    }

    private static final String VIDEOLIST = "video/lists/";
    /**
     * 搜索列表
     */
    public void searchList(String tag,String keyword, int page, ResponseCallback callback)
    {
        // url路径
        String fileUrl = getRealUrl(VIDEOLIST);

        Map<String, String> params = new HashMap<>();
        params.put("limit_num", "10");
        params.put("page", page+"");
        // A null keyword is sent as the text "null", for the same concatenation reason as from_id.
        params.put("keyword", keyword+"");

        HttpUtils.ins().request(HttpMethod.POST, fileUrl, tag, params, CacheMode.DEFAULT, true, callback);

    }


    private static final String ROW_DATA_DOCTOR = "expert/row/";
    /**
     * 专家详情
     */
    public void rowDataDoctor(String tag,String id, ResponseCallback callback)
    {
        // url路径
        String fileUrl = getRealUrl(ROW_DATA_DOCTOR);

        Map<String, String> params = new HashMap<>();

        // The expert id is sent alone, with no user id.
        params.put("id", id +"");

        HttpUtils.ins().request(HttpMethod.POST, fileUrl, tag, params, CacheMode.DEFAULT, true, callback);

    }


    private static final String VIDEO = "video/top/";
    /**
     * 视频列表
     */
    public void video(String tag, int page, int type , ResponseCallback callback)
    {
        // url路径
        String fileUrl = getRealUrl(VIDEO);

        Map<String, String> params = new HashMap<>();
        params.put("limit_num", "10");
        params.put("type", type+"");
        // Same page size of 10 as the other list calls, with type selecting the listing.
        params.put("page", page+"");

        HttpUtils.ins().request(HttpMethod.POST, fileUrl, tag, params, CacheMode.DEFAULT, true, callback);

    }


    /**
     * 视频列表
     */
    public void videoList(String tag, int page, String department_id, String expert_id, ResponseCallback callback)
    {
        // url路径
        String fileUrl = getRealUrl(VIDEOLIST);

        // Uses the same VIDEOLIST path as searchList, but filters by department and/or expert
        // instead of keyword.
        Map<String, String> params = new HashMap<>();
        params.put("limit_num", "10");
        params.put("page", page+"");
        // The department filter is added only when the id is non-empty, so null or "" omits the
        // key entirely instead of sending it blank.
        if(!TextUtils.isEmpty(department_id))
        params.put("department_id", department_id+"");
        // The expert filter follows the same rule; with both ids empty, the request is just a
        // plain page of videos.
        if(!TextUtils.isEmpty(expert_id))
        params.put("expert_id", expert_id+"");

        HttpUtils.ins().request(HttpMethod.POST, fileUrl, tag, params, CacheMode.DEFAULT, true, callback);

    }

    private static final String ROW_DATA_VIDEO = "video/row/";
    /**
     * 视频详情
     */
    public void rowDataVideo(String tag,String id, ResponseCallback callback)
    {
        // url路径
        String fileUrl = getRealUrl(ROW_DATA_VIDEO);

        Map<String, String> params = new HashMap<>();

        // Unlike rowDataDoctor, video details also send the current user id along with the video
        // id.
        params.put("id", id +"");
        params.put("u_id", UserManager.getInstance().getUserId()+"");

        HttpUtils.ins().request(HttpMethod.POST, fileUrl, tag, params, CacheMode.DEFAULT, true, callback);
    }
}
