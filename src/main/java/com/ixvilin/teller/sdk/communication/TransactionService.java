/*
 * Defines the Binder contract for the Teller transaction service in the usual AIDL shape. There
 * are eighteen request methods, and each takes one Bundle and returns nothing. A caller gets an
 * implementation from Stub.asInterface, which yields either the local Stub or a Proxy. Proxy.call
 * writes the interface token, a presence flag and the bundle, then transacts with the method's
 * code; Stub.onTransact checks the token, rebuilds the bundle and dispatches on that same code.
 * Both sides share DESCRIPTOR and the TRANSACTION_ numbers, so the order of writes in call must
 * match the order of reads in onTransact.
 */
package com.ixvilin.teller.sdk.communication;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the Teller app's transaction service: each call hands over one request's
 * extras, whose "data-arg" the service reads; the answer comes back as the RESULT broadcast.
 */
public interface TransactionService extends IInterface {
    /**
     * Nothing is returned, so a call tells its caller only whether the transaction itself went
     * through or threw.
     */
    void startSale(Bundle bundle) throws RemoteException;

    void startRefund(Bundle bundle) throws RemoteException;

    void startReversal(Bundle bundle) throws RemoteException;

    void startPreauth(Bundle bundle) throws RemoteException;

    void startCompletion(Bundle bundle) throws RemoteException;

    void startGiftCardBalance(Bundle bundle) throws RemoteException;

    void startReadCardToken(Bundle bundle) throws RemoteException;

    /**
     * getReport, reprint, print and getTerminalInfo take the same single Bundle and return
     * nothing, so they go through the same marshalling path as the start and query calls.
     */
    void getReport(Bundle bundle) throws RemoteException;

    void reprint(Bundle bundle) throws RemoteException;

    void print(Bundle bundle) throws RemoteException;

    void getTerminalInfo(Bundle bundle) throws RemoteException;

    /**
     * The seven query methods take codes 12 to 18: querySale is 12 and queryReadCardToken is 18,
     * the top of the range onTransact accepts.
     */
    void querySale(Bundle bundle) throws RemoteException;

    void queryReversal(Bundle bundle) throws RemoteException;

    void queryRefund(Bundle bundle) throws RemoteException;

    void queryPreauth(Bundle bundle) throws RemoteException;

    void queryCompletion(Bundle bundle) throws RemoteException;

    void queryGiftCardBalance(Bundle bundle) throws RemoteException;

    void queryReadCardToken(Bundle bundle) throws RemoteException;

    /**
     * The receiving side: an implementation extends Stub, and the constructor registers it under
     * DESCRIPTOR so asInterface can find it in the same process.
     */
    public static abstract class Stub extends Binder implements TransactionService {
        /**
         * Proxy writes this first into every request parcel, and Stub checks it before reading any
         * argument; it is also the answer to an interface query. If the two sides differ,
         * enforceInterface throws.
         */
        private static final String DESCRIPTOR = "com.ixvilin.teller.sdk.communication.TransactionService";
        /**
         * These codes must stay equal to the numbers Proxy passes to transact.
         */
        static final int TRANSACTION_startSale = 1;
        /**
         * The codes run without a gap from 1 to 18, so onTransact can reject every other code with
         * a single range check before dispatching.
         */
        static final int TRANSACTION_startRefund = 2;
        static final int TRANSACTION_startReversal = 3;
        static final int TRANSACTION_startPreauth = 4;
        static final int TRANSACTION_startCompletion = 5;
        static final int TRANSACTION_startGiftCardBalance = 6;
        static final int TRANSACTION_startReadCardToken = 7;
        static final int TRANSACTION_getReport = 8;
        static final int TRANSACTION_reprint = 9;
        static final int TRANSACTION_print = 10;
        static final int TRANSACTION_getTerminalInfo = 11;
        static final int TRANSACTION_querySale = 12;
        static final int TRANSACTION_queryReversal = 13;
        static final int TRANSACTION_queryRefund = 14;
        static final int TRANSACTION_queryPreauth = 15;
        static final int TRANSACTION_queryCompletion = 16;
        static final int TRANSACTION_queryGiftCardBalance = 17;
        static final int TRANSACTION_queryReadCardToken = 18;

        /**
         * A null binder gives null, so callers must check the result before using it.
         */
        public static TransactionService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // A Stub in the same process is returned directly; any other binder is wrapped in a
            // Proxy.
            IInterface iin = iBinder.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof TransactionService)) {
                return new Proxy(iBinder);
            }
            return (TransactionService) iin;
        }

        public Stub() {
            // attachInterface stores this object with DESCRIPTOR, and that stored object is what
            // queryLocalInterface returns in asInterface.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            // On the Stub side the object is itself the binder, whereas Proxy returns the remote
            // binder it wraps.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The descriptor query is answered before the range check and without reading anything
            // from data.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Example: code 12 passes (1 ≤ 12 ≤ 18) and reaches querySale, while code 0 or 19
            // falls through to Binder's own handling.
            if (code < TRANSACTION_startSale || code > TRANSACTION_queryReadCardToken) {
                return super.onTransact(code, data, reply, flags);
            }
            // This checks the token that Proxy.call wrote first; only after it passes are the
            // presence flag and the bundle read, in the order call wrote them.
            data.enforceInterface(DESCRIPTOR);
            // A null bundle is written as 0 and arrives as null.
            Bundle bundle = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
            // Every code in the accepted range has a case, so exactly one method runs per accepted
            // transaction, and it receives the bundle even when that is null.
            switch (code) {
                case TRANSACTION_startSale:
                    startSale(bundle);
                    break;
                case TRANSACTION_startRefund:
                    startRefund(bundle);
                    break;
                case TRANSACTION_startReversal:
                    startReversal(bundle);
                    break;
                case TRANSACTION_startPreauth:
                    startPreauth(bundle);
                    break;
                case TRANSACTION_startCompletion:
                    startCompletion(bundle);
                    break;
                case TRANSACTION_startGiftCardBalance:
                    startGiftCardBalance(bundle);
                    break;
                case TRANSACTION_startReadCardToken:
                    startReadCardToken(bundle);
                    break;
                case TRANSACTION_getReport:
                    getReport(bundle);
                    break;
                case TRANSACTION_reprint:
                    reprint(bundle);
                    break;
                case TRANSACTION_print:
                    print(bundle);
                    break;
                case TRANSACTION_getTerminalInfo:
                    getTerminalInfo(bundle);
                    break;
                case TRANSACTION_querySale:
                    querySale(bundle);
                    break;
                case TRANSACTION_queryReversal:
                    queryReversal(bundle);
                    break;
                case TRANSACTION_queryRefund:
                    queryRefund(bundle);
                    break;
                case TRANSACTION_queryPreauth:
                    queryPreauth(bundle);
                    break;
                case TRANSACTION_queryCompletion:
                    queryCompletion(bundle);
                    break;
                case TRANSACTION_queryGiftCardBalance:
                    queryGiftCardBalance(bundle);
                    break;
                case TRANSACTION_queryReadCardToken:
                    queryReadCardToken(bundle);
                    break;
            }
            // The reply holds only the no-exception header, which Proxy.call consumes with
            // readException; no result value follows it.
            reply.writeNoException();
            return true;
        }

        /**
         * The calling side for a binder that is not local. Every method funnels into call with its
         * own code, so a new method needs a new code, a Stub case and a Proxy method together.
         */
        public static class Proxy implements TransactionService {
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

            /**
             * Example: startSale(b) sends code 1 with token, 1 and then b, while startSale(null)
             * sends token and 0; onTransact reads back exactly this layout.
             */
            private void call(int code, Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flags 0 make this a two-way call, so transact blocks until the service's
                    // onTransact has returned and filled reply.
                    this.mRemote.transact(code, data, reply, 0);
                    // This rethrows any exception the service wrote into the reply; for this
                    // interface nothing is read after that header.
                    reply.readException();
                } finally {
                    // Recycling inside finally returns both parcels to the pool even when transact
                    // or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void startSale(Bundle bundle) throws RemoteException {
                call(TRANSACTION_startSale, bundle);
            }

            @Override
            public void startRefund(Bundle bundle) throws RemoteException {
                call(TRANSACTION_startRefund, bundle);
            }

            @Override
            public void startReversal(Bundle bundle) throws RemoteException {
                call(TRANSACTION_startReversal, bundle);
            }

            @Override
            public void startPreauth(Bundle bundle) throws RemoteException {
                call(TRANSACTION_startPreauth, bundle);
            }

            @Override
            public void startCompletion(Bundle bundle) throws RemoteException {
                call(TRANSACTION_startCompletion, bundle);
            }

            @Override
            public void startGiftCardBalance(Bundle bundle) throws RemoteException {
                call(TRANSACTION_startGiftCardBalance, bundle);
            }

            @Override
            public void startReadCardToken(Bundle bundle) throws RemoteException {
                call(TRANSACTION_startReadCardToken, bundle);
            }

            @Override
            public void getReport(Bundle bundle) throws RemoteException {
                call(TRANSACTION_getReport, bundle);
            }

            @Override
            public void reprint(Bundle bundle) throws RemoteException {
                call(TRANSACTION_reprint, bundle);
            }

            @Override
            public void print(Bundle bundle) throws RemoteException {
                call(TRANSACTION_print, bundle);
            }

            @Override
            public void getTerminalInfo(Bundle bundle) throws RemoteException {
                // Like the other calls, getTerminalInfo takes a Bundle and returns nothing.
                call(TRANSACTION_getTerminalInfo, bundle);
            }

            @Override
            public void querySale(Bundle bundle) throws RemoteException {
                call(TRANSACTION_querySale, bundle);
            }

            @Override
            public void queryReversal(Bundle bundle) throws RemoteException {
                call(TRANSACTION_queryReversal, bundle);
            }

            @Override
            public void queryRefund(Bundle bundle) throws RemoteException {
                call(TRANSACTION_queryRefund, bundle);
            }

            @Override
            public void queryPreauth(Bundle bundle) throws RemoteException {
                call(TRANSACTION_queryPreauth, bundle);
            }

            @Override
            public void queryCompletion(Bundle bundle) throws RemoteException {
                call(TRANSACTION_queryCompletion, bundle);
            }

            @Override
            public void queryGiftCardBalance(Bundle bundle) throws RemoteException {
                call(TRANSACTION_queryGiftCardBalance, bundle);
            }

            @Override
            public void queryReadCardToken(Bundle bundle) throws RemoteException {
                // This sends code 18, the highest code that Stub.onTransact accepts.
                call(TRANSACTION_queryReadCardToken, bundle);
            }
        }
    }
}
