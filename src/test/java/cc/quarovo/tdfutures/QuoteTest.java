/*
 * Drives the logged-in app through the product quote list, switching product from it and the live
 * product detail screen, and asserts on both the views and the lines the test server logs. Each
 * test logs in through the AppDriver field, clicks view ids and waits on until or waitFor while
 * the feed rewrites the screen. The mark field cuts the server log: mark() records its current
 * length, and serverLines and serverGot only look at lines from there on. So mark() must come
 * before the action whose request is checked. freshProcess resets the reminder flag and the list
 * state after each test.
 */
package cc.quarovo.tdfutures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import cc.quarovo.tdfutures.Activity.BuySellFastTradeActivity;
import cc.quarovo.tdfutures.Activity.BuySellIndex1Activity;
import cc.quarovo.tdfutures.Activity.BuySellIndexDetailActivity;
import cc.quarovo.tdfutures.Activity.OptionMenuActivity;
import cc.quarovo.tdfutures.Activity.SettingsActivity;
import cc.quarovo.tdfutures.Tools.StringTools;

/** The quote list, switching product from it, and the live product detail. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuoteTest {
    /**
     * JUnit builds a new instance for each test method, so this driver never carries over between
     * tests, unlike the app's statics that freshProcess resets.
     */
    private final AppDriver app = new AppDriver();
    /** server-log lines before this one belong to earlier steps or tests */
    private int mark;

    @After
    public void freshProcess() {
        // statics outlive a test in the sandbox; a new process starts with the reminder off and
        // the list on its first tab and groups
        TDFutureApplication.isChangeProductRemind = false;
        BuySellIndex1Activity.LogoutClear();
    }

    @Test
    public void quoteListTabsGroupsAndRowsFollowTheFeed() {
        app.logIn("quote01", "pass1234");
        app.click(R.id.optionmenu_buysellIndex);
        app.waitFor(BuySellIndex1Activity.class, 10000);

        // a tab switch asks the server for that type ("st -,<type>,<flag>") and shows its rows
        mark();
        app.click(R.id.product_ForexBut);
        // priced holds only when the table has rows and every price cell is digits and dots, so
        // one wait covers both the rows arriving and their first prices.
        assertTrue(app.until(() -> priced(R.id.buysellindex1_Forextable, R.id.buysellindex1_forex_listitemPrice), 10000));
        // The [01] class lets the last field be either digit; the text may sit anywhere in a log
        // line after mark.
        assertTrue(serverGot("SUMMARY st -,2,[01] quote01"));
        // one group: no group choice; two sub-groups, each with its own rows
        assertEquals(View.GONE, app.view(R.id.buysellindex1_Forex_RG_Main).getVisibility());
        assertEquals("美元報價", app.text(R.id.buysellindex1_Forex_RB_Sub_1));
        assertEquals("美元為本", app.text(R.id.buysellindex1_Forex_RB_Sub_4));
        assertEquals(List.of("EURUSD", "GBPUSD", "AUDUSD"), tags(R.id.buysellindex1_Forextable));
        // The second sub-group replaces the rows in the same table view, so tags reads the new set
        // from it.
        app.click(R.id.buysellindex1_Forex_RB_Sub_4);
        assertEquals(List.of("USDJPY", "USDCNH"), tags(R.id.buysellindex1_Forextable));
        // The replaced rows start without prices, so the test waits until each has a number again.
        assertTrue(app.until(() -> priced(R.id.buysellindex1_Forextable, R.id.buysellindex1_forex_listitemPrice), 10000));

        // A new mark, so the futures request is not confused with the forex one.
        mark();
        app.click(R.id.product_FuturesBut);
        assertTrue(serverGot("SUMMARY st -,0,0 quote01"));
        assertEquals("期貨", app.text(R.id.buysellindex1_title));
        assertEquals("指數期貨", app.text(R.id.buysellindex1_Market_RB_Main_1));
        assertEquals("中國期貨", app.text(R.id.buysellindex1_Market_RB_Main_4));
        assertEquals(View.GONE, app.view(R.id.buysellindex1_Market_RG_Sub).getVisibility());
        ViewGroup table = app.view(R.id.buysellindex1_table);
        assertEquals(3, table.getChildCount());
        // Only the start of the tag is fixed here.
        assertTrue(tags(R.id.buysellindex1_table).get(0).startsWith("HXI"));
        assertEquals("港灣指數期貨", cell(table.getChildAt(0), R.id.buysellindex1_listitemTitleName));
        app.click(R.id.buysellindex1_Market_RB_Main_4);
        List<String> china = tags(R.id.buysellindex1_table);
        assertEquals(2, china.size());
        assertTrue(china.get(0).startsWith("HXC") && china.get(1).startsWith("MXC"));
        // prices, changes and change % of the rows move with the feed
        View row = table.getChildAt(0);
        // The first non-empty price is kept, and the next wait needs a different value, which
        // proves a feed update reached a row already drawn.
        assertTrue(app.until(() -> !cell(row, R.id.buysellindex1_listitemPrice).isEmpty(), 10000));
        String first = cell(row, R.id.buysellindex1_listitemPrice);
        assertTrue(app.until(() -> !cell(row, R.id.buysellindex1_listitemPrice).equals(first), 15000));
        // Every futures row must pass the sign, format and colour checks, not only the one watched
        // above.
        for (int i = 0; i < table.getChildCount(); i++) checkRow(table.getChildAt(i), R.id.buysellindex1_listitemPrice,
                R.id.buysellindex1_listitemDiffPrice, R.id.buysellindex1_listitemDiffPricePercent);

        mark();
        app.click(R.id.product_WorldIndexBut);
        assertTrue(serverGot("SUMMARY st -,1,0 quote01"));
        assertEquals("亞洲", app.text(R.id.buysellindex1_World_RB_Main_1));
        assertEquals(List.of("HXI", "HXC", "PAC"), tags(R.id.buysellindex1_Worldtable));
        app.click(R.id.buysellindex1_World_RB_Main_4);
        assertEquals(List.of("ATL", "TEC"), tags(R.id.buysellindex1_Worldtable));
        assertTrue(app.until(() -> priced(R.id.buysellindex1_Worldtable, R.id.buysellindex1_world_listitemPrice), 10000));
        ViewGroup world = app.view(R.id.buysellindex1_Worldtable);
        // Only the first world row is checked for sign and colour.
        checkRow(world.getChildAt(0), R.id.buysellindex1_world_listitemPrice, R.id.buysellindex1_world_listitemDiffPrice,
                R.id.buysellindex1_world_listitemDiffPricePercent);
        app.png("quote-list-world");
    }

    @Test
    public void aRowTapOpensTheTradeScreenInTheLastTradeMode() {
        app.logIn("quote01", "pass1234");
        // the product-change reminder on, from the settings
        app.click(R.id.optionmenu_settings);
        app.waitFor(SettingsActivity.class, 10000);
        // freshProcess left the reminder off, so one click turns it on for this test.
        app.click(R.id.settings_prodChangeRemind);
        app.current.onBackPressed();
        app.waitFor(OptionMenuActivity.class, 10000);

        // fast trade with no product yet: the list, then the product asked about first
        app.click(R.id.optionmenu_fasttrade);
        // pick taps row 0; with the reminder on and no product chosen yet, a confirmation dialog
        // opens instead of the trade screen.
        String hxi = pick(0);
        // The dialog text holds the code and the product name on separate lines.
        assertTrue(AppDriver.texts(app.dialog().getWindow().getDecorView()).contains(hxi + "\n港灣指數期貨"));
        app.click(R.id.app_dialog_okcancel_CancelButton);
        assertNull(app.dialog());
        // Cancel keeps the list in front, so the same row can be tapped again.
        assertTrue(app.current instanceof BuySellIndex1Activity);
        ((ViewGroup) app.view(R.id.buysellindex1_table)).getChildAt(0).performClick();
        app.click(R.id.app_dialog_okcancel_OKButton);
        // Fast trade has no trigger view, hence false.
        trade(BuySellFastTradeActivity.class, hxi, false);

        // the same product again asks nothing
        app.click(R.id.buysellindex2_title_layout);
        // The product already traded, so the reminder has nothing to ask.
        pick(0);
        assertNull(app.dialog());
        trade(BuySellFastTradeActivity.class, hxi, false);
        // Cancel goes back one screen in the app's history, which the list's own entry cut short
        app.click(R.id.buysellindex2_title_layout);
        app.waitFor(BuySellIndex1Activity.class, 10000);
        app.click(R.id.buysellindex1_cancelBut);
        app.waitFor(OptionMenuActivity.class, 10000);

        // conditional trade opens on the last product; Cancel from its list goes back to it,
        // another product from the list keeps the mode
        app.click(R.id.optionmenu_conditionaltrade);
        // No list this time: the conditional screen opens straight on the product last traded,
        // with the trigger view present.
        trade(BuySellIndexDetailActivity.class, hxi, true);
        app.click(R.id.buysellindex2_title_layout);
        app.waitFor(BuySellIndex1Activity.class, 10000);
        app.click(R.id.buysellindex1_cancelBut);
        // Cancel from the list returns to the detail, still in conditional mode.
        trade(BuySellIndexDetailActivity.class, hxi, true);
        app.click(R.id.buysellindex2_title_layout);
        // Row 1 differs from the current product, so the reminder asks and needs OK.
        String mini = pick(1);
        app.click(R.id.app_dialog_okcancel_OKButton);
        trade(BuySellIndexDetailActivity.class, mini, true);

        // normal trade; Back from the list goes to the menu
        app.click(R.id.buysellindex2_backBut);
        app.waitFor(OptionMenuActivity.class, 10000);
        app.click(R.id.optionmenu_buysellIndex);
        // The normal screen reopens on the last product chosen, without the trigger view.
        trade(BuySellIndexDetailActivity.class, mini, false);
        app.click(R.id.buysellindex2_title_layout);
        String next = pick(2);
        app.click(R.id.app_dialog_okcancel_OKButton);
        trade(BuySellIndexDetailActivity.class, next, false);
        app.click(R.id.buysellindex2_title_layout);
        app.waitFor(BuySellIndex1Activity.class, 10000);
        app.click(R.id.buysellindex1_backBut);
        app.waitFor(OptionMenuActivity.class, 10000);
    }

    @Test
    public void theProductDetailFollowsTheDetailFeed() {
        app.logIn("quote01", "pass1234");
        app.click(R.id.optionmenu_buysellIndex);
        mark();
        // The reminder is off after freshProcess, so the tap goes straight to the detail screen.
        String code = pick(0);
        BuySellIndexDetailActivity detail = app.waitFor(BuySellIndexDetailActivity.class, 10000);
        // num gives -1 for any text that is not a whole number, so this waits for real depth as
        // well as the index text.
        assertTrue(app.until(() -> num(R.id.buysellindex2_ask1) > 0 && !app.text(R.id.buysellindex2_curGroupPrice2).isEmpty(), 10000));

        String time = app.text(R.id.buysellindex2_curTime), last = app.text(R.id.buysellindex2_curPrice);
        // Both time and price must change, so the reads below come from a screen a feed frame has
        // rewritten.
        assertTrue(app.until(() -> !app.text(R.id.buysellindex2_curTime).equals(time)
                && !app.text(R.id.buysellindex2_curPrice).equals(last), 15000));
        app.run(300);
        // the whole screen at one moment: price, change, depth, day figures, index and premium
        long price = num(R.id.buysellindex2_curPrice), prev = num(R.id.buysellindex2_prevclose);
        // Worked example: price 20100 and previous close 20000 give "+100" here and 100 * 100.0 /
        // 20000 = "+0.50%" below.
        assertEquals(String.format("%+d", price - prev), app.text(R.id.buysellindex2_curDiff));
        assertEquals(String.format("%+.2f%%", (price - prev) * 100.0 / prev), app.text(R.id.buysellindex2_curDiffPercentage));
        int[] bids = {R.id.buysellindex2_bid1, R.id.buysellindex2_bid2, R.id.buysellindex2_bid3, R.id.buysellindex2_bid4, R.id.buysellindex2_bid5};
        int[] asks = {R.id.buysellindex2_ask1, R.id.buysellindex2_ask2, R.id.buysellindex2_ask3, R.id.buysellindex2_ask4, R.id.buysellindex2_ask5};
        int[] bidQs = {R.id.buysellindex2_bq1, R.id.buysellindex2_bq2, R.id.buysellindex2_bq3, R.id.buysellindex2_bq4, R.id.buysellindex2_bq5};
        int[] askQs = {R.id.buysellindex2_aq1, R.id.buysellindex2_aq2, R.id.buysellindex2_aq3, R.id.buysellindex2_aq4, R.id.buysellindex2_aq5};
        assertTrue(num(bids[0]) < num(asks[0]));
        for (int i = 0; i < 5; i++) {
            // Each depth level steps one unit away from the best price: bid1 20000 gives bid3
            // 19998, ask1 20001 gives ask3 20003.
            assertEquals(num(bids[0]) - i, num(bids[i]));
            assertEquals(num(asks[0]) + i, num(asks[i]));
            assertTrue(num(bidQs[i]) > 0 && num(askQs[i]) > 0);
        }
        assertTrue(num(R.id.buysellindex2_hi) >= price && num(R.id.buysellindex2_lo) <= price);
        assertTrue(num(R.id.buysellindex2_open) > 0 && num(R.id.buysellindex2_vol) > 0);
        assertEquals("HXI", app.text(R.id.buysellindex2_curGroupPrice));
        long index = num(R.id.buysellindex2_curGroupPrice2);
        // The premium is the unsigned distance between price and index, labelled by its side:
        // price 20100 and index 20050 give the first label and 50; equal values also take the
        // first label.
        assertEquals((price >= index ? "高水 " : "低水 ") + Math.abs(price - index), app.text(R.id.buysellindex2_curPremium));
        assertTrue(app.text(R.id.buysellindex2_curGroupdiffPrice2).matches("[+-]\\d+\\.\\d\\d%"));

        // every frame is acknowledged with its time stamp; the time shown is one of them
        List<String> acks = serverLines("DETAIL OK quote01 (\\d+)");
        assertTrue(acks + " since line " + mark, acks.size() >= 3);
        List<String> shown = new ArrayList<>();
        // Each stamp is converted the way the screen's time is compared, so the shown time must
        // equal one converted stamp.
        for (String ts : acks) shown.add(StringTools.ServerTimeToTime(ts, false));
        assertTrue(shown.contains(app.text(R.id.buysellindex2_curTime)));

        // the page button flips: last trades, the other session, back to the day figures
        assertTrue(app.view(R.id.buysellindex2_hi).isShown());
        // Each page's first high cell is also its flip control, so clicking the one shown moves to
        // the next page and the third click returns to the first.
        app.click(R.id.buysellindex2_hi);
        assertTrue(app.view(R.id.buysellindex2_hi_3).isShown() && !app.view(R.id.buysellindex2_hi).isShown());
        assertTrue(num(R.id.buysellindex2_hi_3) > 0 && num(R.id.buysellindex2_vol_3) > 0);
        app.click(R.id.buysellindex2_hi_3);
        assertTrue(app.view(R.id.buysellindex2_2_hi_1).isShown());
        assertTrue(num(R.id.buysellindex2_2_hi_1) > 0 && num(R.id.buysellindex2_2_hi_2) > 0);
        app.click(R.id.buysellindex2_2_hi_1);
        assertTrue(app.view(R.id.buysellindex2_hi).isShown());

        // a bought lot shows as the position, valued at the feed's last trade
        app.type(R.id.buysellindex2_Price, "" + (num(R.id.buysellindex2_ask1) + 20));
        app.type(R.id.buysellindex2_Quantity, "1");
        app.click(R.id.buysellindex2_buyButton);
        app.click(R.id.app_dialog_okcancel_OKButton);
        // The net position text starts with the lot count once the bought lot is shown.
        assertTrue(app.until(() -> app.text(R.id.buysellindex2_pl_netorder).startsWith("1"), 20000));
        String net = app.text(R.id.buysellindex2_pl_netorder);
        // The cost is the number after '@': "1 @ 20105" gives 20105.
        long cost = Long.parseLong(net.substring(net.indexOf('@') + 1).trim());
        // (the position's own reload shows the server's P/L until the next frame)
        assertTrue(app.until(() -> num(R.id.buysellindex2_curPrice) != cost
                && num(R.id.buysellindex2_pl_profit) == (num(R.id.buysellindex2_curPrice) - cost) * 50, 30000));
        app.png("quote-detail-position");
        // Still the same detail instance, showing the product picked at the start.
        assertTrue(detail == app.current && code.equals(app.text(R.id.buysellindex2_title)));
    }

    // ------------------------------------------------------------------ helpers

    /** Waits for the futures rows of the list and taps the one in the given row; returns its code. */
    private String pick(int row) {
        app.waitFor(BuySellIndex1Activity.class, 10000);
        // The list may be on another tab, so the futures tab is selected first.
        app.click(R.id.product_FuturesBut);
        ViewGroup table = app.view(R.id.buysellindex1_table);
        assertTrue(app.until(() -> table.getChildCount() > row, 10000));
        View v = table.getChildAt(row);
        v.performClick();
        app.run(200);
        // The tag comes from the row captured before the click, so it is the tapped product's code
        // even once another screen is in front.
        return (String) v.getTag();
    }

    private void trade(Class<? extends Activity> cls, String code, boolean conditional) {
        // Waits for the exact activity class, not a subclass, and names the screen in front if it
        // never comes.
        assertTrue("showing " + app.current, app.until(() -> app.current.getClass() == cls, 10000));
        assertEquals(code, app.text(R.id.buysellindex2_title));
        // Conditional mode is told only by whether the trigger view exists on the screen.
        assertEquals(conditional, app.view(R.id.buysellindex2_Trigger) != null);
    }

    private boolean priced(int table, int priceId) {
        ViewGroup t = app.view(table);
        if (t.getChildCount() == 0) return false;
        for (int i = 0; i < t.getChildCount(); i++) {
            // [\d.]+ rejects an empty cell, so a table whose rows are not yet priced keeps the
            // wait going.
            if (!cell(t.getChildAt(i), priceId).matches("[\\d.]+")) return false;
        }
        return true;
    }

    /** Change and change % carry the sign of the move and its colour; the % has its sign. */
    private void checkRow(View row, int priceId, int diffId, int percentId) {
        String diff = cell(row, diffId), pc = cell(row, percentId);
        assertTrue(cell(row, priceId).matches("\\d+(\\.\\d+)?"));
        assertTrue(diff, diff.matches("[+-]\\d+(\\.\\d+)?"));
        assertTrue(pc, pc.matches("[+-]\\d+\\.\\d\\d%"));
        // Diff and percent must start with the same sign: "-12" needs a percent such as "-0.45%".
        assertEquals(diff.charAt(0), pc.charAt(0));
        // A minus move means red, a plus move green, and the diff cell's text colour must match.
        int colour = app.current.getResources().getColor(diff.startsWith("-") ? R.color.Red : R.color.Green);
        assertEquals(colour, ((TextView) row.findViewById(diffId)).getCurrentTextColor());
    }

    private List<String> tags(int table) {
        ViewGroup t = app.view(table);
        List<String> out = new ArrayList<>();
        // Codes in on-screen row order, so list comparisons also check order.
        for (int i = 0; i < t.getChildCount(); i++) out.add((String) t.getChildAt(i).getTag());
        return out;
    }

    private static String cell(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private long num(int id) {
        // Commas and dollar signs are dropped before parsing: "12,345" gives 12345, while "20.5"
        // or an empty text gives -1, which the callers' > 0 checks treat as not shown yet.
        String s = app.text(id).replace(",", "").replace("$", "");
        return s.matches("-?\\d+") ? Long.parseLong(s) : -1;
    }

    private void mark() {
        mark = AppDriver.serverLog().size();
    }

    private boolean serverGot(String pattern) {
        // Polls rather than checking once, since the line may reach the log after the click has
        // returned.
        return app.until(() -> !serverLines(pattern).isEmpty(), 5000);
    }

    /** First groups of the server-log lines that match (whole lines if the pattern has no group). */
    private List<String> serverLines(String pattern) {
        Pattern p = Pattern.compile(pattern);
        List<String> out = new ArrayList<>();
        List<String> lines = AppDriver.serverLog();
        // Math.min keeps subList valid when the log is shorter than mark; the result is then
        // empty.
        for (String line : lines.subList(Math.min(mark, lines.size()), lines.size())) {
            Matcher m = p.matcher(line);
            // find matches anywhere in the line; with a group, only its first capture is kept.
            if (m.find()) out.add(m.groupCount() > 0 ? m.group(1) : line);
        }
        return out;
    }
}
