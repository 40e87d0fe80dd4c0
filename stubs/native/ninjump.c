/* Stand-in for the older version's native engine (libninjump): QcEventDispatch's native methods.
 * Each logs its name and arguments under the tag "engine" and returns a neutral value; qcSleep
 * also sleeps for the time it is given. No game logic. */
#include "engine.h"
#include <unistd.h>

#define QC(type, name) JNIEXPORT type JNICALL Java_com_lanbefen_quickcharge_QcEventDispatch_##name
#define B(v) ((v) ? "true" : "false")

QC(void, qcInit)(JNIEnv *e, jobject self, jstring device) { say(e, "qcInit(%s)", T(device)); }
QC(jint, qcDecodeOpenDataSource)(JNIEnv *e, jclass c, jobject fd, jlong offset, jlong length) { say(e, "qcDecodeOpenDataSource(%s, %lld, %lld)", T(fd), (long long)offset, (long long)length); return 0; }
QC(void, qcSetHWInfo)(JNIEnv *e, jclass c, jboolean a, jboolean b, jboolean d, jboolean f, jboolean g, jboolean h, jboolean i, jboolean j)
{
    say(e, "qcSetHWInfo(%s, %s, %s, %s, %s, %s, %s, %s)", B(a), B(b), B(d), B(f), B(g), B(h), B(i), B(j));
}
QC(void, qcBench)(JNIEnv *e, jclass c, jint action) { say(e, "qcBench(%d)", action); }
QC(void, qcSetCallbacks)(JNIEnv *e, jclass c, jobject callbacks) { say(e, "qcSetCallbacks(%s)", callbacks ? "callbacks" : "null"); }
QC(jint, qcSpoolAudio)(JNIEnv *e, jclass c, jint stream, jshortArray data, jint size) { say(e, "qcSpoolAudio(%d, %d)", stream, size); return 0; }
QC(void, qcReleaseAudio)(JNIEnv *e, jclass c, jint stream) { say(e, "qcReleaseAudio(%d)", stream); }
QC(void, qcSongEnded)(JNIEnv *e, jclass c) { say(e, "qcSongEnded()"); }
QC(void, qcRender)(JNIEnv *e, jclass c) { say(e, "qcRender()"); }
QC(void, qcSleep)(JNIEnv *e, jclass c, jint ms) { say(e, "qcSleep(%d)", ms); usleep(ms * 1000); }
QC(void, qcShutDown)(JNIEnv *e, jobject self) { say(e, "qcShutDown()"); }
QC(void, qcPause)(JNIEnv *e, jclass c, jboolean pause) { say(e, "qcPause(%s)", B(pause)); }
QC(void, qcResize)(JNIEnv *e, jclass c, jint w, jint h) { say(e, "qcResize(%d, %d)", w, h); }
QC(jboolean, qcAcceleration)(JNIEnv *e, jclass c, jfloat x, jfloat y, jfloat z) { say(e, "qcAcceleration(%.1f, %.1f, %.1f)", x, y, z); return JNI_FALSE; }
QC(jboolean, qcTouchEvent)(JNIEnv *e, jclass c, jint pointer, jlong when, jfloat x, jfloat y, jfloat pressure, jfloat size, jint action, jint edges)
{
    say(e, "qcTouchEvent(%d, %lld, %.1f, %.1f, %.1f, %.1f, %d, %d)", pointer, (long long)when, x, y, pressure, size, action, edges);
    return JNI_FALSE;
}
QC(jboolean, qcKeyDown)(JNIEnv *e, jclass c, jint code, jint flags, jint meta) { say(e, "qcKeyDown(%d, %d, %d)", code, flags, meta); return JNI_FALSE; }
QC(jboolean, qcKeyUp)(JNIEnv *e, jclass c, jint code, jint flags, jint meta) { say(e, "qcKeyUp(%d, %d, %d)", code, flags, meta); return JNI_FALSE; }
QC(jstring, qcOnMessage)(JNIEnv *e, jclass c, jstring msg) { say(e, "qcOnMessage(%s)", T(msg)); return NULL; }
QC(void, qcStop)(JNIEnv *e, jclass c) { say(e, "qcStop()"); }
QC(void, qcStartThread)(JNIEnv *e, jclass c, jint dpi) { say(e, "qcStartThread(%d)", dpi); }
