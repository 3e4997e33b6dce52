/*
 * Stand-in for the exchange side of the servers the app talks to (they do not exist here): the
 * products with their names, groups and attributes (quote list types 0 market, 1 world index,
 * 2 forex), a seeded random-walk price engine that ticks every few seconds, the order depth and
 * recent trades, and the price history behind the charts (rqgraph). The same engine feeds the
 * matching in Book and the websockets in Feeds. The products and names are invented.
 */
package standin;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

final class Market {

    /** The app shows server times in GMT+8; the market's day, sessions and charts follow it. */
    static final ZoneId ZONE = ZoneOffset.ofHours(8);
    /** Group-structure version sent as "gv" (the structure never changes while the server runs). */
    static final String VERSION = "1";
    static final String[] TYPE_KEYS = {"MKT", "WLD", "CUR"};
    static final String[][] TYPE_NAMES = {{"Futures", "\u671f\u8ca8"}, {"World Indices", "\u74b0\u7403\u6307\u6578"},
            {"Forex", "\u5916\u532f"}};
    private static final String MONTHS = "FGHJKMNQUVXZ";

    static final class Instrument {
        final String code, nameEn, nameZh, attrs, group;
        final int type, decimals;
        final double tick, sigma;
        final Instrument underlying;
        /** multiplier of a future: the app's own P/L rule, 50 for codes starting with H, else 10 */
        final int mult;
        double basis, last, prevClose, open, high, low;
        long volume, time;
        final double[] bid = new double[5], ask = new double[5], lp = new double[5];
        final int[] bidQ = new int[5], askQ = new int[5], lq = new int[5];
        boolean moved, depthChanged;
        /** the previous trading day {open, high, low, close, volume}: the "other session" figures */
        double[] prevDay;
        /** minute bars: epoch minute -> {open, high, low, close, volume} */
        final TreeMap<Long, double[]> minutes = new TreeMap<>();
        /** daily bars older than the minute history: date -> {open, high, low, close, volume} */
        final TreeMap<LocalDate, double[]> days = new TreeMap<>();

        Instrument(int type, String group, String code, String nameEn, String nameZh, String attrs, double price,
                   int decimals, double sigma, Instrument underlying) {
            this.type = type;
            this.group = group;
            this.code = code;
            this.nameEn = nameEn;
            this.nameZh = nameZh;
            this.attrs = attrs;
            this.decimals = decimals;
            this.tick = Math.pow(10, -decimals);
            this.sigma = sigma;
            this.underlying = underlying;
            this.mult = code.startsWith("H") ? 50 : 10;
            this.last = price;
            if (underlying != null) {
                basis = price - underlying.last;
            }
        }

        boolean isFuture() {
            return underlying != null;
        }

        String fmt(double v) {
            return String.format(Locale.US, "%." + decimals + "f", v);
        }

        String diff() {
            return (last >= prevClose ? "+" : "") + fmt(last - prevClose);
        }

        String diffPercent() {
            double p = prevClose == 0 ? 0 : (last - prevClose) * 100 / prevClose;
            return String.format(Locale.US, "%+.2f", p);
        }

        String name(boolean english) {
            return english ? nameEn : nameZh;
        }
    }

    final Map<String, Instrument> all = new LinkedHashMap<>();
    /** per type: group key -> members, in display order */
    final List<Map<String, List<Instrument>>> groups = new ArrayList<>();
    final Map<String, String[]> groupNames = new LinkedHashMap<>();
    private final Random random;
    private LocalDate today;

    Market(long seed) {
        random = new Random(seed);
        for (int t = 0; t < 3; t++) {
            groups.add(new LinkedHashMap<>());
        }
        ZonedDateTime now = ZonedDateTime.now(ZONE);
        String front = contractMonth(now, 0), next = contractMonth(now, 1);
        Instrument hxi = add(1, "ASIA", "HXI", "Harbour Index", "\u6e2f\u7063\u6307\u6578", "CA", 21500, 2, 4.0, null);
        Instrument hxc = add(1, "ASIA", "HXC", "Harbour China Index", "\u6e2f\u7063\u4e2d\u570b\u6307\u6578", "CA", 7600, 2, 1.6, null);
        add(1, "ASIA", "PAC", "Pacific 50 Index", "\u592a\u5e73\u6d0b50\u6307\u6578", "CA", 38200, 2, 6.0, null);
        add(1, "WEST", "ATL", "Atlantic 30 Index", "\u5927\u897f\u6d0b30\u6307\u6578", "CA", 42100, 2, 6.5, null);
        add(1, "WEST", "TEC", "Tech 100 Index", "\u79d1\u6280100\u6307\u6578", "CA", 19050, 2, 4.5, null);
        add(0, "IDX", "HXI" + front, "Harbour Index Futures", "\u6e2f\u7063\u6307\u6578\u671f\u8ca8", "U1;CA;P;N", 21512, 0, 0, hxi);
        add(0, "IDX", "MXI" + front, "Mini Harbour Index Futures", "\u5c0f\u578b\u6e2f\u7063\u6307\u6578\u671f\u8ca8", "U6HXI;CA;P;N", 21512, 0, 0, hxi);
        add(0, "IDX", "HXI" + next, "Harbour Index Futures (next)", "\u6e2f\u7063\u6307\u6578\u671f\u8ca8(\u4e0b\u6708)", "U1;CA;P", 21530, 0, 0, hxi);
        add(0, "CHN", "HXC" + front, "Harbour China Futures", "\u6e2f\u7063\u4e2d\u570b\u671f\u8ca8", "U1;CA;P;N", 7604, 0, 0, hxc);
        add(0, "CHN", "MXC" + front, "Mini Harbour China Futures", "\u5c0f\u578b\u6e2f\u7063\u4e2d\u570b\u671f\u8ca8", "U6HXC;CA;P;N", 7604, 0, 0, hxc);
        add(2, "MAJ", "EURUSD", "Euro / US Dollar", "\u6b50\u5143/\u7f8e\u5143", "", 1.0850, 4, 0.0002, null);
        add(2, "MAJ", "GBPUSD", "Pound / US Dollar", "\u82f1\u938a/\u7f8e\u5143", "", 1.2710, 4, 0.0002, null);
        add(2, "MAJ", "USDJPY", "US Dollar / Yen", "\u7f8e\u5143/\u65e5\u5713", "", 150.20, 2, 0.03, null);
        add(2, "MAJ", "AUDUSD", "Aussie / US Dollar", "\u6fb3\u5143/\u7f8e\u5143", "", 0.6610, 4, 0.0002, null);
        add(2, "MAJ", "USDCNH", "US Dollar / Offshore Yuan", "\u7f8e\u5143/\u96e2\u5cb8\u4eba\u6c11\u5e63", "", 7.2480, 4, 0.0003, null);
        groupNames.put("IDX", new String[]{"Index Futures", "\u6307\u6578\u671f\u8ca8"});
        groupNames.put("CHN", new String[]{"China Futures", "\u4e2d\u570b\u671f\u8ca8"});
        groupNames.put("ASIA", new String[]{"Asia", "\u4e9e\u6d32"});
        groupNames.put("WEST", new String[]{"Europe & America", "\u6b50\u7f8e"});
        groupNames.put("MAJ", new String[]{"Major Currencies", "\u4e3b\u8981\u8ca8\u5e63"});
        groupNames.put("USDQ", new String[]{"Quoted in US Dollars", "\u7f8e\u5143\u5831\u50f9"});
        groupNames.put("USDB", new String[]{"US Dollar Based", "\u7f8e\u5143\u70ba\u672c"});
        makeHistory(now);
    }

    private static String contractMonth(ZonedDateTime now, int ahead) {
        ZonedDateTime m = now.plusMonths(ahead);
        return "" + MONTHS.charAt(m.getMonthValue() - 1) + (m.getYear() % 10);
    }

    private Instrument add(int type, String group, String code, String en, String zh, String attrs, double price,
                           int decimals, double sigma, Instrument underlying) {
        Instrument i = new Instrument(type, group, code, en, zh, attrs, price, decimals, sigma, underlying);
        all.put(code, i);
        groups.get(type).computeIfAbsent(group, g -> new ArrayList<>()).add(i);
        return i;
    }

    Instrument get(String code) {
        return code == null ? null : all.get(code);
    }

    // ---------------------------------------------------------------- history and engine

    /**
     * Walks every base price back from now: a week of minute bars, then two years of daily bars
     * (weekdays). Futures follow their index plus their basis.
     */
    private void makeHistory(ZonedDateTime now) {
        long nowMin = now.toEpochSecond() / 60;
        long firstMin = nowMin - 7 * 1440;
        today = now.toLocalDate();
        for (Instrument i : all.values()) {
            if (i.isFuture()) {
                continue;
            }
            double p = i.last;
            double[] closes = new double[(int) (nowMin - firstMin) + 1];
            for (int k = closes.length - 1; k >= 0; k--) {
                closes[k] = round(i, p);
                p -= random.nextGaussian() * i.sigma * 1.7;
            }
            fillMinutes(i, firstMin, closes, 0);
            double d = p;
            for (LocalDate day = Instant.ofEpochSecond(firstMin * 60).atZone(ZONE).toLocalDate().minusDays(1);
                 day.isAfter(today.minusDays(731)); day = day.minusDays(1)) {
                if (day.getDayOfWeek().getValue() >= 6) {
                    continue;
                }
                double close = d, open = d - random.nextGaussian() * i.sigma * 20;
                double hi = Math.max(open, close) + Math.abs(random.nextGaussian()) * i.sigma * 15;
                double lo = Math.min(open, close) - Math.abs(random.nextGaussian()) * i.sigma * 15;
                i.days.put(day, new double[]{round(i, open), round(i, hi), round(i, lo), round(i, close),
                        i.type == 1 ? 2000000 + random.nextInt(3000000) : 0});
                d = open - random.nextGaussian() * i.sigma * 10;
            }
            for (Instrument f : all.values()) {
                if (f.underlying == i) {
                    double[] fc = new double[closes.length];
                    for (int k = 0; k < fc.length; k++) {
                        fc[k] = round(f, closes[k] + f.basis);
                    }
                    fillMinutes(f, firstMin, fc, 1);
                    for (Map.Entry<LocalDate, double[]> e : i.days.entrySet()) {
                        double[] b = e.getValue();
                        f.days.put(e.getKey(), new double[]{round(f, b[0] + f.basis), round(f, b[1] + f.basis),
                                round(f, b[2] + f.basis), round(f, b[3] + f.basis), 80000 + random.nextInt(120000)});
                    }
                }
            }
        }
        long dayStart = today.atStartOfDay(ZONE).toEpochSecond() / 60;
        for (Instrument i : all.values()) {
            i.prevDay = previousDay(i);
            i.last = i.minutes.lastEntry().getValue()[3];
            Map.Entry<Long, double[]> before = i.minutes.lowerEntry(dayStart);
            i.prevClose = before != null ? before.getValue()[3] : i.last;
            dayStats(i, dayStart);
            refreshDepth(i);
            for (int k = 0; k < 5; k++) {
                i.lp[k] = i.last;
                i.lq[k] = 1 + random.nextInt(10);
            }
            i.time = now.toEpochSecond();
        }
    }

    private double[] previousDay(Instrument i) {
        double[] prev = new double[]{i.last, i.last, i.last, i.last, 0};
        for (Day d : daily(today.minusDays(10), i)) {
            if (d.date.isBefore(today)) {
                prev = d.bar;
            }
        }
        return prev;
    }

    private void fillMinutes(Instrument i, long firstMin, double[] closes, int volumeScale) {
        // a future swings within the minute as its index does (its own sigma is 0: it follows the index)
        double sigma = i.isFuture() ? i.underlying.sigma : i.sigma;
        for (int k = 0; k < closes.length; k++) {
            double open = k == 0 ? closes[0] : closes[k - 1], close = closes[k];
            double hi = Math.max(open, close) + round(i, Math.abs(random.nextGaussian()) * sigma * 0.5);
            double lo = Math.min(open, close) - round(i, Math.abs(random.nextGaussian()) * sigma * 0.5);
            double vol = volumeScale == 0 ? 0 : 5 + random.nextInt(200);
            if (i.type == 1) {
                vol = 100 + random.nextInt(5000);
            }
            i.minutes.put(firstMin + k, new double[]{open, hi, lo, close, vol});
        }
    }

    private void dayStats(Instrument i, long dayStartMin) {
        i.open = 0;
        i.volume = 0;
        i.high = i.low = i.last;
        for (double[] b : i.minutes.tailMap(dayStartMin).values()) {
            if (i.open == 0) {
                i.open = b[0];
            }
            i.high = Math.max(i.high, b[1]);
            i.low = Math.min(i.low, b[2]);
            i.volume += (long) b[4];
        }
        if (i.open == 0) {
            i.open = i.last;
        }
    }

    private static double round(Instrument i, double v) {
        return Math.round(v / i.tick) * i.tick;
    }

    private void refreshDepth(Instrument i) {
        if (!i.isFuture()) {
            return;
        }
        for (int k = 0; k < 5; k++) {
            i.bid[k] = i.last - (k + 1) * i.tick;
            i.ask[k] = i.last + (k + 1) * i.tick;
            i.bidQ[k] = 1 + random.nextInt(40);
            i.askQ[k] = 1 + random.nextInt(40);
        }
        i.depthChanged = true;
    }

    /** One step of the walk: indexes and currencies move, futures follow with their own basis. */
    void tick() {
        ZonedDateTime now = ZonedDateTime.now(ZONE);
        if (!now.toLocalDate().equals(today)) {
            today = now.toLocalDate();
            for (Instrument i : all.values()) {
                i.prevDay = previousDay(i);
                i.prevClose = i.last;
                i.open = i.high = i.low = i.last;
                i.volume = 0;
            }
        }
        long t = now.toEpochSecond();
        for (Instrument i : all.values()) {
            if (!i.isFuture() && random.nextDouble() < 0.7) {
                move(i, round(i, i.last + random.nextGaussian() * i.sigma), 0, t);
            }
        }
        for (Instrument f : all.values()) {
            if (f.isFuture()) {
                f.basis += random.nextGaussian() * 0.4;
                double p = round(f, f.underlying.last + f.basis);
                if (p != f.last) {
                    move(f, p, 1 + random.nextInt(20), t);
                }
                refreshDepth(f);
            }
        }
    }

    /** Records a trade in the market at price p (a fill of the stand-in's own matching, or the walk). */
    void move(Instrument i, double p, int qty, long t) {
        i.moved = i.moved || p != i.last;
        i.last = p;
        i.high = Math.max(i.high, p);
        i.low = Math.min(i.low, p);
        i.time = t;
        long vol = qty > 0 ? qty : (i.type == 1 ? 100 + random.nextInt(3000) : 0);
        i.volume += vol;
        if (qty > 0) {
            System.arraycopy(i.lp, 0, i.lp, 1, 4);
            System.arraycopy(i.lq, 0, i.lq, 1, 4);
            i.lp[0] = p;
            i.lq[0] = qty;
        }
        long min = t / 60;
        double[] bar = i.minutes.get(min);
        if (bar == null) {
            i.minutes.put(min, new double[]{p, p, p, p, vol});
        } else {
            bar[1] = Math.max(bar[1], p);
            bar[2] = Math.min(bar[2], p);
            bar[3] = p;
            bar[4] += vol;
        }
    }

    // ---------------------------------------------------------------- feed texts

    /** The "ln" block: group types, version, groups and members of the given types, then names. */
    String structure(List<Integer> types, boolean english) {
        StringBuilder b = new StringBuilder("gt ");
        for (int t = 0; t < 3; t++) {
            b.append(t == 0 ? "" : ",").append(TYPE_KEYS[t]).append(':').append(t);
        }
        b.append("\ngv ").append(VERSION);
        StringBuilder nm = new StringBuilder();
        for (int t = 0; t < 3; t++) {
            nm.append(nm.length() == 0 ? "" : ",").append(TYPE_KEYS[t]).append("!!").append(b64(TYPE_NAMES[t][english ? 0 : 1]));
        }
        for (int t : types) {
            b.append("\ngl ").append(t);
            for (String g : groups.get(t).keySet()) {
                b.append(',').append(g);
                nm.append(',').append(g).append("!!").append(b64(groupNames.get(g)[english ? 0 : 1]));
            }
            for (Map.Entry<String, List<Instrument>> g : groups.get(t).entrySet()) {
                Map<String, List<Instrument>> subs = new LinkedHashMap<>();
                for (Instrument i : g.getValue()) {
                    subs.computeIfAbsent(subGroup(i), s -> new ArrayList<>()).add(i);
                }
                if (!subs.containsKey("-")) {
                    b.append("\ngs ").append(t).append(',').append(g.getKey());
                    for (String s : subs.keySet()) {
                        b.append(',').append(s);
                        nm.append(',').append(s).append("!!").append(b64(groupNames.get(s)[english ? 0 : 1]));
                    }
                }
                for (Map.Entry<String, List<Instrument>> s : subs.entrySet()) {
                    b.append("\ngm ").append(t).append(',').append(g.getKey()).append(',').append(s.getKey());
                    for (Instrument i : s.getValue()) {
                        b.append(',').append(i.code);
                        nm.append(',').append(i.code).append('!').append(i.attrs).append('!').append(b64(i.name(english)));
                    }
                }
            }
        }
        b.append("\nnm ").append(nm);
        return "ln " + String.format("%04d", Math.min(b.length() + 1, 9999)) + "\n" + b;
    }

    /** Sub-group of an instrument: currency pairs split by whether the US dollar is the base; "-" for none. */
    private static String subGroup(Instrument i) {
        return i.type != 2 ? "-" : i.code.startsWith("USD") ? "USDB" : "USDQ";
    }

    /** Quote line of one instrument in the summary feed ("0 ", "1 " or "2 " and its fields). */
    static String quote(Instrument i) {
        String ts = Long.toString(i.time);
        switch (i.type) {
            case 0:
                return "0 " + String.join(",", i.code, i.fmt(i.last), i.diff(), i.diffPercent(), i.fmt(i.prevClose), ts);
            case 1:
                return "1 " + String.join(",", i.code, i.fmt(i.last), i.diff(), i.fmt(i.prevClose), i.fmt(i.open),
                        i.fmt(i.high), i.fmt(i.low), i.diffPercent(), Long.toString(i.volume), ts);
            default:
                double half = i.tick * 5;
                return "2 " + String.join(",", i.code, i.fmt(i.last), i.diff(), i.fmt(i.prevClose), i.fmt(i.last - half),
                        i.fmt(i.last + half), i.diffPercent(), ts);
        }
    }

    /** The summary data message of one type: every instrument, or only those that moved. */
    String quotes(int type, boolean movedOnly) {
        StringBuilder b = new StringBuilder();
        for (Instrument i : all.values()) {
            if (i.type == type && (!movedOnly || i.moved)) {
                b.append(b.length() == 0 ? "" : "\n").append(quote(i));
            }
        }
        return b.toString();
    }

    /** The 49-field detail record (depth, last trades, day figures, time, other-session figures). */
    String detail(Instrument i, boolean english) {
        List<String> f = new ArrayList<>();
        f.add(i.code);
        f.add(i.name(english).replace(",", " "));
        for (int k = 0; k < 5; k++) {
            f.add(i.isFuture() ? i.fmt(i.bid[k]) : "0");
            f.add(Integer.toString(i.bidQ[k]));
        }
        for (int k = 0; k < 5; k++) {
            f.add(i.isFuture() ? i.fmt(i.ask[k]) : "0");
            f.add(Integer.toString(i.askQ[k]));
        }
        f.add(i.fmt(i.last));
        f.add(Long.toString(i.volume));
        f.add(i.fmt(i.open));
        f.add(i.fmt(i.high));
        f.add(i.fmt(i.low));
        f.add(i.fmt(i.prevClose));
        f.add(i.diff());
        f.add(i.diffPercent());
        for (int k = 0; k < 5; k++) {
            f.add(i.isFuture() ? i.fmt(i.lp[k]) : "0");
            f.add(Integer.toString(i.isFuture() ? i.lq[k] : 0));
        }
        f.add(Long.toString(i.time));
        f.add("0");
        f.add("");
        // other session: the previous trading day's figures
        ZonedDateTime now = ZonedDateTime.now(ZONE);
        int hhmm = now.getHour() * 100 + now.getMinute();
        f.add(hhmm >= 1715 && hhmm < 2345 ? "N" : "D");
        double[] prev = i.prevDay;
        f.add(i.fmt(prev[1]));
        f.add(i.fmt(prev[2]));
        f.add(i.fmt(prev[3]));
        f.add((prev[3] >= prev[0] ? "+" : "") + i.fmt(prev[3] - prev[0]));
        f.add(Long.toString((long) prev[4]));
        return String.join(",", f);
    }

    // ---------------------------------------------------------------- charts

    static final class Day {
        final LocalDate date;
        final double[] bar;

        Day(LocalDate date, double[] bar) {
            this.date = date;
            this.bar = bar;
        }
    }

    /** Daily bars from a date on: the old daily walk, then days summed from the minute bars. */
    List<Day> daily(LocalDate from, Instrument i) {
        List<Day> out = new ArrayList<>();
        for (Map.Entry<LocalDate, double[]> e : i.days.tailMap(from).entrySet()) {
            out.add(new Day(e.getKey(), e.getValue()));
        }
        Day cur = null;
        for (Map.Entry<Long, double[]> e : i.minutes.entrySet()) {
            LocalDate d = Instant.ofEpochSecond(e.getKey() * 60).atZone(ZONE).toLocalDate();
            if (d.isBefore(from) || i.days.containsKey(d)) {
                continue;
            }
            double[] m = e.getValue();
            if (cur == null || !cur.date.equals(d)) {
                cur = new Day(d, new double[]{m[0], m[1], m[2], m[3], 0});
                out.add(cur);
            }
            cur.bar[1] = Math.max(cur.bar[1], m[1]);
            cur.bar[2] = Math.min(cur.bar[2], m[2]);
            cur.bar[3] = m[3];
            cur.bar[4] += m[4];
        }
        return out;
    }

    /**
     * rqgraph body: a header line, then "yyyyMMdd,HHmmss,close,vol,high,low,open" rows from the
     * start time (in compress-minute buckets), or daily "yyyyMMdd,open,high,low,close,vol" rows.
     */
    String chart(Instrument i, String dotype, String timestamp, int compress) {
        DateTimeFormatter day = DateTimeFormatter.ofPattern("yyyyMMdd");
        List<String> rows = new ArrayList<>();
        if ("daily4fut".equals(dotype)) {
            LocalDate from = LocalDate.parse(timestamp.substring(0, 10));
            for (Day d : daily(from, i)) {
                rows.add(String.join(",", d.date.format(day), i.fmt(d.bar[0]), i.fmt(d.bar[1]), i.fmt(d.bar[2]),
                        i.fmt(d.bar[3]), Long.toString((long) d.bar[4])));
            }
        } else {
            ZonedDateTime start = java.time.LocalDateTime.parse(timestamp,
                    DateTimeFormatter.ofPattern("yyyy-MM-dd_HHmmss")).atZone(ZONE);
            int size = Math.max(1, compress);
            double[] acc = null;
            long bucket = -1;
            for (Map.Entry<Long, double[]> e : i.minutes.tailMap(start.toEpochSecond() / 60).entrySet()) {
                long b = e.getKey() / size * size;
                double[] m = e.getValue();
                if (b != bucket) {
                    if (acc != null) {
                        rows.add(minuteRow(i, bucket, acc, day));
                    }
                    bucket = b;
                    acc = new double[]{m[0], m[1], m[2], m[3], 0};
                }
                acc[1] = Math.max(acc[1], m[1]);
                acc[2] = Math.min(acc[2], m[2]);
                acc[3] = m[3];
                acc[4] += m[4];
            }
            if (acc != null) {
                rows.add(minuteRow(i, bucket, acc, day));
            }
        }
        return i.code + "," + dotype + "," + rows.size() + (rows.isEmpty() ? "" : "\n" + String.join("\n", rows));
    }

    private static String minuteRow(Instrument i, long minute, double[] a, DateTimeFormatter day) {
        ZonedDateTime t = Instant.ofEpochSecond(minute * 60).atZone(ZONE);
        return String.join(",", t.format(day), t.format(DateTimeFormatter.ofPattern("HHmmss")), i.fmt(a[3]),
                Long.toString((long) a[4]), i.fmt(a[1]), i.fmt(a[2]), i.fmt(a[0]));
    }

    static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }
}
