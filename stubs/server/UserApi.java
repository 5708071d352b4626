/**
 * Stand-in for the app's backend (part of the replacement server): the endpoints of API_User
 * (accounts, codes, sessions, profile, messages, sign-in, areas, referral, love value, wallet).
 */
package server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import server.Server.Fail;
import server.Server.Req;
import server.Store.Area;
import server.Store.Love;
import server.Store.Money;
import server.Store.Msg;
import server.Store.Share;
import server.Store.Sms;
import server.Store.User;
import server.Store.Video;

import static server.Server.list;
import static server.Server.obj;

final class UserApi {

    /** Key the app signs the image-code URL with (API_User.verifyImg). */
    static final String SIGN_KEY = "YOUR_SIGN_KEY";
    /** SMS codes stay valid this long. */
    static final long SMS_TTL = 10 * 60;

    static final int E_PARAM = 1001;
    static final int E_NO_USER = 1002;
    static final int E_CODE = 1003;
    static final int E_PWD = 1004;
    static final int E_STATE = 1005;
    static final int E_MONEY = 1006;
    static final int E_ELSEWHERE = 1031;

    private UserApi() {
    }

    private static Store db() {
        return Store.db;
    }

    // ------------------------------------------------------------------ shared helpers

    /** The user named by u_id; an older session cookie of that user is refused with 1031. */
    static User me(Req r) {
        User u = opt(r);
        if (u == null) {
            throw new Fail(E_NO_USER, "用户不存在");
        }
        if (r.session != null) {
            Integer owner = db().sessions.get(r.session);
            if (owner != null && owner == u.id && !r.session.equals(u.session)) {
                throw new Fail(E_ELSEWHERE, "您的账号已在其它设备登录");
            }
        }
        return u;
    }

    /** The user named by u_id, or null. */
    static User opt(Req r) {
        try {
            return db().userById(Integer.parseInt(r.get("u_id")));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static boolean phoneOk(String phone) {
        return phone.matches("1\\d{10}");
    }

    static String masked(String phone) {
        return phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone;
    }

    /** One page of rows: {lists, now_page, total_page, count}; page and limit_num as the app sends them. */
    static Map<String, Object> page(Req r, List<?> rows) {
        int size = r.getInt("limit_num", 10);
        if (size < 1 || size > 50) {
            size = 10;
        }
        int page = Math.max(1, r.getInt("page", 1));
        int total = Math.max(1, (rows.size() + size - 1) / size);
        int from = Math.min(rows.size(), (page - 1) * size);
        int to = Math.min(rows.size(), from + size);
        return obj("lists", new ArrayList<Object>(rows.subList(from, to)), "now_page", page, "total_page", total,
                "count", rows.size());
    }

    /** Starts a new session for the user: older cookies of this user now answer 1031. */
    static void newSession(Req r, User u) {
        String token = Store.random("0123456789abcdef", 32);
        db().sessions.put(token, u.id);
        u.session = token;
        r.newSession = token;
    }

    /** Rank by love value among the given users (1 = first). */
    static int rank(User u, List<User> among) {
        List<User> sorted = byLove(among);
        return sorted.indexOf(u) + 1;
    }

    static List<User> byLove(List<User> among) {
        List<User> sorted = new ArrayList<>(among);
        final Store db = db();
        Collections.sort(sorted, new Comparator<User>() {
            @Override
            public int compare(User a, User b) {
                int c = Integer.compare(db.love(b.id), db.love(a.id));
                return c != 0 ? c : Integer.compare(a.id, b.id);
            }
        });
        return sorted;
    }

    /** The user as user/info, login and register answer it (every field a String, as bean.User reads them). */
    static Map<String, Object> userJson(User u) {
        Store db = db();
        int grade = db.grade(u);
        long now = Store.now();
        boolean renew = grade > 0 && u.gradeEnd != 0 && u.gradeEnd - now <= 30L * 86400;
        boolean clocked = u.clockDay == LocalDate.now().toEpochDay();
        boolean unread = false;
        for (Msg m : db.msgs) {
            if (m.uid == u.id && !m.read) {
                unread = true;
            }
        }
        int referred = 0;
        for (User o : db.users) {
            if (o.referrer == u.id) {
                referred++;
            }
        }
        int shared = 0;
        for (Share s : db.shares) {
            if (s.uid == u.id) {
                shared++;
            }
        }
        String love = String.valueOf(db.love(u.id));
        String callPhone = u.callDoct == 2 ? db.cfg("calldoct_phone", "") : "";
        String servicePhone = u.doctService == 2 ? db.cfg("doctservice_phone", "") : "";
        return obj("id", String.valueOf(u.id),
                "nick_name", u.nick,
                "nice_name_str", u.nick,
                "u_img", db.img(u.img),
                "phone", u.phone,
                "u_key", Store.md5(u.id + "|" + u.phone),
                "addtime", Store.fmt(u.addtime),
                "uptime", Store.fmt(u.uptime),
                "is_authentication", u.auth ? "1" : "0",
                "real_name", u.realName,
                "num_id", u.numId,
                "insure_phone", db.cfg("insure_phone", ""),
                "about_phone", db.cfg("about_phone", ""),
                "is_renew", renew ? "1" : "0",
                "is_goto", String.valueOf(u.isGoto),
                "is_clockin", clocked ? "1" : "0",
                "ranking_one", String.valueOf(rank(u, db.users)),
                "grade", String.valueOf(grade),
                "grade_num", grade > 0 ? String.format("%06d", u.id) : "",
                "lovenum", love,
                "grade_endtime", grade > 0 && u.gradeEnd != 0 ? Store.fmt(u.gradeEnd) : "0",
                "sum_lovenum", love,
                "sum_referrer", String.valueOf(referred),
                "sum_share", String.valueOf(shared),
                "s_doctservice_row", obj("is_pass", String.valueOf(u.doctService),
                        "click_num", String.valueOf(u.doctClicks), "server_phone", servicePhone),
                "s_calldoct_row", obj("id", String.valueOf(u.id), "u_id", String.valueOf(u.id), "type_num", "1",
                        "addtime", u.callDoctTime == 0 ? "" : Store.fmt(u.callDoctTime),
                        "uptime", u.callDoctTime == 0 ? "" : Store.fmt(u.callDoctTime),
                        "is_pass", String.valueOf(u.callDoct), "click_num", "0", "server_phone", callPhone),
                "s_calldoct", String.valueOf(u.callDoct),
                "s_doctservice", String.valueOf(u.doctService),
                "u_name", u.phone,
                "a_big_id", String.valueOf(u.bigId),
                "a_small_id", String.valueOf(u.smallId),
                "is_unread", unread ? "1" : "0");
    }

    /** Checks an SMS code sent for this phone and purpose; a good code is used up. */
    static void checkSms(Req r, String phone, int type) {
        String code = r.get("captcha");
        if (code.isEmpty()) {
            throw new Fail(E_CODE, "请输入验证码");
        }
        Sms s = db().sms.get(r.get("phone_key"));
        if (s == null || !s.phone.equals(phone) || s.type != type) {
            throw new Fail(E_CODE, "验证码错误");
        }
        if (s.expires < Store.now()) {
            db().sms.remove(r.get("phone_key"));
            throw new Fail(E_CODE, "验证码已过期，请重新获取");
        }
        if (!s.code.equals(code)) {
            throw new Fail(E_CODE, "验证码错误");
        }
        db().sms.remove(r.get("phone_key"));
    }

    static boolean pwdOk(String pwd) {
        return pwd.matches("[0-9A-Za-z]{6,16}");
    }

    // ------------------------------------------------------------------ accounts

    static Object cfg(Req r) {
        return obj("shop_val", Integer.parseInt(db().cfg("shop_val", "0")));
    }

    static Object checkPhone(Req r) {
        if (!phoneOk(r.get("phone"))) {
            throw new Fail(E_PARAM, "请输入正确的手机号");
        }
        return "ok";
    }

    static Object checkPhoneOnline(Req r) {
        return obj("user_one", db().userByPhone(r.get("phone")) == null ? 0 : 1);
    }

    /** The image code as a PNG (a GET from the app's image loader); each call draws a fresh code. */
    static Object showImg(Req r) {
        String phone = r.get("phone");
        if (!phoneOk(phone)) {
            throw new Fail(E_PARAM, "请输入正确的手机号");
        }
        if (!Store.md5("phone=" + phone + "&key=" + SIGN_KEY).equals(r.get("sign").toLowerCase())) {
            throw new Fail(E_PARAM, "签名错误");
        }
        String code = Store.random("0123456789", 4);
        db().imgCodes.put(phone, code);
        Server.log("IMGCODE " + phone + " " + code);
        return Images.captcha(code);
    }

    static Object checkShowImg(Req r) {
        String code = db().imgCodes.get(r.get("phone"));
        if (code == null || !code.equalsIgnoreCase(r.get("captcha_img"))) {
            throw new Fail(E_CODE, "图形验证码错误");
        }
        return "ok";
    }

    static Object captcha(Req r) {
        String phone = r.get("phone");
        int type = r.getInt("type", 0);
        if (!phoneOk(phone)) {
            throw new Fail(E_PARAM, "请输入正确的手机号");
        }
        if (type < 1 || type > 3) {
            throw new Fail(E_PARAM, "参数错误");
        }
        if (r.has("captcha_img")) {
            String img = db().imgCodes.get(phone);
            if (img == null || !img.equalsIgnoreCase(r.get("captcha_img"))) {
                throw new Fail(E_CODE, "图形验证码错误");
            }
        }
        User u = db().userByPhone(phone);
        if (type == 1 && u != null) {
            throw new Fail(E_STATE, "该手机号已注册");
        }
        if (type != 1 && u == null) {
            throw new Fail(E_NO_USER, "用户不存在");
        }
        db().imgCodes.remove(phone);
        Sms s = new Sms();
        s.phone = phone;
        s.type = type;
        s.code = Store.random("0123456789", 6);
        s.expires = Store.now() + SMS_TTL;
        String key = Store.random("0123456789abcdef", 32);
        db().sms.put(key, s);
        Server.log("SMS " + phone + " type " + type + " code " + s.code);
        return obj("phoneg_key", key);
    }

    static Object register(Req r) {
        Store db = db();
        String phone = r.get("phone");
        if (!phoneOk(phone)) {
            throw new Fail(E_PARAM, "请输入正确的手机号");
        }
        if (db.userByPhone(phone) != null) {
            throw new Fail(E_STATE, "该手机号已注册");
        }
        String pwd = r.get("pwd");
        if (!pwdOk(pwd)) {
            throw new Fail(E_PWD, "请输入6-16位数字或字母组合");
        }
        if (!pwd.equals(r.get("re_pwd"))) {
            throw new Fail(E_PWD, "两次输入密码不一致");
        }
        User inviter = null;
        if (!r.get("referrer").isEmpty()) {
            inviter = db.userByPhone(r.get("referrer"));
            if (inviter == null) {
                throw new Fail(E_NO_USER, "邀请人不存在");
            }
        }
        checkSms(r, phone, 1);
        User u = new User();
        u.id = db.nextId();
        u.phone = phone;
        u.pwd = pwd;
        u.nick = "用户" + phone.substring(7);
        u.addtime = Store.now();
        u.uptime = u.addtime;
        u.redTime = u.addtime;
        u.referrer = inviter == null ? 0 : inviter.id;
        db.users.add(u);
        db.message(u.id, "注册成功", "欢迎注册，完善资料并开通会员可享受更多健康服务。");
        if (inviter != null) {
            db.message(inviter.id, "新客户注册通知", "您邀请的用户" + masked(phone) + "已注册成功。");
        }
        newSession(r, u);
        return obj("user", userJson(u));
    }

    static Object login(Req r) {
        Store db = db();
        User u = db.userByPhone(r.get("phone"));
        if (u == null) {
            throw new Fail(E_NO_USER, "用户不存在");
        }
        int type = r.getInt("login_type", -1);
        if (type == 0) {
            if (!u.pwd.equals(r.get("pwd"))) {
                throw new Fail(E_PWD, "密码错误");
            }
        } else if (type == 1) {
            checkSms(r, u.phone, 2);
        } else {
            throw new Fail(E_PARAM, "参数错误");
        }
        u.uptime = Store.now();
        newSession(r, u);
        return obj("user", userJson(u));
    }

    static Object resetPwd(Req r) {
        User u = db().userByPhone(r.get("phone"));
        if (u == null) {
            throw new Fail(E_NO_USER, "用户不存在");
        }
        checkSms(r, u.phone, 3);
        u.pwd = Store.random("abcdefghjkmnpqrstuvwxyz", 2) + Store.random("23456789", 6);
        u.uptime = Store.now();
        Server.log("RESETPWD " + u.phone + " " + u.pwd);
        return "ok";
    }

    // ------------------------------------------------------------------ profile

    static Object info(Req r) {
        return userJson(me(r));
    }

    /** user/update: nick_name, or pwd/new_pwd/re_pwd, or a_big_id/a_small_id, or a multipart avatar. */
    static Object update(Req r) {
        Store db = db();
        User u = me(r);
        boolean any = false;
        if (r.file != null) {
            String type = Images.contentType(r.file);
            if (!type.startsWith("image/")) {
                throw new Fail(E_PARAM, "图片格式不正确");
            }
            String name = "avatar_" + u.id + "_" + db.nextId() + "." + type.substring(6);
            db.uploads.put(name, r.file);
            u.img = "/upload/" + name;
            any = true;
        }
        if (r.has("new_pwd") || r.has("pwd")) {
            if (!u.pwd.equals(r.get("pwd"))) {
                throw new Fail(E_PWD, "原密码错误");
            }
            if (!pwdOk(r.get("new_pwd"))) {
                throw new Fail(E_PWD, "请输入6-16位数字或字母组合");
            }
            if (!r.get("new_pwd").equals(r.get("re_pwd"))) {
                throw new Fail(E_PWD, "两次输入密码不一致");
            }
            u.pwd = r.get("new_pwd");
            any = true;
        }
        if (r.has("nick_name")) {
            String nick = r.get("nick_name");
            if (nick.isEmpty()) {
                throw new Fail(E_PARAM, "请输入新昵称");
            }
            if (nick.length() > 14) {
                throw new Fail(E_PARAM, "昵称过长");
            }
            u.nick = nick;
            any = true;
        }
        if (r.has("a_big_id") || r.has("a_small_id")) {
            Area big = db.area(r.getInt("a_big_id", -1));
            Area small = db.area(r.getInt("a_small_id", -1));
            if (big == null || small == null || big.pid != 0 || small.pid != big.id) {
                throw new Fail(E_PARAM, "请选择正确的地区");
            }
            u.bigId = big.id;
            u.smallId = small.id;
            any = true;
        }
        if (!any) {
            throw new Fail(E_PARAM, "参数错误");
        }
        u.uptime = Store.now();
        return "ok";
    }

    static Object authenti(Req r) {
        User u = me(r);
        String name = r.get("real_name");
        String num = r.get("num_id");
        if (name.isEmpty() || num.isEmpty()) {
            throw new Fail(E_PARAM, "请输入信息");
        }
        if (u.auth) {
            throw new Fail(E_STATE, "您已完成实名认证");
        }
        if (!num.matches("\\d{17}[\\dXx]|\\d{15}")) {
            throw new Fail(E_PARAM, "身份证号格式不正确");
        }
        u.auth = true;
        u.realName = name;
        u.numId = num.toUpperCase();
        u.uptime = Store.now();
        return "ok";
    }

    /** Invites and income since the last announcement, then marks them announced. */
    static Object redMsg(Req r) {
        Store db = db();
        User u = me(r);
        int count = 0;
        for (User o : db.users) {
            if (o.referrer == u.id && o.addtime > u.redTime) {
                count++;
            }
        }
        long cents = 0;
        for (Money m : db.money) {
            if (m.uid == u.id && m.type == 0 && m.addtime > u.redTime) {
                cents += m.cents;
            }
        }
        u.redTime = Store.now();
        return obj("count", String.valueOf(count), "money", Store.yuan(cents));
    }

    /** Daily sign-in: a run of days; day n gives min(n, 7) love points. */
    static Object clockIn(Req r) {
        Store db = db();
        User u = me(r);
        long today = LocalDate.now().toEpochDay();
        if (u.clockDay == today) {
            throw new Fail(E_STATE, "今日已签到");
        }
        int day = u.clockDay == today - 1 ? u.clockNum + 1 : 1;
        u.clockDay = today;
        u.clockNum = day;
        int points = Math.min(day, 7);
        Love l = new Love();
        l.id = db.nextId();
        l.uid = u.id;
        l.num = points;
        l.title = "每日签到";
        l.addtime = Store.now();
        db.loves.add(l);
        return obj("day_num", day, "lovenum", points, "lovenum_n", Math.min(day + 1, 7),
                "sum_lovenum", db.love(u.id));
    }

    // ------------------------------------------------------------------ messages

    static Map<String, Object> msgJson(Msg m) {
        return obj("id", String.valueOf(m.id), "m_title", m.title, "m_msg", m.text,
                "addtime", String.valueOf(m.addtime), "is_read", m.read ? "1" : "0");
    }

    static List<Msg> msgsOf(int uid) {
        List<Msg> out = new ArrayList<>();
        for (Msg m : db().msgs) {
            if (m.uid == uid) {
                out.add(m);
            }
        }
        Collections.sort(out, new Comparator<Msg>() {
            @Override
            public int compare(Msg a, Msg b) {
                int c = Long.compare(b.addtime, a.addtime);
                return c != 0 ? c : Integer.compare(b.id, a.id);
            }
        });
        return out;
    }

    static Object msgList(Req r) {
        List<Object> rows = list();
        for (Msg m : msgsOf(me(r).id)) {
            rows.add(msgJson(m));
        }
        return page(r, rows);
    }

    static Object msgAllRead(Req r) {
        for (Msg m : msgsOf(me(r).id)) {
            m.read = true;
        }
        return "ok";
    }

    static Object msgRow(Req r) {
        int id = r.getInt("id", -1);
        for (Msg m : msgsOf(me(r).id)) {
            if (m.id == id) {
                m.read = true;
                return obj("row", msgJson(m));
            }
        }
        throw new Fail(E_PARAM, "消息不存在");
    }

    static Object upJpush(Req r) {
        User u = me(r);
        if (r.get("registration_id").isEmpty()) {
            throw new Fail(E_PARAM, "参数错误");
        }
        u.jpushId = r.get("registration_id");
        return "ok";
    }

    /** Smart Q&A use, counted. */
    static Object askIn(Req r) {
        me(r).askin++;
        return "ok";
    }

    // ------------------------------------------------------------------ areas

    static Object areaMap(Req r) {
        List<Object> rows = list();
        for (Area a : db().areas) {
            if (a.pid == 0) {
                List<Object> data = list();
                for (Area c : db().areas) {
                    if (c.pid == a.id) {
                        data.add(obj("id", String.valueOf(c.id), "name", c.name));
                    }
                }
                rows.add(obj("id", String.valueOf(a.id), "name", a.name, "data", data));
            }
        }
        return obj("lists", rows);
    }

    static Object areaRow(Req r) {
        Area a = db().area(r.getInt("id", -1));
        if (a == null) {
            throw new Fail(E_PARAM, "地区不存在");
        }
        return obj("row", obj("id", String.valueOf(a.id), "pid", String.valueOf(a.pid), "name", a.name));
    }

    static Object areaLists(Req r) {
        int pid = r.getInt("pid", 0);
        List<Object> rows = list();
        for (Area a : db().areas) {
            if (a.pid == pid) {
                rows.add(obj("id", String.valueOf(a.id), "pid", String.valueOf(a.pid), "name", a.name));
            }
        }
        return obj("lists", rows);
    }

    // ------------------------------------------------------------------ referral, shares, love

    static Object clientList(Req r) {
        User me = me(r);
        String key = r.get("nice_name");
        List<Object> rows = list();
        for (User o : db().users) {
            if (o.referrer == me.id && (key.isEmpty() || o.nick.contains(key))) {
                rows.add(obj("id", String.valueOf(o.id), "u_img", db().img(o.img), "nick_name", o.nick,
                        "phone", masked(o.phone), "grade", String.valueOf(db().grade(o)), "addtime", Store.fmt(o.addtime)));
            }
        }
        return page(r, rows);
    }

    /** A share report: type 1 the membership page, type 0 a video (id). */
    static Object share(Req r) {
        Store db = db();
        User u = me(r);
        Share s = new Share();
        s.type = r.getInt("type", 1);
        if (s.type == 0) {
            Video v = db.video(r.getInt("id", -1));
            if (v == null) {
                throw new Fail(E_PARAM, "视频不存在");
            }
            s.title = "分享了视频：" + v.title;
            s.image = v.img;
        } else {
            s.type = 1;
            s.title = "分享了会员权益";
            s.image = "";
        }
        s.id = db.nextId();
        s.uid = u.id;
        s.addtime = Store.now();
        db.shares.add(s);
        return "ok";
    }

    static Object shareList(Req r) {
        int uid = me(r).id;
        List<Share> mine = new ArrayList<>();
        for (Share s : db().shares) {
            if (s.uid == uid) {
                mine.add(s);
            }
        }
        Collections.sort(mine, new Comparator<Share>() {
            @Override
            public int compare(Share a, Share b) {
                int c = Long.compare(b.addtime, a.addtime);
                return c != 0 ? c : Integer.compare(b.id, a.id);
            }
        });
        List<Object> rows = list();
        for (Share s : mine) {
            rows.add(obj("id", String.valueOf(s.id), "title", s.title, "type_num", String.valueOf(s.type),
                    "image", db().img(s.image), "addtime", Store.fmt(s.addtime)));
        }
        return page(r, rows);
    }

    static Object loveList(Req r) {
        int uid = me(r).id;
        List<Love> mine = new ArrayList<>();
        for (Love l : db().loves) {
            if (l.uid == uid) {
                mine.add(l);
            }
        }
        Collections.sort(mine, new Comparator<Love>() {
            @Override
            public int compare(Love a, Love b) {
                int c = Long.compare(b.addtime, a.addtime);
                return c != 0 ? c : Integer.compare(b.id, a.id);
            }
        });
        List<Object> rows = list();
        for (Love l : mine) {
            rows.add(obj("id", String.valueOf(l.id), "title", l.title, "lovenum", String.valueOf(l.num),
                    "addtime", Store.fmt(l.addtime)));
        }
        Map<String, Object> out = page(r, rows);
        out.put("sum_lovenum", String.valueOf(db().love(uid)));
        return out;
    }

    /** desc 0 national, 1 the user's province, 2 the user's city; by love value, top 50. */
    static Object rankingList(Req r) {
        Store db = db();
        User me = me(r);
        int desc = r.getInt("desc", 0);
        List<User> among = new ArrayList<>();
        for (User u : db.users) {
            if (desc == 0 || (desc == 1 && me.bigId != 0 && u.bigId == me.bigId)
                    || (desc == 2 && me.smallId != 0 && u.smallId == me.smallId)) {
                among.add(u);
            }
        }
        List<User> sorted = byLove(among);
        List<Object> rows = list();
        for (int i = 0; i < sorted.size() && i < 50; i++) {
            User u = sorted.get(i);
            rows.add(obj("u_id", String.valueOf(u.id), "u_img", db.img(u.img), "nick_name", u.nick,
                    "sum_lovenum", String.valueOf(db.love(u.id)), "rank", i + 1));
        }
        return obj("ranking_one", sorted.indexOf(me) + 1, "lists", rows);
    }

    /** The user's share code: a generated picture carrying the user's id. */
    static Object aCode(Req r) {
        return obj("img_url", db().base + "/img/acode_" + me(r).id + ".png");
    }

    // ------------------------------------------------------------------ wallet

    static Map<String, Object> moneyItem(Money m) {
        return obj("id", String.valueOf(m.id), "um_msg", m.msg, "addtime", Store.fmt(m.addtime),
                "money", Store.yuan(m.cents), "umo_type", m.type == 1 ? String.valueOf(m.state) : "",
                "type_num", String.valueOf(m.type));
    }

    /** Balance (row.money), total income (row.sum_money) and whether a withdrawal may start. */
    static Object moneyRow(Req r) {
        Store db = db();
        User u = me(r);
        return obj("row", obj("money", Store.yuan(db.balance(u.id)), "sum_money", Store.yuan(db.income(u.id))),
                "is_authentication", u.auth ? "1" : "0",
                "is_do_extract", db.pendingWithdrawal(u.id) ? "0" : "1");
    }

    /**
     * A withdrawal: authenticated, no other one pending, balance at least 120.00, at least 10.00,
     * not above the balance; 20% tax. The balance drops at once (given back if it fails).
     */
    static Object moneyDraw(Req r) {
        Store db = db();
        User u = me(r);
        if (!u.auth) {
            throw new Fail(E_STATE, "请先完成实名认证");
        }
        if (db.pendingWithdrawal(u.id)) {
            throw new Fail(E_STATE, "提现订单完成后，可再次提现");
        }
        long cents;
        try {
            BigDecimal amount = new BigDecimal(r.get("money"));
            if (amount.scale() > 2) {
                throw new NumberFormatException();
            }
            cents = amount.movePointRight(2).longValueExact();
        } catch (RuntimeException e) {
            throw new Fail(E_MONEY, "请输入提现金额");
        }
        long balance = db.balance(u.id);
        if (cents <= 0) {
            throw new Fail(E_MONEY, "请输入提现金额");
        }
        if (cents < 1000) {
            throw new Fail(E_MONEY, "单笔提现最少10元");
        }
        if (balance < 12000) {
            throw new Fail(E_MONEY, "账户余额小于120.00不可提现");
        }
        if (cents > balance) {
            throw new Fail(E_MONEY, "可提现金额不足");
        }
        Money m = new Money();
        m.id = db.nextId();
        m.uid = u.id;
        m.type = 1;
        m.cents = cents;
        m.taxes = BigDecimal.valueOf(cents).divide(BigDecimal.valueOf(5), 0, RoundingMode.HALF_UP).longValue();
        m.msg = "提现";
        m.state = 0;
        m.addtime = Store.now();
        m.sn = Store.sn("TX", m.addtime, m.id);
        db.money.add(m);
        db.message(u.id, "提现申请已提交", "您申请提现" + Store.yuan(cents) + "元，请耐心等待客服审核。");
        return obj("msg_row", obj("id", String.valueOf(m.id), "umo_sn", m.sn, "money", Store.yuan(m.cents),
                "taxes", Store.yuan(m.taxes), "addtime", Store.fmt(m.addtime)),
                "row", obj("money", Store.yuan(db.balance(u.id))));
    }

    /** Income (type_num 0) or withdrawal (1) records; row.money total income, row.sum_money total withdrawn. */
    static Object moneyMsgLists(Req r) {
        Store db = db();
        User u = me(r);
        int type = r.getInt("type_num", 0);
        List<Money> mine = new ArrayList<>();
        for (Money m : db.money) {
            if (m.uid == u.id && m.type == type) {
                mine.add(m);
            }
        }
        Collections.sort(mine, new Comparator<Money>() {
            @Override
            public int compare(Money a, Money b) {
                int c = Long.compare(b.addtime, a.addtime);
                return c != 0 ? c : Integer.compare(b.id, a.id);
            }
        });
        List<Object> rows = list();
        for (Money m : mine) {
            rows.add(moneyItem(m));
        }
        Map<String, Object> out = page(r, rows);
        out.put("row", obj("money", Store.yuan(db.income(u.id)), "sum_money", Store.yuan(db.withdrawn(u.id))));
        return out;
    }

    /** One of the user's withdrawals. */
    static Object moneyMsgRow(Req r) {
        Store db = db();
        User u = me(r);
        int id = r.getInt("id", -1);
        for (Money m : db.money) {
            if (m.id == id && m.uid == u.id && m.type == 1) {
                return obj("order_row", obj("id", String.valueOf(m.id), "type_num", String.valueOf(m.state),
                        "content", m.content, "umo_sn", m.sn, "addtime", Store.fmt(m.addtime),
                        "money", Store.yuan(m.cents), "taxes", Store.yuan(m.taxes)));
            }
        }
        throw new Fail(E_PARAM, "提现记录不存在");
    }
}
