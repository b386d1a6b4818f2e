package g8;

import android.util.Log;

/**
 * Log helpers of the PAX utilities: warn for a call the terminal does not support or an invalid
 * argument, error for a misuse that the caller answers without throwing.
 */
public final class PaxLog {
    private static final String TAG = "PaxUtil";

    private PaxLog() {
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
