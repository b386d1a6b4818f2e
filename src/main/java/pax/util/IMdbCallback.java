package pax.util;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import g8.PaxLog;

/**
 * Binder interface with a single call, onTest, carrying one int to the other side.
 */
public interface IMdbCallback extends IInterface {
    void onTest(int i) throws RemoteException;

    public static abstract class Stub extends Binder implements IMdbCallback {
        private static final String DESCRIPTOR = "pax.util.IMdbCallback";
        static final int TRANSACTION_onTest = 1;

        public static IMdbCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // A Stub in the same process is returned directly; any other binder is wrapped in a
            // Proxy that marshals calls.
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IMdbCallback)) {
                return new Proxy(iBinder);
            }
            return (IMdbCallback) queryLocalInterface;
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
            // Code 1 must stay equal to the code Proxy.onTest passes to transact.
            if (i != 1) {
                // This code is answered with the descriptor string alone, without an interface
                // token check.
                if (i == 1598968902) {
                    parcel2.writeString(DESCRIPTOR);
                    return true;
                }
                return super.onTransact(i, parcel, parcel2, i2);
            }
            // A parcel whose token is not this descriptor is rejected before the int is read.
            parcel.enforceInterface(DESCRIPTOR);
            onTest(parcel.readInt());
            parcel2.writeNoException();
            return true;
        }

        public static class Proxy implements IMdbCallback {
            public static IMdbCallback sDefaultImpl;
            private IBinder mRemote;

            public Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override // pax.util.IMdbCallback, android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            @Override // pax.util.IMdbCallback
            public void onTest(int position) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    obtain.writeInt(position);
                    // If transact returns false and a default implementation is set, the call runs
                    // on that default; otherwise readException rethrows any exception the remote
                    // side wrote.
                    if (this.mRemote.transact(1, obtain, obtain2, 0) || Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                    } else {
                        Stub.getDefaultImpl().onTest(position);
                    }
                } finally {
                    // Both parcels go back to the pool even when the call throws.
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }

        public static IMdbCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        public static boolean setDefaultImpl(IMdbCallback iMdbCallback) {
            // The default can be set once only; a second call or a null argument returns false and
            // changes nothing.
            if (Proxy.sDefaultImpl != null) {
                PaxLog.error("setDefaultImpl() called twice");
                return false;
            } else if (iMdbCallback == null) {
                return false;
            } else {
                Proxy.sDefaultImpl = iMdbCallback;
                return true;
            }
        }
    }

    /**
     * No-op implementation; asBinder returns null, so it has no binder to hand to another process.
     */
    public static class Default implements IMdbCallback {
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }

        @Override // pax.util.IMdbCallback
        public void onTest(int i) {
        }
    }
}
