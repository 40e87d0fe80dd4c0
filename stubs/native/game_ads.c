/* Stand-in for the native engine (libgame): the natives of bf_ads and bf_google_video_ads. Each
 * logs its name and arguments under the tag "engine" and returns nothing. No game logic. */
#include "engine.h"

JNIEXPORT void JNICALL Java_com_eltanix_bf_1ads_google_1mobile_1ads_InterstitialAd_nativeInterstitialSignal(JNIEnv *e, jobject o, jlong ptr, jint code, jobject error)
{
    say(e, "nativeInterstitialSignal(%lld, %d, %s)", (long long)ptr, code, T(error));
}

#define VIDEO(name) JNIEXPORT void JNICALL Java_com_eltanix_bf_1google_1video_1ads_GoogleVideoAds_##name
VIDEO(nativePreloadAdCallback)(JNIEnv *e, jclass c, jlong handle, jobject error) { say(e, "nativePreloadAdCallback(%lld, %s)", (long long)handle, T(error)); }
VIDEO(nativeIsAdReadyCallback)(JNIEnv *e, jclass c, jlong handle, jboolean ready, jobject error) { say(e, "nativeIsAdReadyCallback(%lld, %s, %s)", (long long)handle, ready ? "true" : "false", T(error)); }
VIDEO(nativeShowVideoCallback)(JNIEnv *e, jclass c, jlong handle, jfloat amount, jstring type, jobject error) { say(e, "nativeShowVideoCallback(%lld, %.1f, %s, %s)", (long long)handle, amount, T(type), T(error)); }
