package cc.quarovo.tdfutures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import cc.quarovo.tdfutures.Activity.BuySellEditActivity;
import cc.quarovo.tdfutures.Activity.BuySellIndexDetailActivity;
import cc.quarovo.tdfutures.Activity.PortfolioActivity;
import cc.quarovo.tdfutures.Activity.Tempate_Activity;
import cc.quarovo.tdfutures.Activity.TransDetailFulfilledActivity;
import cc.quarovo.tdfutures.Activity.TransDetailOrderbookActivity;
import cc.quarovo.tdfutures.Activity.TransDetailPositionActivity;
import cc.quarovo.tdfutures.Activity.TransactionsActivity;
import cc.quarovo.tdfutures.Common.OrderActionType;
import cc.quarovo.tdfutures.Model.FutureDataStore;
import cc.quarovo.tdfutures.Model.IndexInfo;
import cc.quarovo.tdfutures.Services.BuySellOrderRequest;
import cc.quarovo.tdfutures.widget.SwipeView;

/**
 * Transactions (order book, positions, fulfilled and history), their detail pages and the account
 * page, run as a user does against the stand-in server with orders placed in the same test. Each
 * product keeps one direction in every test (HXI, MXI, HXI next month bought, HXC sold, MXC only
 * bid below the market), so no position is ever closed and its P/L is (price - avg) * net * mult.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TransactionsTest {
    /**
     * The price passed for orders the tests expect to trade at once, as the later Traded and
     * fulfilled asserts show. The order meant to stay working uses a price of 7000 instead.
     */
    private static final String AO = "2147483647";
    private final AppDriver app = new AppDriver();
    /** market codes as the app got them: HXI, MXI, HXI next month, HXC, MXC */
    private List<String> codes;

    private void logIn() {
        app.logIn("trans01", "pass1234");
        // Waits until the market list holds all five products. codes is read only once, here, and
        // the tests index it from 0 to 4, so reading it too early could leave a shorter list.
        app.until(() -> TDFutureApplication.GetGlobalFutureDataStore().GetMarketNameList().size() == 5, 10000);
        codes = TDFutureApplication.GetGlobalFutureDataStore().GetMarketNameList();
    }

    /** An order as the ticket's confirm button places it; its number from the result dialog. */
    private String order(boolean buy, String code, String price, int qty) {
        ((Tempate_Activity) app.current).OrderRequestConfirmed(Tempate_Activity.OrderRequestType.BuySell, buy, code,
                price, "" + qty, null, false, "", "", "");
        // The app shows the order number only in its result dialog. The loop therefore polls for
        // up to 10 s, each pass running the app for 100 ms. It matches the localized label, then
        // ": ", then digits against all texts of the dialog. While no dialog is up, it matches
        // against "" and keeps waiting.
        String no = null;
        for (long end = System.currentTimeMillis() + 10000; no == null && System.currentTimeMillis() < end; app.run(100)) {
            Matcher m = Pattern.compile(app.current.getString(R.string.dialogBuySellOrderNoText) + ": (\\d+)").matcher(
                    app.dialog() == null ? "" : AppDriver.texts(app.dialog().getWindow().getDecorView()));
            if (m.find()) no = m.group(1);
        }
        // If no number came within the time limit, the test fails here, so null is never returned.
        assertTrue("no order result", no != null);
        // The result dialog is closed before returning. Otherwise the next order call would find
        // this dialog still showing and read its old number at once.
        app.dialog().dismiss();
        return no;
    }

    /** An order sent by the app's request class with its reply kept from the app: only the notify feed tells it. */
    private String orderUnseen(boolean buy, String code, String price, int qty) {
        // The reply callback hands the number over through a concurrent map under the key "no".
        // The map stays empty until the reply arrives, and that is the condition until polls.
        ConcurrentHashMap<String, String> no = new ConcurrentHashMap<>();
        // The reply goes only to this callback and to no screen. Any list showing this order has
        // learned of it from the notify feed alone.
        new BuySellOrderRequest().RequestBuySell(code, buy, "" + qty, price, OrderActionType.AddOrder, false, "", "",
                (ok, reply) -> no.put("no", ((BuySellOrderRequest.BuySellOrder_Result) reply).getAccOrderNumber()));
        assertTrue(app.until(() -> no.containsKey("no"), 10000));
        return no.get("no");
    }

    private void dismissDialogs() {
        // Waits 1.5 s first, so dialogs raised a moment after the last action are caught too. It
        // then closes them one at a time, running 100 ms after each so that a queued dialog can
        // appear.
        app.run(1500);
        while (app.dialog() != null) {
            app.dialog().dismiss();
            app.run(100);
        }
    }

    /** The texts of each row of the list, as its adapter draws them when scrolled into view. */
    private List<String> rows(int listId) {
        ListView list = app.view(listId);
        List<String> rows = new ArrayList<>();
        // getView with a null convertView builds a fresh row for each position. Rows outside the
        // visible area are read too, and a recycled view can never carry the texts of another row.
        for (int i = 0; i < list.getCount(); i++) rows.add(AppDriver.texts(list.getAdapter().getView(i, null, list)));
        return rows;
    }

    private String row(int listId, String part) {
        // Returns the first row that contains part, or null when none does. Callers either wait
        // for non-null or wrap the result in String.valueOf, which turns null into "null".
        for (String r : rows(listId)) if (r.contains(part)) return r;
        return null;
    }

    private int rowIndex(int listId, String part) {
        List<String> rows = rows(listId);
        // Returns -1 when no row matches, so callers wait for an index of at least 0 before
        // tapping.
        for (int i = 0; i < rows.size(); i++) if (rows.get(i).contains(part)) return i;
        return -1;
    }

    private void tap(int listId, int index) {
        ListView list = app.view(listId);
        // performItemClick runs the list's item click handler with a freshly built row, as a tap
        // on that row would. The 500 ms run afterwards lets the opened screen start.
        list.performItemClick(list.getAdapter().getView(index, null, list), index, list.getItemIdAtPosition(index));
        app.run(500);
    }

    private void openTransactions(int tab) {
        app.click(R.id.optionmenu_transHist);
        app.waitFor(TransactionsActivity.class, 5000);
        // The tab is clicked only after TransactionsActivity is current, since the tab id belongs
        // to that screen.
        app.click(tab);
    }

    /** The texts of the page the detail screen shows. */
    private String page() {
        SwipeView sv = app.view(R.id.transdetailsv);
        // getCurrentPage picks one child of the pager's container, so only the page now in view is
        // read and not its neighbours.
        return AppDriver.texts(sv.getChildContainer().getChildAt(sv.getCurrentPage()));
    }

    /** A finger moved across the pager (dx > 0: to the left, towards the next entry); then the scroll settles. */
    private void swipe(int dx) {
        SwipeView sv = app.view(R.id.transdetailsv);
        long t = SystemClock.uptimeMillis();
        int x = sv.getWidth() / 2, y = sv.getHeight() / 2;
        // A down at the centre, five moves of dx/5 each 20 ms apart, then an up at 120 ms. With dx
        // = 200 the finger travels from x to x - 200 in 120 ms. The tests read that as a step to
        // the next page, 1/n becoming 2/n.
        sv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int k = 1; k <= 5; k++)
            sv.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 20, MotionEvent.ACTION_MOVE, x - dx * k / 5f, y, 0));
        sv.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - dx, y, 0));
        settle();
    }

    /** Runs the frames that a smooth scroll draws on a device. */
    private void settle() {
        // The 600 ms run lets the scroll's time pass. The explicit computeScroll then applies the
        // scroller's position before the page label and page texts are read.
        app.run(600);
        ((SwipeView) app.view(R.id.transdetailsv)).computeScroll();
    }

    /** code, name, "net @avg", price, P/L of the position row of a product */
    private String[] position(String code) {
        // Throws if no row contains the code, because row then returns null. Splitting on line
        // breaks puts "net @avg" at index 2, the price at 3 and the P/L at 4.
        return row(R.id.transPosition_list, code).split("\n");
    }

    private static double money(String s) {
        // Strips the dollar sign and the thousands commas before parsing. For example, " $1,250.00
        // " gives 1250.0.
        return Double.parseDouble(s.trim().replace("$", "").replace(",", ""));
    }

    /** Orders placed while the screen is open reach it through the notify feed alone; P/L follows the quotes. */
    @Test
    public void transactionsShowTheServersListsRefreshedByNotifyAndPnLFollowsPrices() {
        logIn();
        // The transactions screen is already open when the orders are sent. Their rows can
        // therefore only arrive through the notify feed.
        openTransactions(R.id.trans_orderbookBut);
        // HXI is bought and HXC sold at the AO price, and both should trade. The MXC bid at 7000
        // should stay in the book as Working.
        String bought = orderUnseen(true, codes.get(0), AO, 1);
        String sold = orderUnseen(false, codes.get(3), AO, 2);
        String working = orderUnseen(true, codes.get(4), "7000", 1);
        // Waits only for the working and sold rows. The asserts below, run after the dialogs are
        // cleared, then check all three orders, including bought's Traded status.
        assertTrue(app.until(() -> row(R.id.transOrderbook_list, "#" + working) != null
                && row(R.id.transOrderbook_list, "#" + sold) != null, 10000));
        dismissDialogs();
        // Checks that the line "1 @7000" sits directly above the order-number line in the working
        // order's row.
        assertTrue(row(R.id.transOrderbook_list, "#" + working).contains("1 @7000\n#" + working));
        assertTrue(row(R.id.transOrderbook_list, "#" + working).contains("Working"));
        assertTrue(row(R.id.transOrderbook_list, "#" + bought).contains("Traded"));
        app.png("trans-orderbook");

        app.click(R.id.trans_positionBut);
        Set<String> seen = new HashSet<>();
        // Four 2-second ticks, each checking HXI and HXC.
        for (int tick = 0; tick < 4; tick++) {
            app.run(2000);
            for (String code : new String[]{codes.get(0), codes.get(3)}) {
                // the row shows the product's last quote and the P/L at it: (price - avg) * net * 50
                IndexInfo quote = TDFutureApplication.GetGlobalFutureDataStore().GetItem(FutureDataStore.prodDataType.dataGroup_Market, code);
                // Waits until the row shows the same price as the data store's quote for that
                // product.
                assertTrue(code + " follows its quote", app.until(() -> position(code)[3].equals(quote.getPrice()), 1500));
                String[] f = position(code);
                String[] net = f[2].split(" @");
                // Recomputes the P/L from the row's own fields. For example, a net field of "-2
                // @25000" with a price of 24990 gives (24990 - 25000) * -2 * 50 = 1000.
                double expected = (Double.parseDouble(f[3]) - Double.parseDouble(net[1])) * Integer.parseInt(net[0]) * 50;
                // The row's P/L text is the assert message, so a failure shows what the screen
                // drew.
                assertEquals(f[4], expected, money(f[4]), 0.001);
                seen.add(code + f[3]);
            }
        }
        // seen collects code-plus-price pairs across eight checks of two products. More than two
        // distinct pairs means at least one price moved while the screen was open.
        assertTrue(seen.size() > 2);
        // HXC was only sold, so its net field starts with a minus sign.
        assertTrue(row(R.id.transPosition_list, codes.get(3)).split("\n")[2].startsWith("-"));
        app.png("trans-positions");

        app.click(R.id.trans_fulfilledBut);
        assertTrue(row(R.id.transFulfilled_list, "#" + sold).contains(codes.get(3)));
        assertTrue(row(R.id.transFulfilled_list, "#" + bought).contains(codes.get(0)));
        // The working order never traded, so it must not appear among fills.
        assertNull(row(R.id.transFulfilled_list, "#" + working));
        // the fill shows at the time the stand-in logged it: the phone is in Hong Kong, as the app's users are
        String logged = AppDriver.serverLog().stream().filter(l -> l.contains(" TRADE trans01 #" + bought + " "))
                .findFirst().orElseThrow(AssertionError::new).substring(0, 19);
        String[] shown = row(R.id.transFulfilled_list, "#" + bought).split("\n");
        // The row's last line uses a two-digit year, hence the second pattern. The difference
        // between the two times may be at most one second either way.
        long off = Duration.between(LocalDateTime.parse(logged, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")),
                LocalDateTime.parse(shown[shown.length - 1], DateTimeFormatter.ofPattern("yy-MM-dd HH:mm:ss"))).getSeconds();
        assertTrue(logged + " shown as " + shown[shown.length - 1], Math.abs(off) <= 1);
        // The history button must be visible on the fulfilled tab. The history list it opens must
        // hold both filled orders.
        assertEquals(View.VISIBLE, app.view(R.id.trans_fulfilled_historyBut).getVisibility());
        app.click(R.id.trans_fulfilled_historyBut);
        assertTrue(row(R.id.transFulfilled_list_history, "#" + sold) != null);
        assertTrue(row(R.id.transFulfilled_list_history, "#" + bought) != null);
    }

    /** Order pages: swipe and buttons page through the book; cancel deletes and goes back, edit opens the ticket. */
    @Test
    public void orderPagesPageThroughTheBookAndLeadToCancelAndEdit() {
        logIn();
        List<String> mine = new ArrayList<>();
        // Places three MXC bids at 7000, 7001 and 7002 with quantities 1, 2 and 3. Each order's
        // price is therefore 7000 plus its index in mine.
        for (int k = 0; k < 3; k++) mine.add(order(true, codes.get(4), "" + (7000 + k), 1 + k));
        openTransactions(R.id.trans_orderbookBut);
        assertTrue(app.until(() -> mine.stream().allMatch(n -> rowIndex(R.id.transOrderbook_list, "#" + n) >= 0), 10000));
        int total = ((ListView) app.view(R.id.transOrderbook_list)).getCount();
        // Parses the order number from a row's text: everything after the first "#" up to the line
        // break. Both of the top two rows must be orders placed here.
        String top = rows(R.id.transOrderbook_list).get(0).split("#")[1].split("\n")[0];
        String below = rows(R.id.transOrderbook_list).get(1).split("#")[1].split("\n")[0];
        assertTrue(mine.contains(top) && mine.contains(below));

        tap(R.id.transOrderbook_list, 0);
        app.waitFor(TransDetailOrderbookActivity.class, 5000);
        // The page label counts from 1, so tapping row 0 must show "1/" followed by the list's row
        // count.
        assertEquals("1/" + total, app.text(R.id.transdetail_page));
        // The number is followed by "\n" so that its end is anchored in the page text. 7000 +
        // mine.indexOf(top) is the price that order was placed at.
        assertTrue(page().contains(top + "\n") && page().contains("" + (7000 + mine.indexOf(top))));
        swipe(200);
        assertEquals("2/" + total, app.text(R.id.transdetail_page));
        assertTrue(page().contains(below + "\n"));
        // The previous and next buttons scroll smoothly as well, so settle runs before the label
        // is read.
        app.click(R.id.transdetail_doPrevBut);
        settle();
        assertEquals("1/" + total, app.text(R.id.transdetail_page));
        assertTrue(page().contains(top + "\n"));
        app.click(R.id.transdetail_doNextBut);
        settle();
        assertEquals("2/" + total, app.text(R.id.transdetail_page));
        swipe(-200);
        assertEquals("1/" + total, app.text(R.id.transdetail_page));
        app.png("trans-orderpage");

        // Delete is pressed on page 1, and the confirm dialog must name that page's order.
        app.click(R.id.obDeleteBtn);
        assertTrue(AppDriver.texts(app.dialog().getWindow().getDecorView()).contains(top));
        app.click(R.id.app_dialog_okcancel_OKButton);
        String deleted = app.current.getString(R.string.dialogBuySellDeleteOrderText);
        // The deletion result arrives asynchronously, so this waits up to 10 s for the localized
        // deleted text.
        assertTrue(app.until(() -> app.dialog() != null
                && AppDriver.texts(app.dialog().getWindow().getDecorView()).contains(deleted), 10000));
        app.click(R.id.app_dialog_ok_OKButton);
        app.waitFor(TransactionsActivity.class, 5000);
        // Uses String.valueOf so that a row not yet present reads as "null" and the wait goes on
        // instead of throwing.
        assertTrue(app.until(() -> String.valueOf(row(R.id.transOrderbook_list, "#" + top)).contains("Deleted"), 10000));
        assertTrue(row(R.id.transOrderbook_list, "#" + below).contains("Working"));

        // The index of the below order is looked up again, because the list was reloaded after the
        // delete.
        tap(R.id.transOrderbook_list, rowIndex(R.id.transOrderbook_list, "#" + below));
        app.waitFor(TransDetailOrderbookActivity.class, 5000);
        app.click(R.id.obEditBtn);
        app.waitFor(BuySellEditActivity.class, 5000);
        // The edit ticket must open filled with the order's number and its original price.
        assertEquals(below, app.text(R.id.buyselledititem_order));
        assertEquals("" + (7000 + mine.indexOf(below)), app.text(R.id.buyselledititem_value));
        // Changes the price to 7010, submits and confirms. The order's row must later show "
        // @7010" on its quantity line.
        app.type(R.id.buysellindex2_Price, "7010");
        app.click(R.id.buysellindex2_buyButton);
        app.click(R.id.app_dialog_okcancel_OKButton);
        String changed = app.current.getString(R.string.dialogBuySellChangeOrderText);
        assertTrue(app.until(() -> app.dialog() != null
                && AppDriver.texts(app.dialog().getWindow().getDecorView()).contains(changed), 10000));
        app.click(R.id.app_dialog_ok_OKButton);
        app.waitFor(TransactionsActivity.class, 5000);
        assertTrue(app.until(() -> String.valueOf(row(R.id.transOrderbook_list, "#" + below)).contains(" @7010\n"), 10000));
    }

    /** Position and trade pages open on the tapped entry; the position page's open action opens its ticket. */
    @Test
    public void positionAndTradePagesShowTheTappedEntryAndOpenTheTicket() {
        logIn();
        // MXI bought and HXC sold at the AO price. The HXC sale leaves a short position, which the
        // position page checks below.
        String bought = order(true, codes.get(1), AO, 1);
        order(false, codes.get(3), AO, 1);
        dismissDialogs();
        openTransactions(R.id.trans_fulfilledBut);
        assertTrue(app.until(() -> rowIndex(R.id.transFulfilled_list, "#" + bought) >= 0, 10000));
        int at = rowIndex(R.id.transFulfilled_list, "#" + bought);
        tap(R.id.transFulfilled_list, at);
        app.waitFor(TransDetailFulfilledActivity.class, 5000);
        // The detail page must open on the tapped entry: list index at shows as (at + 1)/n.
        assertTrue(app.text(R.id.transdetail_page).startsWith((at + 1) + "/"));
        assertTrue(page().contains(bought + "\n") && page().contains(codes.get(1)));
        app.current.onBackPressed();
        app.waitFor(TransactionsActivity.class, 5000);
        app.click(R.id.trans_fulfilled_historyBut);
        assertTrue(app.until(() -> rowIndex(R.id.transFulfilled_list_history, "#" + bought) >= 0, 10000));
        tap(R.id.transFulfilled_list_history, rowIndex(R.id.transFulfilled_list_history, "#" + bought));
        app.waitFor(TransDetailFulfilledActivity.class, 5000);
        // The same detail screen, opened from the history list, carries the history title.
        assertEquals(app.current.getString(R.string.transFulfilledHistoryText), app.text(R.id.transdetail_title));
        assertTrue(page().contains(bought + "\n"));
        app.current.onBackPressed();
        app.waitFor(TransactionsActivity.class, 5000);

        app.click(R.id.trans_positionBut);
        assertTrue(app.until(() -> rowIndex(R.id.transPosition_list, codes.get(3)) >= 0, 10000));
        int pos = rowIndex(R.id.transPosition_list, codes.get(3));
        // The net field is taken from the list before tapping. The detail page must show the same
        // value, and that value must be negative.
        String net = position(codes.get(3))[2];
        tap(R.id.transPosition_list, pos);
        app.waitFor(TransDetailPositionActivity.class, 5000);
        assertTrue(app.text(R.id.transdetail_page).startsWith((pos + 1) + "/"));
        assertTrue(page().contains(codes.get(3)) && page().contains(net) && net.startsWith("-"));
        // The position page's open action leads to the ticket of that product.
        app.click(R.id.posOpenBtn);
        app.waitFor(BuySellIndexDetailActivity.class, 5000);
        assertEquals(codes.get(3), app.text(R.id.buysellindex2_title));
    }

    /** The account and cash pages show the server's figures and follow a fill the notify feed reports. */
    @Test
    public void accountPageShowsTheServersFiguresAndFollowsFills() {
        logIn();
        app.click(R.id.optionmenu_acctBal);
        app.waitFor(PortfolioActivity.class, 5000);
        app.click(R.id.portfolio_accountBut);
        // Waits until the account page shows the logged-in account name, which means the server's
        // figures have loaded.
        assertTrue(app.until(() -> app.text(R.id.actbl_field1).trim().equals("trans01"), 10000));
        // Baseline figures before the fill: fees, cash and margin.
        double fees = money(app.text(R.id.actbl_field11)), cash = money(app.text(R.id.actbl_field9));
        double margin = money(app.text(R.id.actbl_field6));
        // Sent by orderUnseen, so the account page can only learn of the fill through the notify
        // feed.
        orderUnseen(true, codes.get(2), AO, 1);
        // The fill raises fees by exactly 10. The exact comparison works because both values come
        // from two-decimal text.
        assertTrue(app.until(() -> money(app.text(R.id.actbl_field11)) == fees + 10, 10000));
        dismissDialogs();
        // Cash falls by the same 10.
        assertEquals(cash - 10, money(app.text(R.id.actbl_field9)), 0.001);
        assertTrue(money(app.text(R.id.actbl_field6)) > margin);
        double nav = money(app.text(R.id.actbl_field3));
        // Checks that field 2 equals NAV (field 3) less margin (field 6) after the fill.
        assertEquals(nav - money(app.text(R.id.actbl_field6)), money(app.text(R.id.actbl_field2)), 0.001);
        app.png("trans-account");
        app.click(R.id.portfolio_cashBut);
        // The cash tab shows its own panel, with cash already net of the new fee and in HKD.
        assertEquals(View.VISIBLE, app.view(R.id.cashsv).getVisibility());
        assertEquals(cash - 10, money(app.text(R.id.cashtbl_field0)), 0.001);
        assertEquals("HKD", app.text(R.id.cashtbl_field7).trim());
        app.png("trans-cash");
    }
}
