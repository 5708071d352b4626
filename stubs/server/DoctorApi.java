/**
 * Stand-in for the app's backend (part of the replacement server): the endpoints of API_Doctor
 * (departments, experts, videos, watch history, phone-doctor application, VIP orders) and the
 * VIP goods list of API_User.
 */
package server;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import server.Server.Fail;
import server.Server.Req;
import server.Store.Banner;
import server.Store.Dept;
import server.Store.Expert;
import server.Store.Goods;
import server.Store.Order;
import server.Store.User;
import server.Store.Video;
import server.Store.Watch;

import static server.Server.list;
import static server.Server.obj;

final class DoctorApi {

    private DoctorApi() {
    }

    private static Store db() {
        return Store.db;
    }

    // ------------------------------------------------------------------ VIP and services

    /** The price of a grade for this user: the difference when upgrading from a paid grade. */
    static long upPrice(Goods g, int grade) {
        for (Goods cur : db().goods) {
            if (grade > 0 && g.grade > grade && cur.grade == grade) {
                return g.cents - cur.cents;
            }
        }
        return g.cents;
    }

    static Object goodsGrade(Req r) {
        User u = UserApi.opt(r);
        int grade = u == null ? 0 : db().grade(u);
        if (u != null) {
            UserApi.me(r);
        }
        List<Object> rows = list();
        for (Goods g : db().goods) {
            rows.add(obj("g_money", Store.yuan(g.cents), "g_money_up", Store.yuan(upPrice(g, grade))));
        }
        return obj("lists", rows);
    }

    /**
     * An order for a VIP grade: a higher grade is an upgrade (price difference from a paid grade),
     * the same grade a renewal (full price, only within 30 days of its end; never for a permanent one). The order stays unpaid:
     * the answer only carries what the chosen pay channel's SDK needs (pay_type 1 WeChat, 2 Alipay;
     * 0 UnionPay has no SDK here).
     */
    static Object orderAdd(Req r) {
        Store db = db();
        User u = UserApi.me(r);
        Goods g = Store.byId(db.goods, r.getInt("g_id", 0));
        int payType = r.getInt("pay_type", 0);
        int grade = db.grade(u);
        if (g.grade < grade) {
            throw new Fail(UserApi.E_STATE, "不能购买低于当前等级的会员");
        }
        if (g.grade == grade) {
            if (u.gradeEnd == 0) {
                throw new Fail(UserApi.E_STATE, "您已是永久会员");
            }
            if (u.gradeEnd - Store.now() > 30L * 86400) {
                throw new Fail(UserApi.E_STATE, "会员有效期30天内可续费");
            }
        }
        Order o = new Order();
        o.id = db.nextId();
        o.uid = u.id;
        o.gid = g.id;
        o.payType = payType;
        o.cents = upPrice(g, grade);
        o.addtime = Store.now();
        o.sn = Store.sn("VIP", o.addtime, o.id);
        db.orders.add(o);
        Server.log("ORDER " + o.sn + " u " + u.id + " g " + g.id + " pay " + payType + " " + Store.yuan(o.cents) + " unpaid");
        if (payType == 1) {
            String appid = "YOUR_WECHAT_APP_ID";
            String partner = "1900000109";
            String prepay = "wx" + Store.random("0123456789abcdef", 30);
            String nonce = Store.random("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ", 32);
            String ts = String.valueOf(Store.now());
            String sign = Store.md5("appid=" + appid + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + partner
                    + "&prepayid=" + prepay + "&timestamp=" + ts + "&key=YOUR_WECHAT_PAY_KEY").toUpperCase();
            return obj("pay_data", obj("appid", appid, "partnerid", partner, "prepayid", prepay, "package", "Sign=WXPay",
                    "noncestr", nonce, "timestamp", ts, "sign", sign));
        }
        if (payType == 2) {
            String content = "app_id=2021000000000000"
                    + "&biz_content=" + enc("{\"out_trade_no\":\"" + o.sn + "\",\"total_amount\":\"" + Store.yuan(o.cents)
                    + "\",\"subject\":\"" + g.name + "\",\"product_code\":\"QUICK_MSECURITY_PAY\"}")
                    + "&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&timestamp="
                    + enc(Store.fmt(o.addtime)) + "&version=1.0";
            return obj("pay_data", content + "&sign=" + Store.md5(content + "YOUR_ALIPAY_KEY"));
        }
        return obj();
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Phone-doctor application (the app sends it for an authenticated member not yet applied): now pending. */
    static Object callDoct(Req r) {
        User u = UserApi.me(r);
        u.callDoct = 1;
        db().message(u.id, "电话医生服务申请", "您的电话医生服务申请已提交，请等待审核。");
        return "ok";
    }

    // ------------------------------------------------------------------ departments and experts

    static List<Object> deptsUnder(int pid) {
        List<Object> rows = list();
        for (Dept d : db().depts) {
            if (d.pid == pid) {
                rows.add(obj("id", String.valueOf(d.id), "d_name", d.name));
            }
        }
        return rows;
    }

    static Object departmentTop(Req r) {
        return obj("lists", deptsUnder(0));
    }

    /** The departments, each with its sub-departments. */
    static Object departmentMap(Req r) {
        List<Object> rows = list();
        for (Dept d : db().depts) {
            if (d.pid == 0) {
                rows.add(obj("d_name", d.name, "data", deptsUnder(d.id)));
            }
        }
        return obj("lists", rows);
    }

    static Map<String, Object> expertJson(Expert e) {
        return obj("id", String.valueOf(e.id), "e_name", e.name, "e_img", Store.img(e.img), "e_title", e.title,
                "hospital", e.hospital, "content", e.content,
                "d_small_row", obj("d_name", Store.byId(db().depts, e.dept).name));
    }

    /** type 1: the banners; type 2: the recommended experts. */
    static Object expertTop(Req r) {
        List<Object> rows = list();
        if (r.getInt("type", 0) == 1) {
            for (Banner b : db().banners) {
                rows.add(obj("img", Store.img(b.img), "url", b.url));
            }
        } else {
            for (Expert e : db().experts) {
                if (e.top) {
                    rows.add(expertJson(e));
                }
            }
        }
        return obj("lists", rows);
    }

    static Object expertRow(Req r) {
        return obj("row", expertJson(Store.byId(db().experts, r.getInt("id", 0))));
    }

    // ------------------------------------------------------------------ videos

    static Map<String, Object> videoJson(Video v) {
        return obj("id", String.valueOf(v.id), "e_id", String.valueOf(v.expert), "v_title", v.title,
                "v_img", Store.img(v.img), "v_video_url", v.url, "v_counts", String.valueOf(v.counts),
                "expert", expertJson(Store.byId(db().experts, v.expert)));
    }

    /** The recommended videos, newest first. */
    static Object videoTop(Req r) {
        List<Video> vs = new ArrayList<>();
        for (Video v : db().videos) {
            if (v.top) {
                vs.add(v);
            }
        }
        return UserApi.page(r, Store.newestFirst(vs), DoctorApi::videoJson);
    }

    /** By department (a department or one of its sub-departments), expert, or keyword. */
    static Object videoLists(Req r) {
        Store db = db();
        String dep = r.get("department_id");
        String exp = r.get("expert_id");
        String key = r.get("keyword");
        List<Video> vs = new ArrayList<>();
        for (Video v : db.videos) {
            Dept d = Store.byId(db.depts, v.dept);
            Expert e = Store.byId(db.experts, v.expert);
            if (!dep.isEmpty() && !dep.equals(String.valueOf(v.dept)) && !dep.equals(String.valueOf(d.pid))) {
                continue;
            }
            if (!exp.isEmpty() && !exp.equals(String.valueOf(v.expert))) {
                continue;
            }
            if (!key.isEmpty() && !v.title.contains(key) && !e.name.contains(key) && !d.name.contains(key)) {
                continue;
            }
            vs.add(v);
        }
        return UserApi.page(r, Store.newestFirst(vs), DoctorApi::videoJson);
    }

    /** One video; a watch by a user counts a play and goes to the top of that user's history. */
    static Object videoRow(Req r) {
        Store db = db();
        Video v = Store.byId(db.videos, r.getInt("id", 0));
        User u = UserApi.opt(r);
        if (u != null) {
            UserApi.me(r);
            for (Iterator<Watch> it = db.watches.iterator(); it.hasNext(); ) {
                Watch w = it.next();
                if (w.uid == u.id && w.vid == v.id) {
                    it.remove();
                }
            }
            Watch w = new Watch();
            w.id = db.nextId();
            w.uid = u.id;
            w.vid = v.id;
            w.addtime = Store.now();
            db.watches.add(w);
        }
        v.counts++;
        return obj("row", videoJson(v));
    }

    /** The user's watched videos, last watched first; id is the video's id. */
    static Object videoHistory(Req r) {
        return UserApi.page(r, Store.mine(db().watches, UserApi.me(r).id), w -> videoJson(Store.byId(db().videos, w.vid)));
    }
}
