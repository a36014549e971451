/*
 * Stand-in for Google Play's licence server, which is not rebuilt here. It answers every check
 * from a background thread, as the server would, and always refuses.
 */
package licensing;

public class LicenseChecker {

    /** The answer's reason: the app is not licensed for this user. */
    public static final int NOT_LICENSED = 0x0231;

    /** Receives the server's answer, off the UI thread. */
    public interface Callback {
        /**
         * The Play licensing library's callback also has an applicationError method for failed
         * checks; this stub's Callback has only allow and dontAllow, so no error path can be
         * reached through it.
         */
        void allow(int reason);

        void dontAllow(int reason);
    }

    public void checkAccess(final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                callback.dontAllow(NOT_LICENSED);
            }
        }).start();
    }
}
