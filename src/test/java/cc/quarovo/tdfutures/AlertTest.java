/*
 * Drives the app under Robolectric through the price-alert flows and checks each step twice: on
 * screen, through views found by id or by a row tag equal to the product code, and in the lines
 * the alert server logs. A test logs on, opens the alert tab, picks a product from the Add list,
 * keys limits in with the app's own keypad, sends, and goes back to the list through the trade
 * screen that Send opens. Waits are polls through app.until with a timeout, while tap clicks
 * without letting the app run. Log checks see only lines written after the test object was built.
 */
package cc.quarovo.tdfutures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import cc.mango.android.chart.RTChartView;
import cc.quarovo.tdfutures.Activity.BuySellAlertSetActivity;
import cc.quarovo.tdfutures.Activity.BuySellIndex1Activity;
import cc.quarovo.tdfutures.Activity.BuySellIndexDetailActivity;
import cc.quarovo.tdfutures.widget.AppDialogList;
import cc.quarovo.tdfutures.widget.AppDialogWebView;

/**
 * Price alerts on the alert tab of the quote list, the alert screen and the alert
 * history, against the stand-in alert server (account alert01). Each test works on its own product
 * (by its place in the Add list), so the tests do not depend on each other's alerts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlertTest {
    /**
     * Index i holds the keypad button for digit i, so enter finds a key as KEYS[c - '0'].
     */
    private static final int[] KEYS = {R.id.buysellindex2_keyboard_0, R.id.buysellindex2_keyboard_1,
            R.id.buysellindex2_keyboard_2, R.id.buysellindex2_keyboard_3, R.id.buysellindex2_keyboard_4,
            R.id.buysellindex2_keyboard_5, R.id.buysellindex2_keyboard_6, R.id.buysellindex2_keyboard_7,
            R.id.buysellindex2_keyboard_8, R.id.buysellindex2_keyboard_9};
    /**
     * JUnit makes a new instance for each test method, so each test gets its own driver and its
     * own mark.
     */
    private final AppDriver app = new AppDriver();
    /**
     * Size of the server log when this test starts; count skips every line before it, so an
     * earlier test's line with the same text cannot satisfy a check.
     */
    private final int mark = AppDriver.serverLog().size();

    @Test
    public void anAddedAlertIsListedThenMarkedMetWhenTheMarketCrossesIt() throws Exception {
        openAlertTab();
        assertTrue("registered at log-on", logged("ALERT PROFILE alert01"));
        assertTrue(app.view(R.id.buysellindex1_Alert_Add).isEnabled());
        String code = openAlertScreen(0);
        RTChartView chart = chart();
        // The price is read only once the chart holds data; lastPrice then also waits until the
        // price field shows digits.
        assertTrue(app.until(() -> chart.GetChartDataCount() > 0, 10000));
        int last = lastPrice();
        // upper limit through the keypad, lower limit through "-" (first press takes the price)
        enter(R.id.buysellindex2_AlertUp, "" + (last + 1));
        // The lower field is empty here, so the first press copies the price and the second lowers
        // it by one: with a last price of 1000 it shows 1000, then 999, which is last - 1.
        tap(R.id.buysellindex2_alertDnMinus);
        tap(R.id.buysellindex2_alertDnMinus);
        tap(R.id.buysellindex2_alertUpEnable);
        tap(R.id.buysellindex2_alertDnEnable);
        assertEquals("" + (last - 1), app.text(R.id.buysellindex2_AlertDn));
        app.png("alert-set");
        tap(R.id.buysellindex2_alertSendBut);
        // A trailing 0 is what the server logs for an accepted change; the refused delete in the
        // last test logs 1 instead.
        assertTrue(app.until(() -> logged("ALERT SET alert01 Add " + code + " 0"), 10000));

        backToAlertTab();
        assertTrue(app.until(() -> row(code) != null, 10000));
        assertEquals("" + (last + 1), cell(code, R.id.buysellindex1_alert_listitemUp).getText().toString());
        assertEquals("" + (last - 1), cell(code, R.id.buysellindex1_alert_listitemDn).getText().toString());

        // the market crosses a limit: the server marks it met and pushes it; the list shows it met
        assertTrue(app.until(() -> logged("ALERT alert01 " + code + " "), 60000));
        // Leaves the alert tab and opens it again after the server's push line, before polling for
        // the met colour.
        app.click(R.id.product_FuturesBut);
        app.click(R.id.product_AlertBut);
        // Either limit may be the one crossed, so either cell turning met passes.
        assertTrue(app.until(() -> met(code, R.id.buysellindex1_alert_listitemUp)
                || met(code, R.id.buysellindex1_alert_listitemDn), 10000));
        app.png("alert-list");

        // the history page of this account lists it
        app.click(R.id.buysellindex1_Alert_History);
        assertTrue(app.dialog() instanceof AppDialogWebView);
        WebView page = app.dialog().findViewById(R.id.app_dialog_webview);
        String url = shadowOf(page).getLastLoadedUrl();
        // The history URL carries the account's alert secret as SPManager holds it, so it must
        // match exactly.
        assertEquals("http://alerts.example/notification/futurespro/getNotifyMessageHistory.do?secret="
                + TDFutureApplication.SPManager.getAlertSecret(), url);
        // Fetches the same page directly; the code followed by a space must occur in it.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains(code + " "));
        }
    }

    @Test
    public void theAlertScreenRefusesBadLimitsAndDeletesOnlyAfterConfirmation() {
        openAlertTab();
        String code = openAlertScreen(1);
        int last = lastPrice();
        // Each refusal checks one rule. With last at 1000, a lower limit of 1300 lies above the
        // price.
        enter(R.id.buysellindex2_AlertDn, "" + (last + 300));
        refused(R.string.dialogAlertDnHigherThanNomText);
        // An upper limit of 1100 now lies below the lower limit of 1300.
        enter(R.id.buysellindex2_AlertUp, "" + (last + 100));
        refused(R.string.dialogAlertUpLessThanDownText);
        // Clearing the lower limit leaves the upper one to be checked alone: 700 lies below the
        // price of 1000.
        enter(R.id.buysellindex2_AlertDn, "");
        enter(R.id.buysellindex2_AlertUp, "" + (last - 300));
        refused(R.string.dialogAlertUpLessThanNomText);
        // None of the three refused sends may reach the server.
        assertFalse(logged("ALERT SET alert01 Add " + code));

        // Only the upper side is enabled, so the row gets a limit on that side alone.
        enter(R.id.buysellindex2_AlertUp, "" + (last + 300));
        tap(R.id.buysellindex2_alertUpEnable);
        tap(R.id.buysellindex2_alertSendBut);
        assertTrue(app.until(() -> logged("ALERT SET alert01 Add " + code + " 0"), 10000));
        backToAlertTab();
        assertTrue(app.until(() -> row(code) != null, 10000));
        // the side left without a limit shows "-", not met
        assertEquals("-", cell(code, R.id.buysellindex1_alert_listitemDn).getText().toString());
        assertFalse(met(code, R.id.buysellindex1_alert_listitemDn));
        // The row opens the alert screen filled with the stored limit.
        row(code).performClick();
        app.waitFor(BuySellAlertSetActivity.class, 5000);
        assertEquals("" + (last + 300), app.text(R.id.buysellindex2_AlertUp));
        app.click(R.id.buysellindex2_alertDeleteBut);
        // The delete confirmation names the product.
        assertTrue(AppDriver.texts(app.dialog().getWindow().getDecorView()).contains(code));
        // Cancel, then a second of app time, must leave no delete line in the log.
        app.click(R.id.app_dialog_okcancel_CancelButton);
        app.run(1000);
        assertFalse(logged("ALERT SET alert01 delete " + code));
        app.click(R.id.buysellindex2_alertDeleteBut);
        app.click(R.id.app_dialog_okcancel_OKButton);
        assertTrue(app.until(() -> logged("ALERT SET alert01 delete " + code + " 0"), 10000));
        backToAlertTab();
        // Gives the list time to reload before checking that the row is gone.
        app.run(2000);
        assertNull(row(code));
    }

    @Test
    public void anAlertIsUpdatedFromTheTradeScreenAndItsRowThenDeletedFromItsRow() {
        openAlertTab();
        String code = openAlertScreen(2);
        int last = lastPrice();
        enter(R.id.buysellindex2_AlertUp, "" + (last + 300));
        enter(R.id.buysellindex2_AlertDn, "" + (last - 300));
        tap(R.id.buysellindex2_alertUpEnable);
        tap(R.id.buysellindex2_alertDnEnable);
        tap(R.id.buysellindex2_alertSendBut);
        assertTrue(app.until(() -> logged("ALERT SET alert01 Add " + code + " 0"), 10000));

        // the trade screen of the product: its chart alert button opens the stored alert
        backToAlertTab();
        app.click(R.id.product_FuturesBut);
        assertTrue(app.until(() -> marketRow(code) != null, 10000));
        marketRow(code).performClick();
        app.run(200);
        // Opening a product may first show a dialog; OK dismisses it when it is there.
        if (app.dialog() != null) app.click(R.id.app_dialog_okcancel_OKButton);
        app.waitFor(BuySellIndexDetailActivity.class, 5000);
        // The chart alert button may not be visible at once, so its visibility is polled.
        assertTrue(app.until(() -> app.view(R.id.buysellindex2_chartPriceAlert).getVisibility() == View.VISIBLE, 5000));
        app.click(R.id.buysellindex2_chartPriceAlert);
        app.waitFor(BuySellAlertSetActivity.class, 5000);
        assertEquals(code, app.text(R.id.buysellindex2_productName));
        assertEquals("" + (last + 300), app.text(R.id.buysellindex2_AlertUp));
        // Add raises the stored upper limit by one: last + 300 becomes last + 301, which the row
        // must then show.
        tap(R.id.buysellindex2_alertUpAdd);
        tap(R.id.buysellindex2_alertSendBut);
        assertTrue(app.until(() -> logged("ALERT SET alert01 Update " + code + " 0"), 10000));

        // from its row
        backToAlertTab();
        assertTrue(app.until(() -> row(code) != null
                && cell(code, R.id.buysellindex1_alert_listitemUp).getText().toString().equals("" + (last + 301)), 10000));
        row(code).performClick();
        app.waitFor(BuySellAlertSetActivity.class, 5000);
        // The lower field holds last - 300, so minus lowers it to last - 301 rather than taking
        // the price.
        tap(R.id.buysellindex2_alertDnMinus);
        tap(R.id.buysellindex2_alertSendBut);
        // Two, because the update from the trade screen already logged a line with the same text.
        assertTrue(app.until(() -> count("ALERT SET alert01 Update " + code + " 0") == 2, 10000));
        backToAlertTab();
        assertTrue(app.until(() -> row(code) != null
                && cell(code, R.id.buysellindex1_alert_listitemDn).getText().toString().equals("" + (last - 301)), 10000));

        row(code).findViewById(R.id.buysellindex1_alertDeleteBut).performClick();
        app.run(100);
        app.click(R.id.app_dialog_okcancel_OKButton);
        assertTrue(app.until(() -> logged("ALERT SET alert01 delete " + code + " 0"), 10000));
        assertTrue(app.until(() -> row(code) == null, 10000));
    }

    @Test
    public void aChangeTheServerRefusesShowsItsMessageAndTheListFollowsTheServer() throws Exception {
        openAlertTab();
        String code = openAlertScreen(3);
        enter(R.id.buysellindex2_AlertUp, "" + (lastPrice() + 300));
        tap(R.id.buysellindex2_alertUpEnable);
        tap(R.id.buysellindex2_alertSendBut);
        assertTrue(app.until(() -> logged("ALERT SET alert01 Add " + code + " 0"), 10000));
        backToAlertTab();
        assertTrue(app.until(() -> row(code) != null, 10000));
        // meanwhile the alert is deleted from another device of the account
        new URL("http://alerts.futures.example/notification/futurespro/setPriceAlert.do?deal_type=delete&item=" + code
                + "&secret=" + TDFutureApplication.SPManager.getAlertSecret()).openStream().close();
        // The server no longer has the alert, so this delete is refused: the log shows a trailing
        // 1, the app shows its delete error, and the row still leaves the list because the list
        // follows the server.
        row(code).findViewById(R.id.buysellindex1_alertDeleteBut).performClick();
        app.run(100);
        app.click(R.id.app_dialog_okcancel_OKButton);
        assertTrue(app.until(() -> logged("ALERT SET alert01 delete " + code + " 1"), 10000));
        assertTrue(app.until(() -> app.dialog() != null && AppDriver.texts(app.dialog().getWindow().getDecorView())
                .contains(app.current.getString(R.string.dialogDeleteAlertErrorTxt)), 5000));
        assertTrue(app.until(() -> row(code) == null, 10000));
    }

    // ------------------------------------------------------------------ helpers

    /** Logs on, opens the quote list from the menu and its alert tab. */
    private void openAlertTab() {
        // Every call logs on again with the same test account.
        app.logIn("alert01", "pass1234");
        app.click(R.id.optionmenu_buysellIndex);
        app.waitFor(BuySellIndex1Activity.class, 10000);
        app.click(R.id.product_FuturesBut);
        // Waits up to ten seconds for at least one market row before switching to the alert tab.
        assertTrue(app.until(() -> ((ViewGroup) app.view(R.id.buysellindex1_table)).getChildCount() > 0, 10000));
        app.click(R.id.product_AlertBut);
    }

    /** From the trade screen that Send leads to: its title opens the quote list; then the alert tab. */
    private void backToAlertTab() {
        app.waitFor(BuySellIndexDetailActivity.class, 10000);
        // The title area of the trade screen leads back to the quote list.
        app.click(R.id.buysellindex2_title_layout);
        app.waitFor(BuySellIndex1Activity.class, 5000);
        app.click(R.id.product_AlertBut);
    }

    /** Add, then the n-th product of the list: the alert screen for it. */
    private String openAlertScreen(int n) {
        app.click(R.id.buysellindex1_Alert_Add);
        assertTrue(app.dialog() instanceof AppDialogList);
        // Each item of the Add list carries its product code as its tag, the same tag the rows of
        // both tables carry.
        View item = ((ViewGroup) app.view(R.id.app_dialog_list_table)).getChildAt(n);
        String code = (String) item.getTag();
        item.performClick();
        app.waitFor(BuySellAlertSetActivity.class, 5000);
        assertEquals(code, app.text(R.id.buysellindex2_productName));
        return code;
    }

    private RTChartView chart() {
        // The chart sits among the children of the first child of chart_container_2; they are
        // searched for the RTChartView, and the test fails when there is none.
        ViewGroup frame = (ViewGroup) ((ViewGroup) app.view(R.id.chart_container_2)).getChildAt(0);
        for (int i = 0; i < frame.getChildCount(); i++) {
            if (frame.getChildAt(i) instanceof RTChartView) return (RTChartView) frame.getChildAt(i);
        }
        throw new AssertionError("no chart");
    }

    private int lastPrice() {
        // Waits until the whole text is digits, so an empty or decimal price keeps the poll going
        // rather than failing parseInt.
        assertTrue(app.until(() -> app.text(R.id.buysellindex2_alertCurPrice).matches("\\d+"), 10000));
        return Integer.parseInt(app.text(R.id.buysellindex2_alertCurPrice));
    }

    /** Taps without letting the app run, so that no price moves between reading it and Send. */
    private void tap(int id) {
        app.view(id).performClick();
    }

    /** Touches the field (the keypad opens), clears it with the delete key and keys the digits in. */
    private void enter(int field, String digits) {
        long t = SystemClock.uptimeMillis();
        // A bare down event at (1, 1) inside the field is what opens the keypad.
        app.view(field).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(View.VISIBLE, app.view(R.id.buysellindex2_keyboard).getVisibility());
        // Six presses of the delete key clear the field as long as it holds at most six
        // characters.
        for (int i = 0; i < 6; i++) tap(R.id.buysellindex2_keyboard_X);
        // Only digits may be passed: c - '0' indexes KEYS, so any other character fails.
        for (char c : digits.toCharArray()) tap(KEYS[c - '0']);
        // An empty string only clears the field and presses neither ok nor the check, which is how
        // a limit is removed.
        if (!digits.isEmpty()) tap(R.id.buysellindex2_keyboard_ok);
        if (!digits.isEmpty()) assertEquals(digits, app.text(field));
    }

    /** Send shows the message, sends nothing and stays on the alert screen. */
    private void refused(int message) {
        tap(R.id.buysellindex2_alertSendBut);
        app.run(300);
        assertNotNull(app.dialog());
        assertTrue(AppDriver.texts(app.dialog().getWindow().getDecorView()).contains(app.current.getString(message)));
        // The refusal dialog has a single OK button; after it the alert screen must still be the
        // current one.
        app.click(R.id.app_dialog_ok_OKButton);
        assertTrue(app.current instanceof BuySellAlertSetActivity);
    }

    private View row(String code) {
        return find(R.id.buysellindex1_Alerttable, code);
    }

    private View marketRow(String code) {
        return find(R.id.buysellindex1_table, code);
    }

    private View find(int table, String code) {
        // Null while the quote list is not the current screen, so polls started mid-navigation
        // keep waiting rather than failing.
        if (!(app.current instanceof BuySellIndex1Activity)) return null;
        ViewGroup t = app.view(table);
        for (int i = 0; i < t.getChildCount(); i++) {
            if (code.equals(t.getChildAt(i).getTag())) return t.getChildAt(i);
        }
        return null;
    }

    private TextView cell(String code, int id) {
        // Requires the row to exist; the polls test row(code) != null before calling it.
        return row(code).findViewById(id);
    }

    private boolean met(String code, int id) {
        if (row(code) == null) return false;
        Drawable d = cell(code, id).getBackground();
        // Met means a plain colour background equal to AlertMetBackColor; any other background, or
        // none, counts as not met.
        return d instanceof ColorDrawable
                && ((ColorDrawable) d).getColor() == app.current.getResources().getColor(R.color.AlertMetBackColor);
    }

    /** How many lines with the text the stand-in server logged since this test began. */
    private long count(String text) {
        List<String> lines = AppDriver.serverLog();
        // Matches by substring, so the texts end with a space or a result code, which keeps a code
        // from matching a longer code that starts with it.
        return lines.subList(mark, lines.size()).stream().filter(l -> l.contains(text)).count();
    }

    private boolean logged(String text) {
        return count(text) > 0;
    }
}
