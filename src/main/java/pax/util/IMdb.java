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
    void startTest(IMdbCallback iMdbCallback, int i) throws RemoteException;

    int cancelTest(int i) throws RemoteException;

    public static abstract class Stub extends Binder implements IMdb {
        private static final String DESCRIPTOR = "pax.util.IMdb";
        /**
         * These codes must stay equal to the numbers Proxy passes to transact.
         */
        static final int TRANSACTION_startTest = 1;
        static final int TRANSACTION_cancelTest = 2;

        public static IMdb asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // A Stub in the same process is returned directly; any other binder is wrapped in a
            // Proxy.
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IMdb)) {
                return new Proxy(iBinder);
            }
            return (IMdb) queryLocalInterface;
        }

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            if (i == 1) {
                parcel.enforceInterface(DESCRIPTOR);
                startTest(IMdbCallback.Stub.asInterface(parcel.readStrongBinder()), parcel.readInt());
                parcel2.writeNoException();
                return true;
            } else if (i == 2) {
                parcel.enforceInterface(DESCRIPTOR);
                int cancelTest = cancelTest(parcel.readInt());
                parcel2.writeNoException();
                parcel2.writeInt(cancelTest);
                return true;
            } else if (i != 1598968902) {
                return super.onTransact(i, parcel, parcel2, i2);
            } else {
                parcel2.writeString(DESCRIPTOR);
                return true;
            }
        }

        public static class Proxy implements IMdb {
            private IBinder mRemote;

            public Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            @Override // pax.util.IMdb
            public void startTest(IMdbCallback iMdbCallback, int i) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    obtain.writeStrongBinder(iMdbCallback != null ? iMdbCallback.asBinder() : null);
                    obtain.writeInt(i);
                    this.mRemote.transact(1, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override // pax.util.IMdb
            public int cancelTest(int i) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    obtain.writeInt(i);
                    this.mRemote.transact(2, obtain, obtain2, 0);
                    obtain2.readException();
                    return obtain2.readInt();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }
    }
}
