/* Stand-in for the PAX terminal's libpaxexecutivejni.so, the natives of pax.util.ExecutiveApi:
 * one executive port wired as a loopback, so what is written comes back on read until flushed. */
#include <jni.h>
#include <string.h>

#define FD 7
#define CAP 512
static int opened;
static jshort buf[CAP];
static int count;

JNIEXPORT jint JNICALL Java_pax_util_ExecutiveApi_Open(JNIEnv *env, jclass cls, jstring port) {
    if (opened) return -1; /* busy */
    opened = 1;
    count = 0;
    return FD;
}

JNIEXPORT jint JNICALL Java_pax_util_ExecutiveApi_Close(JNIEnv *env, jclass cls, jint fd) {
    if (fd != FD || !opened) return -1;
    opened = 0;
    return 0;
}

/* type: 1 input buffer, 2 output buffer (always empty: the loopback delivers at once), 3 both */
JNIEXPORT jint JNICALL Java_pax_util_ExecutiveApi_Flush(JNIEnv *env, jclass cls, jint fd, jint type) {
    if (fd != FD || !opened || type < 1 || type > 3) return -1;
    if (type & 1) count = 0;
    return 0;
}

JNIEXPORT jint JNICALL Java_pax_util_ExecutiveApi_Write(JNIEnv *env, jclass cls, jint fd, jshortArray data, jint len) {
    if (fd != FD || !opened || len < 0 || len > (*env)->GetArrayLength(env, data)) return -1;
    if (len > CAP - count) len = CAP - count;
    (*env)->GetShortArrayRegion(env, data, 0, len, buf + count);
    count += len;
    return len;
}

/* Answers at once what the loopback holds, up to len; nothing is ever late, so timeout goes unused. */
JNIEXPORT jint JNICALL Java_pax_util_ExecutiveApi_Read(JNIEnv *env, jclass cls, jint fd, jshortArray data,
                                                       jint timeout, jint len, jint type) {
    if (fd != FD || !opened || len < 0 || len > (*env)->GetArrayLength(env, data)) return -1;
    if (len > count) len = count;
    (*env)->SetShortArrayRegion(env, data, 0, len, buf);
    memmove(buf, buf + len, (count - len) * sizeof(jshort));
    count -= len;
    return len;
}
