/*
 * Stand-in for the PAX terminal's libpaxmdbjni.so: the native methods of pax.util.MDBManager over
 * an in-memory MDB bus. /dev/mdb_master and /dev/mdb_slave are the two ends of one bus, each
 * opened once at a time. Words written on one end wait in its output buffer until the other end
 * reads, which moves them into that end's input buffer. Flush clears the input (1), output (2) or
 * both (3) buffers of an end. Every call on an fd that is not open answers -1.
 */
#include <jni.h>
#include <string.h>

#define WORDS 64
#define FIRST_FD 3

static const char *paths[2] = {"/dev/mdb_master", "/dev/mdb_slave"};

static struct end {
    int open, mode, naddr, nin, nout;
    jbyte addr[8];
    jshort in[WORDS], out[WORDS];
} ends[2];

static struct end *end_of(jint fd) {
    int i = fd - FIRST_FD;
    return i >= 0 && i < 2 && ends[i].open ? &ends[i] : NULL;
}

JNIEXPORT jint JNICALL Java_pax_util_MDBManager_MdbOpen(JNIEnv *env, jclass cls, jstring path) {
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    int fd = -1;
    for (int i = 0; i < 2; i++) {
        if (strcmp(p, paths[i]) == 0 && !ends[i].open) {
            memset(&ends[i], 0, sizeof ends[i]);
            ends[i].open = 1;
            fd = FIRST_FD + i;
        }
    }
    (*env)->ReleaseStringUTFChars(env, path, p);
    return fd;
}

JNIEXPORT jint JNICALL Java_pax_util_MDBManager_MdbClose(JNIEnv *env, jclass cls, jint fd) {
    struct end *e = end_of(fd);
    if (!e) return -1;
    e->open = 0;
    return 0;
}

JNIEXPORT jint JNICALL Java_pax_util_MDBManager_MdbSetMode(JNIEnv *env, jclass cls, jint fd, jint mode) {
    struct end *e = end_of(fd);
    if (!e) return -1;
    e->mode = mode;
    return 0;
}

JNIEXPORT jint JNICALL Java_pax_util_MDBManager_MdbpSetAddr(JNIEnv *env, jclass cls, jint fd, jbyteArray addr, jint len) {
    struct end *e = end_of(fd);
    if (!e || len < 0 || len > (jint) sizeof e->addr || len > (*env)->GetArrayLength(env, addr)) return -1;
    (*env)->GetByteArrayRegion(env, addr, 0, len, e->addr);
    e->naddr = len;
    return 0;
}

JNIEXPORT jint JNICALL Java_pax_util_MDBManager_MdbWrite(JNIEnv *env, jclass cls, jint fd, jshortArray buf, jint count) {
    struct end *e = end_of(fd);
    if (!e || count < 0 || count > (*env)->GetArrayLength(env, buf)) return -1;
    if (count > WORDS - e->nout) count = WORDS - e->nout;
    (*env)->GetShortArrayRegion(env, buf, 0, count, e->out + e->nout);
    e->nout += count;
    return count;
}

/* The timing arguments do not apply to an in-memory bus: a read answers what has arrived. */
JNIEXPORT jint JNICALL Java_pax_util_MDBManager_MdbRead(JNIEnv *env, jclass cls, jint fd, jshortArray buf, jint count,
                                                        jint timeoutUs, jint intervalUs, jint returnOnModeset) {
    struct end *e = end_of(fd);
    if (!e || count < 0 || count > (*env)->GetArrayLength(env, buf)) return -1;
    struct end *peer = &ends[1 - (e - ends)];
    int moved = peer->nout < WORDS - e->nin ? peer->nout : WORDS - e->nin;
    memcpy(e->in + e->nin, peer->out, moved * sizeof(jshort));
    memmove(peer->out, peer->out + moved, (peer->nout - moved) * sizeof(jshort));
    e->nin += moved;
    peer->nout -= moved;
    int n = count < e->nin ? count : e->nin;
    (*env)->SetShortArrayRegion(env, buf, 0, n, e->in);
    memmove(e->in, e->in + n, (e->nin - n) * sizeof(jshort));
    e->nin -= n;
    return n;
}

JNIEXPORT jint JNICALL Java_pax_util_MDBManager_MdbFlush(JNIEnv *env, jclass cls, jint fd, jint selector) {
    struct end *e = end_of(fd);
    if (!e) return -1;
    if (selector & 1) e->nin = 0;
    if (selector & 2) e->nout = 0;
    return 0;
}
