/*
 * Drives the log-on screen, its follow-up dialogs, the menu and log-out end to end through one
 * AppDriver. Each test starts from logonScreen or from app.logIn, then acts on views by id. It
 * reads results from four places: the text of the dialog on screen (shown, waitShown), counts of
 * matching server log lines (serverLog), the intents the app starts, and the shared preferences.
 * restart and logInElsewhere set up cross-process and cross-device cases. The @After hook returns
 * any screen still holding a session to the log-on screen before the next test.
 */
package cc.quarovo.tdfutures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import cc.quarovo.tdfutures.Activity.BuySellFastTradeActivity;
import cc.quarovo.tdfutures.Activity.BuySellIndex1Activity;
import cc.quarovo.tdfutures.Activity.BuySellIndexDetailActivity;
import cc.quarovo.tdfutures.Activity.LogonActivity;
import cc.quarovo.tdfutures.Activity.OptionMenuActivity;
import cc.quarovo.tdfutures.Activity.PortfolioActivity;
import cc.quarovo.tdfutures.Activity.SettingsActivity;
import cc.quarovo.tdfutures.Activity.Tempate_Activity;
import cc.quarovo.tdfutures.Activity.TransactionsActivity;
import cc.quarovo.tdfutures.Framework.Application_Framework;
import cc.quarovo.tdfutures.Model.FutureDataStore;
import cc.quarovo.tdfutures.Services.EasySSLSocketFactory;
import cc.quarovo.tdfutures.websocket.NotifyWebSocketManager;

/** The log-on screen, its two-factor steps, the menu and log-out, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LogonTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own driver; the
     * helpers read its current activity.
     */
    private final AppDriver app = new AppDriver();

    // ------------------------------------------------------------------ 1. account types

    @Test
    public void accountTypesShowTheirTextsAndTheServerLeavesOutTypesTheAccountCannotUse() {
        logonScreen();
        // The spinner's order is real, demo, game, so choose(1) picks demo and choose(2) picks
        // game below.
        assertEquals(List.of(str(R.string.LogonoOptionRealText), str(R.string.LogonoOptionDemoText),
                str(R.string.LogonoOptionGameText)), types());
        choose(1);
        assertEquals(str(R.string.LogonoOptionDemoText), app.text(R.id.login_loginType2Text));
        // The demo choice puts up its dialog within choose's 300 ms run, so shown() is read
        // without waiting.
        assertTrue(shown(), shown().startsWith("demo ")); // the banner XML's text for the demo type
        ok();
        choose(2);
        // The game dialog's texts are compared in order, joined by line breaks.
        assertEquals(str(R.string.gameInfoText) + "\n" + str(R.string.gameInfoConfirmText) + "\n"
                + str(R.string.gameInfoCancelText), AppDriver.texts(app.dialog().getWindow().getDecorView()).trim());
        app.png("logon-game");
        app.view(R.id.app_dialog_okcancel_OKButton).performClick();
        // Confirming the game dialog starts a view intent, which the shadow application keeps so
        // it can be taken here.
        Intent register = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, register.getAction());
        assertEquals("https://www.futures-broker.example/enroll/game.do", register.getDataString());

        // a real account tried as a game account: the reply disables the types it cannot use
        type("real01", "pass1234");
        app.click(R.id.login_LoginButton);
        assertEquals("Account real01 cannot log on to the game service.", waitShown());
        // After this reply the spinner keeps only the real type, and the type label follows it.
        assertEquals(List.of(str(R.string.LogonoOptionRealText)), types());
        assertEquals(str(R.string.LogonoOptionRealText), app.text(R.id.login_loginType2Text));
    }

    // ------------------------------------------------------------------ 2. log-in

    @Test
    public void logInChecksItsFieldsShowsTheServersMessagesThenOpensTheMenuWithTheDisclaimerOnce() {
        logonScreen();
        // Counts the log-in requests sent so far, so the check after the two rejected taps proves
        // that neither reached the server.
        int asked = serverLog("/rqlogin ");
        type("", "pass1234");
        assertTrue(shakes(R.id.login_userNameEditText));
        // A password with non-ASCII characters is refused locally, like an empty name.
        type("real01", "\u5bc6\u78bc1234");
        assertTrue(shakes(R.id.login_userpasswordEditText));
        app.run(1000);
        assertNull(app.dialog());
        assertEquals(asked, serverLog("/rqlogin "));

        // An unknown user gets the server's message verbatim, while a wrong password gets the
        // app's own string.
        type("nobody", "pass1234");
        app.click(R.id.login_LoginButton);
        assertEquals("No such user: nobody", waitShown());
        ok();
        type("real01", "wrong99");
        app.click(R.id.login_LoginButton);
        assertEquals(str(R.string.loginWrongPassword), waitShown());
        ok();

        type("real01", "pass1234");
        app.click(R.id.login_LoginButton);
        app.waitFor(OptionMenuActivity.class, 20000);
        // waitShown is called twice: the first call waits and serves as the failure message, the
        // second gives the text that is tested.
        assertTrue(waitShown(), waitShown().startsWith("You are logged on to the real service"));
        ok();
        // Going to the transaction history and back must not bring the disclaimer up again.
        app.click(R.id.optionmenu_transHist);
        app.waitFor(TransactionsActivity.class, 10000);
        back();
        app.run(1000);
        assertNull(app.dialog());
    }

    @Test
    public void aPasswordWhoseBase64HoldsAPlusLogsIn() {
        logonScreen();
        type("plus01", "pa>>1234"); // Base64 "cGE+PjEyMzQ=": unencoded, the server reads the '+' as a space
        app.click(R.id.login_LoginButton);
        // Reaching the menu shows that the server decoded the password correctly.
        app.waitFor(OptionMenuActivity.class, 20000);
    }

    // ------------------------------------------------------------------ 3. remember the name

    @Test
    public void aRememberedNameIsThereOnTheNextStart() {
        logonScreen();
        type("real01", "pass1234");
        ((CheckBox) app.view(R.id.saveAccNameCheckbox)).setChecked(true);
        app.click(R.id.login_LoginButton);
        app.waitFor(OptionMenuActivity.class, 20000);
        // Waits for the menu's product load to finish before the state is dropped.
        waitForProducts();
        restart();
        logonScreen();
        // The name and the ticked box come back from the preferences alone.
        assertEquals("real01", app.text(R.id.login_userNameEditText));
        assertTrue(((CheckBox) app.view(R.id.saveAccNameCheckbox)).isChecked());
    }

    // ------------------------------------------------------------------ 4. two-factor steps

    @Test
    public void smsCodeWrongThenRight() throws Exception {
        logonScreen();
        type("realsms", "pass1234");
        app.click(R.id.login_LoginButton);
        waitView(R.id.app_dialog_okcancel_totpEditText);
        assertEquals("A one-time code was sent to your registered phone.", ShadowToast.getTextOfLatestToast());
        // lastCode gives the code the server last issued for the account.
        String code = AppDriver.lastCode("realsms");
        // Picks a code sure to differ from the real one: 000001 if the issued code is 000000,
        // otherwise 000000.
        app.type(R.id.app_dialog_okcancel_totpEditText, code.equals("000000") ? "000001" : "000000");
        app.click(R.id.app_dialog_okcancel_OKButton);
        assertEquals("The code is not correct.", waitShown());
        // A wrong code empties the password field, so it is typed again before the next attempt.
        assertEquals("", app.text(R.id.login_userpasswordEditText));
        ok();

        app.type(R.id.login_userpasswordEditText, "pass1234");
        app.click(R.id.login_LoginButton);
        // Waits for a new code to be issued, so the stale first code is not typed again.
        app.until(() -> !code.equals(AppDriver.lastCode("realsms")), 10000);
        waitView(R.id.app_dialog_okcancel_totpEditText);
        app.type(R.id.app_dialog_okcancel_totpEditText, AppDriver.lastCode("realsms"));
        app.click(R.id.app_dialog_okcancel_OKButton);
        app.waitFor(OptionMenuActivity.class, 20000);
    }

    @Test
    public void authenticatorCode() {
        logonScreen();
        type("realtotp", "pass1234");
        app.click(R.id.login_LoginButton);
        waitView(R.id.app_dialog_okcancel_totpEditText);
        app.type(R.id.app_dialog_okcancel_totpEditText, AppDriver.lastCode("realtotp"));
        app.click(R.id.app_dialog_okcancel_OKButton);
        app.waitFor(OptionMenuActivity.class, 20000);
    }

    @Test
    public void deviceAuthorisationWithCodeAndIdentityNumber() {
        logonScreen();
        type("realdev", "pass1234");
        app.click(R.id.login_LoginButton);
        // This step's dialog has an identity-number field next to the code field.
        waitView(R.id.app_dialog_okcancel_hkidEditText);
        assertEquals("Enter the one-time code sent to your phone and your identity number.",
                app.text(R.id.app_dialog_okcancel_smstotpText));
        app.type(R.id.app_dialog_okcancel_totpEditText, AppDriver.lastCode("realdev"));
        app.type(R.id.app_dialog_okcancel_hkidEditText, "a1234567");
        // The identity field upper-cases its input: "a1234567" reads back as "A1234567".
        assertEquals("A1234567", app.text(R.id.app_dialog_okcancel_hkidEditText));
        app.click(R.id.app_dialog_okcancel_OKButton);
        app.waitFor(OptionMenuActivity.class, 20000);
    }

    // ------------------------------------------------------------------ 5. change password

    @Test
    public void passwordChangeTheServerDemandsThenTheNewOneWorksAndTheSettingsDialogKeepsItsChecks() {
        logonScreen();
        type("newuser", "first123");
        app.click(R.id.login_LoginButton);
        waitView(R.id.app_dialog_okcancel_verPasswordEditText);
        changePassword("first123", "second45", "second45");
        // After the forced change the app goes back to the log-on screen with no dialog, so the
        // new password needs a fresh log-in.
        assertEquals(str(R.string.serverReplyPasswordChangedReloginText), waitShown());
        ok();
        app.run(1000);
        assertTrue(app.current instanceof LogonActivity);
        assertNull(app.dialog());

        type("newuser", "second45");
        app.click(R.id.login_LoginButton);
        app.waitFor(OptionMenuActivity.class, 20000);
        // Dismisses the disclaimer that the menu shows after log-in.
        ok();
        app.click(R.id.optionmenu_settings);
        app.waitFor(SettingsActivity.class, 10000);
        app.click(R.id.settings_passwordChange);
        // A new password that differs from its repeat gives the mismatch message.
        changePassword("second45", "third678", "third679");
        assertEquals(str(R.string.ChgPassVerPassFailText), waitShown());
        ok();
        app.click(R.id.settings_passwordChange);
        // An empty new password gives the input-error message instead.
        changePassword("second45", "", "");
        assertEquals(str(R.string.ChgPassInputErrText), waitShown());
        ok();
        app.click(R.id.settings_passwordChange);
        changePassword("first123", "third678", "third678");
        // A wrong old password gets the server's message, and the settings screen stays current.
        assertEquals("The old password is not correct.", waitShown());
        assertTrue(app.current instanceof SettingsActivity);
    }

    // ------------------------------------------------------------------ 6. language

    @Test
    public void theChosenLanguageShowsAndIsKept() {
        logonScreen();
        // The log-on screen starts in Chinese, and the English button switches its texts at once.
        assertEquals("\u514d\u8cac\u8072\u660e", app.text(R.id.login_Disclaimers)); // Chinese at first
        app.click(R.id.logon_engBut);
        assertEquals("Disclaimer", app.text(R.id.login_Disclaimers));
        assertEquals("Login", app.text(R.id.login_LoginButtonText));
        assertEquals("Real account", types().get(0));
        restart();
        logonScreen();
        // After the restart the English texts are still there, so the choice was read back from
        // the preferences.
        assertEquals("Disclaimer", app.text(R.id.login_Disclaimers));
        assertEquals("Contact us", app.text(R.id.login_ContactUs));
        // The Chinese button switches the texts back.
        app.click(R.id.logon_chnBut);
        assertEquals("\u806f\u7d61\u6211\u5011", app.text(R.id.login_ContactUs));
        assertEquals("\u767b\u5165", app.text(R.id.login_LoginButtonText));
    }

    // ------------------------------------------------------------------ 7. contact us, disclaimer, banner

    @Test
    public void contactUsDisclaimerAndTheBannerWithTheLinkOfTheChosenType() {
        logonScreen();
        // shown() drops the OK label, so each dialog equals its content string exactly.
        app.click(R.id.login_ContactUs);
        assertEquals(str(R.string.contactUsContentText), shown());
        ok();
        app.click(R.id.login_Disclaimers);
        assertEquals(str(R.string.disclaimersContentText), shown());
        ok();
        View banner = app.view(R.id.login_advrBut);
        // The banner stays hidden until it has loaded, so this polls for up to ten seconds.
        assertTrue(app.until(() -> banner.getVisibility() == View.VISIBLE, 10000));
        // The banner link follows the chosen account type: real first, then demo once demo is
        // chosen and its dialog is dismissed.
        assertEquals("http://futures.broker.example/real/", openedBy(banner));
        choose(1);
        ok();
        assertEquals("http://futures.broker.example/demo/", openedBy(banner));
    }

    // ------------------------------------------------------------------ 8. the menu

    @Test
    public void everyMenuButtonOpensItsScreenAndTheStockAppLinkGoesToTheStore() {
        app.logIn("real01", "pass1234");
        app.click(R.id.optionmenu_buysellIndex);
        app.waitFor(BuySellIndex1Activity.class, 10000);
        // The futures button fills the product table, and tapping its first row opens the detail
        // screen.
        app.click(R.id.product_FuturesBut);
        android.view.ViewGroup table = app.view(R.id.buysellindex1_table);
        assertTrue(app.until(() -> table.getChildCount() > 0, 10000));
        table.getChildAt(0).performClick();
        // The default here is true, so the check fails unless the extra is present and false.
        assertFalse(app.waitFor(BuySellIndexDetailActivity.class, 10000).getIntent().getBooleanExtra("conditionTrade", true));
        back();
        opens(R.id.optionmenu_fasttrade, BuySellFastTradeActivity.class);
        // This default is false, so the extra must be present and true.
        assertTrue(opens(R.id.optionmenu_conditionaltrade, BuySellIndexDetailActivity.class)
                .getIntent().getBooleanExtra("conditionTrade", false));
        // After a product was chosen, the same menu button now goes straight to the detail screen
        // rather than the list.
        opens(R.id.optionmenu_buysellIndex, BuySellIndexDetailActivity.class);
        opens(R.id.optionmenu_transHist, TransactionsActivity.class);
        opens(R.id.optionmenu_acctBal, PortfolioActivity.class);
        opens(R.id.optionmenu_settings, SettingsActivity.class);
        // The stock-app button opens a market intent for the store.
        assertEquals("market://details?id=cc.quarovo.tdstock", openedBy(app.view(R.id.optionmenu_tdstock)));
    }

    // ------------------------------------------------------------------ 9. log-out

    @Test
    public void logOutEndsTheSessionClearsTheStoredOneAndShowsTheLogOnScreen() throws Exception {
        app.logIn("real01", "pass1234");
        // The session hash is kept so the old session can be queried after log-out.
        String hash = TDFutureApplication.SPManager.getSessionHash();
        int rqlogouts = serverLog("/rqlogout ");
        app.click(R.id.optionmenu_logout);
        assertEquals(str(R.string.dialogLogoutConfirm), app.text(R.id.app_dialog_okcancel_Content));
        app.click(R.id.app_dialog_okcancel_OKButton);
        app.waitFor(LogonActivity.class, 10000);
        app.run(2000);
        assertNull(shown(), app.dialog());
        // The log-out request may arrive after the log-on screen shows, so the log is polled.
        assertTrue(app.until(() -> serverLog("/rqlogout ") > rqlogouts, 5000));
        // Loads the account with the old hash; the reply must contain the given text as it stands.
        assertTrue(get("https://spmobile.broker.example/spmobile/spwebapi/load_account.php?sessionhash=" + hash
                + "&acc_no=real01").contains("\\m\\p###\\m\\p-77010001"));
        // Log-out also removes the stored account name.
        assertNull(app.current.getSharedPreferences("logindata", 0).getString("AccountName", null));
    }

    // ------------------------------------------------------------------ 10. forced log-out

    @Test
    public void aLogInElsewhereClosesTheNotifySocketAndTheLogOnScreenSaysWhy() throws Exception {
        app.logIn("real01", "pass1234");
        // Lets the menu run for two seconds before the second log-in.
        app.run(2000);
        logInElsewhere("real01");
        app.waitFor(LogonActivity.class, 10000);
        // The app learns of the second log-in without any tap and returns to the log-on screen
        // with the re-log-in message.
        assertEquals(str(R.string.serverReplyErrorReloginText), waitShown());
        app.png("logon-forced");
    }

    @Test
    public void aSessionErrorCodeOnARequestSaysWhyThenShowsTheLogOnScreen() throws Exception {
        app.logIn("real01", "pass1234");
        waitForProducts();
        // the screen goes off: the notify socket pauses, so only the next request can learn of the end
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        app.run(2000);
        logInElsewhere("real01");
        app.click(R.id.optionmenu_acctBal);
        app.waitFor(PortfolioActivity.class, 10000);
        // The refresh sends a request, and its reply is what ends the session here.
        app.click(R.id.portfolio_refreshBut);
        assertEquals(str(R.string.serverReplyErrorReloginText), waitShown());
        ok();
        app.waitFor(LogonActivity.class, 10000);
    }

    // ------------------------------------------------------------------ 11. session restore

    @Test
    public void aRestartGoesOnWithTheStoredSession() {
        app.logIn("real01", "pass1234");
        // Counts the log-ins so far; an equal count afterwards proves the restart logged in again
        // with none.
        int logIns = serverLog("LOGIN real01 ");
        waitForProducts();
        restart();
        // Android brings back the screen that was on top, in the new process
        Activity menu = Robolectric.buildActivity(OptionMenuActivity.class).setup().get();
        app.current = menu;
        app.click(R.id.optionmenu_acctBal);
        app.waitFor(PortfolioActivity.class, 10000);
        // The balance shows the account, fetched with the stored session.
        assertTrue(app.until(() -> app.text(R.id.actbl_field1).contains("real01"), 10000));
        assertNull(app.dialog());
        assertEquals(logIns, serverLog("LOGIN real01 "));
    }

    // ------------------------------------------------------------------ helpers

    private String str(int id) {
        // Uses the current activity, so the string follows the language that screen is showing.
        return app.current.getString(id);
    }

    private void logonScreen() {
        app.launch();
        app.waitFor(LogonActivity.class, 10000);
        // Lets the screen settle for half a second before the test acts on it.
        app.run(500);
    }

    /** Sockets and static state outlive a test in this JVM: end a session the test left open. */
    @After
    public void logOut() {
        // Only session screens need this; the log-on screen and a non-template screen are left as
        // they are.
        if (app.current instanceof Tempate_Activity && !(app.current instanceof LogonActivity)) {
            ((Tempate_Activity) app.current).Logout(false);
            app.until(() -> app.current instanceof LogonActivity, 10000);
            app.run(500);
        }
    }

    private void type(String user, String password) {
        app.type(R.id.login_userNameEditText, user);
        app.type(R.id.login_userpasswordEditText, password);
    }

    private List<String> types() {
        // Reads every spinner item through toString, in spinner order.
        Spinner s = app.view(R.id.loginSpinner);
        List<String> l = new ArrayList<>();
        for (int i = 0; i < s.getCount(); i++) l.add(s.getItemAtPosition(i).toString());
        return l;
    }

    private void choose(int position) {
        ((Spinner) app.view(R.id.loginSpinner)).setSelection(position);
        // Lets the selection's listener run and any dialog it opens appear.
        app.run(300);
    }

    /** The text of the dialog on screen (not a progress dialog), or null. */
    private String shown() {
        Dialog d = app.dialog();
        // A progress dialog counts as none, so a waiting spinner is not taken as a reply; the OK
        // label is cut off the end, so "No such user: nobody" plus the OK line reads as "No such
        // user: nobody".
        return d == null || d instanceof ProgressDialog ? null
                : AppDriver.texts(d.getWindow().getDecorView()).replace("\n" + str(R.string.okText), "").trim();
    }

    private String waitShown() {
        // Fails with "no dialog" if nothing shows within 15 seconds.
        assertTrue("no dialog", app.until(() -> shown() != null, 15000));
        return shown();
    }

    private void ok() {
        // This works only on single-button dialogs; OK/cancel dialogs use their own OK id.
        app.click(R.id.app_dialog_ok_OKButton);
    }

    private void waitView(int id) {
        // Needs both a dialog and the given view inside it, since several dialogs share the same
        // frame.
        assertTrue(app.until(() -> app.dialog() != null && app.dialog().findViewById(id) != null, 15000));
    }

    private void changePassword(String old, String neu, String again) {
        app.type(R.id.app_dialog_okcancel_oldPasswordEditText, old);
        app.type(R.id.app_dialog_okcancel_newPasswordEditText, neu);
        app.type(R.id.app_dialog_okcancel_verPasswordEditText, again);
        app.click(R.id.app_dialog_okcancel_OKButton);
    }

    /** The menu's summary socket closes once the products have come. */
    private void waitForProducts() {
        // Polls up to ten seconds for the market group of the global data store to fill.
        assertTrue(app.until(() -> !Application_Framework.GetGlobalFutureDataStore()
                .IsGroupEmpty(FutureDataStore.prodDataType.dataGroup_Market), 10000));
        app.run(500);
    }

    /** Back until the menu shows. */
    private void back() {
        while (!app.until(() -> app.current instanceof OptionMenuActivity, 1000)) app.current.onBackPressed();
    }

    /** Taps log-in; true when the field shakes. */
    private boolean shakes(int field) {
        // A shake is seen as an animation set on the field after the tap.
        app.view(R.id.login_LoginButton).performClick();
        return app.view(field).getAnimation() != null;
    }

    /**
     * Returns the screen that opened, after backing out of it, so callers can still check its
     * intent.
     */
    private <T extends Activity> T opens(int button, Class<T> screen) {
        app.click(button);
        T shown = app.waitFor(screen, 10000);
        back();
        return shown;
    }

    /** Clicks the view and returns the address of the ACTION_VIEW intent it starts. */
    private static String openedBy(View v) {
        v.performClick();
        // Takes the next intent from the shadow application's queue of started activities.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        return i.getDataString();
    }

    /** The process ends and starts again: only the files (preferences) are left. */
    private void restart() {
        NotifyWebSocketManager.getInstance().AppForceLogoutStop(); // the old process's socket ends with it
        new TestTDFutureApplication(); // its constructor: a new session manager and log-on type
        RuntimeEnvironment.getApplication().onCreate(); // a new data store, the language from the preferences
    }

    private static int serverLog(String what) {
        // Counts log lines containing the text; the trailing space in the callers' patterns keeps
        // a path from matching longer paths that start the same way.
        return (int) AppDriver.serverLog().stream().filter(l -> l.contains(what)).count();
    }

    /** A second log-in of the same account from another device, straight to the stand-in server. */
    private static void logInElsewhere(String user) throws Exception {
        get("https://futures.broker.example/rqlogin?acc=" + user + "&did=otherdevice");
        // The session hash gets the current nanoTime, so each call uses a new hash; the reply must
        // end with the log-in success text.
        assertTrue(get("https://spmobile.broker.example/spmobile/spwebapi/logging.php?action=login&langid=1&uid=" + user
                + "&password=" + Base64.getEncoder().encodeToString("pass1234".getBytes())
                + "&sessionhash=elsewhere" + System.nanoTime()).endsWith("\\m\\p***\\m\\p0\\m\\pLogged in"));
    }

    private static String get(String url) throws Exception {
        // Reads the whole reply body as UTF-8.
        HttpsURLConnection c = (HttpsURLConnection) new java.net.URL(url).openConnection();
        // the stand-in's certificate is self-signed: the app's own TLS context that accepts it
        c.setSSLSocketFactory(EasySSLSocketFactory.getSSLContext().getSocketFactory());
        // Accepts any host name, since the test hosts do not match the certificate.
        c.setHostnameVerifier((h, s) -> true);
        return new String(c.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
    }
}
