/*
 * Combines direct native MDB port calls with a bound test service. The mdb* methods pass their
 * arguments straight to native code and keep no state, so the caller must hold the descriptor that
 * mdbOpen returns. Test runs go through the system service named pax_mdb: startTest stores the
 * caller's ResultCallback and hands the service mMdbCallback. The service's call to onTest posts
 * MSG_RESULT to a Handler on the main looper, which passes the int to the stored callback.
 * setThreadPriority looks up paxSetThreadPriority by class and method name, passing one int up to
 * API level 25 and three ints above it.
 */
package pax.util;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

public class MDBManager {
    public static final int MDB_BUF_I = 1;
    public static final int MDB_BUF_IO = 3;
    public static final int MDB_BUF_O = 2;
    public static final int MDB_CANCEL_FAILED = -1;
    public static final int MDB_CANCEL_SUCESS = 0;
    public static final int MDB_MASTER = 0;
    public static final String MDB_MASTER_DEV = "/dev/mdb_master";
    public static final int MDB_MASTER_PERIPHERAL = 2;
    public static final int MDB_PERIPHERAL = 1;
    public static final String MDB_SLAVE_DEV = "/dev/mdb_slave";
    public static final int MDB_TEST_FAILED = -1;
    public static final int MDB_TEST_SUCESS = 0;
    private static final int MSG_RESULT = 1;
    public static final String PAX_MDB = "pax_mdb";
    private static final String TAG = "MDBManager";
    private Context mContext;
    private Handler mHandler;
    /**
     * This binder callback is handed to the service; onTest may run on a binder thread, so it only
     * posts a message and leaves the call into user code to the main-looper handler.
     */
    private IMdbCallback mMdbCallback = new IMdbCallback.Stub() {
        @Override
        public void onTest(int result) {
            // The result travels in arg1.
            MDBManager.this.mHandler.obtainMessage(MSG_RESULT, result, 0).sendToTarget();
        }
    };
    /**
     * Shared by startTest and the handler: each startTest replaces it, so a result that arrives
     * late goes to the most recent callback.
     */
    private ResultCallback mResultCallback;
    /**
     * Looked up once when the object is built, before the constructor body runs; if the service is
     * not registered at that point, this stays null and test calls do nothing or fail.
     */
    private IMdb mService = getService();

    private static native int MdbClose(int iFd);

    private static native int MdbFlush(int iFd, int iType);

    private static native int MdbOpen(String szPort);

    private static native int MdbRead(int iFd, short[] sBuf, int iBufLen, int iType, int iEPId, int iTimeOutMS);

    private static native int MdbSetMode(int iFd, int iBusMode);

    private static native int MdbWrite(int iFd, short[] sBuf, int iBufLen);

    private static native int MdbpSetAddr(int iFd, byte[] bAddr, int iAddrLen);

    public static abstract class ResultCallback {
        public void onResult(int result) {
        }
    }

    public MDBManager(Context context) {
        this.mContext = context;
        // context must be non-null, since its main looper is taken here; results are therefore
        // delivered on the main thread.
        this.mHandler = new MyHandler(context);
    }

    public class MyHandler extends Handler {
        private MyHandler(Context context) {
            super(context.getMainLooper());
        }

        private MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what != MSG_RESULT) {
                return;
            }
            // A null callback only logs, so startTest(null, type) still runs the test but drops
            // the result.
            if (MDBManager.this.mResultCallback != null) {
                MDBManager.this.mResultCallback.onResult(msg.arg1);
            } else {
                Log.d(MDBManager.TAG, "mResultCallback is null");
            }
        }
    }

    private IMdb getService() {
        IBinder iBinder = ServiceManager.getService(PAX_MDB);
        if (iBinder == null) {
            return null;
        }
        return IMdb.Stub.asInterface(iBinder);
    }

    public void startTest(ResultCallback callback, int type) {
        this.mResultCallback = callback;
        IMdb iMdb = this.mService;
        // With no service, the callback is never called, and the caller gets neither a result nor
        // an error.
        if (iMdb != null) {
            try {
                iMdb.startTest(this.mMdbCallback, type);
            } catch (RemoteException e) {
                // The test did not start: the callback gets MDB_TEST_FAILED on the main looper.
                Log.e(TAG, "test binder error");
                this.mHandler.obtainMessage(MSG_RESULT, MDB_TEST_FAILED, 0).sendToTarget();
            }
        }
    }

    public int cancelTest(int iFd) {
        IMdb iMdb = this.mService;
        if (iMdb == null) {
            // This is the same value as a binder error, so callers cannot tell a missing service
            // from a failed call.
            return MDB_CANCEL_FAILED;
        }
        try {
            return iMdb.cancelTest(iFd);
        } catch (RemoteException e) {
            Log.e(TAG, "cancel test binder error");
            return MDB_CANCEL_FAILED;
        }
    }

    public int mdbClose(int iFd) {
        return MdbClose(iFd);
    }

    public int mdbFlush(int iFd, int iType) {
        return MdbFlush(iFd, iType);
    }

    public int mdbOpen(String szPort) {
        return MdbOpen(szPort);
    }

    public int mdbRead(int iFd, short[] sBuf, int iBufLen, int iType, int iEPId, int iTimeOutMS) {
        return MdbRead(iFd, sBuf, iBufLen, iType, iEPId, iTimeOutMS);
    }

    public int mdbSetMode(int iFd, int iBusMode) {
        return MdbSetMode(iFd, iBusMode);
    }

    public int mdbWrite(int iFd, short[] sBuf, int iBufLen) {
        return MdbWrite(iFd, sBuf, iBufLen);
    }

    public int mdbpSetAddr(int iFd, byte[] bAddr, int iAddrLen) {
        return MdbpSetAddr(iFd, bAddr, iAddrLen);
    }

    public int setThreadPriority(int priority) {
        Object result;
        // Up to API level 25 the method takes only the priority; later levels take the priority
        // plus the values 1 and 0.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            result = MdbUtil.invokeStaticMethod("com.paxdroid.os.PaxNativeHelper", "paxSetThreadPriority", new Object[]{priority}, new Class[]{Integer.TYPE});
        } else {
            result = MdbUtil.invokeStaticMethod("com.paxdroid.os.PaxNativeHelper", "paxSetThreadPriority", new Object[]{priority, 1, 0}, new Class[]{Integer.TYPE, Integer.TYPE, Integer.TYPE});
        }
        // A null result maps to -1; any other value is unboxed as an Integer.
        if (result != null) {
            return ((Integer) result).intValue();
        }
        return -1;
    }

    static {
        System.loadLibrary("paxmdbjni");
    }
}
