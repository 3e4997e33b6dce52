package cc.quarovo.tdfutures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import cc.quarovo.tdfutures.Activity.BuySellEditActivity;
import cc.quarovo.tdfutures.Activity.BuySellFastTradeActivity;
import cc.quarovo.tdfutures.Activity.BuySellIndex1Activity;
import cc.quarovo.tdfutures.Activity.BuySellIndexDetailActivity;
import cc.quarovo.tdfutures.Model.FutureDataStore;
import cc.quarovo.tdfutures.Services.OrderBookRequest;

/**
 * Orders from the trade screens against the stand-in server (account order01): normal, conditional
 * and fast trade, edit and cancel from the order book, and the order book and fulfilled lists.
 * Each test finds its own orders by number, so the tests share the account in any order.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrderTest {
    private final AppDriver app = new AppDriver();

    @Test
    public void limitOrderFromButtonsDepthAndKeypadIsConfirmedSubmittedAndListed() {
        app.logIn("order01", "pass1234");
        String code = open(R.id.optionmenu_buysellIndex, 0); // the front month trades at night
        // nothing entered: the price shakes and nothing is sent
        assertTrue(shakes(R.id.buysellindex2_buyButton, R.id.buysellindex2_Price));
        // quantity by +/-, price from the depth and +/-
        app.click(R.id.buysellindex2_quantityAdd);
        app.click(R.id.buysellindex2_quantityAdd);
        app.click(R.id.buysellindex2_quantityMinus);
        assertEquals("1", app.text(R.id.buysellindex2_Quantity));
        app.click(R.id.buysellindex2_ask5);
        int price = num(app.text(R.id.buysellindex2_Price));
        for (int k = 0; k < 10; k++) app.click(R.id.buysellindex2_priceAdd);
        app.click(R.id.buysellindex2_priceMinus);
        price += 9;
        assertEquals(price, num(app.text(R.id.buysellindex2_Price)));
        // a quantity the checks refuse (0, by the keypad) shakes and sends nothing
        touch(R.id.buysellindex2_Quantity);
        assertEquals(View.VISIBLE, app.view(R.id.buysellindex2_keyboard).getVisibility());
        app.click(R.id.buysellindex2_keyboard_X);
        app.click(R.id.buysellindex2_keyboard_0);
        assertTrue(shakes(R.id.buysellindex2_buyButton, R.id.buysellindex2_Quantity));
        app.click(R.id.buysellindex2_keyboard_X);
        app.click(R.id.buysellindex2_keyboard_2);
        app.click(R.id.buysellindex2_keyboard_ok);
        assertEquals("2", app.text(R.id.buysellindex2_Quantity));
        int filled = boughtSubtotal();

        app.click(R.id.buysellindex2_buyButton);
        Dialog confirm = waitDialog(s(R.string.dialogBuySellnewOrderConfirmText));
        String text = texts(confirm);
        assertTrue(text, text.contains(code) && text.contains(": " + price) && text.contains(": 2"));
        // the night product's T+1 box, ticked for the night session
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.ll_only_tplus1).getVisibility());
        CheckBox t1 = confirm.findViewById(R.id.check_box_noly_tplus1);
        if (!t1.isChecked()) t1.performClick();
        app.png("order-1-confirm");
        String reply = ok(confirm, s(R.string.dialogBuySellNewOrderText));
        assertTrue(reply, reply.contains(s(R.string.dialogBuySellSubmittedText)) && reply.contains(code)
                && reply.contains(": " + price) && reply.contains(": 2"));
        String no = orderNo(reply);
        close(reply);
        assertEquals(s(R.string.BuySellEditDefultValueText), app.text(R.id.buysellindex2_Price));
        // the lists refresh: the order is in the order book, its fill in the fulfilled subtotal
        assertTrue(app.until(() -> row(no) != null, 10000));
        assertEquals("2 @" + price, text(row(no), R.id.transOBtbl_netorder));
        assertEquals(View.VISIBLE, row(no).findViewById(R.id.t_plus_1).getVisibility());
        assertTrue(app.until(() -> boughtSubtotal() > filled, 10000));
        app.png("order-1-lists");

        // a price the server refuses (by the keypad): the reply says rejected, with the details
        touch(R.id.buysellindex2_Price);
        for (int id : new int[]{R.id.buysellindex2_keyboard_1, R.id.buysellindex2_keyboard_5,
                R.id.buysellindex2_keyboard_0, R.id.buysellindex2_keyboard_0, R.id.buysellindex2_keyboard_0}) {
            app.click(id);
        }
        app.click(R.id.buysellindex2_quantityAdd);
        app.click(R.id.buysellindex2_sellButton);
        reply = ok(waitDialog(s(R.string.dialogBuySellnewOrderConfirmText)), s(R.string.dialogBuySellNewOrderText));
        assertTrue(reply, reply.contains(s(R.string.dialogBuySellRejectText)) && reply.contains(": 15000")
                && reply.contains(s(R.string.dialogBuySellSellText)));
        String rejected = orderNo(reply);
        close(reply);
        app.run(1000);
        assertNull(row(rejected));
    }

    @Test
    public void conditionalOrdersCheckTheirTriggerAndCarryTheCondition() {
        app.logIn("order01", "pass1234");
        String code = open(R.id.optionmenu_conditionaltrade, 2); // next month: no night session
        Spinner condition = app.view(R.id.conditionSpinner);
        app.click(R.id.buysellindex2_ask1);
        app.click(R.id.buysellindex2_quantityAdd);
        // no condition chosen yet: the condition shakes
        assertTrue(shakes(R.id.buysellindex2_buyButton, R.id.conditionSpinner));
        int last = num(app.text(R.id.buysellindex2_curPrice));
        check(condition, 0, last + 60, last + 50, R.string.dialogConditionTradeBuyPriceText);
        check(condition, 1, last - 60, last, R.string.dialogConditionTradeHigherThanMarketText);
        check(condition, 2, last + 60, last, R.string.dialogConditionTradeLowerThanMarketText);

        // an up trigger above the market goes out with its condition and waits in the order book
        select(condition, 1);
        int trigger = num(app.text(R.id.buysellindex2_curPrice)) + 80;
        app.type(R.id.buysellindex2_Trigger, "" + trigger);
        app.type(R.id.buysellindex2_Price, "" + (trigger + 5));
        app.click(R.id.buysellindex2_buyButton);
        Dialog confirm = waitDialog(s(R.string.dialogBuySellnewOrderConfirmText));
        assertTrue(texts(confirm).contains("UP >= " + trigger));
        assertEquals(View.GONE, confirm.findViewById(R.id.ll_only_tplus1).getVisibility()); // no night session
        String reply = ok(confirm, s(R.string.dialogBuySellNewOrderText));
        assertTrue(reply, reply.contains(s(R.string.dialogBuySellSubmittedText)) && reply.contains("UP >= " + trigger));
        String no = orderNo(reply);
        close(reply);
        assertTrue(app.until(() -> row(no) != null, 10000));
        assertEquals("UP >= " + trigger, text(row(no), R.id.transOBtbl_condition));
        assertEquals("Pending", entry(no).statusString);

        // AO, which the server enables: the price shows AO, the confirmation has the AO layout
        select(condition, 3);
        assertEquals(s(R.string.AO), app.text(R.id.buysellindex2_Price));
        assertFalse(app.view(R.id.buysellindex2_Price).isEnabled());
        app.click(R.id.buysellindex2_quantityAdd);
        app.click(R.id.buysellindex2_sellButton);
        confirm = waitDialog(s(R.string.dialogBuySellnewOrderConfirmText));
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.check_box_noly_ao).getVisibility());
        assertTrue(texts(confirm).contains(code));
        app.png("order-2-ao");
        reply = ok(confirm, s(R.string.dialogBuySellNewOrderText));
        assertTrue(reply, reply.contains(s(R.string.dialogBuySellSubmittedText)) && reply.contains(": AO"));
        String ao = orderNo(reply);
        close(reply);
        assertTrue(app.until(() -> row(ao) != null, 10000));
        assertEquals("AO", text(row(ao), R.id.transOBtbl_condition));
    }

    @Test
    public void fastTradeHitsTheMarketWithTheLotSizeSetInTheMenu() {
        app.logIn("order01", "pass1234");
        open(R.id.optionmenu_fasttrade, 0);
        BuySellFastTradeActivity screen = app.waitFor(BuySellFastTradeActivity.class, 5000);
        String lots = app.text(R.id.buysellindex2_lots);
        // the number dialog's Back closes it and changes nothing
        app.click(R.id.buysellindex2_lotsize_layout);
        shadowOf(screen).clickMenuItem(4);
        Dialog number = app.dialog();
        assertTrue(app.view(R.id.settings_dialog_numBackBut).isShown());
        app.click(R.id.settings_dialog_num_keyboard_5);
        app.click(R.id.settings_dialog_numBackBut);
        assertFalse(number.isShowing());
        assertEquals(lots, app.text(R.id.buysellindex2_lots));
        setNumber(screen, 4, "3", R.string.dialogSettingChangeLotSizePre);
        assertTrue(app.text(R.id.buysellindex2_lots).startsWith("3 "));
        setNumber(screen, 5, "20", R.string.dialogSettingChangeHitTicksPre);

        // Buy shows ask + 20 and Sell bid - 20
        assertTrue(app.until(() -> app.text(R.id.buysellindex2_buyButtonFT).contains("+20"), 5000));
        int[] buy = hit(app.text(R.id.buysellindex2_buyButtonFT), "+20");
        int[] sell = hit(app.text(R.id.buysellindex2_sellButtonFT), "-20");
        assertEquals(buy[0] + 20, buy[1]);
        assertEquals(sell[0] - 20, sell[1]);
        int dayLong = num(app.text(R.id.buysellindex2_position_daylong));
        app.click(R.id.buysellindex2_buyButtonFT);
        Dialog confirm = waitDialog(s(R.string.dialogBuySellnewOrderConfirmText));
        String text = texts(confirm);
        assertTrue(text, text.contains(": 3") && text.contains(": " + buy[1]));
        String reply = ok(confirm, s(R.string.dialogBuySellNewOrderText));
        assertTrue(reply, reply.contains(s(R.string.dialogBuySellSubmittedText)));
        close(reply);
        // today's long counts the 3 lots once they have traded
        assertTrue(app.until(() -> num(app.text(R.id.buysellindex2_position_daylong)) == Math.max(dayLong, 0) + 3, 15000));
        app.png("order-3-fasttrade");
    }

    @Test
    public void anOrderInTheOrderBookIsEditedThenCancelled() {
        app.logIn("order01", "pass1234");
        open(R.id.optionmenu_buysellIndex, 0);
        int price = num(app.text(R.id.buysellindex2_curPrice)) - 100;
        app.type(R.id.buysellindex2_Price, "" + price);
        app.type(R.id.buysellindex2_Quantity, "2");
        app.click(R.id.buysellindex2_buyButton);
        String reply = ok(waitDialog(s(R.string.dialogBuySellnewOrderConfirmText)), s(R.string.dialogBuySellNewOrderText));
        String no = orderNo(reply);
        close(reply);
        assertTrue(app.until(() -> row(no) != null, 10000));

        // edit: confirm, then the edit screen with the order's price and quantity
        row(no).findViewById(R.id.obEditBtn).performClick();
        app.run(100);
        ok(waitDialog(s(R.string.dialogBuySellChangeOrderConfirmText)), null);
        app.waitFor(BuySellEditActivity.class, 5000);
        assertEquals("" + price, app.text(R.id.buysellindex2_Price));
        app.click(R.id.buysellindex2_priceMinus);
        app.click(R.id.buysellindex2_quantityAdd);
        app.click(R.id.buysellindex2_buyButton);
        reply = ok(waitDialog(s(R.string.dialogBuySellChangeOrderConfirmText)), s(R.string.dialogBuySellChangeOrderText));
        assertTrue(reply, reply.contains(s(R.string.dialogBuySellSubmittedText)) && reply.contains(": " + (price - 1)));
        close(reply);
        app.waitFor(BuySellIndexDetailActivity.class, 5000);
        assertTrue(app.until(() -> row(no) != null && ("3 @" + (price - 1)).equals(text(row(no), R.id.transOBtbl_netorder)), 10000));

        // cancel: after the confirmation it is deleted on the server and no longer working
        row(no).findViewById(R.id.obDeleteBtn).performClick();
        app.run(100);
        reply = ok(waitDialog(s(R.string.dialogBuySellDeleteOrderConfirmText)), s(R.string.dialogBuySellDeleteOrderText));
        assertTrue(reply, reply.contains(s(R.string.dialogBuySellSubmittedText)) && reply.contains(no));
        close(reply);
        assertTrue(app.until(() -> "Deleted".equals(entry(no).statusString), 10000));
    }

    @Test
    public void theListsFollowTheNotifyFeedWithSubtotalsPerProduct() {
        app.logIn("order01", "pass1234");
        String code = open(R.id.optionmenu_buysellIndex, 1); // the mini contract
        int filled = boughtSubtotal();
        // far more than the best ask holds (at most 40): part trades now, the rest as the market refills
        app.type(R.id.buysellindex2_Price, "" + (num(app.text(R.id.buysellindex2_curPrice)) + 60));
        app.type(R.id.buysellindex2_Quantity, "120");
        app.click(R.id.buysellindex2_buyButton);
        String reply = ok(waitDialog(s(R.string.dialogBuySellnewOrderConfirmText)), s(R.string.dialogBuySellNewOrderText));
        assertTrue(reply, reply.matches("(?s).*traded \\d+/120.*"));
        close(reply);
        // with no more requests from the screen, the notify feed's fills bring the rest
        waitDialog(s(R.string.dialogBuySellOrderDoneText));
        assertTrue(app.until(() -> boughtSubtotal() == filled + 120, 40000));
        // the filter shows every product, each under its code with its own subtotal
        app.click(R.id.buysellindex2_fulFilledBarFilter);
        String all = AppDriver.texts(app.view(R.id.buysellindex2_Fulfilled_list));
        assertTrue(all, all.contains(code + "\n") && all.contains((filled + 120) + " @"));
        app.click(R.id.buysellindex2_fulFilledBarFilter);
        app.png("order-5-lists");
    }

    // ------------------------------------------------------------------ helpers

    /** From the menu button, through the futures list, to the trade screen of the product in the given row. */
    private String open(int menuButton, int row) {
        app.click(menuButton);
        app.waitFor(BuySellIndex1Activity.class, 10000);
        app.click(R.id.product_FuturesBut);
        ViewGroup table = app.view(R.id.buysellindex1_table);
        assertTrue(app.until(() -> table.getChildCount() > row, 10000));
        View product = table.getChildAt(row);
        product.performClick();
        app.waitFor(BuySellIndexDetailActivity.class, 10000);
        assertTrue(app.until(() -> num(app.text(R.id.buysellindex2_ask1)) > 0, 10000));
        return (String) product.getTag();
    }

    /** Taps the button; true when the field then shakes and no dialog (of a request) follows. */
    private boolean shakes(int button, int field) {
        app.view(button).performClick();
        boolean shaking = app.view(field).getAnimation() != null;
        app.run(500);
        return shaking && app.dialog() == null;
    }

    /** A finger on an input field, which brings up the screen's keypad. */
    private void touch(int id) {
        View v = app.view(id);
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        app.run(50);
    }

    private void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        app.run(100);
    }

    /** A condition with a trigger and price that the screen refuses with the given message. */
    private void check(Spinner condition, int type, int trigger, int price, int message) {
        select(condition, type);
        app.type(R.id.buysellindex2_Trigger, "" + trigger);
        app.type(R.id.buysellindex2_Price, "" + price);
        app.click(R.id.buysellindex2_buyButton);
        Dialog d = waitDialog(s(message));
        assertFalse(texts(d).contains(s(R.string.dialogBuySellnewOrderConfirmText)));
        d.dismiss();
    }

    /** Sets lots (menu item 4) or hit ticks (5) through the number dialog and its confirmation. */
    private void setNumber(BuySellFastTradeActivity screen, int item, String value, int question) {
        shadowOf(screen).clickMenuItem(item);
        while (!((TextView) app.view(R.id.settings_dialog_numValue)).getText().toString().isEmpty()
                && app.text(R.id.settings_dialog_numValue).matches("-?\\d+")) {
            app.click(R.id.settings_dialog_num_keyboard_X);
        }
        for (char c : value.toCharArray()) {
            app.click(app.current.getResources().getIdentifier("settings_dialog_num_keyboard_" + c, "id",
                    app.current.getPackageName()));
        }
        app.click(R.id.app_dialog_okcancel_OKButton);
        ok(waitDialog(s(question) + " " + value), null);
    }

    /** {quoted price, hit price} from a fast trade button: "Buy  21500\nHit +20 21520". */
    private static int[] hit(String button, String ticks) {
        Matcher m = Pattern.compile("(\\d+)\\s*\\n.*" + Pattern.quote(ticks) + "\\s*(\\d+)").matcher(button);
        assertTrue(button, m.find());
        return new int[]{Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))};
    }

    /** Taps OK on a confirmation and returns the text of the dialog that then shows the given text. */
    private String ok(Dialog confirm, String next) {
        confirm.findViewById(R.id.app_dialog_okcancel_OKButton).performClick();
        app.run(100);
        return next == null ? null : texts(waitDialog(next));
    }

    /** Taps OK on the reply dialog with this text, and closes the order-done notes of the notify feed. */
    private void close(String reply) {
        Dialog d = find(reply);
        d.findViewById(R.id.app_dialog_ok_OKButton).performClick();
        app.run(100);
        for (Dialog other : ShadowDialog.getShownDialogs()) {
            if (other.isShowing()) other.dismiss();
        }
    }

    private Dialog find(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && texts(d).contains(text)) return d;
        }
        return null;
    }

    private Dialog waitDialog(String text) {
        assertTrue("no dialog with " + text, app.until(() -> find(text) != null, 15000));
        return find(text);
    }

    private static String texts(Dialog d) {
        return AppDriver.texts(d.getWindow().getDecorView());
    }

    private String orderNo(String reply) {
        Matcher m = Pattern.compile(Pattern.quote(s(R.string.dialogBuySellOrderNoText)) + ": (\\d+)").matcher(reply);
        assertTrue(reply, m.find());
        return m.group(1);
    }

    /** The order book row of an order on the trade screen. */
    private View row(String no) {
        ViewGroup list = app.view(R.id.buysellindex2_Orderbook_list);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            if (("#" + no).equals(text(list.getChildAt(i), R.id.transOBtbl_orderno))) return list.getChildAt(i);
        }
        return null;
    }

    /** The app's order book entry of an order, as the server last listed it. */
    private static OrderBookRequest.OrderBookEntry entry(String no) {
        for (Object o : TDFutureApplication.GetGlobalFutureDataStore().GetEntryList(FutureDataStore.OrderListType.OrderBook)) {
            OrderBookRequest.OrderBookEntry e = (OrderBookRequest.OrderBookEntry) o;
            if (e.accOrderNumber.equals(no)) return e;
        }
        throw new AssertionError("order " + no + " not listed");
    }

    /** The bought quantity of the fulfilled list's (last) subtotal, 0 when none. */
    private int boughtSubtotal() {
        ViewGroup list = app.view(R.id.buysellindex2_Fulfilled_list);
        int found = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i), v = row.findViewById(R.id.transFilltbl_layout_subtotal);
            if (v != null && v.getVisibility() == View.VISIBLE) found = num(text(row, R.id.transFilltbl_subtotalBuy).split(" ")[0]);
        }
        return found;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private String s(int id) {
        return app.current.getString(id);
    }
}
