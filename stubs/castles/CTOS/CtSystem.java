// Stand-in for the Castles CTOS SDK's CTOS.CtSystem (the device SDK is not served here): the
// terminal facts that io.vend.castles.CastlesSdk reads by reflection (model, factory serial
// number, power source, module versions) of one in-memory terminal.
package CTOS;

import java.util.Map;

public class CtSystem {
    public static final int ID_BIOS = 1;
    public static final int ID_LINUX_KERNEL = 2;
    public static final int ID_ROOTFS = 3;

    private static final int ERR_PARAM = 0x2301;
    // The power source byte: 0 DC adapter, 1 cradle, 2 battery, 3 USB.
    private static final byte SOURCE_BATTERY = 2;
    private static final Map<Integer, String> MODULES = Map.of(
        ID_BIOS, "BIOS 1.0.7", ID_LINUX_KERNEL, "4.19.232", ID_ROOTFS, "ROOTFS 2.3.1");

    public CtSystem() {
    }

    public String getModelName() {
        return "S1F2";
    }

    public String getFactorySNEx() {
        return "CT52S1F2000123";
    }

    public int powerSource(byte[] source) {
        if (source == null || source.length < 1) return ERR_PARAM;
        source[0] = SOURCE_BATTERY;
        return 0;
    }

    /** The version of a module, "" for an unknown module id. */
    public String getModuleVersion(int module) {
        return MODULES.getOrDefault(module, "");
    }
}
