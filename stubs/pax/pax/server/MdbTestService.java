/*
 * Stand-in for the PAX firmware's "pax_mdb" system service (pax.util.IMdb), which
 * MDBManager.startTest / cancelTest reach through ServiceManager. In memory: startTest queues a
 * test of a bus type; runPending (the bus answering) runs it on a thread of its own, as a binder
 * thread would, and reports MDB_TEST_SUCESS for a bus type the terminal has (master, peripheral,
 * master-peripheral) or MDB_TEST_FAILED through the caller's IMdbCallback. cancelTest drops the
 * queued test: MDB_CANCEL_SUCESS, or MDB_CANCEL_FAILED when none is queued.
 */
package pax.server;

import android.os.RemoteException;

import pax.util.IMdb;
import pax.util.IMdbCallback;
import pax.util.MDBManager;

public class MdbTestService extends IMdb.Stub {
    private IMdbCallback callback;
    private int type;

    @Override
    public synchronized void startTest(IMdbCallback callback, int type) {
        this.callback = callback;
        this.type = type;
    }

    @Override
    public synchronized int cancelTest(int fd) {
        if (callback == null) {
            return MDBManager.MDB_CANCEL_FAILED;
        }
        callback = null;
        return MDBManager.MDB_CANCEL_SUCESS;
    }

    /** Runs the queued test, if any, on a thread of its own and waits for it. */
    public void runPending() throws InterruptedException {
        IMdbCallback cb;
        int t;
        synchronized (this) {
            cb = callback;
            t = type;
            callback = null;
        }
        if (cb == null) {
            return;
        }
        Thread binderThread = new Thread(() -> {
            try {
                boolean known = t == MDBManager.MDB_MASTER || t == MDBManager.MDB_PERIPHERAL
                        || t == MDBManager.MDB_MASTER_PERIPHERAL;
                cb.onTest(known ? MDBManager.MDB_TEST_SUCESS : MDBManager.MDB_TEST_FAILED);
            } catch (RemoteException e) {
                throw new IllegalStateException(e);
            }
        });
        binderThread.start();
        binderThread.join();
    }
}
