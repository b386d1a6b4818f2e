/*
 * Java front end for native wake-up controls. It turns wake-up by touch double-tap, proximity
 * sensor, ICC, mag and Ethernet on or off, sets and reads the Ethernet magic number, records or
 * reads the most recent wake-up source and sends wake-up pulses. Each public instance method
 * forwards to a private static native method from the library loaded in the static initializer, so
 * the first use of the class loads that library. The double-checked singleton holds no state of
 * its own.
 */
package pax.util;

public class WakeManager {
    private static final String TAG = "WakeManager";

    private WakeManager() {}

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed object,
     * so a thread that sees a non-null value never sees it half-built.
     */
    private volatile static WakeManager instance = null;

    public static WakeManager getInstance(){
        if(instance == null) {
            synchronized(WakeManager.class) {
                if(instance == null) {
                    instance = new WakeManager();
                }
            }
        }
        return instance;
    }

    public static final int INVALID_PARA = -2;

    public static final int SOURCE_ID_INVALID			= 0;
    /**
     * Source IDs set bit 23 and add a small index. For example, 1 << 23 is 0x800000, and OR-ing in
     * 3 gives 0x800003 for SOURCE_ID_TOUCH.
     */
    public static final int SOURCE_ID_MDB_DIGITAL 		= 1 << 23 | 1;	//0x800001
    public static final int SOURCE_ID_PROXIMITY 	    = 1 << 23 | 2;			//0x800002
    public static final int SOURCE_ID_TOUCH			    = 1 << 23 | 3;	//0x800003
    public static final int SOURCE_ID_ICC_MAG			= 1 << 23 | 4;	//0x800004
    public static final int SOURCE_ID_LAN				= 1 << 23 | 5;	//0x800005
    public static final int SOURCE_ID_BLUTOOTH			= 1 << 23 | 6;	//0x800006

    /**
     * The alarm ID uses bit 20 alone, with no index bits, so it shares no bits with the bit-23
     * family above.
     */
    public static final int SOURCE_ID_ALARM 	    = 1 << 20;			//0x100000


    private static native void      SetTpDoubleClickWakeupEnabled(boolean isEn);
    private static native void      SetProximitySensorWakeupEnabled(boolean isEn);
    private static native void      SetIccWakeupEnabled(boolean isEn);
    private static native int       SetMagWakeupEnabled(boolean isEn);
    private static native int       SetRecentWakeupSource(int sourceId);
    private static native void      SetEthernetWakeupEnabled(boolean isEnabled);
    private static native void      SetEthernetMagicNumber(String mac);
    private static native int		SendWakeupPulse(int times);
    private static native boolean   IsEthernetWakeupEnabled();
    private static native String    GetEthernetMagicNumber();
    private static native boolean   IsTpDoubleClickWakeupEnabled();
    private static native boolean   IsProximitySensorWakeupEnabled();
    private static native int       GetRecentWakeupSource();

    public void setTpDoubleClickWakeupEnabled(boolean isEn){
        SetTpDoubleClickWakeupEnabled(isEn);
    }

    public void setProximitySensorWakeupEnabled(boolean isEn){
        SetProximitySensorWakeupEnabled(isEn);
    }

    public void setIccWakeupEnabled(boolean isEn){
        SetIccWakeupEnabled(isEn);
    }

    /**Enable/disable mag wake-up
     * @param isEn True is to open, false is to stop
     */
    public int setMagWakeupEnabled(boolean isEn){
        // Unlike the ICC and touch setters, this one passes back the native int without
        // interpreting it.
        return SetMagWakeupEnabled(isEn);
    }

    /**Set the magic number for ethernet wake-up
     * @param mac Specified mac address
     */
    public void setEthernetMagicNumber(String mac){
        SetEthernetMagicNumber(mac);
    }

    /**Enable/disable ethernet wake-up
     * @param isEnable True is to open, false is to stop
     */
    public void setEthernetWakeupEnabled(boolean isEnable){
        SetEthernetWakeupEnabled(isEnable);
    }

    /**Set the recent wake-up source
     */
    public int setRecentWakeupSource(int sourceId){
        // sourceId is not checked against the SOURCE_ID constants; any int goes to native code.
        return SetRecentWakeupSource(sourceId);
    }

    /**Set how many times of CPU pulse
     * 0-1000 times, otherwise INVALID_PARA is returned
     */

    public int sendWakeupPulse(int times){
        // Both bounds are inclusive: 0 and 1000 pass, while -1 or 1001 return INVALID_PARA (-2)
        // without reaching native code.
        if(times > 1000 || times < 0){
            return INVALID_PARA;
        }
        return SendWakeupPulse(times);
    }

    public boolean isProximitySensorWakeupEnabled(){
        return IsProximitySensorWakeupEnabled();
    }

    public boolean isTpDoubleClickWakeupEnabled(){
        return IsTpDoubleClickWakeupEnabled();
    }

    public boolean isEthernetWakeupEnabled(){
        return IsEthernetWakeupEnabled();
    }

    public String getEthernetMagicNumber(){
        return GetEthernetMagicNumber();
    }

    public int getRecentWakeupSource(){
        return GetRecentWakeupSource();
    }

    static {
        System.loadLibrary("paxsuspendjni");
    }
}
