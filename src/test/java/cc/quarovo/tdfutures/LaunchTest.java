/*
 * Launches the app with AppDriver under Robolectric. It checks that the splash screen comes first,
 * then waits up to five seconds for the log-on screen and checks it has a non-empty account-type
 * spinner, name and password fields and a visible log-in button.
 */
package cc.quarovo.tdfutures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cc.quarovo.tdfutures.Activity.LogonActivity;
import cc.quarovo.tdfutures.Activity.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void theLauncherShowsTheSplashThenTheLogOnScreen() {
        AppDriver app = new AppDriver();
        app.launch();
        // This is checked at once after launch, before any waiting, so the splash screen is still
        // the current activity.
        assertTrue(app.current instanceof SplashActivity);
        LogonActivity logon = app.waitFor(LogonActivity.class, 5000);
        Spinner types = logon.findViewById(R.id.loginSpinner);
        assertTrue(types.getCount() > 0);
        assertTrue(logon.findViewById(R.id.login_userNameEditText) instanceof EditText);
        assertTrue(logon.findViewById(R.id.login_userpasswordEditText) instanceof EditText);
        assertEquals(android.view.View.VISIBLE, logon.findViewById(R.id.login_LoginButton).getVisibility());
    }
}
