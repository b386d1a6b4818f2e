/*
 * Defines the Binder contract for the terminal's GPIO service in AIDL shape. Stub.asInterface
 * gives either a local Stub or a Proxy, and Proxy marshals each call under one of seven codes that
 * Stub.onTransact unmarshals and dispatches. getGpioList has its own path and returns a string
 * list. The other six all send a GPIO name and at most one int, and read back one int. Proxy.call
 * and the Stub switch must write and read in the same order: token, then name, then the optional
 * int.
 */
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

    /**
     * The service implementation extends Stub, and the constructor registers it under DESCRIPTOR
     * so asInterface returns it directly in the same process.
     */
    public static abstract class Stub extends Binder implements IPeripheralManager {
        private static final String DESCRIPTOR = "com.paxdroid.pio.IPeripheralManager";
        /**
         * These codes must stay equal to the numbers Proxy passes to transact.
         */
        static final int TRANSACTION_getGpioList = 1;
        /**
         * openGpio through getValue use codes 2 to 7 without a gap, so onTransact handles every
         * name-based call behind one range check.
         */
        static final int TRANSACTION_openGpio = 2;
        static final int TRANSACTION_closeGpio = 3;
        static final int TRANSACTION_setDirection = 4;
        static final int TRANSACTION_setActiveType = 5;
        static final int TRANSACTION_setValue = 6;
        static final int TRANSACTION_getValue = 7;

        /**
         * A null binder gives null, so callers must check the result.
         */
        public static IPeripheralManager asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // A Stub in the same process is returned directly; any other binder is wrapped in a
            // Proxy.
            IInterface iin = iBinder.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof IPeripheralManager)) {
                return new Proxy(iBinder);
            }
            return (IPeripheralManager) iin;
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
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // getGpioList is handled before the range check because it takes no name and replies
            // with a string list instead of an int.
            if (code == TRANSACTION_getGpioList) {
                data.enforceInterface(DESCRIPTOR);
                List<String> list = getGpioList();
                reply.writeNoException();
                // The list is written after the no-exception header, matching the order of
                // readException then createStringArrayList in Proxy.
                reply.writeStringList(list);
                return true;
            }
            // Example: code 4 passes (2 ≤ 4 ≤ 7) and becomes setDirection, while code 8 goes to
            // Binder's default handling.
            if (code < TRANSACTION_openGpio || code > TRANSACTION_getValue) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            // Every call in the range sends the name first, so it is read once before the switch;
            // an int argument, where there is one, follows it.
            String name = data.readString();
            int ret;
            switch (code) {
                case TRANSACTION_openGpio:
                    ret = openGpio(name);
                    break;
                case TRANSACTION_closeGpio:
                    ret = closeGpio(name);
                    break;
                case TRANSACTION_setDirection:
                    ret = setDirection(name, data.readInt());
                    break;
                case TRANSACTION_setActiveType:
                    ret = setActiveType(name, data.readInt());
                    break;
                case TRANSACTION_setValue:
                    ret = setValue(name, data.readInt() != 0);
                    break;
                // Codes 2 to 6 have their own cases, so after the range check only code 7 reaches
                // default, which is getValue.
                default:
                    ret = getValue(name);
                    break;
            }
            reply.writeNoException();
            // The int follows the no-exception header, which is where Proxy.call reads it from.
            reply.writeInt(ret);
            return true;
        }

        public static class Proxy implements IPeripheralManager {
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
            public List<String> getGpioList() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_getGpioList, data, reply, 0);
                    reply.readException();
                    // This rebuilds the list that the Stub wrote with writeStringList.
                    return reply.createStringArrayList();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /** One call that sends the name, then args, and reads back an int. */
            private int call(int code, String name, int... args) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(name);
                    // Varargs let one helper serve the calls with no extra int (open, close,
                    // getValue) and those with one (setDirection, setActiveType, setValue). For
                    // example, setDirection("x", 1) sends token, "x", 1.
                    for (int arg : args) {
                        data.writeInt(arg);
                    }
                    // Flags 0 make this a two-way call that blocks until the service has written
                    // its reply.
                    this.mRemote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    // Recycling inside finally releases both parcels even when transact or readInt
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int openGpio(String name) throws RemoteException {
                return call(TRANSACTION_openGpio, name);
            }

            @Override
            public int closeGpio(String name) throws RemoteException {
                return call(TRANSACTION_closeGpio, name);
            }

            @Override
            public int setDirection(String name, int direction) throws RemoteException {
                return call(TRANSACTION_setDirection, name, direction);
            }

            @Override
            public int setActiveType(String name, int activeType) throws RemoteException {
                return call(TRANSACTION_setActiveType, name, activeType);
            }

            @Override
            public int setValue(String name, boolean value) throws RemoteException {
                // The boolean travels as 1 or 0, and the Stub turns any non-zero int back into
                // true.
                return call(TRANSACTION_setValue, name, value ? 1 : 0);
            }

            @Override
            public int getValue(String name) throws RemoteException {
                return call(TRANSACTION_getValue, name);
            }
        }
    }
}
