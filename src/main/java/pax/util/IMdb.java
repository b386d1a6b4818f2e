/*
 * Defines the Binder contract for the pax_mdb service in AIDL shape. startTest sends a callback
 * binder and a type, and cancelTest sends an int and reads one back. Stub.asInterface gives either
 * a local Stub or a Proxy. The Proxy writes the token and arguments in the order Stub.onTransact
 * reads them, and both sides use the same DESCRIPTOR and the codes 1 and 2.
 */
package pax.util;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the terminal's pax_mdb service: startTest runs an MDB test of the given type
 * and reports its result to the callback; cancelTest stops it.
 */
public interface IMdb extends IInterface {
    void startTest(IMdbCallback callback, int type) throws RemoteException;

    int cancelTest(int fd) throws RemoteException;

    public static abstract class Stub extends Binder implements IMdb {
        private static final String DESCRIPTOR = "pax.util.IMdb";
        /**
         * These codes must stay equal to the numbers Proxy passes to transact.
         */
        static final int TRANSACTION_startTest = 1;
        static final int TRANSACTION_cancelTest = 2;

        /**
         * A null binder gives null, so callers must check the result.
         */
        public static IMdb asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // A Stub in the same process is returned directly; any other binder is wrapped in a
            // Proxy.
            IInterface iin = iBinder.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof IMdb)) {
                return new Proxy(iBinder);
            }
            return (IMdb) iin;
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
            // The two known codes are tested first, any other code except the descriptor query
            // goes to Binder, and the descriptor query comes last.
            if (code == TRANSACTION_startTest) {
                data.enforceInterface(DESCRIPTOR);
                // The callback arrives as a raw binder and IMdbCallback.Stub.asInterface turns it
                // into a local object or a proxy. It is read before the int, matching the Proxy's
                // write order.
                startTest(IMdbCallback.Stub.asInterface(data.readStrongBinder()), data.readInt());
                reply.writeNoException();
                return true;
            } else if (code == TRANSACTION_cancelTest) {
                data.enforceInterface(DESCRIPTOR);
                int result = cancelTest(data.readInt());
                reply.writeNoException();
                // The result follows the no-exception header, which is where Proxy.cancelTest
                // reads it from.
                reply.writeInt(result);
                return true;
            } else if (code != INTERFACE_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            } else {
                reply.writeString(DESCRIPTOR);
                return true;
            }
        }

        public static class Proxy implements IMdb {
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
            public void startTest(IMdbCallback callback, int type) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // A null callback is sent as a null binder, so asBinder is never called on
                    // null.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    data.writeInt(type);
                    // Flags 0 make this a two-way call, but it blocks only until the service's
                    // startTest returns; the test result comes through the callback.
                    this.mRemote.transact(TRANSACTION_startTest, data, reply, 0);
                    reply.readException();
                } finally {
                    // Recycling inside finally releases both parcels even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int cancelTest(int fd) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(fd);
                    this.mRemote.transact(TRANSACTION_cancelTest, data, reply, 0);
                    reply.readException();
                    // This reads the int the Stub wrote after the no-exception header.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
