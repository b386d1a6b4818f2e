/*
 * Reads and drives numbered digital I/O pins through native calls, behind a lazily created single
 * instance. The instance methods check their arguments first and return INVALID_PARA (-2) without
 * reaching native code when a pin lies outside 0 to 31 or, for writes, the value is not 0 or 1.
 */
package pax.util;

public class DigitalIOManager {
    public static final int INVALID_PARA = -2;
    private static final String TAG = "DigitalIOManager";
    private static DigitalIOManager uniqueInstance = null;

    public static native int DigitalIOGet(int iPin);

    public static native int DigitalIOSet(int iPin, int iVal);

    private DigitalIOManager() {
    }

    public static DigitalIOManager getInstance() {
        if (uniqueInstance == null) {
            synchronized (DigitalIOManager.class) {
                if (uniqueInstance == null) {
                    uniqueInstance = new DigitalIOManager();
                }
            }
        }
        return uniqueInstance;
    }

    public int digitalIOGet(int iPin) {
        if (iPin > 31 || iPin < 0) {
            return INVALID_PARA;
        }
        return DigitalIOGet(iPin);
    }

    public int digitalIOSet(int iPin, int iVal) {
        if (!(iVal == 1 || iVal == 0) || iPin < 0) {
            return INVALID_PARA;
        }
        // Pin 32 passes the first check but fails here, so it also returns INVALID_PARA.
        if (iPin <= 31) {
            return DigitalIOSet(iPin, iVal);
        }
        return INVALID_PARA;
    }

    static {
        System.loadLibrary("paxdigitaliojni");
    }
}
