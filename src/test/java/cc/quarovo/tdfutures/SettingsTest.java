/*
 * Checks that each settings choice is shown, survives a simulated restart, and changes the screen
 * that uses it: the trade chart, the fast trade buttons and order dialog, the trade screen's
 * layout, time and pages, the product-change reminder, and the auto-logout time. The tests drive
 * the settings dialogs through small helpers: radio picks a visible choice and confirms it, and
 * number keys digits on the settings keypad. restart logs out, resets the app's statics through
 * newProcess and logs in again, so whatever shows afterwards has been read back rather than kept
 * in memory. newProcess also runs before each test because every test in the JVM shares those
 * statics.
 */
package cc.quarovo.tdfutures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ViewFlipper;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import cc.mango.android.chart.RTChartView;
import cc.quarovo.tdfutures.Activity.BuySellFastTradeActivity;
import cc.quarovo.tdfutures.Activity.BuySellIndex1Activity;
import cc.quarovo.tdfutures.Activity.BuySellIndexDetailActivity;
import cc.quarovo.tdfutures.Activity.LogonActivity;
import cc.quarovo.tdfutures.Activity.OptionMenuActivity;
import cc.quarovo.tdfutures.Activity.SettingsActivity;
import cc.quarovo.tdfutures.Common.ChartPeriod;

/** The settings screen, what each setting changes where it is used, and that it is kept. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {
    /**
     * Keys in digit order, so KEYS[c - '0'] is the key for digit c: '7' gives index 7, keyboard_7.
     */
    private static final int[] KEYS = {R.id.settings_dialog_num_keyboard_0, R.id.settings_dialog_num_keyboard_1,
            R.id.settings_dialog_num_keyboard_2, R.id.settings_dialog_num_keyboard_3, R.id.settings_dialog_num_keyboard_4,
            R.id.settings_dialog_num_keyboard_5, R.id.settings_dialog_num_keyboard_6, R.id.settings_dialog_num_keyboard_7,
            R.id.settings_dialog_num_keyboard_8, R.id.settings_dialog_num_keyboard_9};
    private final AppDriver app = new AppDriver();

    /**
     * The test methods share one JVM and with it the app's static fields; a new process of the app
     * starts them as TDFutureApplication declares them, before it reads the saved settings.
     */
    @Before
    public void newProcess() {
        TDFutureApplication.rtChartPeriod = ChartPeriod.Period.Period60Minutes;
        TDFutureApplication.FastTradeHitTicks = 1;
        TDFutureApplication.FastTradeLotSizePerOrder = 1;
        TDFutureApplication.isTimeFollowLocale = false;
        TDFutureApplication.NormalTradeStyle = 0;
        TDFutureApplication.isChangeProductRemind = false;
        TDFutureApplication.isShowTimeLast = false;
        TDFutureApplication.isDisplayDayNightFuture = true;
        TDFutureApplication.ChartCurveSetting = 0;
        TDFutureApplication.BolingerPeriod_N = 20;
        TDFutureApplication.BolingerTimes_K = 2;
        TDFutureApplication.movingAveragePeriod = new int[]{2, 5, 10};
        TDFutureApplication.lastPageUsingInBuySelIndexDetailActivity = 0;
        TDFutureApplication.currentPageUsingInBuySelIndexDetailActivity = 10003;
        TDFutureApplication.lastPageUsingInFastTradeActivity = 0;
        TDFutureApplication.lastPageUsingInNormalAndConditionActivity = 0;
    }

    @Test
    public void chartPeriodAndCurvesAreShownSavedAndDrawnByTheTradeChart() {
        app.logIn("sett01", "pass1234");
        openSettings();
        // Index 0 of the visible period choices is the 15 minute period.
        radio(R.id.settings_period, 0);
        assertEquals("15 " + str(R.string.settingsChartPeriodMinutesText), app.text(R.id.settings_periodValue));
        // Curves choice 1 is Bollinger, which shows only its own parameter rows.
        radio(R.id.settings_curves, 1);
        assertEquals(str(R.string.settingsChartCurvesBolingerText), app.text(R.id.settings_curvesValue));
        assertEquals(View.VISIBLE, app.view(R.id.settings_chart_bolinger_layout).getVisibility());
        assertEquals(View.GONE, app.view(R.id.settings_chart_movingaverage_layout).getVisibility());
        number(R.id.settings_bolinger_period, "1");
        assertNotNull("2..60: 1 is refused, the dialog stays", app.dialog());
        app.click(R.id.app_dialog_okcancel_CancelButton);
        // Within 2..60, so the value is taken and shown with the minutes word.
        number(R.id.settings_bolinger_period, "30");
        assertEquals("30 " + str(R.string.settingsChartPeriodMinutesText), app.text(R.id.settings_bolinger_periodValue));
        number(R.id.settings_bolinger_times, "53");
        assertEquals("1..4: the 5 is not taken", "3", app.text(R.id.settings_bolinger_timesValue));
        // Curves choice 2 is moving averages, which hides the Bollinger rows.
        radio(R.id.settings_curves, 2);
        assertEquals(View.GONE, app.view(R.id.settings_chart_bolinger_layout).getVisibility());
        // A period of 0 turns the first average off, shown as the none text.
        number(R.id.settings_mv1_period, "0");
        assertEquals(str(R.string.settingsChartCurvesNoneText), app.text(R.id.settings_mv1_periodValue));
        // The third average is left at 10 from newProcess and is checked after the restart.
        number(R.id.settings_mv2_period, "7");

        restart();
        openSettings();
        assertEquals("15 " + str(R.string.settingsChartPeriodMinutesText), app.text(R.id.settings_periodValue));
        // Only the last curve choice is current; the Bollinger values set earlier come back when
        // choice 1 is picked again below.
        assertEquals(str(R.string.settingsChartCurvesMovingAverageText), app.text(R.id.settings_curvesValue));
        assertEquals(str(R.string.settingsChartCurvesNoneText), app.text(R.id.settings_mv1_periodValue));
        assertEquals("7 " + str(R.string.settingsChartPeriodMinutesText), app.text(R.id.settings_mv2_periodValue));
        assertEquals("10 " + str(R.string.settingsChartPeriodMinutesText), app.text(R.id.settings_mv3_periodValue));
        app.click(R.id.settings_backBut);

        XYMultipleSeriesDataset chart = tradeChart();
        assertEquals("15", app.text(R.id.chart_periodTV));
        XYMultipleSeriesRenderer axes = ((RTChartView) app.view(R.id.realtimechart)).GetChartRenderer();
        // The x axis spans one period: 15 minutes * 60000 ms = 900000 ms, within 1 ms.
        assertEquals(15 * 60000, axes.getXAxisMax() - axes.getXAxisMin(), 1);
        int bars = chart.getSeriesAt(0).getItemCount() / 2;
        // More than 30 bars, so the 30-period band checked later still has points.
        assertTrue(bars > 30);
        assertEquals("MA 1 is off", 0, chart.getSeriesAt(7).getItemCount());
        // An N-period average over B bars has B - N + 1 points: period 7 gives bars - 6, and the
        // default period 10 gives bars - 9.
        assertEquals(bars - 6, chart.getSeriesAt(8).getItemCount());
        assertEquals(bars - 9, chart.getSeriesAt(9).getItemCount());
        assertEquals(View.GONE, app.view(R.id.chart_sma1TV).getVisibility());
        assertEquals(str(R.string.settingsMV2PeriodText) + "  7", app.text(R.id.chart_sma2TV));

        // back returns to the menu, where the settings button is.
        back();
        openSettings();
        radio(R.id.settings_curves, 1);
        assertEquals("30 " + str(R.string.settingsChartPeriodMinutesText), app.text(R.id.settings_bolinger_periodValue));
        assertEquals("3", app.text(R.id.settings_bolinger_timesValue));
        app.click(R.id.settings_backBut);
        chart = tradeChart();
        bars = chart.getSeriesAt(0).getItemCount() / 2;
        // Period 30 gives bars - 29 points in this series, and the average series is empty while
        // Bollinger is chosen.
        assertEquals(bars - 29, chart.getSeriesAt(5).getItemCount());
        assertEquals(0, chart.getSeriesAt(8).getItemCount());
        // The chart labels show the Bollinger period and multiplier in place of the averages.
        assertEquals("SMA  30", app.text(R.id.chart_sma1TV));
        assertEquals("Dev  3", app.text(R.id.chart_sma2TV));
        app.png("settings-bollinger-chart");
    }

    @Test
    public void fastTradeTicksAndLotsAreConfirmedSavedAndUsedByTheFastTradeButtons() throws Exception {
        app.logIn("sett01", "pass1234");
        openSettings();
        Activity settings = app.current;
        // The version comes from the package manager, so the settings row must show what the
        // installed package declares.
        String version = settings.getPackageManager().getPackageInfo(settings.getPackageName(), 0).versionName;
        assertEquals("1.1.7", version);
        assertEquals(version, app.text(R.id.settings_versionValue));

        number(R.id.settings_hitticks, "999999");
        assertTrue("0..99999: the sixth digit is not taken", dialogText().contains("99999 ?"));
        app.click(R.id.app_dialog_okcancel_CancelButton);
        // Cancel keeps the value of 1 that newProcess set.
        assertEquals("1", app.text(R.id.settings_hitticksValue));
        number(R.id.settings_hitticks, "5");
        // Five is within range, so the confirm text repeats it before OK applies it.
        assertTrue(dialogText().contains(str(R.string.dialogSettingChangeHitTicksPre) + " 5 ?"));
        app.click(R.id.app_dialog_okcancel_OKButton);
        assertEquals("5", app.text(R.id.settings_hitticksValue));

        number(R.id.settings_lots, "0");
        assertNotNull("1..99: 0 is refused, the dialog stays", app.dialog());
        // The refused 0 leaves the shown value at its default.
        assertEquals("1", app.text(R.id.settings_lotsValue));
        app.click(R.id.app_dialog_okcancel_CancelButton);
        number(R.id.settings_lots, "3");
        app.click(R.id.app_dialog_okcancel_OKButton);
        assertEquals("3", app.text(R.id.settings_lotsValue));
        // Keying the value already set opens no confirmation.
        number(R.id.settings_lots, "3");
        assertNull("an unchanged value asks nothing", app.dialog());

        restart();
        openSettings();
        assertEquals("5", app.text(R.id.settings_hitticksValue));
        assertEquals("3", app.text(R.id.settings_lotsValue));
        app.click(R.id.settings_backBut);

        openTrade(R.id.optionmenu_fasttrade);
        app.waitFor(BuySellFastTradeActivity.class, 10000);
        // Waits until the buy button shows the five ticks from the settings.
        assertTrue(app.until(() -> app.text(R.id.buysellindex2_buyButtonFT).contains("+5 "), 10000));
        assertEquals("3 " + str(R.string.BuySellFastTradeLotsUnitText), app.text(R.id.buysellindex2_lots));
        String[] buy = app.text(R.id.buysellindex2_buyButtonFT).split("\\s+");
        String[] sell = app.text(R.id.buysellindex2_sellButtonFT).split("\\s+");
        // After splitting on whitespace, the second token moved by the 5 ticks must equal the last
        // one: up for buy, down for sell.
        assertEquals(Integer.parseInt(buy[1]) + 5, Integer.parseInt(buy[buy.length - 1]));
        assertEquals(Integer.parseInt(sell[1]) - 5, Integer.parseInt(sell[sell.length - 1]));
        app.png("settings-fasttrade");
        app.click(R.id.buysellindex2_buyButtonFT);
        assertTrue(app.until(() -> app.dialog() != null, 10000));
        // The order dialog uses the 3 lots and the buy button's last token as price.
        assertTrue(dialogText().contains(str(R.string.dialogBuySellQuantityText) + ": 3\n"));
        assertTrue(dialogText().contains(str(R.string.dialogBuySellPriceText) + ": " + buy[buy.length - 1] + "\n"));
        app.click(R.id.app_dialog_okcancel_CancelButton);
    }

    @Test
    public void displayChoicesAreSavedAndChangeTheTradeScreen() {
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("GMT-3")); // far from Hong Kong's GMT+8
        app.logIn("sett01", "pass1234");
        openTrade(R.id.optionmenu_buysellIndex); // no reminder yet: straight to the trade screen
        // The height in the basic style, compared after the style is changed.
        int basicChart = app.view(R.id.realtimechart).getLayoutParams().height;
        // By default the device time shows and the last trade's time is hidden.
        assertEquals(View.VISIBLE, app.view(R.id.buysellindex2_deviceTime).getVisibility());
        assertEquals(View.GONE, app.view(R.id.buysellindex2_curTime).getVisibility());
        ViewFlipper pages = app.view(R.id.chart_flipper);
        app.click(R.id.buysellindex2_HiLabel);
        app.click(R.id.buysellindex2_HiLabel_3);
        // Two label clicks reach page 3 while day/night display is on.
        assertEquals("the day/night page", 3, pages.getDisplayedChild());
        back();
        openSettings();
        radio(R.id.settings_timezone, 1);
        app.click(R.id.settings_normaltrade_style);
        app.click(R.id.settings_prodChangeRemind);
        app.click(R.id.settings_showTime);
        // Single clicks flip each of these rows from the newProcess defaults to the values
        // asserted after the restart.
        app.click(R.id.settings_displayDayNightFuture);
        // A text snapshot of the whole settings screen, compared after the restart.
        String rows = AppDriver.texts(app.current.getWindow().getDecorView());

        restart();
        openSettings();
        // The whole screen reads the same after the restart, not only the rows checked one by one.
        assertEquals(rows, AppDriver.texts(app.current.getWindow().getDecorView()));
        assertEquals(str(R.string.settingsSystemTimeZoneLocalText), app.text(R.id.settings_timezoneValue));
        assertEquals(str(R.string.settingsNormalTradeStyleChartText), app.text(R.id.settings_normaltrade_styleValue));
        assertEquals(str(R.string.settingsYesText), app.text(R.id.settings_prodChangeRemindValue));
        assertEquals(str(R.string.settingsOtherShowTimeLastText), app.text(R.id.settings_showTimeValue));
        assertEquals(str(R.string.settingsNoText), app.text(R.id.settings_displayDNFutureValue));
        app.click(R.id.settings_backBut);

        openTrade(R.id.optionmenu_buysellIndex);
        // The chart style gives the chart more height than the basic layout.
        assertTrue("the chart layout", app.view(R.id.realtimechart).getLayoutParams().height > basicChart);
        assertEquals(View.GONE, app.view(R.id.buysellindex2_deviceTime).getVisibility());
        assertTrue(app.until(() -> app.text(R.id.buysellindex2_curTime).matches("\\d\\d:\\d\\d:\\d\\d"), 10000));
        java.time.LocalTime shown = java.time.LocalTime.parse(app.text(R.id.buysellindex2_curTime));
        long off = Math.abs(java.time.Duration.between(shown, java.time.LocalTime.now()).toMinutes());
        // Differences near a full day cover a clock passing midnight: shown 23:59 against now
        // 00:01 gives an absolute 1438 minutes, above 1437, so it passes.
        assertTrue("the last trade's time on the device's clock: " + shown, off < 3 || off > 24 * 60 - 3);
        // Looked up again on the screen now in front.
        pages = app.view(R.id.chart_flipper);
        app.click(R.id.buysellindex2_HiLabel);
        assertEquals(2, pages.getDisplayedChild());
        app.click(R.id.buysellindex2_HiLabel_3);
        // Without the day/night page, the second click wraps back to child 0 instead of reaching
        // 3.
        assertEquals("no day/night page", 0, pages.getDisplayedChild());
        app.png("settings-display");

        app.click(R.id.buysellindex2_title_layout);
        app.waitFor(BuySellIndex1Activity.class, 5000);
        View other = product(1);
        other.performClick();
        app.run(100);
        // With the reminder now on, a different product asks first and names its code on its own
        // line.
        assertTrue("the reminder asks first", dialogText().contains(other.getTag() + "\n"));
        assertTrue(dialogText().contains(str(R.string.dialogChangeBuySellConfirm)));
        app.click(R.id.app_dialog_okcancel_OKButton);
        app.waitFor(BuySellIndexDetailActivity.class, 10000);
        // After OK the trade screen shows the new product's code.
        assertTrue(AppDriver.texts(app.current.getWindow().getDecorView()).contains(other.getTag() + "\n"));
    }

    @Test
    public void autoLogoutTimeGoesToTheServerAfterTheDisclaimerThenLogsOut() {
        app.logIn("sett01", "pass1234");
        openSettings();
        // Position of the checked choice among the visible ones; -1 if none is checked.
        int current = logoutTimes().indexOf(checked());
        // The next choice, wrapping round: current 2 gives 0, and -1 also gives 0.
        int chosen = (current + 1) % 3;
        logoutTimes().get(chosen).performClick();
        // OK on the choice opens the disclaimer before anything is sent.
        app.click(R.id.app_dialog_okcancel_OKButton);
        assertTrue(dialogText().contains("The session ends by itself after the chosen time without use."));
        app.dialog().cancel(); // the disclaimer not accepted: nothing is sent
        app.run(1000);
        // Reopens the choices and finds the old one still checked.
        assertEquals(current, logoutTimes().indexOf(checked()));

        // The label is read before the click, to match the server's reply text.
        String label = logoutTimes().get(chosen).getText().toString();
        logoutTimes().get(chosen).performClick();
        app.click(R.id.app_dialog_okcancel_OKButton);
        // Accepting the disclaimer sends the choice.
        app.click(R.id.app_dialog_ok_OKButton);
        assertTrue(app.until(() -> app.dialog() != null && dialogText().contains("after " + label + " without use"), 10000));
        // Closing the reply dialog logs out, back to the logon screen.
        app.click(R.id.app_dialog_ok_OKButton);
        app.waitFor(LogonActivity.class, 10000);

        app.logIn("sett01", "pass1234");
        openSettings();
        assertEquals("the server keeps the choice", label, checked().getText().toString());
    }

    /** Opens the auto-logout row's choices: the labels the log-in reply offered. */
    private java.util.List<RadioButton> logoutTimes() {
        // Opens the dialog only when none is showing, so repeated calls reuse the open one.
        if (app.dialog() == null) app.click(R.id.settings_logout_time);
        java.util.List<RadioButton> items = visible(app.view(R.id.dialog_radiogroup));
        // Exactly three visible choices, the count the index arithmetic in the test wraps on.
        assertEquals(3, items.size());
        return items;
    }

    private RadioButton checked() {
        logoutTimes();
        RadioGroup group = app.view(R.id.dialog_radiogroup);
        // With nothing checked the id is -1 and findViewById returns null, which indexOf then
        // reports as -1.
        return group.findViewById(group.getCheckedRadioButtonId());
    }

    // ---------------------------------------------------------------- helpers

    private String str(int id) {
        // Resolved through the screen in front, so it follows the app's current locale.
        return app.current.getString(id);
    }

    private String dialogText() {
        return AppDriver.texts(app.dialog().getWindow().getDecorView());
    }

    private void openSettings() {
        app.click(R.id.optionmenu_settings);
        app.waitFor(SettingsActivity.class, 5000);
    }

    /**
     * Only visible children are kept, so the indices used by radio and logoutTimes count shown
     * choices only.
     */
    private static java.util.List<RadioButton> visible(RadioGroup group) {
        java.util.List<RadioButton> items = new java.util.ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i).getVisibility() == View.VISIBLE) items.add((RadioButton) group.getChildAt(i));
        }
        return items;
    }

    /** Picks the index-th entry of a row's radio dialog and confirms it. */
    private void radio(int row, int index) {
        app.click(row);
        visible(app.view(R.id.dialog_radiogroup)).get(index).performClick();
        app.click(R.id.app_dialog_okcancel_OKButton);
    }

    /** Opens a row's number dialog, clears it, keys in the digits and presses OK. */
    private void number(int row, String digits) {
        app.click(row);
        // Cleared first, so the keyed digits replace the old value instead of adding to it.
        app.click(R.id.settings_dialog_num_keyboard_clear);
        for (char c : digits.toCharArray()) app.click(KEYS[c - '0']);
        app.click(R.id.app_dialog_okcancel_OKButton);
    }

    private void back() {
        // Presses back on each screen until the menu is in front, giving each press 300 ms to run.
        while (!(app.current instanceof OptionMenuActivity)) {
            app.current.onBackPressed();
            app.run(300);
        }
    }

    /** Logs out from the menu, ends the process's memory and logs in again: what was saved is read back. */
    private void restart() {
        // Logout is on the menu, so back must come first.
        back();
        app.click(R.id.optionmenu_logout);
        app.click(R.id.app_dialog_okcancel_OKButton);
        app.waitFor(LogonActivity.class, 10000);
        // The statics are reset only once the logon screen is up, so the next log-in reads the
        // saved values into a fresh state.
        newProcess();
        app.logIn("sett01", "pass1234");
    }

    /** The i-th row of the product list's futures tab. */
    private View product(int i) {
        // The futures tab is selected first, whichever tab the list was left on.
        app.click(R.id.product_FuturesBut);
        ViewGroup table = app.view(R.id.buysellindex1_table);
        assertTrue(app.until(() -> table.getChildCount() > i, 10000));
        return table.getChildAt(i);
    }

    /** From the menu to the trade screen of the menu button: the product list the first time. */
    private void openTrade(int menuButton) {
        app.click(menuButton);
        // Either screen may come first; the result is not asserted, because waitFor below checks
        // the final screen.
        app.until(() -> app.current instanceof BuySellIndex1Activity || app.current instanceof BuySellIndexDetailActivity, 10000);
        // The first time, the list shows and product 0 is tapped to reach the trade screen.
        if (app.current instanceof BuySellIndex1Activity) product(0).performClick();
        app.waitFor(BuySellIndexDetailActivity.class, 10000);
    }

    /** The trade screen's chart page, once the chart has loaded. */
    private XYMultipleSeriesDataset tradeChart() {
        openTrade(R.id.optionmenu_buysellIndex);
        // Switches the trade screen from depth to chart.
        app.click(R.id.buysellindex2_BidAskAndChartToggleBut);
        RTChartView chart = app.view(R.id.realtimechart);
        // Series 0 having items means the chart data has arrived.
        assertTrue(app.until(() -> chart.GetChartDataSet().getSeriesAt(0).getItemCount() > 0, 15000));
        // Gives drawing time to finish before the dataset is returned.
        app.run(500);
        return chart.GetChartDataSet();
    }
}
