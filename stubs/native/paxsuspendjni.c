/* Stand-in for the PAX terminal's libpaxsuspendjni.so, the natives of pax.util.WakeManager:
 * wake-up settings held in memory and read back. */
#include <jni.h>
#include <string.h>

static jboolean tp, proximity, icc, mag, ethernet;
static char magic[64];
static int has_magic;
static jint recent;
static jint pulses; /* the last wake-up pulse's count */

#define SETTER(name, var) \
    JNIEXPORT void JNICALL Java_pax_util_WakeManager_Set##name##WakeupEnabled(JNIEnv *env, jclass cls, jboolean en) { var = en; }
#define GETTER(name, var) \
    JNIEXPORT jboolean JNICALL Java_pax_util_WakeManager_Is##name##WakeupEnabled(JNIEnv *env, jclass cls) { return var; }
SETTER(TpDoubleClick, tp) GETTER(TpDoubleClick, tp)
SETTER(ProximitySensor, proximity) GETTER(ProximitySensor, proximity)
SETTER(Icc, icc)
SETTER(Ethernet, ethernet) GETTER(Ethernet, ethernet)

JNIEXPORT jint JNICALL Java_pax_util_WakeManager_SetMagWakeupEnabled(JNIEnv *env, jclass cls, jboolean en) {
    mag = en;
    return 0;
}

JNIEXPORT void JNICALL Java_pax_util_WakeManager_SetEthernetMagicNumber(JNIEnv *env, jclass cls, jstring mac) {
    has_magic = mac != NULL;
    if (!has_magic) return;
    const char *s = (*env)->GetStringUTFChars(env, mac, NULL);
    strncpy(magic, s, sizeof magic - 1);
    (*env)->ReleaseStringUTFChars(env, mac, s);
}

JNIEXPORT jstring JNICALL Java_pax_util_WakeManager_GetEthernetMagicNumber(JNIEnv *env, jclass cls) {
    return has_magic ? (*env)->NewStringUTF(env, magic) : NULL;
}

JNIEXPORT jint JNICALL Java_pax_util_WakeManager_SetRecentWakeupSource(JNIEnv *env, jclass cls, jint id) {
    recent = id;
    return 0;
}

JNIEXPORT jint JNICALL Java_pax_util_WakeManager_GetRecentWakeupSource(JNIEnv *env, jclass cls) {
    return recent;
}

/* returns how many pulses were sent */
JNIEXPORT jint JNICALL Java_pax_util_WakeManager_SendWakeupPulse(JNIEnv *env, jclass cls, jint times) {
    pulses = times;
    return pulses;
}
