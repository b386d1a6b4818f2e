/* Stand-in for the PAX terminal's libpaximlinkjni.so, the natives of pax.util.ImlinkManager:
 * an in-memory imlink device (status, red and green LEDs, card slot). Calls that need the device
 * throw IOException while it is not open. pax.util.ImlinkCard (test class path) drives the slot. */
#include <jni.h>

enum { NOT_OPEN = 0, CONNECTED = 4 };
static int status = NOT_OPEN;
static int leds[3];
static jboolean card;

static int closed(JNIEnv *env) {
    if (status != NOT_OPEN) return 0;
    (*env)->ThrowNew(env, (*env)->FindClass(env, "java/io/IOException"), "imlink device not open");
    return 1;
}

JNIEXPORT jint JNICALL Java_pax_util_ImlinkManager_ImlinkOpen(JNIEnv *env, jclass cls) {
    status = CONNECTED;
    return status;
}

JNIEXPORT void JNICALL Java_pax_util_ImlinkManager_ImlinkClose(JNIEnv *env, jclass cls) {
    if (closed(env)) return;
    status = NOT_OPEN;
    leds[1] = leds[2] = 0;
}

JNIEXPORT jint JNICALL Java_pax_util_ImlinkManager_ImlinkGetStatus(JNIEnv *env, jclass cls) {
    return status;
}

/* onoff: 0 off, 1 on, 2 blinking */
JNIEXPORT jboolean JNICALL Java_pax_util_ImlinkManager_ImlinkLed(JNIEnv *env, jclass cls, jint id, jint onoff, jstring s) {
    if (closed(env) || id < 1 || id > 2) return JNI_FALSE;
    leds[id] = onoff;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_pax_util_ImlinkManager_ImlinkCardInsertDetect(JNIEnv *env, jclass cls) {
    return closed(env) ? JNI_FALSE : card;
}

JNIEXPORT void JNICALL Java_pax_util_ImlinkCard_insert(JNIEnv *env, jclass cls, jboolean in) {
    card = in;
}
