/*
 * Defines a three-call Binder interface for a test service: init registers an IMdbServiceCallback,
 * startTest and cancelTest take an int, and cancelTest returns an int. Stub dispatches incoming
 * transaction codes 1, 2 and 3 to the matching abstract method, and Proxy builds the same parcels
 * on the calling side, so the order of writes in Proxy must match the order of reads in Stub. As
 * in the callback interfaces, Proxy falls back to a default registered via setDefaultImpl when the
 * remote side does not handle a code.
 */
package pax.util;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import g8.PaxLog;

public interface IMdbService extends IInterface {
    int cancelTest(int i) throws RemoteException;

    void init(IMdbServiceCallback iMdbServiceCallback) throws RemoteException;

    void startTest(int i) throws RemoteException;

    public static abstract class Stub extends Binder implements IMdbService {
        private static final String DESCRIPTOR = "pax.util.IMdbService";
        /**
         * These codes must agree between Stub and Proxy; renumbering them breaks callers built
         * against the current values.
         */
        static final int TRANSACTION_cancelTest = 3;
        static final int TRANSACTION_init = 1;
        static final int TRANSACTION_startTest = 2;

        public static IMdbService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iin = iBinder.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof IMdbService)) {
                return new Proxy(iBinder);
            }
            return (IMdbService) iin;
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
            if (code == TRANSACTION_init) {
                data.enforceInterface(DESCRIPTOR);
                // The callback arrives as a binder and is rewrapped; a null binder becomes a null
                // callback, because asInterface returns null for it.
                init(IMdbServiceCallback.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            } else if (code == TRANSACTION_startTest) {
                data.enforceInterface(DESCRIPTOR);
                startTest(data.readInt());
                reply.writeNoException();
                return true;
            } else if (code == TRANSACTION_cancelTest) {
                data.enforceInterface(DESCRIPTOR);
                int result = cancelTest(data.readInt());
                reply.writeNoException();
                // The reply holds the no-exception marker first and then the result, which is the
                // order in which Proxy reads them back.
                reply.writeInt(result);
                return true;
            } else if (code != INTERFACE_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            } else {
                reply.writeString(DESCRIPTOR);
                return true;
            }
        }

        public static class Proxy implements IMdbService {
            public static IMdbService sDefaultImpl;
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
            public void init(IMdbServiceCallback iMdbServiceCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // A null callback is sent as a null binder, which the receiving Stub turns
                    // back into a null callback.
                    data.writeStrongBinder(iMdbServiceCallback != null ? iMdbServiceCallback.asBinder() : null);
                    // With a default registered, an unhandled transaction calls the default with
                    // the original callback object rather than the parceled binder.
                    if (this.mRemote.transact(TRANSACTION_init, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().init(iMdbServiceCallback);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void startTest(int i) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(i);
                    if (this.mRemote.transact(TRANSACTION_startTest, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().startTest(i);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int cancelTest(int i) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(i);
                    // This is the inverted form of the other methods' check: reroute only when the
                    // code was unhandled and a default exists; otherwise read the exception
                    // header, then the int result.
                    if (!this.mRemote.transact(TRANSACTION_cancelTest, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().cancelTest(i);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public static IMdbService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Only the first non-null default is kept; a second call logs an error and returns false.
         */
        public static boolean setDefaultImpl(IMdbService iMdbService) {
            if (Proxy.sDefaultImpl != null) {
                PaxLog.error("setDefaultImpl() called twice");
                return false;
            } else if (iMdbService == null) {
                return false;
            } else {
                Proxy.sDefaultImpl = iMdbService;
                return true;
            }
        }
    }

    public static class Default implements IMdbService {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public int cancelTest(int i) {
            // Returns 0 without contacting any service.
            return 0;
        }

        @Override
        public void init(IMdbServiceCallback iMdbServiceCallback) {
        }

        @Override
        public void startTest(int i) {
        }
    }
}
