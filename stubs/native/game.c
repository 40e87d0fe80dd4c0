/* Stand-in for the native engine (libgame): bf_core's native methods. Each logs its name and
 * arguments under the tag "engine" and returns a neutral value. No game logic. */
#include "engine.h"

#define BRIDGE(name) JNIEXPORT void JNICALL Java_com_eltanix_bf_1core_jni_NativeBridge_##name
BRIDGE(nativeStart)(JNIEnv *e, jclass c) { say(e, "nativeStart()"); }
BRIDGE(nativeCreate)(JNIEnv *e, jclass c, jint w, jint h) { say(e, "nativeCreate(%d, %d)", w, h); }
BRIDGE(nativeSurfaceChanged)(JNIEnv *e, jclass c, jint w, jint h) { say(e, "nativeSurfaceChanged(%d, %d)", w, h); }
BRIDGE(nativeUpdate)(JNIEnv *e, jclass c) { say(e, "nativeUpdate()"); }
BRIDGE(nativeSuspend)(JNIEnv *e, jclass c) { say(e, "nativeSuspend()"); }
BRIDGE(nativeResume)(JNIEnv *e, jclass c) { say(e, "nativeResume()"); }
BRIDGE(nativeOnRenderContextCreated)(JNIEnv *e, jclass c) { say(e, "nativeOnRenderContextCreated()"); }
BRIDGE(nativeOnRenderContextDestroyed)(JNIEnv *e, jclass c) { say(e, "nativeOnRenderContextDestroyed()"); }
BRIDGE(nativeOnTouchEvent)(JNIEnv *e, jclass c, jint type, jint id, jfloat x, jfloat y, jlong t) { say(e, "nativeOnTouchEvent(%d, %d, %.1f, %.1f, %lld)", type, id, x, y, (long long)t); }
BRIDGE(nativeOnKeyEvent)(JNIEnv *e, jclass c, jint type, jint code, jlong t) { say(e, "nativeOnKeyEvent(%d, %d, %lld)", type, code, (long long)t); }
BRIDGE(nativeOnWindowEvent)(JNIEnv *e, jclass c, jboolean focus) { say(e, "nativeOnWindowEvent(%s)", focus ? "true" : "false"); }

#define APP(name) JNIEXPORT void JNICALL Java_com_eltanix_bf_1core_jni_Application_##name
APP(onApplicationLaunch)(JNIEnv *e, jclass c) { say(e, "onApplicationLaunch()"); }
APP(onApplicationBecameActive)(JNIEnv *e, jclass c) { say(e, "onApplicationBecameActive()"); }
APP(onApplicationResignedActive)(JNIEnv *e, jclass c) { say(e, "onApplicationResignedActive()"); }
APP(onApplicationPause)(JNIEnv *e, jclass c, jlong pause) { say(e, "onApplicationPause(%lld)", (long long)pause); }
APP(onHandleUrl)(JNIEnv *e, jclass c, jobject link)
{
    jclass d = (*e)->GetObjectClass(e, link);
    jobject url = (*e)->CallObjectMethod(e, link, (*e)->GetMethodID(e, d, "getUrl", "()Ljava/lang/String;"));
    say(e, "onHandleUrl(DeepLinkData %s)", T(url));
}

JNIEXPORT void JNICALL Java_com_eltanix_bf_1core_information_Information_nativeAdvertisingInfoCallback(JNIEnv *e, jclass c, jstring id, jboolean limit, jobject error, jlong handle)
{
    say(e, "nativeAdvertisingInfoCallback(%s, %s, %s, %lld)", T(id), limit ? "true" : "false", T(error), (long long)handle);
}
