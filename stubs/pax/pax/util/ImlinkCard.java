// Test hook of the paximlinkjni stand-in (stubs/native/paximlinkjni.c), not of any PAX class:
// puts a card into the imlink reader's slot or takes it out.
package pax.util;

public final class ImlinkCard {
    private ImlinkCard() {
    }

    public static native void insert(boolean in);

    static {
        System.loadLibrary("paximlinkjni");
    }
}
