/*
 * Stand-in for the app's websocket servers (they do not exist here): the quote summary
 * (rqfutureSummary), the product detail (rqfutureDetails) and the order notification
 * (rqfutureNotify) feeds on wss 443 with their "ak,"/"ka," heartbeat, and the push service
 * (ws 8080 /TDPush/tdWsMessage) with its URL-encoded JSON messages. Every feed socket is tied to
 * a log-on session and closed with "sessionid not matched" when that session ends.
 */
package standin;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.websocket.api.Callback;
import org.eclipse.jetty.websocket.api.Session;

public final class Feeds {

    static final int SUMMARY = 0, DETAILS = 1, NOTIFY = 2, PUSH = 3;

    private final Book book;
    private final Market market;
    private final List<Link> links = new ArrayList<>();

    Feeds(Book book) {
        this.book = book;
        this.market = book.market;
    }

    /** public: Jetty reaches the listener methods through method handles */
    public final class Link implements Session.Listener.AutoDemanding {
        final int kind;
        final Map<String, String> q;
        private Session ws;
        private Book.Session owner;
        boolean registered;
        private int type = -1;
        private String token, account;
        private Market.Instrument pd1, pd2;

        Link(int kind, Map<String, String> q) {
            this.kind = kind;
            this.q = q;
        }

        @Override
        public void onWebSocketOpen(Session session) {
            ws = session;
            synchronized (StandInServer.LOCK) {
                opened();
            }
        }

        @Override
        public void onWebSocketText(String message) {
            synchronized (StandInServer.LOCK) {
                received(message);
            }
        }

        @Override
        public void onWebSocketClose(int code, String reason, Callback callback) {
            synchronized (StandInServer.LOCK) {
                links.remove(this);
                if (owner != null) {
                    owner.links.remove(this);
                }
            }
            StandInServer.log("WS CLOSE " + new String[]{"summary", "details", "notify", "push"}[kind] + " "
                    + (kind == PUSH ? account : q.get("acc")));
            callback.succeed();
        }

        @Override
        public void onWebSocketError(Throwable cause) {
            StandInServer.log("WS ERROR " + cause);
        }

        void send(String text) {
            if (ws != null && ws.isOpen()) {
                ws.sendText(text, Callback.NOOP);
            }
        }

        void close(String reason) {
            if (ws != null && ws.isOpen()) {
                ws.close(1000, reason, Callback.NOOP);
            }
        }

        private boolean english() {
            return "en".equals(q.get("lang"));
        }

        private void opened() {
            links.add(this);
            if (kind == PUSH) {
                return;
            }
            owner = book.checkSid(StandInServer.decode(q.get("acc")), q.get("did"), q.get("sessionid"));
            StandInServer.log("WS OPEN " + new String[]{"summary", "details", "notify"}[kind] + " " + q.get("acc")
                    + (owner == null ? " refused" : ""));
            if (owner == null) {
                close("sessionid not matched");
                return;
            }
            owner.links.add(this);
            if (kind == SUMMARY) {
                String t = q.get("type");
                if (t == null) {
                    send(market.structure(Arrays.asList(0, 1, 2), english()));
                } else {
                    type = parseType(t);
                    if (type >= 0) {
                        if (!Market.VERSION.equals(q.get("gmver"))) {
                            send(market.structure(List.of(type), english()));
                        }
                        send(market.quotes(type, false));
                    }
                }
            } else if (kind == DETAILS) {
                pd1 = market.get(q.get("pd1"));
                pd2 = market.get(q.get("pd2"));
                if (pd1 != null && pd1 != pd2) {
                    send(market.detail(pd1, english()));
                }
                if (pd2 != null) {
                    send(market.detail(pd2, english()));
                }
            } else {
                token = Long.toString(Book.now());
                send("rq Notify," + token);
            }
        }

        private void received(String m) {
            if (kind == PUSH) {
                pushMessage(m);
                return;
            }
            if (m.startsWith("ak,")) {
                send(m.trim());
            } else if (owner == null || owner.state != Book.ACTIVE) {
                close("sessionid not matched");
            } else if (kind == SUMMARY && m.startsWith("st ")) {
                String[] f = m.trim().split(",");
                int t = f.length > 1 ? parseType(f[1]) : -1;
                StandInServer.log("SUMMARY " + m.trim() + " " + owner.acc);
                if (t >= 0) {
                    type = t;
                    if (f.length > 2 && f[2].equals("1")) {
                        send(market.structure(List.of(t), english()));
                    }
                    send(market.quotes(t, false));
                }
            } else if (kind == DETAILS && m.startsWith("ok")) {
                StandInServer.log("DETAIL OK " + owner.acc + " " + m.trim().substring(2).replace(",", ""));
            } else if (kind == NOTIFY && m.startsWith("rg ")) {
                String[] f = m.substring(3).trim().split(",");
                if (f.length == 3 && f[0].equals(owner.did) && StandInServer.decode(f[1]).equals(owner.acc)
                        && f[2].equals(token)) {
                    registered = true;
                    StandInServer.log("NOTIFY REGISTERED " + owner.acc);
                    for (String frame : book.accounts.get(owner.acc).unacked.values()) {
                        send(frame);
                    }
                } else {
                    close("sessionid not matched");
                }
            } else if (kind == NOTIFY && m.startsWith("ok")) {
                String[] f = m.trim().split(",");
                if (f.length > 1) {
                    try {
                        if (book.accounts.get(owner.acc).unacked.remove(Long.parseLong(f[1])) != null) {
                            StandInServer.log("NOTIFY OK " + owner.acc + " " + f[1]);
                        }
                    } catch (NumberFormatException e) {
                        StandInServer.log("NOTIFY bad ack " + m);
                    }
                }
            }
        }

        private void pushMessage(String m) {
            String mt = json(m, "mt");
            if ("li".equals(mt)) {
                account = StandInServer.decode(json(m, "account"));
                boolean live = false;
                for (Book.Session s : book.sessions.values()) {
                    live |= s.state == Book.ACTIVE && s.acc.equals(account);
                }
                StandInServer.log("PUSH LOGIN " + account + (live ? "" : " (no session)"));
                if (!live) {
                    sendJson("{\"mt\":\"lo\",\"account\":\"" + account + "\",\"apptype\":\"0\"}");
                    return;
                }
                registered = true;
                sendJson("{\"mt\":\"li\",\"account\":\"" + account + "\",\"apptype\":\"0\"}");
                for (String pending : book.accounts.get(account).pushUnacked.values()) {
                    sendJson(pending);
                }
            } else if ("hb".equals(mt)) {
                StandInServer.log("PUSH HB " + account);
                sendJson("{\"mt\":\"hb\"}");
            } else if ("ak".equals(mt) && account != null && book.accounts.containsKey(account)) {
                if (book.accounts.get(account).pushUnacked.remove(json(m, "id")) != null) {
                    StandInServer.log("PUSH ACK " + account + " " + json(m, "id"));
                }
            } else if ("lg".equals(mt)) {
                StandInServer.log("PUSH LOG " + json(m, "log"));
            }
        }

        void sendJson(String json) {
            send(URLEncoder.encode(json, StandardCharsets.UTF_8));
        }
    }

    private static int parseType(String t) {
        try {
            int v = Integer.parseInt(t.trim());
            return v >= 0 && v < 3 ? v : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** One string value of a flat JSON object (the push client's messages are flat). */
    private static String json(String text, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(text);
        return m.find() ? m.group(1) : null;
    }

    /** After a market tick: the moved quotes to the summary sockets, changed records to the detail sockets. */
    void tick() {
        String[] moved = new String[3];
        for (Link l : new ArrayList<>(links)) {
            if (l.owner == null || l.owner.state != Book.ACTIVE) {
                continue;
            }
            if (l.kind == SUMMARY && l.type >= 0) {
                if (moved[l.type] == null) {
                    moved[l.type] = market.quotes(l.type, true);
                }
                if (!moved[l.type].isEmpty()) {
                    l.send(moved[l.type]);
                }
            } else if (l.kind == DETAILS) {
                if (l.pd1 != null && l.pd1 != l.pd2 && l.pd1.moved) {
                    l.send(market.detail(l.pd1, l.english()));
                }
                if (l.pd2 != null && (l.pd2.moved || l.pd2.depthChanged)) {
                    l.send(market.detail(l.pd2, l.english()));
                }
            }
        }
        // cleared once sent, so a fill's price between two ticks is sent with the next one
        for (Market.Instrument i : market.all.values()) {
            i.moved = false;
            i.depthChanged = false;
        }
    }

    /** A push message to the push sockets that logged in with the account. */
    void push(String account, String json) {
        for (Link l : new ArrayList<>(links)) {
            if (l.kind == PUSH && l.registered && account.equals(l.account)) {
                l.sendJson(json);
            }
        }
    }
}
