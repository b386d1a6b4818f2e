/*
 * Stand-in for the PAX firmware's com.paxdroid.os.PaxNativeHelper, which pax.util.MDBManager and
 * MdbUtil reflect for paxSetThreadPriority(int, int, int) on Android 8 and later: the thread or
 * process id, then two settings (the SDK passes 1 and 0). In memory: keeps the settings per id;
 * an id that is not positive names no thread and answers -1.
 */
package com.paxdroid.os;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PaxNativeHelper {
    private static final Map<Integer, int[]> settings = new ConcurrentHashMap<>();

    private PaxNativeHelper() {
    }

    public static int paxSetThreadPriority(int id, int first, int second) {
        if (id <= 0) {
            return -1;
        }
        settings.put(id, new int[]{first, second});
        return 0;
    }

    /** The settings last made for id, or null. */
    public static int[] settings(int id) {
        return settings.get(id);
    }
}
