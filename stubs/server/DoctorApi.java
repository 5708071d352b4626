/**
 * Stand-in for the app's backend (part of the replacement server): the endpoints of API_Doctor
 * (departments, experts, videos, watch history, phone-doctor application, VIP orders) and the
 * VIP goods list of API_User.
 */
package server;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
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
        Goods cur = null;
        for (Goods o : db().goods) {
            if (o.grade == grade) {
                cur = o;
            }
        }
        return grade > 0 && g.grade > grade && cur != null ? g.cents - cur.cents : g.cents;
    }

    static Object goodsGrade(Req r) {
        User u = UserApi.opt(r);
        int grade = u == null ? 0 : db().grade(u);
        if (u != null) {
            UserApi.me(r);
        }
        List<Object> rows = list();
        for (Goods g : db().goods) {
            rows.add(obj("id", String.valueOf(g.id), "g_name", g.name, "grade", String.valueOf(g.grade),
                    "g_money", Store.yuan(g.cents), "g_money_up", Store.yuan(upPrice(g, grade))));
        }
        return obj("lists", rows);
    }

    /**
     * An order for a VIP grade: a higher grade is an upgrade (price difference from a paid grade),
     * the same grade a renewal (full price, only within 30 days of its end). The order stays unpaid:
     * the answer only carries what the chosen pay channel's SDK needs.
     */
    static Object orderAdd(Req r) {
        Store db = db();
        User u = UserApi.me(r);
        Goods g = db.goodsById(r.getInt("g_id", -1));
        if (g == null) {
            throw new Fail(UserApi.E_PARAM, "请选择会员类型");
        }
        int payType = r.getInt("pay_type", -1);
        if (payType < 0 || payType > 2) {
            throw new Fail(UserApi.E_PARAM, "请选择支付方式");
        }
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
        int num = Math.max(1, r.getInt("g_num", 1));
        Order o = new Order();
        o.id = db.nextId();
        o.uid = u.id;
        o.gid = g.id;
        o.payType = payType;
        o.cents = (g.grade == grade ? g.cents : upPrice(g, grade)) * num;
        o.addtime = Store.now();
        o.sn = Store.sn("VIP", o.addtime, o.id);
        db.orders.add(o);
        Server.log("ORDER " + o.sn + " u " + u.id + " g " + g.id + " pay " + payType + " " + Store.yuan(o.cents) + " unpaid");
        Map<String, Object> out = obj("order_sn", o.sn, "money", Store.yuan(o.cents));
        if (payType == 1) {
            String appid = db.cfg("wx_appid", "YOUR_WECHAT_APP_ID");
            String partner = db.cfg("wx_partnerid", "1900000109");
            String prepay = "wx" + Store.random("0123456789abcdef", 30);
            String nonce = Store.random("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ", 32);
            String ts = String.valueOf(Store.now());
            String sign = Store.md5("appid=" + appid + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + partner
                    + "&prepayid=" + prepay + "&timestamp=" + ts + "&key=" + db.cfg("wx_key", "YOUR_WECHAT_PAY_KEY")).toUpperCase();
            out.put("pay_data", obj("appid", appid, "partnerid", partner, "prepayid", prepay, "package", "Sign=WXPay",
                    "noncestr", nonce, "timestamp", ts, "sign", sign));
        } else if (payType == 2) {
            String content = "app_id=" + db.cfg("alipay_appid", "2021000000000000")
                    + "&biz_content=" + enc("{\"out_trade_no\":\"" + o.sn + "\",\"total_amount\":\"" + Store.yuan(o.cents)
                    + "\",\"subject\":\"" + g.name + "\",\"product_code\":\"QUICK_MSECURITY_PAY\"}")
                    + "&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&timestamp="
                    + enc(Store.fmt(o.addtime)) + "&version=1.0";
            out.put("pay_data", content + "&sign=" + Store.md5(content + db.cfg("alipay_key", "YOUR_ALIPAY_KEY")));
        } else {
            out.put("pay_data", "tn" + o.sn);
        }
        return out;
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Phone-doctor application: a member with real-name authentication; the state goes to pending. */
    static Object callDoct(Req r) {
        User u = UserApi.me(r);
        if (db().grade(u) == 0) {
            throw new Fail(UserApi.E_STATE, "请先开通会员");
        }
        if (!u.auth) {
            throw new Fail(UserApi.E_STATE, "请先完成实名认证");
        }
        if (u.callDoct == 1) {
            throw new Fail(UserApi.E_STATE, "资料已提交审核");
        }
        if (u.callDoct == 2) {
            throw new Fail(UserApi.E_STATE, "您的申请已通过");
        }
        u.callDoct = 1;
        u.callDoctTime = Store.now();
        db().message(u.id, "电话医生服务申请", "您的电话医生服务申请已提交，请等待审核。");
        return "ok";
    }

    // ------------------------------------------------------------------ departments and experts

    static Map<String, Object> deptJson(Dept d) {
        return obj("id", String.valueOf(d.id), "pid", String.valueOf(d.pid), "d_name", d.name);
    }

    static List<Object> deptsUnder(int pid) {
        List<Object> rows = list();
        for (Dept d : db().depts) {
            if (d.pid == pid) {
                rows.add(deptJson(d));
            }
        }
        return rows;
    }

    static Object departmentTop(Req r) {
        return obj("lists", deptsUnder(0));
    }

    static Object departmentLists(Req r) {
        return obj("lists", deptsUnder(r.getInt("from_id", 0)));
    }

    static Object departmentRow(Req r) {
        Dept d = db().dept(r.getInt("id", -1));
        if (d == null) {
            throw new Fail(UserApi.E_PARAM, "科室不存在");
        }
        Map<String, Object> row = deptJson(d);
        row.put("data", deptsUnder(d.id));
        return obj("row", row);
    }

    static Object departmentMap(Req r) {
        List<Object> rows = list();
        for (Dept d : db().depts) {
            if (d.pid == 0) {
                Map<String, Object> row = deptJson(d);
                row.put("data", deptsUnder(d.id));
                rows.add(row);
            }
        }
        return obj("lists", rows);
    }

    static Map<String, Object> expertJson(Expert e) {
        Dept d = e == null ? null : db().dept(e.dept);
        if (e == null) {
            return obj("id", "", "e_name", "", "e_img", "", "e_title", "", "hospital", "", "content", "",
                    "d_small_row", obj("id", "", "d_name", ""));
        }
        return obj("id", String.valueOf(e.id), "e_name", e.name, "e_img", db().img(e.img), "e_title", e.title,
                "hospital", e.hospital, "content", e.content, "d_id", String.valueOf(e.dept),
                "d_small_row", obj("id", String.valueOf(e.dept), "d_name", d == null ? "" : d.name));
    }

    /** type 1: the banners; type 2: the recommended experts. */
    static Object expertTop(Req r) {
        int limit = r.getInt("limit_num", 10);
        List<Object> rows = list();
        if (r.getInt("type", 2) == 1) {
            for (Banner b : db().banners) {
                if (rows.size() < limit) {
                    rows.add(obj("id", String.valueOf(b.id), "img", db().img(b.img), "url", b.url));
                }
            }
        } else {
            for (Expert e : db().experts) {
                if (e.top && rows.size() < limit) {
                    rows.add(expertJson(e));
                }
            }
        }
        return obj("lists", rows);
    }

    static Object expertRow(Req r) {
        Expert e = db().expert(r.getInt("id", -1));
        if (e == null) {
            throw new Fail(UserApi.E_PARAM, "专家不存在");
        }
        return obj("row", expertJson(e));
    }

    // ------------------------------------------------------------------ videos

    static Map<String, Object> videoJson(Video v) {
        Dept d = db().dept(v.dept);
        return obj("id", String.valueOf(v.id), "e_id", String.valueOf(v.expert), "d_id", String.valueOf(v.dept),
                "d_name", d == null ? "" : d.name, "v_title", v.title, "v_img", db().img(v.img),
                "v_video_url", v.url, "v_counts", String.valueOf(v.counts), "addtime", Store.fmt(v.addtime),
                "expert", expertJson(db().expert(v.expert)));
    }

    static List<Video> newestFirst(List<Video> vs) {
        Collections.sort(vs, new Comparator<Video>() {
            @Override
            public int compare(Video a, Video b) {
                int c = Long.compare(b.addtime, a.addtime);
                return c != 0 ? c : Integer.compare(b.id, a.id);
            }
        });
        return vs;
    }

    static Object pageOf(Req r, List<Video> vs) {
        List<Object> rows = list();
        for (Video v : vs) {
            rows.add(videoJson(v));
        }
        return UserApi.page(r, rows);
    }

    /** type 1: the recommended videos, newest first; other types: all videos, most watched first. */
    static Object videoTop(Req r) {
        List<Video> vs = new ArrayList<>();
        boolean top = r.getInt("type", 1) == 1;
        for (Video v : db().videos) {
            if (!top || v.top) {
                vs.add(v);
            }
        }
        newestFirst(vs);
        if (!top) {
            Collections.sort(vs, new Comparator<Video>() {
                @Override
                public int compare(Video a, Video b) {
                    return Long.compare(b.counts, a.counts);
                }
            });
        }
        return pageOf(r, vs);
    }

    /** By department (a department or one of its sub-departments), expert, and/or keyword. */
    static Object videoLists(Req r) {
        Store db = db();
        String dep = r.get("department_id");
        String exp = r.get("expert_id");
        String key = r.get("keyword");
        List<Video> vs = new ArrayList<>();
        for (Video v : db.videos) {
            Dept d = db.dept(v.dept);
            Expert e = db.expert(v.expert);
            if (!dep.isEmpty() && !dep.equals(String.valueOf(v.dept)) && (d == null || !dep.equals(String.valueOf(d.pid)))) {
                continue;
            }
            if (!exp.isEmpty() && !exp.equals(String.valueOf(v.expert))) {
                continue;
            }
            if (!key.isEmpty() && !v.title.contains(key) && (e == null || !e.name.contains(key))
                    && (d == null || !d.name.contains(key))) {
                continue;
            }
            vs.add(v);
        }
        return pageOf(r, newestFirst(vs));
    }

    /** One video; a watch by a user counts a play and goes to the top of that user's history. */
    static Object videoRow(Req r) {
        Store db = db();
        Video v = db.video(r.getInt("id", -1));
        if (v == null) {
            throw new Fail(UserApi.E_PARAM, "视频不存在");
        }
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
            w.uid = u.id;
            w.vid = v.id;
            w.time = Store.now();
            db.watches.add(w);
        }
        v.counts++;
        return obj("row", videoJson(v));
    }

    /** The user's watched videos, last watched first; id is the video's id. */
    static Object videoHistory(Req r) {
        Store db = db();
        User u = UserApi.me(r);
        List<Watch> mine = new ArrayList<>();
        for (int i = db.watches.size() - 1; i >= 0; i--) {
            Watch w = db.watches.get(i);
            if (w.uid == u.id && db.video(w.vid) != null) {
                mine.add(w);
            }
        }
        Collections.sort(mine, new Comparator<Watch>() {
            @Override
            public int compare(Watch a, Watch b) {
                return Long.compare(b.time, a.time);
            }
        });
        List<Object> rows = list();
        for (Watch w : mine) {
            Map<String, Object> row = videoJson(db.video(w.vid));
            row.put("watch_time", Store.fmt(w.time));
            rows.add(row);
        }
        return UserApi.page(r, rows);
    }
}
