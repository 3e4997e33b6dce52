/*
 * Stand-in for the broker's back office behind the trading web API, the log-on domain and the
 * price-alert server (they do not exist here): the accounts it is given at start (a plain
 * sign-in check), the sessions, one-time codes, orders matched against the Market, trades,
 * positions, cash and fees, and the price alerts kept per account secret. Every list the app
 * loads is computed from this state. All access holds StandInServer.LOCK.
 */
package standin;

import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class Book {

    static final String FD = "\\t\\v", RD = "\\r\\n";
    /** auto-logout choices offered by rqlogin, in minutes */
    static final int[] STO_MINUTES = {15, 60, 480};
    static final String STO_LABELS = "15 minutes;1 hour;8 hours";

    static final int PENDING = 0, SECOND_STEP = 1, MUST_CHANGE = 2, ACTIVE = 3, ENDED = 4;
    /** an add whose limit price is further than this share of the last price from it is rejected */
    static final double PRICE_BAND = 0.2;
    static final int REJECTED = -1;
    static final int SESSION_NOT_EXIST = -77010001, SESSION_EXPIRY = -77010002, HASH_NOT_MATCH = -77010003,
            LOGIN_BY_OTHER = -77010004;

    static final class Account {
        final String name, types, twoFA;
        String password;
        boolean mustChange;
        final Map<String, String> opts;
        final double opening;
        double realised, fees;
        int sto;
        final Set<String> trustedDevices = new HashSet<>();
        final Map<String, Position> positions = new LinkedHashMap<>();
        final List<Order> orders = new ArrayList<>();
        final List<Trade> trades = new ArrayList<>();
        /** notify frames sent but not yet answered with "ok": seq -> frame */
        final Map<Long, String> unacked = new LinkedHashMap<>();
        /** push messages sent but not yet answered with "ak": id -> JSON */
        final Map<String, String> pushUnacked = new LinkedHashMap<>();

        Account(String name, String password, String types, String twoFA, Map<String, String> opts) {
            this.name = name;
            this.password = password;
            this.types = types;
            this.twoFA = twoFA;
            this.opts = opts;
            this.opening = Double.parseDouble(opts.getOrDefault("cash", "1000000"));
            this.mustChange = "1".equals(opts.get("change"));
            this.sto = Integer.parseInt(opts.getOrDefault("sto", "2"));
        }
    }

    static final class Session {
        final String sid, acc, did;
        final int type;
        String hash, cookie, otp;
        int state = PENDING, endCode, otpTries;
        long otpTime, lastUse = System.currentTimeMillis();
        final List<Feeds.Link> links = new ArrayList<>();

        Session(String sid, String acc, String did, int type) {
            this.sid = sid;
            this.acc = acc;
            this.did = did;
            this.type = type;
        }
    }

    static final class Order {
        long accOrderNo, orderNo, time;
        String acc, code, side, stopType = "", condText = "";
        int qty, traded;
        /** 0 = auction order (AO): fills at the best opposite price */
        long price;
        long stopPrice;
        boolean t1;
        /** OrderStatus codes: 1 Working, 3 Pending (stop not yet triggered), 8 Partial, 9 Traded, 10 Deleted;
         *  REJECTED for an add refused by the price band */
        int status;
    }

    static final class Trade {
        long tradeNo, time;
        Order order;
        int qty;
        long price;
    }

    static final class Position {
        final String code;
        int net, longQty, shortQty;
        double avg, realised, longValue, shortValue;

        Position(String code) {
            this.code = code;
        }
    }

    static final class Alert {
        /** a flag is "1" armed, "0" met (or switched off); a side with no limit has none, so it never shows met */
        String above = "", aboveOn = "", below = "", belowOn = "";
    }

    final Market market;
    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, Session> sessions = new LinkedHashMap<>();
    final Map<String, Map<String, Alert>> alerts = new HashMap<>();
    final Map<String, List<String>> alertHistory = new HashMap<>();
    /** alert secret -> account: updateAccountProfile names the device, whose live session gives the account */
    final Map<String, String> secretAccount = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long nextOrder = 1, nextTrade = 1, nextRequest = 1, nextEvent = 1, nextPush = 1;

    Book(Market market) {
        this.market = market;
    }

    // ---------------------------------------------------------------- sessions and codes

    String newId(int length) {
        String chars = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        StringBuilder b = new StringBuilder();
        for (int k = 0; k < length; k++) {
            b.append(chars.charAt(random.nextInt(chars.length())));
        }
        return b.toString();
    }

    String newCode() {
        return String.format("%06d", random.nextInt(1000000));
    }

    Session byHash(String hash) {
        for (Session s : sessions.values()) {
            if (hash != null && hash.equals(s.hash)) {
                return s;
            }
        }
        return null;
    }

    /** The newest session of an account on a device that has not ended. */
    Session byDevice(String acc, String did) {
        Session found = null;
        for (Session s : sessions.values()) {
            if (s.state != ENDED && s.acc.equals(acc) && s.did.equals(did)) {
                found = s;
            }
        }
        return found;
    }

    /** A session that may use the sockets, charts and log-on calls: right id, account and device, logged in. */
    Session checkSid(String acc, String did, String sid) {
        Session s = sid == null ? null : sessions.get(sid);
        if (s == null || s.state != ACTIVE || !s.acc.equals(acc) || !s.did.equals(did) || expired(s)) {
            return null;
        }
        return s;
    }

    /** Idle check: a session unused for longer than its account's auto-logout choice ends. */
    boolean expired(Session s) {
        if (s.state == ENDED) {
            return true;
        }
        Account a = accounts.get(s.acc);
        int idx = Math.max(0, Math.min(STO_MINUTES.length - 1, a.sto));
        if (System.currentTimeMillis() - s.lastUse > STO_MINUTES[idx] * 60000L) {
            end(s, SESSION_EXPIRY, "idle timeout");
            return true;
        }
        return false;
    }

    void end(Session s, int code, String why) {
        if (s.state == ENDED) {
            return;
        }
        s.state = ENDED;
        s.endCode = code;
        StandInServer.log("SESSION END " + s.acc + " " + s.sid + " " + why);
        for (Feeds.Link l : new ArrayList<>(s.links)) {
            // a log-out the client asked for closes its sockets plainly; a replaced or expired session says so
            l.close(code == SESSION_NOT_EXIST ? "logged out" : "sessionid not matched");
        }
        s.links.clear();
    }

    void expireIdle() {
        for (Session s : sessions.values()) {
            if (s.state == ACTIVE) {
                expired(s);
            }
        }
    }

    /** RFC 6238 code (HMAC-SHA1, 6 digits, 30 s) of a Base32 secret at the given 30 s step. */
    static String totp(String base32, long step) {
        try {
            String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";
            ByteBuffer key = ByteBuffer.allocate(base32.length() * 5 / 8);
            int buffer = 0, bits = 0;
            for (char c : base32.toUpperCase(Locale.ROOT).toCharArray()) {
                buffer = (buffer << 5) | alphabet.indexOf(c);
                bits += 5;
                if (bits >= 8) {
                    key.put((byte) (buffer >> (bits - 8)));
                    bits -= 8;
                }
            }
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.array(), "HmacSHA1"));
            byte[] h = mac.doFinal(ByteBuffer.allocate(8).putLong(step).array());
            int o = h[h.length - 1] & 0xf;
            int bin = ((h[o] & 0x7f) << 24) | ((h[o + 1] & 0xff) << 16) | ((h[o + 2] & 0xff) << 8) | (h[o + 3] & 0xff);
            return String.format("%06d", bin % 1000000);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static boolean totpMatches(String base32, String code) {
        long step = System.currentTimeMillis() / 30000;
        for (long k = step - 1; k <= step + 1; k++) {
            if (totp(base32, k).equals(code)) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- orders

    Order findOrder(Account a, String accOrderNo) {
        for (Order o : a.orders) {
            if (Long.toString(o.accOrderNo).equals(accOrderNo)) {
                return o;
            }
        }
        return null;
    }

    Order addOrder(Account a, Market.Instrument i, String side, int qty, long price, String stopType, long stopPrice,
                   boolean t1) {
        Order o = new Order();
        o.accOrderNo = nextOrder++;
        o.orderNo = 800000 + o.accOrderNo;
        o.time = now();
        o.acc = a.name;
        o.code = i.code;
        o.side = side;
        o.qty = qty;
        o.price = price;
        o.stopType = stopType;
        o.stopPrice = stopPrice;
        o.t1 = t1;
        o.status = stopType.isEmpty() ? 1 : 3;
        if (price != 0 && Math.abs(price - i.last) > i.last * PRICE_BAND) {
            // refused: answered with its number, kept in no list
            o.status = REJECTED;
            StandInServer.log("ORDER REJECTED " + a.name + " #" + o.accOrderNo + " " + side + " " + qty + " " + i.code
                    + " @ " + price + ", last " + i.fmt(i.last));
            return o;
        }
        a.orders.add(o);
        StandInServer.log("ORDER ADD " + a.name + " #" + o.accOrderNo + " " + side + " " + qty + " " + i.code + " @ "
                + (price == 0 ? "AO" : price) + (stopType.isEmpty() ? "" : " stop " + stopType + " " + stopPrice));
        notify(a, "ON", o, "Order #" + o.accOrderNo + " added");
        match(a, o);
        return o;
    }

    void changeOrder(Account a, Order o, int qty, long price, long stopPrice) {
        o.qty = o.traded + qty;
        o.price = price;
        if (!o.stopType.isEmpty()) {
            o.stopPrice = stopPrice;
        }
        StandInServer.log("ORDER CHANGE " + a.name + " #" + o.accOrderNo + " " + qty + " @ " + (price == 0 ? "AO" : price));
        notify(a, "R1", o, "Order #" + o.accOrderNo + " changed");
        match(a, o);
    }

    void deleteOrder(Account a, Order o) {
        o.status = 10;
        StandInServer.log("ORDER DELETE " + a.name + " #" + o.accOrderNo);
        notify(a, "R1", o, "Order #" + o.accOrderNo + " deleted");
    }

    static boolean open(Order o) {
        return o.status == 1 || o.status == 3 || o.status == 8;
    }

    /** Stop trigger, then a fill against the best opposite level of the market (up to its quantity). */
    void match(Account a, Order o) {
        Market.Instrument i = market.get(o.code);
        if (!open(o) || i == null) {
            return;
        }
        if (o.status == 3) {
            boolean buy = o.side.equals("B");
            boolean hit = "U".equals(o.stopType) ? i.last >= o.stopPrice
                    : "D".equals(o.stopType) ? i.last <= o.stopPrice
                    : buy ? i.last >= o.stopPrice : i.last <= o.stopPrice;
            if (!hit) {
                return;
            }
            o.status = 1;
            StandInServer.log("ORDER TRIGGERED " + a.name + " #" + o.accOrderNo);
            notify(a, "R1", o, "Order #" + o.accOrderNo + " triggered");
        }
        boolean buy = o.side.equals("B");
        double best = buy ? i.ask[0] : i.bid[0];
        boolean marketable = o.price == 0 || (buy ? o.price >= best : o.price <= best);
        if (!marketable) {
            return;
        }
        int remaining = o.qty - o.traded;
        int avail = buy ? i.askQ[0] : i.bidQ[0];
        int q = o.price == 0 ? remaining : Math.min(remaining, avail);
        if (q <= 0) {
            return;
        }
        if (buy) {
            i.askQ[0] = Math.max(0, i.askQ[0] - q);
        } else {
            i.bidQ[0] = Math.max(0, i.bidQ[0] - q);
        }
        fill(a, o, i, q, Math.round(best));
    }

    private void fill(Account a, Order o, Market.Instrument i, int q, long p) {
        Trade t = new Trade();
        t.tradeNo = 500000 + nextTrade++;
        t.time = now();
        t.order = o;
        t.qty = q;
        t.price = p;
        a.trades.add(t);
        o.traded += q;
        o.status = o.traded >= o.qty ? 9 : 8;
        market.move(i, p, q, t.time);
        Position pos = a.positions.computeIfAbsent(i.code, Position::new);
        int signed = o.side.equals("B") ? q : -q;
        if (signed > 0) {
            pos.longQty += q;
            pos.longValue += (double) q * p;
        } else {
            pos.shortQty += q;
            pos.shortValue += (double) q * p;
        }
        if (pos.net == 0 || Integer.signum(pos.net) == Integer.signum(signed)) {
            pos.avg = (pos.avg * Math.abs(pos.net) + (double) p * q) / (Math.abs(pos.net) + q);
            pos.net += signed;
        } else {
            int closing = Math.min(q, Math.abs(pos.net));
            double pnl = (p - pos.avg) * closing * Integer.signum(pos.net) * i.mult;
            pos.realised += pnl;
            a.realised += pnl;
            pos.net += Integer.signum(signed) * closing;
            if (q > closing) {
                pos.net = Integer.signum(signed) * (q - closing);
                pos.avg = p;
            } else if (pos.net == 0) {
                pos.avg = 0;
            }
        }
        double fee = q * (i.mult == 50 ? 10.0 : 4.0);
        a.fees += fee;
        StandInServer.log("TRADE " + a.name + " #" + o.accOrderNo + " " + o.side + " " + q + " " + i.code + " @ " + p);
        notify(a, "OD", o, (o.side.equals("B") ? "Bought " : "Sold ") + q + " " + i.code + " @ " + p
                + (o.status == 9 ? "" : " (" + (o.qty - o.traded) + " left)"), t);
    }

    void matchAll() {
        for (Account a : accounts.values()) {
            for (Order o : new ArrayList<>(a.orders)) {
                match(a, o);
            }
        }
    }

    // ---------------------------------------------------------------- notify frames

    private void notify(Account a, String type, Order o, String body) {
        notify(a, type, o, body, null);
    }

    /**
     * Fixed-width frame: type(2) id(10) orderNo(10) body length(3) Base64 body, then the trailer
     * ",seq,time,side,qty,price,code" that the app echoes back after "ok".
     */
    private void notify(Account a, String type, Order o, String body, Trade t) {
        long seq = nextEvent++;
        String b64 = Market.b64(body);
        String trailer = "," + seq + "," + now() + "," + o.side + "," + (t != null ? t.qty : o.qty) + ","
                + (t != null ? t.price : o.price == 0 ? "AO" : o.price) + "," + o.code;
        String frame = type + String.format("%-10d%-10d%03d", seq, o.accOrderNo, b64.length()) + b64 + trailer;
        a.unacked.put(seq, frame);
        for (Session s : sessions.values()) {
            if (s.state == ACTIVE && s.acc.equals(a.name)) {
                for (Feeds.Link l : s.links) {
                    if (l.kind == Feeds.NOTIFY && l.registered) {
                        l.send(frame);
                    }
                }
            }
        }
    }

    // ---------------------------------------------------------------- lists (load_*.php)

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String num(double v) {
        return v == Math.rint(v) ? Long.toString((long) v) : String.format(Locale.US, "%.2f", v);
    }

    static String money(double v) {
        return String.format(Locale.US, "%,.2f", v);
    }

    static String record(Object... fields) {
        StringBuilder b = new StringBuilder();
        for (Object f : fields) {
            b.append(b.length() == 0 ? "" : FD).append(f);
        }
        return b.toString();
    }

    String orderList(Account a) {
        List<String> rows = new ArrayList<>();
        for (Order o : a.orders) {
            Market.Instrument i = market.get(o.code);
            boolean buy = o.side.equals("B");
            String left = Integer.toString(o.qty - o.traded);
            String price = o.price == 0 ? "AO" : Long.toString(o.price);
            String cond = o.price == 0 ? "AO" : condition(o);
            String status = new String[]{"", "Working", "", "Pending", "", "", "", "", "Partial", "Traded", "Deleted"}[o.status];
            rows.add(record(o.accOrderNo, o.code, buy ? left : "", buy ? "" : left, "Today", cond, status, "",
                    price, o.traded, left, o.acc, "", o.time, o.orderNo, (buy ? "" : "-") + o.qty + "@" + price,
                    o.side, i.decimals, 1, num(i.tick), "F", "STANDIN", open(o) ? "1" : "0", o.price == 0 ? "6" : "0",
                    "0", "0", o.stopType.isEmpty() ? "" : Long.toString(o.stopPrice), o.stopType, "0", "0", "0", "0",
                    "0", o.stopType.isEmpty() ? "0" : "1", o.time, o.status, o.t1 ? "1" : "0"));
        }
        return String.join(RD, rows);
    }

    static String condition(Order o) {
        if (o.stopType.isEmpty()) {
            return "";
        }
        switch (o.stopType) {
            case "U":
                return "UP >= " + o.stopPrice;
            case "D":
                return "DN <= " + o.stopPrice;
            default:
                return (o.side.equals("B") ? "SL >= " : "SL <= ") + o.stopPrice;
        }
    }

    double unrealised(Position p) {
        Market.Instrument i = market.get(p.code);
        return (i.last - p.avg) * p.net * i.mult;
    }

    String positionList(Account a) {
        List<String> rows = new ArrayList<>();
        for (Position p : a.positions.values()) {
            Market.Instrument i = market.get(p.code);
            String net = p.net == 0 ? "0" : p.net + "@" + num(p.avg);
            String dayLong = p.longQty == 0 ? "0" : p.longQty + "@" + num(p.longValue / p.longQty);
            String dayShort = p.shortQty == 0 ? "0" : "-" + p.shortQty + "@" + num(p.shortValue / p.shortQty);
            String pnl = money(unrealised(p) + p.realised);
            rows.add(record(p.code, i.mult, "0", "0", dayLong, dayShort, "0", net, i.fmt(i.last), p.net, pnl,
                    p.longQty + p.shortQty, p.longQty - p.shortQty, money(p.net * i.last * i.mult), "1", pnl,
                    money(p.net * i.last * i.mult), now()));
        }
        return String.join(RD, rows);
    }

    String tradeList(Account a, int days) {
        LocalDate from = ZonedDateTime.now(Market.ZONE).toLocalDate().minusDays(days - 1);
        List<String> rows = new ArrayList<>();
        DateTimeFormatter time = DateTimeFormatter.ofPattern("HH:mm:ss"), date = DateTimeFormatter.ofPattern("yyyy/MM/dd"),
                raw = DateTimeFormatter.ofPattern("yyyyMMdd");
        for (Trade t : a.trades) {
            ZonedDateTime at = Instant.ofEpochSecond(t.time).atZone(Market.ZONE);
            if (at.toLocalDate().isBefore(from)) {
                continue;
            }
            Order o = t.order;
            boolean buy = o.side.equals("B");
            rows.add(record(o.code, buy ? t.qty : "", buy ? "" : t.qty, t.price, t.tradeNo, "Traded", o.acc, "",
                    at.format(time), at.format(date), o.price == 0 ? "AO" : o.price, o.accOrderNo, o.orderNo,
                    (buy ? "" : "-") + t.qty + "@" + t.price, t.time, at.format(raw), "9"));
        }
        return String.join(RD, rows);
    }

    /** {cash balance, unrealised, initial margin, maintenance margin} */
    double[] figures(Account a) {
        double unreal = 0, margin = 0;
        for (Position p : a.positions.values()) {
            Market.Instrument i = market.get(p.code);
            unreal += unrealised(p);
            margin += Math.abs(p.net) * Math.round(i.last * i.mult * 0.08);
        }
        return new double[]{a.opening + a.realised - a.fees, unreal, margin, margin * 0.8};
    }

    String accountInfo(Account a) {
        double[] f = figures(a);
        double nav = f[0] + f[1];
        return record(a.name, "HKD", money(nav - f[2]), money(nav), money(Math.max(0, f[3] - nav)),
                money(a.realised + f[1]), money(f[2]), money(f[3]),
                f[2] == 0 ? "-" : String.format(Locale.US, "%.2f%%", nav * 100 / f[2]), money(f[0]),
                money(a.realised - a.fees), money(a.fees), money(0), money(0), money(0), money(f[1]), now(),
                money(0), money(0), "0");
    }

    String cashInfo(Account a) {
        double[] f = figures(a);
        return record("HKD", money(a.opening), money(0), money(a.realised - a.fees), money(Math.max(0, f[0] + f[1] - f[2])),
                money(f[0]), money(0), "1", money(f[0]));
    }

    /** The 40-field reply of buysell.php for an order and an action (1 add, 2 change, 3 delete). */
    String orderReply(Order o, int action, String en, String zh) {
        Object[] f = new Object[40];
        java.util.Arrays.fill(f, "");
        Object[] head = {nextRequest++, now(), o.status == REJECTED ? "-1" : "0", o.acc, action, o.acc, o.accOrderNo,
                o.orderNo, o.code, o.side,
                o.qty, o.price, o.price == 0 ? "6" : "0", "0", "0",
                o.stopType.isEmpty() ? "" : o.stopPrice, o.stopType, "0", "0", "0", "0", "0",
                o.stopType.isEmpty() ? "0" : "1", "", "", "", o.time, open(o) ? "1" : "0",
                (o.qty - o.traded) * o.price};
        System.arraycopy(head, 0, f, 0, head.length);
        f[33] = en;
        f[34] = zh;
        f[39] = "0";
        return record(f);
    }

    // ---------------------------------------------------------------- price alerts

    /** Marks an alert met when the market crosses it, keeps it in the history and pushes it. */
    void checkAlerts(Feeds feeds) {
        for (Map.Entry<String, Map<String, Alert>> e : alerts.entrySet()) {
            for (Map.Entry<String, Alert> ae : e.getValue().entrySet()) {
                Market.Instrument i = market.get(ae.getKey());
                Alert al = ae.getValue();
                String text = null;
                if ("1".equals(al.aboveOn) && !al.above.isEmpty() && i.last >= Double.parseDouble(al.above)) {
                    al.aboveOn = "0";
                    text = i.code + " " + i.nameEn + " is at " + i.fmt(i.last) + ", at or above " + al.above;
                } else if ("1".equals(al.belowOn) && !al.below.isEmpty() && i.last <= Double.parseDouble(al.below)) {
                    al.belowOn = "0";
                    text = i.code + " " + i.nameEn + " is at " + i.fmt(i.last) + ", at or below " + al.below;
                }
                if (text != null) {
                    String when = ZonedDateTime.now(Market.ZONE).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
                    alertHistory.computeIfAbsent(e.getKey(), k -> new ArrayList<>()).add(0, when + "  " + text);
                    String acc = secretAccount.get(e.getKey());
                    StandInServer.log("ALERT " + acc + " " + text);
                    Account a = acc == null ? null : accounts.get(acc);
                    if (a != null) {
                        long id = nextPush++;
                        String json = "{\"mt\":\"ps\",\"id\":\"" + id + "\",\"msgid\":\"" + id + "\",\"title\":\"Price alert "
                                + i.code + "\",\"msgtypeid\":\"2\",\"sound\":\"0\",\"content\":\"" + text
                                + "\",\"type\":\"1\"}";
                        a.pushUnacked.put(Long.toString(id), json);
                        feeds.push(a.name, json);
                    }
                }
            }
        }
    }
}
