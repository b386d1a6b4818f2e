/*
 * Stand-in for the PAX firmware's "PaxMiscService" system service (android.os.IPaxMiscService),
 * MDB part: whether the terminal's MDB port is enabled. In memory: EnableMdbAndReboot sets the
 * setting (there is no reboot to make) and answers 0; isMdbEnable reads the setting.
 */
package com.paxdroid.os;

import android.os.IPaxMiscService;

public class PaxMiscService extends IPaxMiscService.Stub {
    private boolean mdbEnabled;

    @Override
    public synchronized boolean isMdbEnable() {
        return mdbEnabled;
    }

    @Override
    public synchronized int EnableMdbAndReboot(boolean enable) {
        mdbEnabled = enable;
        return 0;
    }
}
