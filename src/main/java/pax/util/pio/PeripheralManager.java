/*
 * Entry point for GPIO access through the peripheral system service. The nested holder class
 * connects to "PeripheralService" once, on the first getInstance call, and keeps that proxy for
 * the life of the process. The manager lists GPIO names and opens a line by name, returning a
 * GpioImpl that shares the proxy. If the service was missing at that first call, mService stays
 * null and every method returns null.
 */
package pax.util.pio;

import android.os.RemoteException;
import android.os.ServiceManager;
import android.text.TextUtils;

import com.paxdroid.pio.IPeripheralManager;

import g8.Toaster;

import java.util.List;

public class PeripheralManager {

    private IPeripheralManager mService = null;

    private PeripheralManager() {
        // A generated AIDL asInterface returns null for a null binder, which leaves mService null
        // if the service is not registered.
        mService = IPeripheralManager.Stub.asInterface(ServiceManager.getService("PeripheralService"));
    }

    /**
     * 获取PeripheralManager实例
     */
    public static PeripheralManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * The JVM initializes the holder only when getInstance first touches it, and class
     * initialization runs once even under concurrent access.
     */
    public static class SingletonHolder {
        private static final PeripheralManager instance = new PeripheralManager();

        private SingletonHolder() {}
    }

    /**
     * 获取所有Gpio对应名称
     */
    public List<String> getGpioList() {
        if (mService == null) {
            return null;
        }
        try {
            return mService.getGpioList();
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * 根据Gpio名创建对应Gpio
     *
     * @param name Gpio名
     * @return Gpio，失败返回null
     */
    public Gpio openGpio(String name) {
        // A null or empty name returns null at once, without a toast or a service call.
        if (name == null || TextUtils.isEmpty(name)) {
            return null;
        }
        if (mService == null) {
            return null;
        }
        int ret = 0;
        try {
            ret = mService.openGpio(name);
        } catch (RemoteException e) {
            e.printStackTrace();
            Toaster.show("binder error");
            return null;
        }
        // Any code other than SUCCESSED shows a toast and gives null. For example, -1 means the
        // GPIO does not exist, and no handle is created.
        if (ret == Gpio.SUCCESSED) {
            return new GpioImpl(name, mService);
        }
        Toaster.show("openGpio failed for " + name);
        return null;
    }

}
