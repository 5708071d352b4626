/**
 * Stand-in for the app's backend (part of the replacement server): its whole state, kept in
 * memory and loaded at start from one seed file of lines "kind|key=value|key=value...".
 */
package server;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Store {

    /** The one store; every endpoint runs while holding its lock. */
    static Store db = new Store();

    static final class User {
        int id;
        String phone;
        String pwd;
        String nick;
        String img = "";
        int grade;
        /** End of the VIP grade in epoch seconds; 0 = permanent. */
        long gradeEnd;
        boolean auth;
        String realName = "";
        String numId = "";
        /** Phone doctor: 0 not applied, 1 pending, 2 approved, 3 refused, 4 expired. */
        int callDoct;
        long callDoctTime;
        /** Medical service, same states as callDoct (set by the operator, no app request applies). */
        int doctService;
        int doctClicks;
        int bigId;
        int smallId;
        int referrer;
        long addtime;
        long uptime;
        int isGoto;
        /** Time of the last red-packet announcement (user/red_msg). */
        long redTime;
        /** Epoch day of the last sign-in, -1 if never, and the run of days it ended. */
        long clockDay = -1;
        int clockNum;
        /** The current session; older sessions of this user are refused with 1031. */
        String session;
        String jpushId = "";
        int askin;
    }

    static final class Area {
        int id;
        int pid;
        String name;
    }

    static final class Dept {
        int id;
        int pid;
        String name;
    }

    static final class Expert {
        int id;
        int dept;
        String name;
        String title;
        String hospital;
        String img;
        String content;
        boolean top;
    }

    static final class Banner {
        int id;
        String img;
        String url;
    }

    static final class Video {
        int id;
        int dept;
        int expert;
        String title;
        String img;
        String url;
        long counts;
        boolean top;
        long addtime;
    }

    static final class Goods {
        int id;
        int grade;
        String name;
        long cents;
    }

    /** A wallet record: type 0 income, 1 withdrawal (state 0 pending, 1 done, 2 failed). */
    static final class Money {
        int id;
        int uid;
        int type;
        long cents;
        long taxes;
        String msg;
        int state;
        String content = "";
        String sn = "";
        long addtime;
    }

    static final class Love {
        int id;
        int uid;
        int num;
        String title;
        long addtime;
    }

    static final class Msg {
        int id;
        int uid;
        String title;
        String text;
        boolean read;
        long addtime;
    }

    static final class Share {
        int id;
        int uid;
        int type;
        String title;
        String image;
        long addtime;
    }

    static final class Watch {
        int uid;
        int vid;
        long time;
    }

    static final class Order {
        int id;
        int uid;
        int gid;
        int payType;
        long cents;
        String sn;
        long addtime;
    }

    /** An SMS code sent to a phone, found again by the key handed to the app (phoneg_key). */
    static final class Sms {
        String phone;
        int type;
        String code;
        long expires;
    }

    final Map<String, String> cfg = new HashMap<>();
    final List<User> users = new ArrayList<>();
    final List<Area> areas = new ArrayList<>();
    final List<Dept> depts = new ArrayList<>();
    final List<Expert> experts = new ArrayList<>();
    final List<Banner> banners = new ArrayList<>();
    final List<Video> videos = new ArrayList<>();
    final List<Goods> goods = new ArrayList<>();
    final List<Money> money = new ArrayList<>();
    final List<Love> loves = new ArrayList<>();
    final List<Msg> msgs = new ArrayList<>();
    final List<Share> shares = new ArrayList<>();
    final List<Watch> watches = new ArrayList<>();
    final List<Order> orders = new ArrayList<>();
    /** Image code per phone (user/showimg). */
    final Map<String, String> imgCodes = new HashMap<>();
    /** SMS codes by key. */
    final Map<String, Sms> sms = new HashMap<>();
    /** Session token to user id. */
    final Map<String, Integer> sessions = new HashMap<>();
    /** Uploaded files by name, served at /upload/name. */
    final Map<String, byte[]> uploads = new HashMap<>();
    /** Base URL of pictures served by this server. */
    String base = "https://www.api-server.example";
    private int seq = 1000;
    static final SecureRandom RND = new SecureRandom();

    /** Replaces the store with the seed file's content. */
    static void load(String seedPath, int port) throws IOException {
        Store s = new Store();
        s.base = "https://www.api-server.example" + (port == 443 ? "" : ":" + port);
        int line = 0;
        for (String raw : Files.readAllLines(Paths.get(seedPath), StandardCharsets.UTF_8)) {
            line++;
            String t = raw.trim();
            if (t.isEmpty() || t.startsWith("#")) {
                continue;
            }
            String[] parts = t.split("\\|");
            Map<String, String> f = new HashMap<>();
            for (int i = 1; i < parts.length; i++) {
                int eq = parts[i].indexOf('=');
                if (eq > 0) {
                    f.put(parts[i].substring(0, eq).trim(), parts[i].substring(eq + 1).trim());
                }
            }
            try {
                s.add(parts[0].trim(), f);
            } catch (RuntimeException e) {
                throw new IOException(seedPath + ":" + line + ": " + e, e);
            }
        }
        db = s;
    }

    private void add(String kind, Map<String, String> f) {
        switch (kind) {
            case "cfg":
                cfg.put(f.get("key"), f.get("value"));
                break;
            case "area": {
                Area a = new Area();
                a.id = i(f, "id");
                a.pid = i(f, "pid");
                a.name = f.get("name");
                areas.add(a);
                break;
            }
            case "dept": {
                Dept d = new Dept();
                d.id = i(f, "id");
                d.pid = i(f, "pid");
                d.name = f.get("name");
                depts.add(d);
                break;
            }
            case "expert": {
                Expert e = new Expert();
                e.id = i(f, "id");
                e.dept = i(f, "dept");
                e.name = f.get("name");
                e.title = s(f, "title");
                e.hospital = s(f, "hospital");
                e.img = s(f, "img");
                e.content = s(f, "content");
                e.top = i(f, "top") == 1;
                experts.add(e);
                break;
            }
            case "banner": {
                Banner b = new Banner();
                b.id = i(f, "id");
                b.img = s(f, "img");
                b.url = s(f, "url");
                banners.add(b);
                break;
            }
            case "video": {
                Video v = new Video();
                v.id = i(f, "id");
                v.dept = i(f, "dept");
                v.expert = i(f, "expert");
                v.title = f.get("title");
                v.img = s(f, "img");
                v.url = s(f, "url");
                v.counts = Long.parseLong(s(f, "counts").isEmpty() ? "0" : f.get("counts"));
                v.top = i(f, "top") == 1;
                v.addtime = time(f.get("time"));
                videos.add(v);
                break;
            }
            case "goods": {
                Goods g = new Goods();
                g.id = i(f, "id");
                g.grade = i(f, "grade");
                g.name = f.get("name");
                g.cents = cents(f.get("price"));
                goods.add(g);
                break;
            }
            case "user": {
                User u = new User();
                u.id = i(f, "id");
                u.phone = f.get("phone");
                u.pwd = f.get("pwd");
                u.nick = f.get("nick");
                u.img = s(f, "img");
                u.grade = i(f, "grade");
                u.gradeEnd = "0".equals(s(f, "end")) || s(f, "end").isEmpty() ? 0 : time(f.get("end"));
                u.auth = i(f, "auth") == 1;
                u.realName = s(f, "real_name");
                u.numId = s(f, "num_id");
                u.callDoct = i(f, "calldoct");
                u.callDoctTime = u.callDoct == 0 ? 0 : now();
                u.doctService = i(f, "doctservice");
                u.doctClicks = i(f, "clicks");
                u.bigId = i(f, "big");
                u.smallId = i(f, "small");
                u.referrer = i(f, "ref");
                u.addtime = time(f.get("time"));
                u.uptime = u.addtime;
                u.isGoto = i(f, "goto");
                u.redTime = f.containsKey("red") ? time(f.get("red")) : now();
                if (f.containsKey("clock")) {
                    u.clockDay = LocalDate.now().toEpochDay() + Integer.parseInt(f.get("clock"));
                    u.clockNum = i(f, "clocknum");
                }
                users.add(u);
                break;
            }
            case "money": {
                Money m = new Money();
                m.id = i(f, "id");
                m.uid = i(f, "u");
                m.type = i(f, "type");
                m.cents = cents(f.get("money"));
                m.msg = f.get("msg");
                m.state = i(f, "state");
                m.content = s(f, "content");
                m.addtime = time(f.get("time"));
                if (m.type == 1) {
                    m.taxes = m.cents / 5;
                    m.sn = sn("TX", m.addtime, m.id);
                }
                money.add(m);
                break;
            }
            case "love": {
                Love l = new Love();
                l.id = i(f, "id");
                l.uid = i(f, "u");
                l.num = i(f, "num");
                l.title = f.get("title");
                l.addtime = time(f.get("time"));
                loves.add(l);
                break;
            }
            case "msg": {
                Msg m = new Msg();
                m.id = i(f, "id");
                m.uid = i(f, "u");
                m.title = f.get("title");
                m.text = f.get("text");
                m.read = i(f, "read") == 1;
                m.addtime = time(f.get("time"));
                msgs.add(m);
                break;
            }
            case "share": {
                Share sh = new Share();
                sh.id = i(f, "id");
                sh.uid = i(f, "u");
                sh.type = i(f, "type");
                sh.title = f.get("title");
                sh.image = s(f, "img");
                sh.addtime = time(f.get("time"));
                shares.add(sh);
                break;
            }
            case "watch": {
                Watch w = new Watch();
                w.uid = i(f, "u");
                w.vid = i(f, "video");
                w.time = time(f.get("time"));
                watches.add(w);
                break;
            }
            default:
                throw new IllegalArgumentException("unknown kind " + kind);
        }
    }

    private static int i(Map<String, String> f, String k) {
        String v = f.get(k);
        return v == null || v.isEmpty() ? 0 : Integer.parseInt(v);
    }

    private static String s(Map<String, String> f, String k) {
        String v = f.get(k);
        return v == null ? "" : v;
    }

    /** A seed time: "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", or relative to now: "+3d", "-2h", "now". */
    static long time(String v) {
        if (v == null || v.isEmpty() || v.equals("now")) {
            return now();
        }
        char unit = v.charAt(v.length() - 1);
        if ((v.startsWith("+") || v.startsWith("-")) && (unit == 'd' || unit == 'h' || unit == 'm')) {
            long n = Long.parseLong(v.substring(v.startsWith("+") ? 1 : 0, v.length() - 1));
            return now() + n * (unit == 'd' ? 86400 : unit == 'h' ? 3600 : 60);
        }
        try {
            String fmt = v.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
            return new SimpleDateFormat(fmt).parse(v).getTime() / 1000;
        } catch (ParseException e) {
            throw new IllegalArgumentException("bad time " + v);
        }
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String fmt(long secs) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(secs * 1000);
    }

    /** A record number: prefix, time and id, e.g. TX20250101120000123. */
    static String sn(String prefix, long secs, int id) {
        return prefix + new SimpleDateFormat("yyyyMMddHHmmss").format(secs * 1000) + id;
    }

    static long cents(String yuan) {
        return new BigDecimal(yuan).movePointRight(2).longValueExact();
    }

    static String yuan(long cents) {
        return BigDecimal.valueOf(cents, 2).toPlainString();
    }

    int nextId() {
        return ++seq;
    }

    /** A picture's URL: full URLs as they are, "/path" on this server, a bare name as a generated PNG. */
    String img(String v) {
        if (v == null || v.isEmpty()) {
            return "";
        }
        if (v.startsWith("http")) {
            return v;
        }
        if (v.startsWith("/")) {
            return base + v;
        }
        return base + "/img/" + v + ".png";
    }

    String cfg(String key, String def) {
        String v = cfg.get(key);
        return v == null ? def : v;
    }

    // ------------------------------------------------------------------ look-ups

    User userById(int id) {
        for (User u : users) {
            if (u.id == id) {
                return u;
            }
        }
        return null;
    }

    User userByPhone(String phone) {
        for (User u : users) {
            if (u.phone.equals(phone)) {
                return u;
            }
        }
        return null;
    }

    Area area(int id) {
        for (Area a : areas) {
            if (a.id == id) {
                return a;
            }
        }
        return null;
    }

    Dept dept(int id) {
        for (Dept d : depts) {
            if (d.id == id) {
                return d;
            }
        }
        return null;
    }

    Expert expert(int id) {
        for (Expert e : experts) {
            if (e.id == id) {
                return e;
            }
        }
        return null;
    }

    Video video(int id) {
        for (Video v : videos) {
            if (v.id == id) {
                return v;
            }
        }
        return null;
    }

    Goods goodsById(int id) {
        for (Goods g : goods) {
            if (g.id == id) {
                return g;
            }
        }
        return null;
    }

    /** The grade after a passed end time has taken it back to 0. */
    int grade(User u) {
        if (u.grade > 0 && u.gradeEnd != 0 && u.gradeEnd < now()) {
            u.grade = 0;
            u.gradeEnd = 0;
        }
        return u.grade;
    }

    /** Wallet balance: income minus withdrawals that did not fail. */
    long balance(int uid) {
        long sum = 0;
        for (Money m : money) {
            if (m.uid == uid) {
                sum += m.type == 0 ? m.cents : m.state == 2 ? 0 : -m.cents;
            }
        }
        return sum;
    }

    long income(int uid) {
        long sum = 0;
        for (Money m : money) {
            if (m.uid == uid && m.type == 0) {
                sum += m.cents;
            }
        }
        return sum;
    }

    long withdrawn(int uid) {
        long sum = 0;
        for (Money m : money) {
            if (m.uid == uid && m.type == 1 && m.state != 2) {
                sum += m.cents;
            }
        }
        return sum;
    }

    boolean pendingWithdrawal(int uid) {
        for (Money m : money) {
            if (m.uid == uid && m.type == 1 && m.state == 0) {
                return true;
            }
        }
        return false;
    }

    int love(int uid) {
        int sum = 0;
        for (Love l : loves) {
            if (l.uid == uid) {
                sum += l.num;
            }
        }
        return sum;
    }

    void message(int uid, String title, String text) {
        Msg m = new Msg();
        m.id = nextId();
        m.uid = uid;
        m.title = title;
        m.text = text;
        m.addtime = now();
        msgs.add(m);
    }

    static String random(String alphabet, int n) {
        StringBuilder sb = new StringBuilder();
        for (int k = 0; k < n; k++) {
            sb.append(alphabet.charAt(RND.nextInt(alphabet.length())));
        }
        return sb.toString();
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
