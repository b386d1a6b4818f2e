package com.paxdroid.pio;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder interface of the terminal's PeripheralService: GPIOs are named, and each call returns 0
 * or a Gpio error code (getValue: the level 1 or 0, or an error code).
 */
public interface IPeripheralManager extends IInterface {
    List<String> getGpioList() throws RemoteException;

    int openGpio(String name) throws RemoteException;

    int closeGpio(String name) throws RemoteException;

    int setDirection(String name, int direction) throws RemoteException;

    int setActiveType(String name, int activeType) throws RemoteException;

    int setValue(String name, boolean value) throws RemoteException;

    int getValue(String name) throws RemoteException;

    public static abstract class Stub extends Binder implements IPeripheralManager {
        private static final String DESCRIPTOR = "com.paxdroid.pio.IPeripheralManager";
        /**
         * These codes must stay equal to the numbers Proxy passes to transact.
         */
        static final int TRANSACTION_getGpioList = 1;
        static final int TRANSACTION_openGpio = 2;
        static final int TRANSACTION_closeGpio = 3;
        static final int TRANSACTION_setDirection = 4;
        static final int TRANSACTION_setActiveType = 5;
        static final int TRANSACTION_setValue = 6;
        static final int TRANSACTION_getValue = 7;

        public static IPeripheralManager asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // A Stub in the same process is returned directly; any other binder is wrapped in a
            // Proxy.
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IPeripheralManager)) {
                return new Proxy(iBinder);
            }
            return (IPeripheralManager) queryLocalInterface;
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
            if (i == 1598968902) {
                parcel2.writeString(DESCRIPTOR);
                return true;
            }
            if (i == TRANSACTION_getGpioList) {
                parcel.enforceInterface(DESCRIPTOR);
                List<String> list = getGpioList();
                parcel2.writeNoException();
                parcel2.writeStringList(list);
                return true;
            }
            if (i < TRANSACTION_openGpio || i > TRANSACTION_getValue) {
                return super.onTransact(i, parcel, parcel2, i2);
            }
            parcel.enforceInterface(DESCRIPTOR);
            String name = parcel.readString();
            int ret;
            switch (i) {
                case TRANSACTION_openGpio:
                    ret = openGpio(name);
                    break;
                case TRANSACTION_closeGpio:
                    ret = closeGpio(name);
                    break;
                case TRANSACTION_setDirection:
                    ret = setDirection(name, parcel.readInt());
                    break;
                case TRANSACTION_setActiveType:
                    ret = setActiveType(name, parcel.readInt());
                    break;
                case TRANSACTION_setValue:
                    ret = setValue(name, parcel.readInt() != 0);
                    break;
                default:
                    ret = getValue(name);
                    break;
            }
            parcel2.writeNoException();
            parcel2.writeInt(ret);
            return true;
        }

        public static class Proxy implements IPeripheralManager {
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

            @Override // com.paxdroid.pio.IPeripheralManager
            public List<String> getGpioList() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_getGpioList, obtain, obtain2, 0);
                    obtain2.readException();
                    return obtain2.createStringArrayList();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            /** One call that sends the name, then args, and reads back an int. */
            private int call(int code, String name, int... args) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    obtain.writeString(name);
                    for (int arg : args) {
                        obtain.writeInt(arg);
                    }
                    this.mRemote.transact(code, obtain, obtain2, 0);
                    obtain2.readException();
                    return obtain2.readInt();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override // com.paxdroid.pio.IPeripheralManager
            public int openGpio(String name) throws RemoteException {
                return call(TRANSACTION_openGpio, name);
            }

            @Override // com.paxdroid.pio.IPeripheralManager
            public int closeGpio(String name) throws RemoteException {
                return call(TRANSACTION_closeGpio, name);
            }

            @Override // com.paxdroid.pio.IPeripheralManager
            public int setDirection(String name, int direction) throws RemoteException {
                return call(TRANSACTION_setDirection, name, direction);
            }

            @Override // com.paxdroid.pio.IPeripheralManager
            public int setActiveType(String name, int activeType) throws RemoteException {
                return call(TRANSACTION_setActiveType, name, activeType);
            }

            @Override // com.paxdroid.pio.IPeripheralManager
            public int setValue(String name, boolean value) throws RemoteException {
                return call(TRANSACTION_setValue, name, value ? 1 : 0);
            }

            @Override // com.paxdroid.pio.IPeripheralManager
            public int getValue(String name) throws RemoteException {
                return call(TRANSACTION_getValue, name);
            }
        }
    }
}
