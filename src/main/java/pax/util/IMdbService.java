package pax.util;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import g8.PaxLog;

/**
 * Binder interface for starting and cancelling a test; init hands over a callback for results.
 */
public interface IMdbService extends IInterface {
    int cancelTest(int i) throws RemoteException;

    void init(IMdbServiceCallback iMdbServiceCallback) throws RemoteException;

    void startTest(int i) throws RemoteException;

    public static abstract class Stub extends Binder implements IMdbService {
        private static final String DESCRIPTOR = "pax.util.IMdbService";
        /**
         * These codes must stay equal to the numbers Proxy passes to transact, or calls reach the
         * wrong method.
         */
        static final int TRANSACTION_cancelTest = 3;
        static final int TRANSACTION_init = 1;
        static final int TRANSACTION_startTest = 2;

        public static IMdbService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // A Stub in the same process is returned directly; any other binder is wrapped in a
            // Proxy.
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IMdbService)) {
                return new Proxy(iBinder);
            }
            return (IMdbService) queryLocalInterface;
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
                // A null binder written by the caller arrives here as a null callback.
                init(IMdbServiceCallback.Stub.asInterface(parcel.readStrongBinder()));
                parcel2.writeNoException();
                return true;
            } else if (i == 2) {
                parcel.enforceInterface(DESCRIPTOR);
                startTest(parcel.readInt());
                parcel2.writeNoException();
                return true;
            } else if (i == 3) {
                parcel.enforceInterface(DESCRIPTOR);
                // Reply layout is the exception header, then the int; Proxy.cancelTest reads them
                // in that order.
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

        public static class Proxy implements IMdbService {
            public static IMdbService sDefaultImpl;
            private IBinder mRemote;

            public Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override // pax.util.IMdbService, android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            @Override // pax.util.IMdbService
            public void init(IMdbServiceCallback iMdbServiceCallback) throws RemoteException {
                IBinder iBinder;
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    // A null callback is sent as a null binder rather than failing here.
                    if (iMdbServiceCallback != null) {
                        iBinder = iMdbServiceCallback.asBinder();
                    } else {
                        iBinder = null;
                    }
                    obtain.writeStrongBinder(iBinder);
                    // If transact returns false and a default is set, init runs on that default;
                    // otherwise any remote exception is rethrown.
                    if (this.mRemote.transact(1, obtain, obtain2, 0) || Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                    } else {
                        Stub.getDefaultImpl().init(iMdbServiceCallback);
                    }
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override // pax.util.IMdbService
            public void startTest(int i) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    obtain.writeInt(i);
                    if (this.mRemote.transact(2, obtain, obtain2, 0) || Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                    } else {
                        Stub.getDefaultImpl().startTest(i);
                    }
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override // pax.util.IMdbService
            public int cancelTest(int i) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    obtain.writeInt(i);
                    // With no remote reply and a default set, the default's result is returned;
                    // otherwise a remote exception is rethrown before the int is read.
                    if (!this.mRemote.transact(3, obtain, obtain2, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().cancelTest(i);
                    }
                    obtain2.readException();
                    return obtain2.readInt();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }

        public static IMdbService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        public static boolean setDefaultImpl(IMdbService iMdbService) {
            // The default can be set once only; a second call or a null argument returns false.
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

    /**
     * No-op implementation: cancelTest reports 0 and the other calls do nothing.
     */
    public static class Default implements IMdbService {
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }

        @Override // pax.util.IMdbService
        public int cancelTest(int i) {
            return 0;
        }

        @Override // pax.util.IMdbService
        public void init(IMdbServiceCallback iMdbServiceCallback) {
        }

        @Override // pax.util.IMdbService
        public void startTest(int i) {
        }
    }
}
