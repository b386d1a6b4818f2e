/*
 * Defines a Binder interface with a single onTest(int) call under transaction code 1; it is the
 * callback type that IMdbService.init receives. Stub unmarshals an incoming call and runs its own
 * onTest. asInterface returns the in-process object when one is attached and a Proxy otherwise.
 * Proxy writes the token and the int before transacting.
 */
package pax.util;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import g8.PaxLog;

public interface IMdbServiceCallback extends IInterface {
    void onTest(int result) throws RemoteException;

    public static abstract class Stub extends Binder implements IMdbServiceCallback {
        private static final String DESCRIPTOR = "pax.util.IMdbServiceCallback";
        static final int TRANSACTION_onTest = 1;

        public static IMdbServiceCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iin = iBinder.queryLocalInterface(DESCRIPTOR);
            // A binder from another process yields no local interface, so calls go through Proxy
            // and parceling.
            if (iin == null || !(iin instanceof IMdbServiceCallback)) {
                return new Proxy(iBinder);
            }
            return (IMdbServiceCallback) iin;
        }

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_onTest) {
                if (code == INTERFACE_TRANSACTION) {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                return super.onTransact(code, data, reply, flags);
            }
            // The interface token must match DESCRIPTOR before the int is read; on a mismatch the
            // framework throws instead of running onTest.
            data.enforceInterface(DESCRIPTOR);
            onTest(data.readInt());
            // Writes the empty exception header that Proxy's readException expects.
            reply.writeNoException();
            return true;
        }

        public static class Proxy implements IMdbServiceCallback {
            public static IMdbServiceCallback sDefaultImpl;
            private IBinder mRemote;

            public Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            @Override
            public void onTest(int result) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(result);
                    // A false return means the code was not handled remotely; with a default set,
                    // the call runs on that default locally, and otherwise any exception from the
                    // far side is rethrown by readException.
                    if (this.mRemote.transact(TRANSACTION_onTest, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().onTest(result);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public static IMdbServiceCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        public static boolean setDefaultImpl(IMdbServiceCallback iMdbServiceCallback) {
            // Only the first non-null default is kept; repeats are logged and refused.
            if (Proxy.sDefaultImpl != null) {
                PaxLog.error("setDefaultImpl() called twice");
                return false;
            } else if (iMdbServiceCallback == null) {
                return false;
            } else {
                Proxy.sDefaultImpl = iMdbServiceCallback;
                return true;
            }
        }
    }

    public static class Default implements IMdbServiceCallback {
        @Override
        public IBinder asBinder() {
            // Default has no binder, so it returns null here, and its onTest does nothing.
            return null;
        }

        @Override
        public void onTest(int result) {
        }
    }
}
