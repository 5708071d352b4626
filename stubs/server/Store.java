/**
 * Stand-in for the app's backend (part of the replacement server): its whole state, kept in
 * memory and loaded at start from one seed file of lines "kind|key=value|key=value...".
 */
package server;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Store {

    /** The one store; every endpoint runs while holding its lock. */
    static Store db = new Store();

    /** Base URL of pictures served by this server. */
    static final String BASE = "https://www.api-server.example";

    /** A row with an id. */
    static class Row {
        int id;
    }

    /** A row with a time, listed newest first. */
    static class Dated extends Row {
        long addtime;
    }

    /** A user's own dated record. */
    static class Owned extends Dated {
        int uid;
    }

    static final class User extends Row {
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
        /** Medical service, same states as callDoct (set by the operator, no app request applies). */
        int doctService;
        int bigId;
        int smallId;
        int referrer;
        long addtime;
        int isGoto;
        /** Time of the last red-packet announcement (user/red_msg); 0 for a new user, as nothing came before it. */
        long redTime;
        /** Epoch day of the last sign-in, -1 if never, and the run of days it ended. */
        long clockDay = -1;
        int clockNum;
        /** The current session; older sessions of this user are refused with 1031. */
        String session;
        String jpushId = "";
        int askin;
    }

    static final class Area extends Row {
        int pid;
        String name;
    }

    static final class Dept extends Row {
        int pid;
        String name;
    }

    static final class Expert extends Row {
        int dept;
        String name;
        String title;
        String hospital;
        String img;
        String content;
        boolean top;
    }

    static final class Banner {
        String img;
        String url;
    }

    static final class Video extends Dated {
        int dept;
        int expert;
        String title;
        String img;
        String url;
        long counts;
        boolean top;
    }

    static final class Goods extends Row {
        int grade;
        String name;
        long cents;
    }

    /** A wallet record: type 0 income, 1 withdrawal (state 0 pending, 1 done, 2 failed). */
    static final class Money extends Owned {
        int type;
        long cents;
        String msg;
        int state;
        String content = "";
    }

    static final class Love extends Owned {
        int num;
        String title;
    }

    static final class Msg extends Owned {
        String title;
        String text;
        boolean read;
    }

    /** A share of the membership page (type 1) or of a video (type 0). */
    static final class Share extends Owned {
        int type;
        String title;
        String image;
    }

    /** A watch of a video (vid) by a user. */
    static final class Watch extends Owned {
        int vid;
    }

    static final class Order extends Owned {
        int gid;
        int payType;
        long cents;
        String sn;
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
    private int seq = 1000;
    static final SecureRandom RND = new SecureRandom();

    /** Replaces the store with the seed file's content. */
    static void load() throws IOException {
        Store s = new Store();
        for (String raw : Files.readAllLines(Paths.get("stubs/server/seed.txt"), StandardCharsets.UTF_8)) {
            String t = raw.trim();
            if (t.isEmpty() || t.startsWith("#")) {
                continue;
            }
            String[] parts = t.split("\\|");
            Map<String, String> f = new HashMap<>();
            for (int i = 1; i < parts.length; i++) {
                String[] kv = parts[i].split("=", 2);
                f.put(kv[0], kv[1]);
            }
            s.add(parts[0], f);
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
                e.title = f.get("title");
                e.hospital = f.get("hospital");
                e.img = f.get("img");
                e.content = f.get("content");
                e.top = i(f, "top") == 1;
                experts.add(e);
                break;
            }
            case "banner": {
                Banner b = new Banner();
                b.img = f.get("img");
                b.url = f.get("url");
                banners.add(b);
                break;
            }
            case "video": {
                Video v = new Video();
                v.id = i(f, "id");
                v.dept = i(f, "dept");
                v.expert = i(f, "expert");
                v.title = f.get("title");
                v.img = f.get("img");
                v.url = f.get("url");
                v.counts = i(f, "counts");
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
                u.gradeEnd = s(f, "end").isEmpty() || f.get("end").equals("0") ? 0 : time(f.get("end"));
                u.auth = i(f, "auth") == 1;
                u.realName = s(f, "real_name");
                u.numId = s(f, "num_id");
                u.callDoct = i(f, "calldoct");
                u.doctService = i(f, "doctservice");
                u.bigId = i(f, "big");
                u.smallId = i(f, "small");
                u.referrer = i(f, "ref");
                u.addtime = time(f.get("time"));
                u.isGoto = i(f, "goto");
                u.redTime = f.containsKey("red") ? time(f.get("red")) : now();
                if (f.containsKey("clock")) {
                    u.clockDay = LocalDate.now().toEpochDay() + i(f, "clock");
                    u.clockNum = i(f, "clocknum");
                }
                users.add(u);
                break;
            }
            case "money": {
                Money m = owned(new Money(), f);
                m.type = i(f, "type");
                m.cents = cents(f.get("money"));
                m.msg = f.get("msg");
                m.state = i(f, "state");
                m.content = s(f, "content");
                money.add(m);
                break;
            }
            case "love": {
                Love l = owned(new Love(), f);
                l.num = i(f, "num");
                l.title = f.get("title");
                loves.add(l);
                break;
            }
            case "msg": {
                Msg m = owned(new Msg(), f);
                m.title = f.get("title");
                m.text = f.get("text");
                m.read = i(f, "read") == 1;
                msgs.add(m);
                break;
            }
            case "share": {
                Share sh = owned(new Share(), f);
                sh.type = i(f, "type");
                sh.title = f.get("title");
                sh.image = s(f, "img");
                shares.add(sh);
                break;
            }
            case "watch": {
                Watch w = owned(new Watch(), f);
                w.vid = i(f, "video");
                watches.add(w);
                break;
            }
        }
    }

    /** The fields every user record has in the seed: id, u (the user) and time. */
    private static <T extends Owned> T owned(T row, Map<String, String> f) {
        row.id = i(f, "id");
        row.uid = i(f, "u");
        row.addtime = time(f.get("time"));
        return row;
    }

    private static int i(Map<String, String> f, String k) {
        String v = f.get(k);
        return v == null ? 0 : Integer.parseInt(v);
    }

    private static String s(Map<String, String> f, String k) {
        String v = f.get(k);
        return v == null ? "" : v;
    }

    /** A seed time relative to now: "-3d", "+20d", "-5h". */
    static long time(String v) {
        long n = Long.parseLong(v.substring(0, v.length() - 1));
        return now() + n * (v.endsWith("d") ? 86400 : 3600);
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

    /** The 20% tax on a withdrawal. */
    static long tax(long cents) {
        return BigDecimal.valueOf(cents).divide(BigDecimal.valueOf(5), 0, RoundingMode.HALF_UP).longValue();
    }

    int nextId() {
        return ++seq;
    }

    /** A picture's URL: "/path" on this server, a bare name as a generated PNG. */
    static String img(String v) {
        if (v.isEmpty()) {
            return "";
        }
        if (v.startsWith("/")) {
            return BASE + v;
        }
        return BASE + "/img/" + v + ".png";
    }

    // ------------------------------------------------------------------ look-ups

    static <T extends Row> T byId(List<T> rows, int id) {
        for (T row : rows) {
            if (row.id == id) {
                return row;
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

    /** The rows newest first (the higher id first at the same time). */
    static <T extends Dated> List<T> newestFirst(List<T> rows) {
        Collections.sort(rows, new Comparator<T>() {
            @Override
            public int compare(T a, T b) {
                int c = Long.compare(b.addtime, a.addtime);
                return c != 0 ? c : Integer.compare(b.id, a.id);
            }
        });
        return rows;
    }

    /** The user's own records, newest first. */
    static <T extends Owned> List<T> mine(List<T> all, int uid) {
        List<T> out = new ArrayList<>();
        for (T row : all) {
            if (row.uid == uid) {
                out.add(row);
            }
        }
        return newestFirst(out);
    }

    /** The grade after a passed end time has taken it back to 0. */
    int grade(User u) {
        if (u.grade > 0 && u.gradeEnd != 0 && u.gradeEnd < now()) {
            u.grade = 0;
            u.gradeEnd = 0;
        }
        return u.grade;
    }

    /** Total income (type 0) or total withdrawn (type 1, those that did not fail). */
    long total(int uid, int type) {
        long sum = 0;
        for (Money m : money) {
            if (m.uid == uid && m.type == type && m.state != 2) {
                sum += m.cents;
            }
        }
        return sum;
    }

    /** Wallet balance: income minus withdrawals that did not fail. */
    long balance(int uid) {
        return total(uid, 0) - total(uid, 1);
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

    /** A wallet record dated now (type as in {@link Money}). */
    Money addMoney(int uid, int type, long cents, String msg) {
        Money m = new Money();
        m.id = nextId();
        m.uid = uid;
        m.type = type;
        m.cents = cents;
        m.msg = msg;
        m.addtime = now();
        money.add(m);
        return m;
    }

    void addLove(int uid, int num, String title) {
        Love l = new Love();
        l.id = nextId();
        l.uid = uid;
        l.num = num;
        l.title = title;
        l.addtime = now();
        loves.add(l);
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
