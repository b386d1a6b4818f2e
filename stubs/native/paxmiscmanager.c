/* Stand-in for the PAX terminal's libpaxmiscmanager.so, the native of pax.util.MiscManager:
 * two in-memory power switches that PowerCtrl turns on (1) or off (0), answering 0. */
#include <jni.h>

static int power[2];

JNIEXPORT jint JNICALL Java_pax_util_MiscManager_PowerCtrl(JNIEnv *env, jclass cls, jint id, jint on) {
    if (id < 0 || id > 1) return -2;
    power[id] = on;
    return 0;
}
