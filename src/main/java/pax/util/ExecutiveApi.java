/*
 * Wraps a native port handle kept in one shared instance: open stores the descriptor in mFd, and
 * read, write, flush and close reuse it. Any descriptor not above zero counts as closed, so each
 * I/O call returns -1 until open succeeds. close resets mFd to -1 so that a later open starts
 * afresh.
 */
package pax.util;

import android.text.TextUtils;

public class ExecutiveApi {
    public static final int EXECUTIVE_BUF_I = 1;
    public static final int EXECUTIVE_BUF_IO = 3;
    public static final int EXECUTIVE_BUF_O = 2;
    private static final String TAG = "ExecutiveApi";
    private static ExecutiveApi _instance;
    private int mFd;

    private static native int Close(int iFd);

    private static native int Flush(int iFd, int iType);

    private static native int Open(String szPort);

    private static native int Read(int iFd, short[] sBuf, int timeout, int len, int iType);

    private static native int Write(int iFd, short[] sBuf, int len);

    private ExecutiveApi() {
        this.mFd = -1;
    }

    public static ExecutiveApi getInstance() {
        if (_instance == null) {
            synchronized (ExecutiveApi.class) {
                if (_instance == null) {
                    _instance = new ExecutiveApi();
                }
            }
        }
        return _instance;
    }

    public void close() {
        int fd = this.mFd;
        // Only a positive descriptor is closed; after a failed or never-made open mFd is -1 and
        // this does nothing.
        if (fd > 0) {
            Close(fd);
            this.mFd = -1;
        }
    }

    public int flush(int iType) {
        int fd = this.mFd;
        return fd > 0 ? Flush(fd, iType) : -1;
    }

    public boolean open(String szPort) {
        // An open handle is kept even if szPort names another port, so close must be called first
        // to switch ports.
        if (this.mFd > 0) {
            return true;
        }
        if (TextUtils.isEmpty(szPort)) {
            return false;
        }
        this.mFd = Open(szPort);
        if (this.mFd > 0) {
            return true;
        }
        return false;
    }

    public int read(short[] sBuf, int timeout, int len, int iType) {
        int fd = this.mFd;
        return fd > 0 ? Read(fd, sBuf, timeout, len, iType) : -1;
    }

    public int write(short[] sBuf, int len) {
        int fd = this.mFd;
        return fd > 0 ? Write(fd, sBuf, len) : -1;
    }

    static {
        System.loadLibrary("paxexecutivejni");
        _instance = null;
    }
}
