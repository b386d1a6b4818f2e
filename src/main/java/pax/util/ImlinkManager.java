/*
 * Exposes native card-detect, status, open, close and LED calls through a lazily created single
 * instance. Loading the native library is allowed to fail. Each wrapper then catches
 * UnsatisfiedLinkError, logs a warning and returns a neutral value (0, false, or nothing), so
 * callers on devices without the library get no crash. IOExceptions from native code are logged
 * and rethrown wrapped in a new IOException, with the original as the cause.
 */
package pax.util;

import android.util.Log;

import g8.PaxLog;

import java.io.IOException;

public class ImlinkManager {
    /**
     * These are the values imlinkGetStatus reports; when the library is missing it returns 0, the
     * same value as IMLINK_STATUS_NOT_OPEN.
     */
    public static final int IMLINK_STATUS_CONNECTED = 4;
    public static final int IMLINK_STATUS_DEV_NOT_EXIST = 1;
    public static final int IMLINK_STATUS_NOT_AUTH = 2;
    public static final int IMLINK_STATUS_NOT_CONNECT = 3;
    public static final int IMLINK_STATUS_NOT_OPEN = 0;
    public static final int IMLINK_STATUS_REMOTE_SUSPEND = 5;
    public static final int IMLINK_STATUS_UNKNOWN = 100;
    static final int LED_BLUE = 4;
    static final int LED_CYAN = 6;
    public static final int LED_GREEN = 2;
    static final int LED_MAGENTA = 5;
    public static final int LED_OFF = 0;
    static final int LED_ON = 8;
    public static final int LED_RED = 1;
    static final int LED_WHITE = 7;
    static final int LED_YELLOW = 3;
    private static final String TAG = "ImlinkManager";
    private static ImlinkManager _instance;

    // The native side may raise IOException through JNI.
    private static native boolean ImlinkCardInsertDetect() throws IOException;

    private static native boolean ImlinkLed(int id, int onoff, String str) throws IOException;

    private static native void ImlinkClose() throws IOException;

    private static native int ImlinkGetStatus() throws IOException;

    private static native int ImlinkOpen() throws IOException;

    private ImlinkManager() {
    }

    public static ImlinkManager getInstance() {
        if (_instance == null) {
            synchronized (ImlinkManager.class) {
                if (_instance == null) {
                    _instance = new ImlinkManager();
                }
            }
        }
        return _instance;
    }

    public int imlikOpen() throws IOException {
        try {
            return ImlinkOpen();
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            // Wrapping keeps the native exception as the cause, so its message and stack reach
            // callers.
            throw new IOException(e);
        } catch (UnsatisfiedLinkError e) {
            PaxLog.warn("not support");
            return 0;
        }
    }

    public boolean imlinkCardInsertDetect() throws IOException {
        try {
            return ImlinkCardInsertDetect();
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            throw new IOException(e);
        } catch (UnsatisfiedLinkError e) {
            PaxLog.warn("not support");
            return false;
        }
    }

    public void imlinkClose() throws IOException {
        try {
            ImlinkClose();
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            throw new IOException(e);
        } catch (UnsatisfiedLinkError e) {
            PaxLog.warn("not support");
        }
    }

    public int imlinkGetStatus() throws IOException {
        try {
            return ImlinkGetStatus();
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            throw new IOException(e);
        } catch (UnsatisfiedLinkError e) {
            PaxLog.warn("not support");
            // Returns 0 (IMLINK_STATUS_NOT_OPEN) when the native library is absent.
            return 0;
        }
    }

    public boolean imlinkLed(int id, int onoff) throws IOException {
        // Only ids 1 and 2 are accepted, which equal LED_RED and LED_GREEN in value; anything else
        // is refused before native code runs.
        if (id != 1 && id != 2) {
            PaxLog.warn("invalid id: " + id);
            return false;
        } else if (onoff == 0 || onoff == 1 || onoff == 2) {
            try {
                return ImlinkLed(id, onoff, null);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                throw new IOException(e);
            } catch (UnsatisfiedLinkError e) {
                PaxLog.warn("not support");
                return false;
            }
        } else {
            PaxLog.warn("invalid color: " + onoff);
            return false;
        }
    }

    static {
        // A failed load is only logged, so the class still initializes; later native calls raise
        // UnsatisfiedLinkError, which the wrappers catch.
        try {
            System.loadLibrary("paximlinkjni");
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, e.getMessage());
        }
    }
}
