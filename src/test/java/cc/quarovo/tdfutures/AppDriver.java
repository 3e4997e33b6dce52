package cc.quarovo.tdfutures;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cc.quarovo.tdfutures.Activity.SplashActivity;

/**
 * Runs the app as its users do under Robolectric: starts the launcher activity, hands each
 * activity that the app starts on to Robolectric, and lets the main looper and the app's own
 * threads (HTTP, websockets, timers) run in real time. Used by the tests and by StartApp.
 */
public class AppDriver {
    public static final File SCREENS = new File("target/screens");
    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<Activity, ActivityController<?>> controllers = new HashMap<>();
    public Activity current;

    public AppDriver() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Android keeps the last connectivity broadcast sticky and hands it to every receiver that
        // registers for it; without it the app's network listeners report no network and the
        // notify and push sockets stay down. Robolectric's default network: mobile data, connected.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitForServer();
    }

    /** Starts the manifest's launcher activity as the home screen does. */
    public Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, SplashActivity.class);
        show(Robolectric.buildActivity(SplashActivity.class, intent));
        return current;
    }

    /**
     * Launches the app and logs on as a user does with an account of stubs/accounts.txt (the
     * spinner's default type, real); waits for the menu and closes the disclaimer.
     */
    public cc.quarovo.tdfutures.Activity.OptionMenuActivity logIn(String user, String password) {
        launch();
        waitFor(cc.quarovo.tdfutures.Activity.LogonActivity.class, 10000);
        type(R.id.login_userNameEditText, user);
        type(R.id.login_userpasswordEditText, password);
        click(R.id.login_LoginButton);
        cc.quarovo.tdfutures.Activity.OptionMenuActivity menu =
                waitFor(cc.quarovo.tdfutures.Activity.OptionMenuActivity.class, 30000);
        until(() -> dialog() != null, 5000);
        if (dialog() != null) dialog().dismiss();
        return menu;
    }

    private void show(ActivityController<? extends Activity> controller) {
        // as Android orders it: the old one pauses, the new one starts, then the old one stops
        Activity previous = current;
        ActivityController<?> old = previous == null ? null : controllers.remove(previous);
        if (old != null) old.pause();
        current = controller.setup().get();
        controllers.put(current, controller);
        if (old != null) {
            old.stop();
            if (previous.isFinishing()) old.destroy();
        }
    }

    @SuppressWarnings("unchecked")
    private void startNext() {
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() == null) continue; // a browser or store link: nothing to host here
            try {
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                show(Robolectric.buildActivity(cls, next));
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the app run for about ms milliseconds. */
    public void run(long ms) {
        until(() -> false, ms);
    }

    /** Lets the app run until the condition holds; false when ms pass first. */
    public boolean until(BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            startNext();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
        return false;
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T waitFor(Class<T> cls, long ms) {
        if (!until(() -> cls.isInstance(current), ms)) {
            throw new AssertionError("expected " + cls.getSimpleName() + " but showing " + current);
        }
        return (T) current;
    }

    public <T extends View> T view(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        T found = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        return found != null ? found : current.findViewById(id);
    }

    public void click(int id) {
        View v = view(id);
        if (v == null) throw new AssertionError("no view " + app.getResources().getResourceEntryName(id));
        v.performClick();
        run(50);
    }

    public void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    public String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** The dialog on screen, or null. */
    public Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** Every text shown by a view tree, one string. */
    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), sb);
        }
    }

    /** Leaves a PNG of the screen (and of the dialog on it) in target/screens. */
    public void png(String name) {
        SCREENS.mkdirs();
        write(current.getWindow().getDecorView(), new File(SCREENS, name + ".png"));
        Dialog d = dialog();
        if (d != null) write(d.getWindow().getDecorView(), new File(SCREENS, name + "-dialog.png"));
    }

    private static void write(View v, File file) {
        if (v.getWidth() == 0 || v.getHeight() == 0) return;
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The lines of the stand-in server's log so far. */
    public static List<String> serverLog() {
        try {
            return Files.readAllLines(new File(System.getProperty("standin.log", "target/standin.log")).toPath());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The last one-time code that the stand-in server wrote to its log for the account. */
    public static String lastCode(String account) {
        List<String> lines = serverLog();
        Pattern p = Pattern.compile("OTP " + Pattern.quote(account) + " (\\S+)");
        String code = null;
        for (String line : lines) {
            Matcher m = p.matcher(line);
            if (m.find()) code = m.group(1);
        }
        return code;
    }

    /** The stand-in server is started by the build beside the tests; wait until it listens. */
    public static void waitForServer() {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            try (Socket s = new Socket()) {
                s.connect(new InetSocketAddress("127.0.0.1", 443), 500);
                return;
            } catch (java.io.IOException e) {
                if (System.currentTimeMillis() > end) throw new AssertionError("stand-in server not up", e);
                try {
                    Thread.sleep(200);
                } catch (InterruptedException ie) {
                    throw new AssertionError(ie);
                }
            }
        }
    }
}
