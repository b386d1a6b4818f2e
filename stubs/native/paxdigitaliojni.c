/* Stand-in for the PAX terminal's libpaxdigitaliojni.so, the natives of pax.util.DigitalIOManager:
 * an in-memory digital I/O block of 32 pins, each holding the level last set. */
#include <jni.h>

static int pins[32];

JNIEXPORT jint JNICALL Java_pax_util_DigitalIOManager_DigitalIOGet(JNIEnv *env, jclass cls, jint pin) {
    return pin < 0 || pin > 31 ? -1 : pins[pin];
}

JNIEXPORT jint JNICALL Java_pax_util_DigitalIOManager_DigitalIOSet(JNIEnv *env, jclass cls, jint pin, jint val) {
    if (pin < 0 || pin > 31) return -1;
    pins[pin] = val;
    return 0;
}
