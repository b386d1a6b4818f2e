package g8;

import android.util.Log;

/**
 * Log helpers of the PAX utilities: n for a call the terminal does not support or refuses, o for
 * a misuse that the caller answers without throwing.
 */
public final class b_2 {
    private static final String TAG = "PaxUtil";

    private b_2() {
    }

    public static void n(String msg) {
        Log.w(TAG, msg);
    }

    public static void o(String msg) {
        Log.e(TAG, msg);
    }
}
