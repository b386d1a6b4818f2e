/*
 * Stand-in for the PAX firmware's android.os.IPaxMiscService, the binder interface of the
 * "PaxMiscService" system service that pax.util.MdbUtil reflects by name on Android 8 and later:
 * Stub.asInterface, isMdbEnable and EnableMdbAndReboot. In-process only (no Proxy).
 */
package android.os;

public interface IPaxMiscService extends IInterface {
    boolean isMdbEnable() throws RemoteException;

    int EnableMdbAndReboot(boolean enable) throws RemoteException;

    abstract class Stub extends Binder implements IPaxMiscService {
        private static final String DESCRIPTOR = "android.os.IPaxMiscService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPaxMiscService asInterface(IBinder binder) {
            IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IPaxMiscService ? (IPaxMiscService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
