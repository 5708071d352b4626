/**
 * Stand-in for the app's backend (part of the replacement server): the endpoints of API_User
 * (accounts, codes, sessions, profile, messages, sign-in, areas, referral, love value, wallet).
 */
package server;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import server.Server.Fail;
import server.Server.Req;
import server.Store.Area;
import server.Store.Money;
import server.Store.Msg;
import server.Store.Share;
import server.Store.Sms;
import server.Store.User;

import static server.Server.list;
import static server.Server.obj;

final class UserApi {

    /** SMS codes stay valid this long. */
    static final long SMS_TTL = 10 * 60;

    static final int E_PARAM = 1001;
    static final int E_NO_USER = 1002;
    static final int E_CODE = 1003;
    static final int E_PWD = 1004;
    static final int E_STATE = 1005;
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
            return Store.byId(db().users, Integer.parseInt(r.get("u_id")));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static String masked(String phone) {
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    /**
     * One page of the items, each made JSON by the function: {lists, now_page, total_page}; page and
     * limit_num as the app sends them.
     */
    static <T> Map<String, Object> page(Req r, List<T> items, Function<T, Object> json) {
        int size = r.getInt("limit_num", 10);
        int page = r.getInt("page", 1);
        int total = Math.max(1, (items.size() + size - 1) / size);
        int from = Math.min(items.size(), (page - 1) * size);
        int to = Math.min(items.size(), from + size);
        List<Object> rows = list();
        for (T item : items.subList(from, to)) {
            rows.add(json.apply(item));
        }
        return obj("lists", rows, "now_page", page, "total_page", total);
    }

    /** Starts a new session for the user: older cookies of this user now answer 1031. */
    static void newSession(Req r, User u) {
        String token = Store.random("0123456789abcdef", 32);
        db().sessions.put(token, u.id);
        u.session = token;
        r.newSession = token;
    }

    /** The users by love value, highest first. */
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
        String callPhone = u.callDoct == 2 ? db.cfg.get("calldoct_phone") : "";
        String servicePhone = u.doctService == 2 ? db.cfg.get("doctservice_phone") : "";
        return obj("id", String.valueOf(u.id),
                "nick_name", u.nick,
                "u_img", Store.img(u.img),
                "phone", u.phone,
                "is_authentication", u.auth ? "1" : "0",
                "real_name", u.realName,
                "num_id", u.numId,
                "about_phone", db.cfg.get("about_phone"),
                "is_renew", renew ? "1" : "0",
                "is_goto", String.valueOf(u.isGoto),
                "is_clockin", clocked ? "1" : "0",
                "ranking_one", String.valueOf(byLove(db.users).indexOf(u) + 1),
                "grade", String.valueOf(grade),
                "grade_num", grade > 0 ? String.format("%06d", u.id) : "",
                "lovenum", String.valueOf(db.love(u.id)),
                "grade_endtime", grade > 0 && u.gradeEnd != 0 ? Store.fmt(u.gradeEnd) : "0",
                "sum_referrer", String.valueOf(referred),
                "sum_share", String.valueOf(shared),
                "s_doctservice_row", obj("server_phone", servicePhone),
                "s_calldoct_row", obj("server_phone", callPhone),
                "s_calldoct", String.valueOf(u.callDoct),
                "s_doctservice", String.valueOf(u.doctService),
                "a_big_id", String.valueOf(u.bigId),
                "a_small_id", String.valueOf(u.smallId),
                "is_unread", unread ? "1" : "0");
    }

    /** Checks an SMS code sent for this phone and purpose; a good code is used up. */
    static void checkSms(Req r, String phone, int type) {
        Sms s = db().sms.get(r.get("phone_key"));
        if (s == null || !s.phone.equals(phone) || s.type != type) {
            throw new Fail(E_CODE, "验证码错误");
        }
        if (s.expires < Store.now()) {
            db().sms.remove(r.get("phone_key"));
            throw new Fail(E_CODE, "验证码已过期，请重新获取");
        }
        if (!s.code.equals(r.get("captcha"))) {
            throw new Fail(E_CODE, "验证码错误");
        }
        db().sms.remove(r.get("phone_key"));
    }

    static boolean pwdOk(String pwd) {
        return pwd.matches("[0-9A-Za-z]{6,16}");
    }

    // ------------------------------------------------------------------ accounts

    static Object cfg(Req r) {
        return obj("shop_val", Integer.parseInt(db().cfg.get("shop_val")));
    }

    static Object checkPhone(Req r) {
        if (!r.get("phone").matches("1\\d{10}")) {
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
        if (!Store.md5("phone=" + phone + "&key=YOUR_SIGN_KEY").equals(r.get("sign").toLowerCase())) {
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

    /** An SMS code: type 1 registration (a new phone), 2 login and 3 password reset (a known phone). */
    static Object captcha(Req r) {
        String phone = r.get("phone");
        int type = r.getInt("type", 0);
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
        if (db.userByPhone(phone) != null) {
            throw new Fail(E_STATE, "该手机号已注册");
        }
        String pwd = r.get("pwd");
        if (!pwdOk(pwd)) {
            throw new Fail(E_PWD, "请输入6-16位数字或字母组合");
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
        u.referrer = inviter == null ? 0 : inviter.id;
        db.users.add(u);
        db.message(u.id, "注册成功", "欢迎注册，完善资料并开通会员可享受更多健康服务。");
        if (inviter != null) {
            db.message(inviter.id, "新客户注册通知", "您邀请的用户" + masked(phone) + "已注册成功。");
            // the inviter's reward: income and love value, as the seed records them for earlier invitations
            db.addMoney(inviter.id, 0, 1000, "邀请注册奖励");
            db.addLove(inviter.id, 20, "邀请奖励");
        }
        newSession(r, u);
        return obj("user", userJson(u));
    }

    /** login_type 0 with pwd, 1 with an SMS code. */
    static Object login(Req r) {
        User u = db().userByPhone(r.get("phone"));
        if (r.getInt("login_type", 0) == 0) {
            if (!u.pwd.equals(r.get("pwd"))) {
                throw new Fail(E_PWD, "密码错误");
            }
        } else {
            checkSms(r, u.phone, 2);
        }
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
        Server.log("RESETPWD " + u.phone + " " + u.pwd);
        return "ok";
    }

    // ------------------------------------------------------------------ profile

    static Object info(Req r) {
        return userJson(me(r));
    }

    /** user/update: nick_name, or pwd/new_pwd/re_pwd, or a_big_id/a_small_id, or a multipart avatar (a JPEG). */
    static Object update(Req r) {
        Store db = db();
        User u = me(r);
        if (r.file != null) {
            String name = "avatar_" + u.id + "_" + db.nextId() + ".jpeg";
            db.uploads.put(name, r.file);
            u.img = "/upload/" + name;
        }
        if (r.has("new_pwd")) {
            if (!u.pwd.equals(r.get("pwd"))) {
                throw new Fail(E_PWD, "原密码错误");
            }
            if (!pwdOk(r.get("new_pwd"))) {
                throw new Fail(E_PWD, "请输入6-16位数字或字母组合");
            }
            u.pwd = r.get("new_pwd");
        }
        if (r.has("nick_name")) {
            if (r.get("nick_name").length() > 14) {
                throw new Fail(E_PARAM, "昵称过长");
            }
            u.nick = r.get("nick_name");
        }
        if (r.has("a_big_id")) {
            u.bigId = r.getInt("a_big_id", 0);
            u.smallId = r.getInt("a_small_id", 0);
        }
        return "ok";
    }

    static Object authenti(Req r) {
        User u = me(r);
        String num = r.get("num_id");
        if (!num.matches("\\d{17}[\\dXx]|\\d{15}")) {
            throw new Fail(E_PARAM, "身份证号格式不正确");
        }
        u.auth = true;
        u.realName = r.get("real_name");
        u.numId = num.toUpperCase();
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
        db.addLove(u.id, points, "每日签到");
        return obj("day_num", day, "lovenum", points, "lovenum_n", Math.min(day + 1, 7));
    }

    // ------------------------------------------------------------------ messages

    static Object msgList(Req r) {
        return page(r, Store.mine(db().msgs, me(r).id),
                m -> obj("m_title", m.title, "m_msg", m.text, "addtime", String.valueOf(m.addtime)));
    }

    static Object msgAllRead(Req r) {
        for (Msg m : Store.mine(db().msgs, me(r).id)) {
            m.read = true;
        }
        return "ok";
    }

    static Object upJpush(Req r) {
        me(r).jpushId = r.get("registration_id");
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
        return obj("row", obj("name", Store.byId(db().areas, r.getInt("id", 0)).name));
    }

    // ------------------------------------------------------------------ referral, shares, love

    static Object clientList(Req r) {
        User me = me(r);
        String key = r.get("nice_name");
        List<User> mine = new ArrayList<>();
        for (User o : db().users) {
            if (o.referrer == me.id && o.nick.contains(key)) {
                mine.add(o);
            }
        }
        return page(r, mine, o -> obj("u_img", Store.img(o.img), "nick_name", o.nick));
    }

    /** A share of the membership page. */
    static Object share(Req r) {
        Store db = db();
        Share s = new Share();
        s.id = db.nextId();
        s.uid = me(r).id;
        s.type = 1;
        s.title = "分享了会员权益";
        s.image = "";
        s.addtime = Store.now();
        db.shares.add(s);
        return "ok";
    }

    static Object shareList(Req r) {
        return page(r, Store.mine(db().shares, me(r).id), s -> obj("title", s.title,
                "type_num", String.valueOf(s.type), "image", Store.img(s.image), "addtime", Store.fmt(s.addtime)));
    }

    static Object loveList(Req r) {
        return page(r, Store.mine(db().loves, me(r).id), l -> obj("title", l.title,
                "lovenum", String.valueOf(l.num), "addtime", Store.fmt(l.addtime)));
    }

    /** desc 0 national, 1 the user's province, 2 the user's city; by love value. */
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
        for (User u : sorted) {
            rows.add(obj("u_img", Store.img(u.img), "nick_name", u.nick, "sum_lovenum", String.valueOf(db.love(u.id))));
        }
        return obj("ranking_one", sorted.indexOf(me) + 1, "lists", rows);
    }

    /** The user's share code: a generated picture carrying the user's id. */
    static Object aCode(Req r) {
        return obj("img_url", Store.BASE + "/img/acode_" + me(r).id + ".png");
    }

    // ------------------------------------------------------------------ wallet

    /** Balance (row.money) and whether authentication is done and a withdrawal may start. */
    static Object moneyRow(Req r) {
        Store db = db();
        User u = me(r);
        return obj("row", obj("money", Store.yuan(db.balance(u.id))),
                "is_authentication", u.auth ? "1" : "0",
                "is_do_extract", db.pendingWithdrawal(u.id) ? "0" : "1");
    }

    /** A withdrawal (the app has checked it against row.money): pending, the balance drops at once. */
    static Object moneyDraw(Req r) {
        Store db = db();
        User u = me(r);
        Money m = db.addMoney(u.id, 1, Store.cents(r.get("money")), "提现");
        db.message(u.id, "提现申请已提交", "您申请提现" + Store.yuan(m.cents) + "元，请耐心等待客服审核。");
        return obj("msg_row", obj("id", String.valueOf(m.id)));
    }

    /** Income (type_num 0) or withdrawal (1) records; row.money total income, row.sum_money total withdrawn. */
    static Object moneyMsgLists(Req r) {
        Store db = db();
        User u = me(r);
        int type = r.getInt("type_num", 0);
        List<Money> mine = new ArrayList<>();
        for (Money m : Store.mine(db.money, u.id)) {
            if (m.type == type) {
                mine.add(m);
            }
        }
        Map<String, Object> out = page(r, mine, m -> obj("id", String.valueOf(m.id), "um_msg", m.msg,
                "addtime", Store.fmt(m.addtime), "money", Store.yuan(m.cents), "umo_type", type == 1 ? String.valueOf(m.state) : ""));
        out.put("row", obj("money", Store.yuan(db.total(u.id, 0)), "sum_money", Store.yuan(db.total(u.id, 1))));
        return out;
    }

    /** One of the user's withdrawals. */
    static Object moneyMsgRow(Req r) {
        me(r);
        Money m = Store.byId(db().money, r.getInt("id", 0));
        return obj("order_row", obj("type_num", String.valueOf(m.state), "content", m.content,
                "umo_sn", Store.sn("TX", m.addtime, m.id), "addtime", Store.fmt(m.addtime),
                "money", Store.yuan(m.cents), "taxes", Store.yuan(Store.tax(m.cents))));
    }
}
