/*
 * Gpio backed by the peripheral service over Binder; PeripheralManager.openGpio builds it after
 * the service has opened the name. Each operation sends the stored name to the shared service
 * proxy. On RemoteException it prints the trace, shows the binder-error toast and returns early,
 * with false from getValue. Otherwise handleError turns the returned code into a toast. The object
 * keeps no open or closed flag, so calls made after close still reach the service.
 */
package pax.util.pio;

import android.os.RemoteException;

import com.paxdroid.pio.IPeripheralManager;

import g8.Toaster;

public class GpioImpl implements Gpio {

    private final String ERROR_MSG_BINDER = "binder error";
    private String mName;
    private IPeripheralManager mService;

    /**
     * Neither argument is checked; a null service would fail with NullPointerException on the
     * first operation, because only RemoteException is caught.
     */
    public GpioImpl(String name, IPeripheralManager service) {
        this.mName = name;
        this.mService = service;
    }

    @Override
    public String getName() {
        return mName;
    }



    @Override
    public void setDirection(int direction) {
        int ret;
        try {
            ret = mService.setDirection(mName, direction);
        } catch (RemoteException e) {
            e.printStackTrace();
            Toaster.show(ERROR_MSG_BINDER);
            return;
        }
        handleError(ret);
    }

    @Override
    public void setActiveType(int activeType) {
        int ret;
        try {
            ret = mService.setActiveType(mName, activeType);
        } catch (RemoteException e) {
            e.printStackTrace();
            Toaster.show(ERROR_MSG_BINDER);
            return;
        }
        handleError(ret);
    }

    @Override
    public void setValue(boolean value) {
        int ret;
        try {
            ret = mService.setValue(mName, value);
        } catch (RemoteException e) {
            e.printStackTrace();
            Toaster.show(ERROR_MSG_BINDER);
            return;
        }
        handleError(ret);
    }

    @Override
    public boolean getValue() {
        int ret = 0;
        try {
            ret = mService.getValue(mName);
        } catch (RemoteException e) {
            e.printStackTrace();
            Toaster.show(ERROR_MSG_BINDER);
            return false;
        }
        handleError(ret);
        // Only 1 reads as true. A value of 0 or any error code is false; for example, -2 first
        // shows the "not opened" toast and then returns false.
        return ret == 1 ? true : false;
    }

    @Override
    public void close() {
        int ret;
        try {
            ret = mService.closeGpio(mName);
        } catch (RemoteException e) {
            e.printStackTrace();
            Toaster.show(ERROR_MSG_BINDER);
            return;
        }
        handleError(ret);
    }

    /**
     * Success (0), positive values and ERROR_GPIO_HAS_OPENED (-3) have no case here, so they fall
     * through to default and show nothing.
     */
    private void handleError(int err) {
        String errStr = null;
        switch (err) {
            case Gpio.ERROR_GPIO_NOT_EXIST:
                errStr = "gpio " + mName + " not exist";
                break;
            case Gpio.ERROR_GPIO_NOT_OPEN:
                errStr = "gpio " + mName + " is not opened";
                break;
            case Gpio.ERROR_GPIO_DIRECTION_NOT_ALLOW:
                errStr = "direction is not allowed for gpio " + mName;
                break;
            case Gpio.ERROR_GPIO_ACTIVETYPE_NOT_ALLOW:
                errStr = "active type is not allowed for gpio " + mName;
                break;
            case Gpio.ERROR_GPIO_SET_VALUE_NOT_ALLOW:
                errStr = "set value is not allowed for gpio " + mName;
                break;
            case Gpio.ERROR_GPIO_OPEN_FILE_FAIL:
                errStr = "open gpio device fail";
                break;
            case Gpio.ERROR_GPIO_WRITE_FILE_FAIL:
                errStr = "write gpio device fail";
                break;
            case Gpio.ERROR_GPIO_READ_FILE_FAIL:
                errStr = "read gpio device fail";
                break;
            case Gpio.ERROR_GPIO_GET_VALUE_NOT_ALLOW:
                errStr = "get value is not allowed for gpio " + mName;
                break;
            default:
                break;
        }

        if (errStr != null) {
            Toaster.show(errStr);
        }
    }
}
