/*
 * Tests the order notices on the notify socket, the push service and the Android notifications it
 * posts. Each test drives the logged-in app through AppDriver and then reads AppDriver.serverLog
 * to see what the app sent. Before an action, a test notes the log's size as a mark, and since,
 * logged and count only look at lines added after that mark, so lines from earlier tests never
 * match. Notify frames are fed straight to the NotifyWebSocketManager singleton, and the data
 * store's request flags show which lists each frame asked for. After every test, endProcess resets
 * the process-wide singletons by reflection so the next test starts from scratch.
 */
package cc.quarovo.tdfutures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;

import androidx.test.platform.app.InstrumentationRegistry;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import cc.quarovo.tdfutures.Activity.LogonActivity;
import cc.quarovo.tdfutures.Activity.PortfolioActivity;
import cc.quarovo.tdfutures.Activity.Tempate_Activity;
import cc.quarovo.tdfutures.Model.FutureDataStore.StoreDataRequestType;
import cc.quarovo.tdfutures.Services.NonSPRequest;
import cc.quarovo.tdfutures.c2dm.NotificationConfigInfo;
import cc.quarovo.tdfutures.c2dm.receive.NotificationUtils;
import cc.quarovo.tdfutures.tdpush.connection.websocket.autobahn.AutoBahnWebSocketConnection;
import cc.quarovo.tdfutures.tdpush.entity.Message;
import cc.quarovo.tdfutures.tdpush.services.TDPushService;
import cc.quarovo.tdfutures.websocket.ConnectionManager;
import cc.quarovo.tdfutures.websocket.IWebSocketConnection;
import cc.quarovo.tdfutures.websocket.NotifyWebSocketManager;

/** Order notices over the notify socket, the push service and its Android notifications. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotificationTest {
    /**
     * The first three tests log in with these credentials, and server log lines are matched
     * against USER.
     */
    private static final String USER = "notify01", PASS = "pass1234";
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Set only by the push service test; held in a field so endProcess can destroy the service
     * when that test fails before destroying it itself.
     */
    private ServiceController<TDPushService> push;

    @Test
    public void anOrderThatFillsShowsOrderDoneRefreshesTheListsAndIsAcknowledged() {
        AppDriver app = new AppDriver();
        // Log lines before this index come from earlier tests and are ignored by logged.
        int start = AppDriver.serverLog().size();
        app.logIn(USER, PASS);
        assertTrue("rg answer to rq Notify", app.until(() -> logged(start, "NOTIFY REGISTERED " + USER), 10000));

        // each frame type asks for the lists the code names, and is acknowledged with its trailer
        NotifyWebSocketManager notify = NotifyWebSocketManager.getInstance();
        // Every acknowledgement the manager sends through the recorder connection ends up here, in
        // order.
        List<String> sent = new ArrayList<>();
        // FulFilledHistory is asked for only when the history flag is exactly "1", so the expected
        // list names it only then.
        String history = "1".equals(TDFutureApplication.HISTORY_TRADE_ENABLE) ? " FulFilledHistory" : "";
        assertEquals("OrderBook Position FulFilled" + history + " AccountInformation CashInformation", requested(notify, "OD", sent));
        // The OD frame also opens a dialog, which must be dismissed before the next frame so later
        // dialog checks are not confused by it.
        assertTrue(app.until(() -> app.dialog() != null, 2000));
        app.dialog().dismiss();
        assertEquals("OrderBook AccountInformation CashInformation", requested(notify, "ON", sent));
        assertEquals("OrderBook", requested(notify, "R1", sent));
        assertEquals("FulFilled" + history, requested(notify, "R2", sent));
        assertEquals("Position", requested(notify, "R3", sent));
        assertEquals("AccountInformation CashInformation", requested(notify, "R4", sent));
        // Six frames in, six equal acknowledgements out: "ok" followed by the frame's
        // comma-separated tail, which requested gives to every frame.
        assertEquals(Collections.nCopies(6, "ok,9,1700000000,B,1,21500,XX"), sent);
        // This frame lacks the fixed-width header, so the manager cannot parse it and sends no
        // acknowledgement; the count stays at 6.
        notify.onMessageHandle("R1 too short", recorder(sent));
        assertEquals("a frame that does not parse gets no ok", 6, sent.size());

        app.click(R.id.optionmenu_acctBal);
        app.waitFor(PortfolioActivity.class, 5000);
        // The account page has loaded once its first field holds text.
        assertTrue(app.until(() -> !app.text(R.id.actbl_field1).trim().isEmpty(), 10000));
        // The fee before the order; the last assertion waits for it to change after the fill.
        String fee = app.text(R.id.actbl_field11);
        int mark = AppDriver.serverLog().size();
        // The order for the first listed market goes straight to the screen's confirmed-order
        // handler, which skips the confirmation dialog; the server log's TRADE line shows that it
        // filled.
        String code = (String) TDFutureApplication.GetGlobalFutureDataStore().GetMarketNameList().get(0);
        ((Tempate_Activity) app.current).OrderRequestConfirmed(Tempate_Activity.OrderRequestType.BuySell, true, code,
                "2147483647", "1", null, false, "", "", "");
        String done = context.getString(R.string.dialogBuySellOrderDoneText);
        String reply = context.getString(R.string.dialogBuySellNewOrderText);
        // The order-done notice and the order's own reply can arrive in either order, so both are
        // waited for by their text.
        assertTrue("order done dialog", app.until(() -> dialogWith(done) != null && dialogWith(reply) != null, 10000));
        // Searches only the log lines after the mark; group 1 is the order number and group 2 is
        // the fill price.
        Matcher trade = Pattern.compile("TRADE " + USER + " #(\\d+) B 1 " + code + " @ (\\d+)").matcher(String.join("\n", since(mark)));
        assertTrue(trade.find());
        // The notice text is read before the reply is dismissed and the notice is shown again on
        // top for the screenshot.
        String notice = AppDriver.texts(dialogWith(done).getWindow().getDecorView());
        dialogWith(reply).dismiss(); // the order's own reply, to see the notice
        dialogWith(done).show();
        app.png("notify-order-done");
        // Each number is checked with its ": " prefix and newline suffix, so an order number of 12
        // cannot match a line showing 123.
        assertTrue(notice, notice.contains(code) && notice.contains(": " + trade.group(1) + "\n")
                && notice.contains(context.getString(R.string.dialogBuySellBuyText)) && notice.contains(": " + trade.group(2) + "\n"));
        // the account page asks for the account again because of the notices, and shows the fee of the fill
        assertTrue(app.until(() -> !app.text(R.id.actbl_field11).equals(fee), 10000));
        // the stand-in holds no frame unanswered: the ON and the OD were both acknowledged
        assertTrue(app.until(() -> count(mark, "NOTIFY OK " + USER) == 2, 5000));
    }

    @Test
    public void theNotifySocketPausesResumesReconnectsAndLogsOutAfterTenFailedConnects() throws Exception {
        AppDriver app = new AppDriver();
        // The first mark waits for registration, and each later mark starts a new phase so a WS
        // OPEN from an earlier phase cannot satisfy the next check.
        int start = AppDriver.serverLog().size();
        app.logIn(USER, PASS);
        assertTrue(app.until(() -> logged(start, "NOTIFY REGISTERED " + USER), 10000));

        int mark = AppDriver.serverLog().size();
        // Turning the screen off closes the notify socket, and the user-present broadcast that
        // follows an unlock opens it again.
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertTrue("closed with the screen off", app.until(() -> logged(mark, "WS CLOSE notify " + USER), 5000));
        context.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        assertTrue("open again after unlock", app.until(() -> logged(mark, "WS OPEN notify " + USER), 5000));

        int mark2 = AppDriver.serverLog().size();
        Activity screen = app.current;
        Instrumentation ins = InstrumentationRegistry.getInstrumentation();
        // Pausing and stopping the current activity by hand stands for the app going to the
        // background; restarting, starting and resuming it brings it back to the front.
        ins.callActivityOnPause(screen);
        ins.callActivityOnStop(screen);
        assertTrue("closed in the background", app.until(() -> logged(mark2, "WS CLOSE notify " + USER), 5000));
        ins.callActivityOnRestart(screen);
        ins.callActivityOnStart(screen);
        ins.callActivityOnResume(screen);
        assertTrue("open again in front", app.until(() -> logged(mark2, "WS OPEN notify " + USER), 5000));

        int mark3 = AppDriver.serverLog().size();
        // Keeps the mobile network that was active so the same object can be restored below.
        NetworkInfo mobile = network(null);
        assertTrue("dropped with the network", app.until(() -> logged(mark3, "WS CLOSE notify " + USER), 5000));
        // Runs 2.5 s with no network; no WS OPEN may appear during that time.
        app.run(2500);
        assertFalse("no retry without a network", logged(mark3, "WS OPEN notify " + USER));
        network(mobile);
        assertTrue("reconnected with the network", app.until(() -> logged(mark3, "WS OPEN notify " + USER), 6000));

        // a server that takes the connection and drops it at once: retries back off, then the app logs out
        List<Long> attempts = Collections.synchronizedList(new ArrayList<>());
        // Port 0 on loopback picks a free port, with a backlog of 50. Each accepted connection is
        // closed at once, so every connect attempt fails.
        try (ServerSocket dead = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            Thread t = new Thread(() -> {
                try {
                    while (true) {
                        Socket s = dead.accept();
                        // Uses the app's clock, which idleFor advances, so the gaps measure the
                        // app's back-off rather than wall time.
                        attempts.add(SystemClock.uptimeMillis());
                        s.close();
                    }
                } catch (java.io.IOException e) {
                    // closed at the end of the test
                }
            });
            // A daemon thread cannot keep the JVM alive. Closing the server socket at the end of
            // the try makes accept throw, which ends the loop.
            t.setDaemon(true);
            t.start();
            // A fresh ConnectionManager aimed at the dead port reports to the
            // NotifyWebSocketManager singleton, whose reaction to repeated failures is the log-out
            // checked below.
            new ConnectionManager("ws://127.0.0.1:" + dead.getLocalPort() + "/rqfutureNotify",
                    new Handler(Looper.getMainLooper()), NotifyWebSocketManager.getInstance()).enableConnection();
            // the app's clock in steps of a second; a moment of real time for each connect to fail
            for (int s = 0; s < 300 && !(app.current instanceof LogonActivity); s++) {
                // Advances the main looper one second per step, for up to 300 steps, stopping
                // early once the logon screen is up. The 20 ms of real time lets the accept thread
                // record each attempt.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                app.run(20);
            }
        }
        // Expected seconds between consecutive connects: ten retries after the first attempt, so
        // eleven attempts in all.
        long[] expected = {2, 5, 5, 15, 15, 30, 30, 30, 60, 60};
        assertEquals(attempts.toString(), expected.length + 1, attempts.size());
        for (int k = 0; k < expected.length; k++) {
            // Whole seconds between attempts; for example, attempts at 3000 and 5000 ms give 2,
            // matching expected[0]. One second of slack covers the clock's one-second steps.
            long gap = (attempts.get(k + 1) - attempts.get(k)) / 1000;
            assertTrue("retry " + (k + 1) + " after " + gap + " s", Math.abs(gap - expected[k]) <= 1);
        }
        assertTrue(app.current instanceof LogonActivity);
        // No dialog may explain the log-out.
        assertNull("logged out without a message", app.dialog());
    }

    @Test
    public void thePushServiceShowsAPriceAlertOnceAndStopsOnLogoutMessageAndLogOut() throws Exception {
        AppDriver app = new AppDriver();
        app.logIn(USER, PASS);
        // Logging in starts TDPushService. Robolectric only records that start, so the service is
        // built below with the same intent.
        Intent started = shadowOf(context).getNextStartedService();
        assertEquals(TDPushService.class.getName(), started.getComponent().getClassName());
        int mark = AppDriver.serverLog().size();
        // Creates the service and delivers one start command with flags 0 and start id 1.
        push = Robolectric.buildService(TDPushService.class, started).create().startCommand(0, 1);
        assertTrue("li", app.until(() -> logged(mark, "PUSH LOGIN " + USER), 10000));
        assertTrue("hb", app.until(() -> logged(mark, "PUSH HB " + USER), 5000));
        int mark1 = AppDriver.serverLog().size();
        // A short network drop must make the service log in to the push server again once the
        // network returns.
        NetworkInfo mobile = network(null);
        app.run(500);
        network(mobile);
        assertTrue("logged in again after the network came back", app.until(() -> logged(mark1, "PUSH LOGIN " + USER), 5000));

        String code = (String) TDFutureApplication.GetGlobalFutureDataStore().GetMarketNameList().get(0);
        // Adds a price alert on the first listed market; the test then expects one push
        // notification for it.
        new NonSPRequest(app.current).AddAlertsRequest((Tempate_Activity) app.current, code, null, false, "99999", true);
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        assertTrue("a notification for the alert", app.until(() -> pushed(nm).size() == 1, 10000));
        // Built on an empty input and reset on each poll with the latest log lines; once find
        // succeeds, group 1 holds the acknowledged key id reused below.
        Matcher ack = Pattern.compile("PUSH ACK " + USER + " (\\d+)").matcher("");
        assertTrue("acknowledged", app.until(() -> ack.reset(String.join("\n", since(mark))).find(), 5000));
        Notification n = pushed(nm).get(0);
        assertEquals("Price alert " + code, n.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(n.extras.getString(Notification.EXTRA_TEXT), n.extras.getString(Notification.EXTRA_TEXT).startsWith(code));
        assertTrue(Math.abs(System.currentTimeMillis() - n.when) < 60000);
        // Inflates the custom content view to read its texts: the title, and a pair of two-digit
        // numbers joined by a hyphen above a time such as 09:30.
        String shown = AppDriver.texts(n.contentView.apply(context, null));
        assertTrue(shown, shown.contains("Price alert " + code) && shown.matches("(?s).*\\d\\d-\\d\\d\n\\d\\d:\\d\\d.*"));
        // The channel's sound is the app's raw human_voice resource, addressed by package name and
        // resource id.
        assertEquals("android.resource://" + context.getPackageName() + "/" + R.raw.human_voice,
                String.valueOf(nm.getNotificationChannel(n.getChannelId()).getSound()));

        // the same key id again (a push whose ack was lost) is not shown twice
        cc.quarovo.tdfutures.tdpush.NotificationManager.GetInstance().onReceiveMessage(null, null,
                new Message(ack.group(1), ack.group(1), "Price alert " + code, "2", "0", "again", "1"));
        // The same id is delivered again straight to the push NotificationManager singleton; still
        // only one push notification is on show.
        assertEquals(1, pushed(nm).size());

        // a logout message on the push socket stops the service
        new AutoBahnWebSocketConnection(null).onMessage(URLEncoder.encode("{\"mt\":\"lo\",\"account\":\"" + USER + "\",\"apptype\":\"0\"}", "UTF-8"));
        // The logout message stopped the service and cleared the stored account name to an empty
        // string.
        Intent stopped = shadowOf(context).getNextStoppedService();
        assertEquals(TDPushService.class.getName(), stopped.getComponent().getClassName());
        assertEquals("", SharedPrefsManager.GetInstance().GetAccountNameByPrefs());

        // so does the app's log-out
        app.click(R.id.optionmenu_logout);
        // Confirms the log-out dialog opened from the menu.
        app.click(R.id.app_dialog_okcancel_OKButton);
        app.waitFor(LogonActivity.class, 10000);
        stopped = shadowOf(context).getNextStoppedService();
        assertEquals(TDPushService.class.getName(), stopped.getComponent().getClassName());
        int mark2 = AppDriver.serverLog().size();
        // Destroying the controller closes the push socket. The field is set to null so endProcess
        // does not destroy the service a second time.
        push.destroy();
        push = null;
        assertTrue("push socket closed", app.until(() -> logged(mark2, "WS CLOSE push " + USER), 5000));
    }

    @Test
    public void notificationsFollowTheSoundSettingsKeepFiftyAndForgetDismissedOnes() throws Exception {
        // The config is initialised before any setting is changed, since endProcess resets its
        // isInitialized flag between tests.
        NotificationConfigInfo.Init(context);
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        // a price alert with the voice off and its sound switched off: a silent channel
        NotificationConfigInfo.SetOnOffHumanVoices(false);
        NotificationConfigInfo.SetOnOffPriceAlertSound(NotificationConfigInfo.DISABLE_SOUND);
        List<Integer> posted = new ArrayList<>();
        // Sound type "0" is posted as a price alert; with the voice off and that sound disabled,
        // its channel has no sound.
        posted.add(post(nm, "0"));
        assertNull(nm.getNotificationChannel(shown(nm, posted.get(0)).getChannelId()).getSound());
        // any other message with the default sound: the system's notification sound
        NotificationConfigInfo.SetOnOffOtherSound(NotificationConfigInfo.DEFAULT_SOUND);
        posted.add(post(nm, "1"));
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI,
                nm.getNotificationChannel(shown(nm, posted.get(1)).getChannelId()).getSound());

        while (posted.size() < 51) posted.add(post(nm, "1"));
        // After 51 posts only 50 notifications remain active, and the first one posted is the one
        // that went.
        assertEquals("the oldest makes way for the 51st", 50, nm.getActiveNotifications().length);
        assertFalse(ids(nm).contains(posted.get(0)));

        // the user dismisses one: the system removes it and sends its delete intent
        int gone = posted.get(50);
        // The Notification is kept before cancelling, because shown only searches active
        // notifications.
        Notification dismissed = shown(nm, gone);
        // Cancelling does not fire the delete intent here, so it is sent by hand, the way the
        // system does when a user dismisses a notification.
        nm.cancel(gone);
        dismissed.deleteIntent.send();
        // Runs the delete intent's receiver on the main looper before the next post.
        shadowOf(Looper.getMainLooper()).idle();
        // With 49 active, one more post gives 50. posted.get(1) survives, which shows the app's
        // own count dropped the dismissed one and removed nothing else.
        post(nm, "1");
        assertEquals("the dismissed one no longer counts", 50, nm.getActiveNotifications().length);
        assertTrue(ids(nm).contains(posted.get(1)));
    }

    // ---------------------------------------------------------------- helpers

    /** The frame of the given type fed to the notify socket's handler; the lists it asks for. */
    private static String requested(NotifyWebSocketManager notify, String type, List<String> sent) {
        // Clears every request flag except Total, so the flags read afterwards come only from this
        // frame.
        for (StoreDataRequestType t : StoreDataRequestType.values()) {
            if (t != StoreDataRequestType.Total) TDFutureApplication.GetGlobalFutureDataStore().ClearDataRequest(t);
        }
        // Header: the type, two numbers left-aligned in 10 columns, and a zero-padded 3-digit
        // number. For "OD" that is "OD9" + 9 spaces + "9" + 9 spaces + "000", then the shared
        // tail.
        notify.onMessageHandle(type + String.format("%-10d%-10d%03d", 9, 9, 0) + ",9,1700000000,B,1,21500,XX", recorder(sent));
        StringBuilder b = new StringBuilder();
        for (StoreDataRequestType t : StoreDataRequestType.values()) {
            // Names the raised flags in enum order, separated by spaces; an empty string means the
            // frame asked for nothing.
            if (t != StoreDataRequestType.Total && TDFutureApplication.GetGlobalFutureDataStore().GetDataRequest(t)) {
                b.append(b.length() == 0 ? "" : " ").append(t);
            }
        }
        return b.toString();
    }

    /**
     * The device loses its network (null) or gets the given one back, with the broadcast Android
     * sends; the network it had.
     */
    private NetworkInfo network(NetworkInfo back) {
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        NetworkInfo had = cm.getActiveNetworkInfo();
        // With no network, the mobile entry becomes an explicit DISCONNECTED info rather than
        // null. The broadcast's no-connectivity extra is true only when the network is lost.
        shadowOf(cm).setActiveNetworkInfo(back);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, back != null ? back : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, back == null));
        return had;
    }

    /**
     * A connection that always reports itself open and stores each sent message in the list, so
     * acknowledgements can be checked without a socket.
     */
    private static IWebSocketConnection recorder(List<String> sent) {
        return new IWebSocketConnection() {
            public void connect(String url) {
            }

            public void disconnect() {
            }

            public boolean isOpen() {
                return true;
            }

            public void sendMessage(String data) {
                sent.add(data);
            }
        };
    }

    /** The dialog on show whose texts contain the text (the notice and the order's reply come in either order). */
    private static Dialog dialogWith(String text) {
        // The shadow's list also holds dialogs that were shown earlier, so only those still
        // showing are searched.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && AppDriver.texts(d.getWindow().getDecorView()).contains(text)) return d;
        }
        return null;
    }

    /** Posts a message with the given sound type as the push service does; the new notification's id. */
    private int post(NotificationManager nm, String sound) {
        List<Integer> before = ids(nm);
        new NotificationUtils(context).notify("News", "text", sound, "7", "2");
        // The id found by comparing the active ids before and after the post; a post that adds no
        // new id fails the test.
        for (int id : ids(nm)) if (!before.contains(id)) return id;
        throw new AssertionError("nothing posted");
    }

    private static Notification shown(NotificationManager nm, int id) {
        for (StatusBarNotification s : nm.getActiveNotifications()) if (s.getId() == id) return s.getNotification();
        return null;
    }

    /** The push notifications on show (not the service's own, id 1, that keeps it in the foreground). */
    private static List<Notification> pushed(NotificationManager nm) {
        List<Notification> list = new ArrayList<>();
        // Id 1 is skipped so the service's foreground notification is never counted as a push.
        for (StatusBarNotification s : nm.getActiveNotifications()) if (s.getId() != 1) list.add(s.getNotification());
        return list;
    }

    private static List<Integer> ids(NotificationManager nm) {
        List<Integer> ids = new ArrayList<>();
        for (StatusBarNotification s : nm.getActiveNotifications()) ids.add(s.getId());
        return ids;
    }


    private static List<String> since(int mark) {
        List<String> all = AppDriver.serverLog();
        // The mark is clamped to the log's size, so a mark past the end gives an empty list
        // instead of an exception.
        return all.subList(Math.min(mark, all.size()), all.size());
    }

    private static boolean logged(int mark, String text) {
        return count(mark, text) > 0;
    }

    private static int count(int mark, String text) {
        int n = 0;
        // A substring match, so a line counts whenever it contains the text anywhere.
        for (String line : since(mark)) if (line.contains(text)) n++;
        return n;
    }

    /**
     * Robolectric runs every test of a class in one process, where Android starts each launch
     * in a new one; the app keeps its sockets and settings in process-wide singletons. Close
     * them and drop them, as the end of the process would.
     */
    @After
    public void endProcess() throws Exception {
        // Destroys a push service that its test left running because the test failed early.
        if (push != null) push.destroy();
        NotifyWebSocketManager.getInstance().AppForceLogoutStop();
        // Reads the static networkManager field by reflection and dismisses it when one exists.
        Object net = field("cc.quarovo.tdfutures.tdpush.network.NetworkManager", "networkManager").get(null);
        if (net != null) ((cc.quarovo.tdfutures.tdpush.network.NetworkManager) net).dismiss();
        String[][] singletons = {{"websocket.NotifyWebSocketManager", "instance"}, {"tdpush.TDPushManager", "instance"},
                {"tdpush.NotificationManager", "instance"}, {"SharedPrefsManager", "instance"}};
        // Setting each instance field to null makes the next getInstance build a new object, as a
        // fresh process would.
        for (String[] s : singletons) field("cc.quarovo.tdfutures." + s[0], s[1]).set(null, null);
        // Resetting both isInitialized flags lets the next test initialise these classes again.
        field("cc.quarovo.tdfutures.tdpush.NotificationManager", "isInitialized").set(null, false);
        field("cc.quarovo.tdfutures.c2dm.NotificationConfigInfo", "isInitialized").set(null, false);
        TDPushService.ClearLastInstance = false;
    }

    private static java.lang.reflect.Field field(String cls, String name) throws Exception {
        // setAccessible is needed because these fields are private.
        java.lang.reflect.Field f = Class.forName(cls).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
