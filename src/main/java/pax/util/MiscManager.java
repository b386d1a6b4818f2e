/*
 * Gives static access to a native power-control function, with its arguments checked in Java
 * first. The static initializer loads the native library when the class is initialized, before any
 * call can reach PowerCtrl. The lazily created singleton holds no state.
 */
package pax.util;

public class MiscManager {
    private static final String TAG = "MiscManager";
    private static MiscManager uniqueInstance;

    private MiscManager() {
    }

    public static MiscManager getInstance() {
        if (uniqueInstance == null) {
            synchronized (MiscManager.class) {
                if (uniqueInstance == null) {
                    uniqueInstance = new MiscManager();
                }
            }
        }
        return uniqueInstance;
    }

    public static native int PowerCtrl(int id, int onOffControl);

    public static final int INVALID_PARA = -2;

    /**
     * Only id 0 or 1 and onOffControl 0 or 1 reach native code. For example, id=2 returns
     * INVALID_PARA (-2) without calling PowerCtrl.
     */
    public static int powerCtrl(int id,int onOffControl){
        if ((onOffControl != 0 && onOffControl != 1) || (id >1 || id < 0)){
            return INVALID_PARA;
        }
        return PowerCtrl(id,onOffControl);
    }

    static {
        System.loadLibrary("paxmiscmanager");
    }
}
