// Stand-in for the Castles CTOS SDK's CTOS.CtMDB (the device SDK is not served here): the MDB
// cashless-device port that io.vend.castles.CastlesSdk reaches by reflection, over an in-memory
// device. Only what CastlesSdk calls, plus the own static methods a test or an example uses to
// drive and watch the device (queueCommand, failNext, pending, isOpen, config, responses, reset).
// The device is static, as there is one MDB port on a terminal, so every handle created through
// the no-arg constructor shares it.
package CTOS;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CtMDB {
    // VMC commands that commandGet reports; IDLE when the VMC has sent nothing.
    public static final int MDB_VMC_CMD_IDLE = 0;
    public static final int MDB_VMC_CMD_RESET = 1;
    public static final int MDB_VMC_CMD_SETUP_CONFIG = 2;
    public static final int MDB_VMC_CMD_SETUP_PRICES = 3;
    public static final int MDB_VMC_CMD_READER_ENABLE = 4;
    public static final int MDB_VMC_CMD_READER_DISABLE = 5;
    public static final int MDB_VMC_CMD_VEND_REQUEST = 6;
    public static final int MDB_VMC_CMD_VEND_CANCEL = 7;
    public static final int MDB_VMC_CMD_VEND_SUCCESS = 8;
    public static final int MDB_VMC_CMD_VEND_FAILURE = 9;
    public static final int MDB_VMC_CMD_SESSION_COMPLETE = 10;
    public static final int MDB_VMC_CMD_CASH_SALE = 11;

    // Responses to the VMC that responseSend takes.
    public static final int MDB_VMC_RSP_JUST_RESET = 1;
    public static final int MDB_VMC_RSP_READER_CONFIG = 2;
    public static final int MDB_VMC_RSP_BEGIN_SESSION = 3;
    public static final int MDB_VMC_RSP_VEND_APPROVED = 4;
    public static final int MDB_VMC_RSP_VEND_DENIED = 5;
    public static final int MDB_VMC_RSP_END_SESSION = 6;
    public static final int MDB_VMC_RSP_CANCELLED = 7;

    public static final int MDB_CONFIG_LEVEL_1 = 0x10;
    public static final int MDB_CONFIG_MISC_RESTORE_FUNDS = 0x01;
    public static final int MDB_CONFIG_MISC_MULTIVEND = 0x02;
    public static final int MDB_CONFIG_MISC_SUPPORT_CASH_SALE = 0x08;

    public static final int MDB_FWINFO_VER = 1;

    public static final int MDB_ERR_NOT_OPEN = 0x3501;
    public static final int MDB_ERR_ALREADY_OPEN = 0x3502;
    public static final int MDB_ERR_PARAM = 0x3503;

    private static final int MAX_DATA = 36;
    private static final int[] FIRMWARE = {2, 4, 17};

    private static boolean open;
    private static CtMDBConfig config;
    private static int failNext;
    private static final ArrayDeque<int[]> commands = new ArrayDeque<>();
    private static final List<int[]> responses = new ArrayList<>();

    public CtMDB() {
    }

    public int open() {
        synchronized (CtMDB.class) {
            int fault = fault();
            if (fault != 0) return fault;
            if (open) return MDB_ERR_ALREADY_OPEN;
            open = true;
            return 0;
        }
    }

    public int close() {
        synchronized (CtMDB.class) {
            int fault = fault();
            if (fault != 0) return fault;
            if (!open) return MDB_ERR_NOT_OPEN;
            open = false;
            return 0;
        }
    }

    public int configSet(CtMDBConfig c) {
        synchronized (CtMDB.class) {
            int fault = fault();
            if (fault != 0) return fault;
            if (!open) return MDB_ERR_NOT_OPEN;
            if (c == null) return MDB_ERR_PARAM;
            config = c;
            return 0;
        }
    }

    /** Copies the firmware fields of info into fields; count holds the capacity, then the number copied. */
    public int fwinfoGet(int info, int[] fields, int[] count) {
        synchronized (CtMDB.class) {
            int fault = fault();
            if (fault != 0) return fault;
            if (!open) return MDB_ERR_NOT_OPEN;
            if (info != MDB_FWINFO_VER) return MDB_ERR_PARAM;
            int n = Math.min(Math.min(count[0], fields.length), FIRMWARE.length);
            System.arraycopy(FIRMWARE, 0, fields, 0, n);
            count[0] = n;
            return 0;
        }
    }

    /** Takes the VMC's next command (IDLE when none); count holds the capacity, then the bytes copied. */
    public int commandGet(int[] command, int[] data, int[] count) {
        synchronized (CtMDB.class) {
            int fault = fault();
            if (fault != 0) return fault;
            if (!open) return MDB_ERR_NOT_OPEN;
            int[] next = commands.poll();
            if (next == null) next = new int[] {MDB_VMC_CMD_IDLE};
            int n = Math.min(Math.min(count[0], data.length), next.length - 1);
            command[0] = next[0];
            System.arraycopy(next, 1, data, 0, n);
            count[0] = n;
            return 0;
        }
    }

    public int responseSend(int response, int level, int[] data) {
        synchronized (CtMDB.class) {
            int fault = fault();
            if (fault != 0) return fault;
            if (!open) return MDB_ERR_NOT_OPEN;
            if (response < MDB_VMC_RSP_JUST_RESET || response > MDB_VMC_RSP_CANCELLED
                || data == null || data.length > MAX_DATA) return MDB_ERR_PARAM;
            int[] sent = new int[data.length + 2];
            sent[0] = response;
            sent[1] = level;
            System.arraycopy(data, 0, sent, 2, data.length);
            responses.add(sent);
            return 0;
        }
    }

    private static int fault() {
        int code = failNext;
        failNext = 0;
        return code;
    }

    /** The VMC sends a command: its code, then its data values. */
    public static synchronized void queueCommand(int code, int... data) {
        int[] c = new int[data.length + 1];
        c[0] = code;
        System.arraycopy(data, 0, c, 1, data.length);
        commands.add(c);
    }

    /** The next call on the port answers code, as a driver or bus fault would. */
    public static synchronized void failNext(int code) {
        failNext = code;
    }

    /** How many queued commands the port has not handed out yet. */
    public static synchronized int pending() {
        return commands.size();
    }

    public static synchronized boolean isOpen() {
        return open;
    }

    /** The configuration last set, or null. */
    public static synchronized CtMDBConfig config() {
        return config;
    }

    /** The responses sent, each as its type, its level, then its data. */
    public static synchronized List<List<Integer>> responses() {
        List<List<Integer>> out = new ArrayList<>();
        for (int[] r : responses) out.add(Arrays.stream(r).boxed().toList());
        return out;
    }

    /** Back to a closed port with nothing queued, set or sent. */
    public static synchronized void reset() {
        open = false;
        config = null;
        failNext = 0;
        commands.clear();
        responses.clear();
    }
}
