package cc.quarovo.tdfutures;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import cc.quarovo.tdfutures.Activity.LogonActivity;
import cc.quarovo.tdfutures.Activity.OptionMenuActivity;

/**
 * The program's start (README): the app under Robolectric from the manifest's launcher activity,
 * beside the stand-in server, as a user goes through it. It leaves a PNG of each screen it reaches
 * in target/screens. Log-on with -Dstart.user=... -Dstart.password=... (an account of stubs/accounts.txt).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() {
        AppDriver app = new AppDriver();
        app.launch();
        app.png("01-splash");
        app.waitFor(LogonActivity.class, 10000);
        app.run(1000);
        app.png("02-logon");
        String user = System.getProperty("start.user");
        if (user == null) return;
        app.type(R.id.login_userNameEditText, user);
        app.type(R.id.login_userpasswordEditText, System.getProperty("start.password", ""));
        app.click(R.id.login_LoginButton);
        app.waitFor(OptionMenuActivity.class, 30000);
        app.run(2000);
        app.png("03-menu");
        if (app.dialog() != null) app.click(R.id.app_dialog_ok_OKButton); // the disclaimer, read
        int[] buttons = {R.id.optionmenu_buysellIndex, R.id.optionmenu_fasttrade, R.id.optionmenu_conditionaltrade,
                R.id.optionmenu_transHist, R.id.optionmenu_acctBal, R.id.optionmenu_settings};
        String[] names = {"04-trade", "05-fasttrade", "06-conditional", "07-transactions", "08-account", "09-settings"};
        for (int i = 0; i < buttons.length; i++) {
            app.click(buttons[i]);
            app.run(4000);
            app.png(names[i]);
            app.current.onBackPressed();
            app.until(() -> app.current instanceof OptionMenuActivity, 5000);
        }
    }
}
