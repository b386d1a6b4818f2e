/*
 * Turns the device's Mdb feature on or off, reads its state and sets thread priority, choosing the
 * route by Android version. Up to 7.1 (SDK_INT 25 and below) each call goes through
 * invokeStaticMethod to a static method on the native helper class. From 8.0, the two Mdb calls go
 * to a system service that is reached through reflection: ServiceManager.getService, then the
 * Stub's asInterface, then the interface method. setThreadPriority stays on the native helper for
 * both routes and only changes its arguments. Each failure is caught and turned into -1 or false,
 * so callers get no exceptions.
 */
package pax.util;

import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import java.lang.reflect.Method;

public class MdbUtil {
    private static final String TAG = "MdbUtil";

    /**
     * getDeclaredMethod matches declared parameter types exactly, so parameterClazzes must name
     * primitive types such as int.class; invoke then unboxes the Integer values. Passing null
     * values picks the no-argument overload, and parameterClazzes is ignored in that case. The
     * class object is passed as the receiver, which invoke ignores for static methods. Any
     * exception, such as a missing class, a missing method or an exception thrown by the target,
     * is printed and gives null, so null means both "failed" and "returned null".
     */
    public static Object invokeStaticMethod(String clsName, String methodName, Object[] parameterValues, Class[] parameterClazzes) {
        Object res = null;
        try {
            Class clazz = Class.forName(clsName);
            if (parameterValues == null) {
                Method method = clazz.getDeclaredMethod(methodName);
                method.setAccessible(true);
                res = method.invoke(clazz);
            } else {
                Method method = clazz.getDeclaredMethod(methodName, parameterClazzes);
                method.setAccessible(true);
                res = method.invoke(clazz, parameterValues);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Gives -1 when the service is not registered, when the proxy is null or when any reflective
     * step throws. Otherwise it returns the service's own int.
     */
    private int serviceEnableMdbAndReboot(boolean enable) {
        try {
            Class<?> clazz = Class.forName("android.os.ServiceManager");
            Method method = clazz.getMethod("getService", String.class);
            // getService is static, so the receiver is null; it returns null when no service is
            // registered under this name.
            IBinder service = (IBinder) method.invoke(null, "PaxMiscService");
            if (service == null) {
                Log.e(TAG, "PaxMiscService is null");
                return -1;
            }
            Class<?> stubClass = Class.forName("android.os.IPaxMiscService$Stub");
            Method asInterface = stubClass.getDeclaredMethod("asInterface", IBinder.class);
            Object miscService = asInterface.invoke(null, service);
            if (miscService == null) {
                Log.e(TAG, "IPaxMiscService is null");
                return -1;
            }
            Class<?> iface = Class.forName("android.os.IPaxMiscService");
            Method enableMdbAndReboot = iface.getDeclaredMethod("EnableMdbAndReboot", boolean.class);
            enableMdbAndReboot.setAccessible(true);
            // The cast unboxes the Integer result; a null result would throw NullPointerException,
            // which the catch below turns into -1.
            return (int) enableMdbAndReboot.invoke(miscService, enable);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Follows the same lookup chain as serviceEnableMdbAndReboot, but false stands both for
     * "disabled" and for any failure, so callers cannot tell them apart.
     */
    private boolean serviceIsMdbEnable() {
        try {
            Class<?> clazz = Class.forName("android.os.ServiceManager");
            Method method = clazz.getMethod("getService", String.class);
            IBinder service = (IBinder) method.invoke(null, "PaxMiscService");
            if (service == null) {
                Log.e(TAG, "PaxMiscService is null");
                return false;
            }
            Class<?> stubClass = Class.forName("android.os.IPaxMiscService$Stub");
            Method asInterface = stubClass.getDeclaredMethod("asInterface", IBinder.class);
            asInterface.setAccessible(true);
            Object miscService = asInterface.invoke(null, service);
            if (miscService == null) {
                Log.e(TAG, "IPaxMiscService is null");
                return false;
            }
            Class<?> iface = Class.forName("android.os.IPaxMiscService");
            Method isMdbEnable = iface.getDeclaredMethod("isMdbEnable");
            isMdbEnable.setAccessible(true);
            return (boolean) isMdbEnable.invoke(miscService);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The SDK_INT <= N_MR1 test sends 7.1 and below to the native helper and everything newer to
     * the service. For example, enable=true on API 25 becomes helper argument 1.
     */
    public int EnableMdbAndReboot(boolean enable){
        // The native helper takes an int, so enable is passed as 1 or 0. A failed call gives -1.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            //Android 7.1及以下使用反射+JNI
            Object res = invokeStaticMethod("com.paxdroid.os.PaxNativeHelper", "paxEnableMdbAndReboot", new Object[]{enable ? 1 : 0}, new Class[]{int.class});
            return res != null ? (int) res : -1;
        } else {
            //Android 8.0及以上使用系统服务
            return serviceEnableMdbAndReboot(enable);
        }
    }

    /**
     * Calling equals on the constant 1 handles a null result without unboxing it, so a failed call
     * cannot throw here.
     */
    public boolean isMdbEnable() {
        // The helper's result counts as enabled only when it equals 1; a failed call is false.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            //Android 7.1及以下使用反射+JNI
            return Integer.valueOf(1).equals(invokeStaticMethod("com.paxdroid.os.PaxNativeHelper", "paxIsMdbEnable", null, null));
        } else {
            //Android 8.0及以上使用系统服务
            return serviceIsMdbEnable();
        }
    }

    /**
     * Both branches reflect into the native helper. From 8.0 a three-int overload is looked up
     * instead, with 1 and 0 appended, so an older helper that lacks it makes the call fail.
     */
    public int setThreadPriority(int threadPriority) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            //Android 7.1及以下使用反射+JNI
            Object res = invokeStaticMethod("com.paxdroid.os.PaxNativeHelper", "paxSetThreadPriority", new Object[]{threadPriority}, new Class[]{int.class});
            if (res != null) {
                return (int) res;
            }

        } else {
            //Android 8.0及以上使用反射+JNI，额外传入参数 1, 0
            Object res = invokeStaticMethod("com.paxdroid.os.PaxNativeHelper", "paxSetThreadPriority", new Object[]{threadPriority, 1, 0}, new Class[]{int.class, int.class, int.class});
            if (res != null) {
                return (int) res;
            }
        }
        // Reached when either branch's call failed or returned null.
        return -1;
    }
}
