/*
 * Stand-in for the servers the app talks to, which do not exist here, on loopback: the log-on
 * and chart domain (https 443: rqlogin, the two-factor steps, rqreset_sto, rqlogout, rqgraph),
 * the trading web API (.../spwebapi/*.php on https 443 and 8000), the price-alert server and the
 * banner (http 80), the feed websockets (wss 443) and the push websocket (ws 8080). It keeps real
 * state (Book, Market) and computes every answer from the requests.
 *
 * System properties: standin.keystore (target/standin.jks, PKCS12, password "standin"),
 * standin.accounts (stubs/accounts.txt), standin.log (target/standin.log; one-time codes are
 * written there as "OTP <account> <code>"), standin.seed (price walk seed).
 */
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.eclipse.jetty.http.HttpCookie;
import org.eclipse.jetty.http.HttpHeader;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.server.SecureRequestCustomizer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.SslConnectionFactory;
import org.eclipse.jetty.util.Callback;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.eclipse.jetty.util.thread.QueuedThreadPool;
import org.eclipse.jetty.websocket.server.WebSocketUpgradeHandler;

public final class StandInServer {

    static final Object LOCK = new Object();
    static final String[] TYPE_NAMES = {"real", "demo", "game"};
    static final String[] TRADE_HOSTS = {"https://spmobile.broker.example/", "https://spmobileuat.broker.example:8000/",
            "https://sptrader.game.broker.example:8000/"};
    private static PrintWriter logFile;

    private final Book book;
    private final Market market;
    private final Feeds feeds;
    private final byte[] banner;
    /** the cookie a log-in sets (read under LOCK right after the call) */
    private String newCookie;

    private StandInServer(Book book, Feeds feeds) throws IOException {
        this.book = book;
        this.market = book.market;
        this.feeds = feeds;
        BufferedImage img = new BufferedImage(320, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x1f, 0x5f, 0x9f));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        banner = png.toByteArray();
    }

    public static void main(String[] args) throws Exception {
        long started = System.currentTimeMillis();
        File logPath = new File(System.getProperty("standin.log", "target/standin.log"));
        if (logPath.getParentFile() != null) {
            logPath.getParentFile().mkdirs();
        }
        logFile = new PrintWriter(new FileWriter(logPath, true), true);
        Market market = new Market(Long.getLong("standin.seed", 42L));
        Book book = new Book(market);
        loadAccounts(book, System.getProperty("standin.accounts", "stubs/accounts.txt"));
        Feeds feeds = new Feeds(book);
        StandInServer web = new StandInServer(book, feeds);

        Server server = new Server(new QueuedThreadPool(48, 4));
        HttpConfiguration plain = new HttpConfiguration();
        plain.setSendServerVersion(false);
        HttpConfiguration secure = new HttpConfiguration(plain);
        SecureRequestCustomizer customizer = new SecureRequestCustomizer();
        // one self-signed certificate serves every host name
        customizer.setSniHostCheck(false);
        secure.addCustomizer(customizer);
        SslContextFactory.Server ssl = new SslContextFactory.Server();
        ssl.setKeyStorePath(System.getProperty("standin.keystore", "target/standin.jks"));
        ssl.setKeyStoreType("PKCS12");
        ssl.setKeyStorePassword("standin");
        for (int port : new int[]{443, 8000, 80, 8080}) {
            ServerConnector c = port == 443 || port == 8000
                    ? new ServerConnector(server, 1, 1, new SslConnectionFactory(ssl, "http/1.1"), new HttpConnectionFactory(secure))
                    : new ServerConnector(server, 1, 1, new HttpConnectionFactory(plain));
            c.setHost("127.0.0.1");
            c.setPort(port);
            server.addConnector(c);
        }
        WebSocketUpgradeHandler sockets = WebSocketUpgradeHandler.from(server, container -> {
            container.setIdleTimeout(Duration.ofMinutes(10));
            String[] paths = {"/rqfutureSummary", "/rqfutureDetails", "/rqfutureNotify", "/TDPush/tdWsMessage"};
            for (int k = 0; k < paths.length; k++) {
                int kind = k;
                container.addMapping(paths[k], (rq, rs, cb) -> feeds.new Link(kind, params(rq.getHttpURI().getQuery())));
            }
        });
        sockets.setHandler(new Handler.Abstract() {
            @Override
            public boolean handle(Request request, Response response, Callback callback) {
                web.handle(request, response, callback);
                return true;
            }
        });
        server.setHandler(sockets);
        server.start();

        ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor();
        clock.scheduleAtFixedRate(() -> {
            try {
                synchronized (LOCK) {
                    market.tick();
                    book.matchAll();
                    book.checkAlerts(feeds);
                    book.expireIdle();
                    feeds.tick();
                }
            } catch (RuntimeException e) {
                log("TICK ERROR " + e);
                e.printStackTrace();
            }
        }, 2, 2, TimeUnit.SECONDS);
        log("READY 443 8000 80 8080 in " + (System.currentTimeMillis() - started) + " ms, accounts "
                + book.accounts.keySet());
        System.out.println("standin ready");
    }

    static void log(String line) {
        String when = ZonedDateTime.now(Market.ZONE).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        synchronized (StandInServer.class) {
            logFile.println(when + " " + line);
        }
    }

    /**
     * accounts file: "name password types 2fa [key=value ...]" per line, '#' starts a comment.
     */
    private static void loadAccounts(Book book, String path) throws IOException {
        for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
            String[] f = line.replaceAll("#.*", "").trim().split("\\s+");
            if (f.length < 4) {
                continue;
            }
            Map<String, String> opts = new HashMap<>();
            for (int k = 4; k < f.length; k++) {
                int eq = f[k].indexOf('=');
                if (eq > 0) {
                    opts.put(f[k].substring(0, eq), f[k].substring(eq + 1));
                }
            }
            book.accounts.put(f[0], new Book.Account(f[0], f[1], f[2], f[3], opts));
        }
    }

    /** Query parameters as sent: values stay raw (the app does not URL-encode most of them). */
    static Map<String, String> params(String query) {
        Map<String, String> q = new LinkedHashMap<>();
        if (query != null) {
            for (String part : query.split("&")) {
                int eq = part.indexOf('=');
                if (eq > 0) {
                    q.put(part.substring(0, eq), part.substring(eq + 1));
                } else if (!part.isEmpty()) {
                    q.put(part, "");
                }
            }
        }
        return q;
    }

    static String decode(String v) {
        if (v == null) {
            return "";
        }
        try {
            return URLDecoder.decode(v, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return v;
        }
    }

    private static int loginType(String host) {
        return host.startsWith("feeduat.") || host.startsWith("spmobileuat.") ? 1
                : host.startsWith("feed.game.") || host.startsWith("sptrader.game.") ? 2 : 0;
    }

    // ---------------------------------------------------------------- HTTP

    private static final class Reply {
        int status = 200;
        String type = "text/plain; charset=UTF-8", cookie;
        byte[] body;

        Reply(String text) {
            body = text.getBytes(StandardCharsets.UTF_8);
        }
    }

    private void handle(Request request, Response response, Callback callback) {
        String path = request.getHttpURI().getPath();
        Map<String, String> q = params(request.getHttpURI().getQuery());
        String host = Request.getServerName(request);
        String cookie = null;
        for (HttpCookie c : Request.getCookies(request)) {
            if (c.getName().equals("SPSESSION")) {
                cookie = c.getValue();
            }
        }
        Reply r;
        synchronized (LOCK) {
            try {
                r = serve(path, q, host, cookie);
            } catch (RuntimeException e) {
                log("HTTP ERROR " + path + " " + e);
                e.printStackTrace();
                r = new Reply("internal error");
                r.status = 500;
            }
        }
        log("HTTP " + host + " " + path + " " + r.status);
        response.setStatus(r.status);
        response.getHeaders().put(HttpHeader.CONTENT_TYPE, r.type);
        if (r.cookie != null) {
            response.getHeaders().add(HttpHeader.SET_COOKIE, "SPSESSION=" + r.cookie + "; Path=/");
        }
        response.write(true, ByteBuffer.wrap(r.body), callback);
    }

    private Reply serve(String path, Map<String, String> q, String host, String cookie) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (path.contains("/spwebapi/")) {
            newCookie = null;
            Reply r = new Reply(trade(name, q, host, cookie));
            r.cookie = newCookie;
            return r;
        }
        switch (name) {
            case "rqlogin":
                return new Reply(rqlogin(q, host));
            case "rqsendsms":
            case "rqsendsms_new":
            case "rqtotp":
            case "rqtotp_new":
                return new Reply(secondStep(name, q));
            case "rqreset_sto":
                return new Reply(resetSto(q));
            case "rqlogout":
                return new Reply(rqlogout(q));
            case "rqgraph":
                return new Reply(chart(q));
            case "updateAccountProfile.do":
            case "getPriceAlert.do":
            case "setPriceAlert.do":
                Reply x = new Reply(alertCall(name, q));
                x.type = "text/xml; charset=UTF-8";
                return x;
            case "getNotifyMessageHistory.do":
                Reply h = new Reply(alertHistory(q.get("secret")));
                h.type = "text/html; charset=UTF-8";
                return h;
            case "FuturesProBannerAd.xml":
                Reply b = new Reply(bannerXml());
                b.type = "text/xml; charset=UTF-8";
                return b;
            case "FuturesProBannerAd.png":
                Reply p = new Reply("");
                p.body = banner;
                p.type = "image/png";
                return p;
            default:
                Reply n = new Reply("not found");
                n.status = 404;
                return n;
        }
    }

    // ---------------------------------------------------------------- log-on domain

    private String rqlogin(Map<String, String> q, String host) {
        String acc = decode(q.get("acc")), did = q.getOrDefault("did", "");
        int type = loginType(host);
        Book.Account a = book.accounts.get(acc);
        if (a == null) {
            return "1,," + Market.b64("No such user: " + acc);
        }
        if (!a.types.contains(Integer.toString(type))) {
            // f3: the log-on types this account may not use, which the app leaves out of its list
            return "1,," + Market.b64("Account " + acc + " cannot log on to the " + TYPE_NAMES[type] + " service.")
                    + "," + "012".replaceAll("[" + a.types + "]", "");
        }
        if (did.isEmpty()) {
            return "1,," + Market.b64("The device id is missing.");
        }
        for (Book.Session s : book.sessions.values()) {
            if (s.acc.equals(acc) && s.did.equals(did) && (s.state == Book.PENDING || s.state == Book.SECOND_STEP)) {
                book.end(s, Book.SESSION_NOT_EXIST, "superseded by a new rqlogin");
            }
        }
        Book.Session s = new Book.Session(book.newId(32), acc, did, type);
        book.sessions.put(s.sid, s);
        log("RQLOGIN " + acc + " " + TYPE_NAMES[type] + " sid " + s.sid);
        String sms = a.opts.getOrDefault("sms", ""), email = a.opts.getOrDefault("email", "");
        return String.join(",", "0", s.sid,
                Market.b64("You are logged on to the " + TYPE_NAMES[type] + " service of this stand-in server. "
                        + "Prices are simulated; orders trade only against its own market."),
                // f3 (types switched off on this device) stays empty: the account's types are checked above
                "", "1", "1", TRADE_HOSTS[type] + "spmobile/spwebapi/", "1", "0915-1200-1300-1630-1715-2345",
                sms.isEmpty() ? "" : Market.b64(sms), email.isEmpty() ? "" : Market.b64(email), "300", a.twoFA,
                Integer.toString(a.sto), Market.b64(Book.STO_LABELS),
                Market.b64("The session ends by itself after the chosen time without use."),
                Market.b64("An auction order (AO) trades at the best price the market offers."), "1", "1");
    }

    /** rqsendsms / rqsendsms_new send a one-time code (written to the log), rqtotp / rqtotp_new check it. */
    private String secondStep(String name, Map<String, String> q) {
        String acc = decode(q.get("acc")), did = q.getOrDefault("did", "");
        Book.Session s = book.byDevice(acc, did);
        if (s == null || s.state != Book.SECOND_STEP) {
            return "1," + Market.b64("No log-on is waiting for a code. Please log on again.");
        }
        Book.Account a = book.accounts.get(acc);
        if (name.startsWith("rqsendsms")) {
            if (name.equals("rqsendsms_new") && a.trustedDevices.contains(did)) {
                s.state = Book.ACTIVE;
                log("DEVICE KNOWN " + acc);
                return "0";
            }
            s.otp = book.newCode();
            s.otpTime = System.currentTimeMillis();
            s.otpTries = 0;
            log("OTP " + acc + " " + s.otp);
            return name.equals("rqsendsms")
                    ? "0," + Market.b64("A one-time code was sent to your registered phone.")
                    : "1," + Market.b64("Enter the one-time code sent to your phone and your identity number.");
        }
        String code = q.getOrDefault("totp", "");
        boolean ok = "4".equals(a.twoFA)
                ? Book.totpMatches(a.opts.getOrDefault("totp", ""), code)
                : s.otp != null && s.otp.equals(code) && System.currentTimeMillis() - s.otpTime <= 300000;
        if (ok && name.equals("rqtotp_new")) {
            ok = decode(q.get("hkid")).equalsIgnoreCase(a.opts.getOrDefault("hkid", ""));
        }
        if (!ok) {
            if (++s.otpTries >= 3) {
                s.otp = null;
            }
            log("OTP REFUSED " + acc);
            return "1," + Market.b64(name.equals("rqtotp_new") ? "The code or the identity number is not correct."
                    : "The code is not correct.");
        }
        if (name.equals("rqtotp_new")) {
            a.trustedDevices.add(did);
        }
        s.otp = null;
        s.state = Book.ACTIVE;
        s.lastUse = System.currentTimeMillis();
        log("SECOND STEP OK " + acc);
        return "0";
    }

    private String resetSto(Map<String, String> q) {
        String acc = decode(q.get("acc"));
        Book.Session s = book.byDevice(acc, q.getOrDefault("did", ""));
        if (s == null || s.state != Book.ACTIVE || book.expired(s)) {
            return "1," + Market.b64("Please log on again.");
        }
        try {
            int idx = Integer.parseInt(q.getOrDefault("sto_setting", ""));
            if (idx >= 0 && idx < Book.STO_MINUTES.length) {
                book.accounts.get(acc).sto = idx;
                s.lastUse = System.currentTimeMillis();
                log("STO " + acc + " " + idx);
                // with a message the app shows it and logs out, so the new time starts with the next log-on
                return "0," + Market.b64("The session now ends by itself after " + Book.STO_LABELS.split(";")[idx]
                        + " without use. Please log on again.");
            }
        } catch (NumberFormatException e) {
            // refused below
        }
        return "1," + Market.b64("Unknown auto-logout choice.");
    }

    private String rqlogout(Map<String, String> q) {
        Book.Session s = book.sessions.get(q.getOrDefault("sessionid", ""));
        if (s != null && s.acc.equals(decode(q.get("acc"))) && s.did.equals(q.getOrDefault("did", ""))) {
            book.end(s, Book.SESSION_NOT_EXIST, "rqlogout");
            return "0";
        }
        return "1";
    }

    private String chart(Map<String, String> q) {
        Book.Session s = book.checkSid(decode(q.get("acc")), q.getOrDefault("did", ""), q.get("sessionid"));
        if (s == null) {
            return "ERR,sessionid not matched";
        }
        s.lastUse = System.currentTimeMillis();
        Market.Instrument i = market.get(q.get("index"));
        if (i == null) {
            return "ERR,no such product " + q.get("index");
        }
        try {
            return market.chart(i, q.get("dotype"), q.getOrDefault("timestamp", ""),
                    Integer.parseInt(q.getOrDefault("timecompression", "1")));
        } catch (RuntimeException e) {
            return "ERR,bad request " + e.getMessage();
        }
    }

    // ---------------------------------------------------------------- trading web API

    static String sp(int code, String payload) {
        return payload.length() + "\\m\\p" + (code == 0 ? "***" : "###") + "\\m\\p" + code + "\\m\\p" + payload;
    }

    private String trade(String name, Map<String, String> q, String host, String cookie) {
        if (name.equals("logging.php")) {
            return logging(q, host, cookie);
        }
        Book.Session s = book.byHash(q.get("sessionhash"));
        String acc = q.containsKey("acc_no") ? decode(q.get("acc_no")) : null;
        if (s == null) {
            return sp(Book.SESSION_NOT_EXIST, "Session does not exist");
        }
        if (acc != null && !acc.equals(s.acc)) {
            return sp(Book.HASH_NOT_MATCH, "Session does not match the account");
        }
        if (book.expired(s)) {
            return sp(s.endCode, s.endCode == Book.LOGIN_BY_OTHER ? "The account has logged on elsewhere"
                    : s.endCode == Book.SESSION_EXPIRY ? "Session expired" : "Session does not exist");
        }
        if (s.state == Book.MUST_CHANGE && !name.equals("acc_control.php")) {
            return sp(-92060010, "Please change your password");
        }
        if (s.state != Book.ACTIVE && s.state != Book.MUST_CHANGE) {
            return sp(Book.SESSION_NOT_EXIST, "Log-on is not complete");
        }
        s.lastUse = System.currentTimeMillis();
        Book.Account a = book.accounts.get(s.acc);
        switch (name) {
            case "acc_control.php":
                return changePassword(a, q);
            case "buysell.php":
                return buySell(a, q);
            case "load_order.php":
                return sp(0, book.orderList(a));
            case "load_position.php":
                return sp(0, book.positionList(a));
            case "load_trade.php":
                return sp(0, book.tradeList(a, "7".equals(q.get("td")) ? 7 : 1));
            case "load_account.php":
                return sp(0, book.accountInfo(a));
            case "load_cash.php":
                return sp(0, book.cashInfo(a));
            default:
                return sp(-91050003, "Unknown action " + name);
        }
    }

    private String logging(Map<String, String> q, String host, String cookie) {
        String action = q.getOrDefault("action", "");
        if (action.equals("logout")) {
            String hash = q.containsKey("sessionhash") ? q.get("sessionhash") : null;
            for (Book.Session s : book.sessions.values()) {
                if (hash != null ? hash.equals(s.hash) : s.cookie != null && s.cookie.equals(cookie)) {
                    book.end(s, Book.SESSION_NOT_EXIST, "logout");
                }
            }
            return sp(0, "Logged out");
        }
        if (!action.equals("login")) {
            return sp(-91050003, "Unknown action");
        }
        String uid = decode(q.get("uid")), hash = q.getOrDefault("sessionhash", "");
        Book.Account a = book.accounts.get(uid);
        if (a == null) {
            return sp(-92060005, "No such user");
        }
        int type = loginType(host);
        if (!a.types.contains(Integer.toString(type))) {
            return sp(-92060008, "Account " + uid + " cannot log on to the " + TYPE_NAMES[type] + " service.");
        }
        String password;
        try {
            password = new String(java.util.Base64.getDecoder().decode(decode(q.get("password"))), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            password = null;
        }
        if (!a.password.equals(password)) {
            log("LOGIN REFUSED " + uid);
            return sp(-92060004, "Wrong password");
        }
        if (hash.isEmpty()) {
            return sp(-91050004, "sessionhash is missing");
        }
        Book.Session s = null;
        for (Book.Session p : book.sessions.values()) {
            if (p.state == Book.PENDING && p.acc.equals(uid) && p.type == type) {
                s = p;
            }
        }
        if (s == null) {
            s = new Book.Session(book.newId(32), uid, "", type);
            book.sessions.put(s.sid, s);
        }
        s.hash = hash;
        s.cookie = book.newId(24);
        s.lastUse = System.currentTimeMillis();
        for (Book.Session o : book.sessions.values()) {
            if (o != s && o.acc.equals(uid) && o.state != Book.ENDED && o.state != Book.PENDING) {
                book.end(o, Book.LOGIN_BY_OTHER, "replaced by a new log-in");
            }
        }
        String reply;
        if (a.mustChange) {
            s.state = Book.MUST_CHANGE;
            reply = sp(-92060010, "Please change your password before trading");
        } else if (!a.twoFA.equals("0")) {
            s.state = Book.SECOND_STEP;
            if (a.twoFA.equals("4")) {
                log("OTP " + uid + " " + Book.totp(a.opts.getOrDefault("totp", ""), System.currentTimeMillis() / 30000));
            }
            reply = sp(0, "Password accepted, second step required");
        } else {
            s.state = Book.ACTIVE;
            reply = sp(0, "Logged in");
        }
        log("LOGIN " + uid + " " + TYPE_NAMES[type] + " sid " + s.sid + " state " + s.state);
        newCookie = s.cookie;
        return reply;
    }

    private String changePassword(Book.Account a, Map<String, String> q) {
        if (!"change_password".equals(q.get("action"))) {
            return sp(-91050003, "Unknown action");
        }
        String old = decode(q.get("old_password")), neu = decode(q.get("new_password"));
        if (!old.equals(a.password)) {
            return sp(-92060004, "The old password is not correct.");
        }
        if (neu.isEmpty() || neu.length() > 16 || !neu.chars().allMatch(c -> c > 32 && c < 127) || neu.equals(old)) {
            return sp(-91050004, "The new password must be 1 to 16 ASCII characters and differ from the old one.");
        }
        a.password = neu;
        a.mustChange = false;
        log("PASSWORD CHANGED " + a.name);
        return sp(0, "Password changed");
    }

    private String buySell(Book.Account a, Map<String, String> q) {
        String action = q.getOrDefault("action", "");
        Market.Instrument i = market.get(q.get("prod_code"));
        if (i == null || i.type != 0) {
            return sp(-12050001, "Product code does not exist: " + q.get("prod_code"));
        }
        try {
            if (action.equals("1")) {
                String side = q.getOrDefault("buy_sell", "");
                if (!side.equals("B") && !side.equals("S")) {
                    return sp(-91050004, "buy_sell must be B or S");
                }
                int qty = quantity(q.get("qty"));
                long price = "2147483647".equals(q.get("price")) ? 0 : price(q.get("price"));
                String stopType = "";
                long stopPrice = 0;
                if ("1".equals(q.get("cond_type"))) {
                    stopType = q.getOrDefault("stop_type", "");
                    if (!List.of("L", "U", "D").contains(stopType)) {
                        return sp(-91050004, "Unknown stop type " + stopType);
                    }
                    stopPrice = price(q.get("stop_price"));
                }
                Book.Order o = book.addOrder(a, i, side, qty, price, stopType, stopPrice, "1".equals(q.get("t1order")));
                if (o.status == Book.REJECTED) {
                    return sp(0, book.orderReply(o, 1, "Rejected: the price is more than 20% away from the last price "
                            + i.fmt(i.last), "\u50f9\u683c\u504f\u96e2\u5e02\u50f9\u8d85\u904e20%\uff0c\u88ab\u62d2\u7d55 "
                            + i.fmt(i.last)));
                }
                return sp(0, book.orderReply(o, 1, "Order added" + filled(o), "\u8a02\u55ae\u5df2\u63d0\u4ea4" + filled(o)));
            }
            Book.Order o = book.findOrder(a, q.get("acc_order_no"));
            if (o == null || !o.code.equals(i.code)) {
                return sp(-91050004, "No such order: " + q.get("acc_order_no"));
            }
            if (!Book.open(o)) {
                return sp(-91050004, "Order #" + o.accOrderNo + " is already " + (o.status == 9 ? "traded" : "deleted") + ".");
            }
            if (action.equals("2")) {
                String p = q.getOrDefault("price", "");
                long price = o.price == 0 && (p.equals("AO") || p.equals("2147483647") || p.isEmpty()) ? 0 : price(p);
                long stopPrice = o.stopType.isEmpty() || !q.containsKey("stop_price") ? o.stopPrice : price(q.get("stop_price"));
                book.changeOrder(a, o, quantity(q.get("qty")), price, stopPrice);
                return sp(0, book.orderReply(o, 2, "Order changed" + filled(o), "\u8a02\u55ae\u5df2\u66f4\u6539" + filled(o)));
            }
            if (action.equals("3")) {
                book.deleteOrder(a, o);
                return sp(0, book.orderReply(o, 3, "Order deleted", "\u8a02\u55ae\u5df2\u522a\u9664"));
            }
            return sp(-91050003, "Unknown action " + action);
        } catch (NumberFormatException e) {
            return sp(-91050004, e.getMessage());
        }
    }

    private static String filled(Book.Order o) {
        return o.traded == 0 ? "" : "; traded " + o.traded + "/" + o.qty;
    }

    private static int quantity(String v) {
        try {
            int n = Integer.parseInt(v == null ? "" : v);
            if (n > 0 && n <= 9999) {
                return n;
            }
        } catch (NumberFormatException e) {
            // refused below
        }
        throw new NumberFormatException("Quantity must be 1 to 9999: " + v);
    }

    private static long price(String v) {
        try {
            double d = Double.parseDouble(v == null ? "" : v);
            if (d > 0 && d < 1e7 && d == Math.rint(d)) {
                return (long) d;
            }
        } catch (NumberFormatException e) {
            // refused below
        }
        throw new NumberFormatException("Price must be a whole number of points: " + v);
    }

    // ---------------------------------------------------------------- price alerts and banner

    private String alertCall(String name, Map<String, String> q) {
        String secret = q.getOrDefault("secret", "");
        if (name.equals("updateAccountProfile.do")) {
            String did = q.getOrDefault("device_token", ""), acc = null;
            for (Book.Session s : book.sessions.values()) {
                if (s.state == Book.ACTIVE && s.did.equals(did)) {
                    acc = s.acc;
                }
            }
            if (secret.isEmpty() || acc == null) {
                return "<UpdateAccountProfile><Status>1</Status></UpdateAccountProfile>";
            }
            book.secretAccount.put(secret, acc);
            log("ALERT PROFILE " + acc);
            return "<UpdateAccountProfile><Status>0</Status></UpdateAccountProfile>";
        }
        if (!book.secretAccount.containsKey(secret)) {
            return name.equals("getPriceAlert.do") ? "<PriceAlerts><Status>1</Status></PriceAlerts>"
                    : "<FuturesPriceAlert><Status>1</Status></FuturesPriceAlert>";
        }
        Map<String, Book.Alert> mine = book.alerts.computeIfAbsent(secret, k -> new LinkedHashMap<>());
        if (name.equals("getPriceAlert.do")) {
            StringBuilder b = new StringBuilder("<PriceAlerts><Status>0</Status>");
            for (Map.Entry<String, Book.Alert> e : mine.entrySet()) {
                Book.Alert al = e.getValue();
                b.append("<FuturesIndexAlert Name=\"").append(e.getKey()).append("\"><Above>").append(al.above)
                        .append("</Above><AboveEnabled>").append(al.aboveOn).append("</AboveEnabled><Below>")
                        .append(al.below).append("</Below><BelowEnabled>").append(al.belowOn)
                        .append("</BelowEnabled></FuturesIndexAlert>");
            }
            return b.append("</PriceAlerts>").toString();
        }
        String item = q.getOrDefault("item", "");
        String deal = q.getOrDefault("deal_type", "");
        String status = "0";
        if (market.get(item) == null || market.get(item).type != 0) {
            status = "1";
        } else if (deal.equalsIgnoreCase("delete")) {
            status = mine.remove(item) == null ? "1" : "0";
        } else if (deal.equals("Add") || deal.equals("Update")) {
            Book.Alert al = new Book.Alert();
            try {
                if (q.containsKey("above")) {
                    al.above = Long.toString(Math.round(Double.parseDouble(q.get("above"))));
                    al.aboveOn = "1".equals(q.get("aboveEnabled")) ? "1" : "0";
                }
                if (q.containsKey("below")) {
                    al.below = Long.toString(Math.round(Double.parseDouble(q.get("below"))));
                    al.belowOn = "1".equals(q.get("belowEnabled")) ? "1" : "0";
                }
                mine.put(item, al);
            } catch (NumberFormatException e) {
                status = "1";
            }
        } else {
            status = "1";
        }
        log("ALERT SET " + book.secretAccount.get(secret) + " " + deal + " " + item + " " + status);
        return "<FuturesPriceAlert><Status>" + status + "</Status></FuturesPriceAlert>";
    }

    private String alertHistory(String secret) {
        StringBuilder b = new StringBuilder("<html><head><meta charset=\"UTF-8\"><title>Price alerts</title></head><body>"
                + "<h3>Price alert history</h3>");
        List<String> h = secret == null ? null : book.alertHistory.get(secret);
        if (h == null || h.isEmpty()) {
            b.append("<p>No price alert has been met yet.</p>");
        } else {
            b.append("<ul>");
            for (String line : h) {
                b.append("<li>").append(line.replace("&", "&amp;").replace("<", "&lt;")).append("</li>");
            }
            b.append("</ul>");
        }
        return b.append("</body></html>").toString();
    }

    private String bannerXml() {
        StringBuilder b = new StringBuilder("<FuturesProBannerAd><link>http://futures.broker.example/</link>");
        String[] tags = {"Live", "Demo", "Game"};
        for (int t = 0; t < 3; t++) {
            int n = 0;
            for (Book.Account a : book.accounts.values()) {
                n += a.types.contains(Integer.toString(t)) ? 1 : 0;
            }
            // no game message: the app then shows its own game text with the registration link
            if (t < 2) {
                b.append('<').append(tags[t]).append("MsgEng>The ").append(TYPE_NAMES[t]).append(" service has ").append(n)
                        .append(" accounts on this stand-in server.</").append(tags[t]).append("MsgEng>");
                b.append('<').append(tags[t]).append("MsgChi>").append(TYPE_NAMES[t]).append(" \u670d\u52d9: ").append(n)
                        .append(" \u500b\u5e33\u6236</").append(tags[t]).append("MsgChi>");
            }
            for (String lang : new String[]{"Eng", "Chi"}) {
                b.append('<').append(tags[t]).append("Link").append(lang).append(">http://futures.broker.example/")
                        .append(TYPE_NAMES[t]).append('/').append("</").append(tags[t]).append("Link").append(lang).append('>');
            }
        }
        return b.append("</FuturesProBannerAd>").toString();
    }
}
