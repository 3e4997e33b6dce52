package cc.quarovo.tdfutures;

/**
 * The app's Application as the tests host it. Robolectric calls onTerminate after every test,
 * and the app's onTerminate ends the process with System.exit (on a device Android never calls
 * it), which would end the test JVM: here it does nothing.
 */
public class TestTDFutureApplication extends TDFutureApplication {
    @Override
    public void onTerminate() {
    }
}
