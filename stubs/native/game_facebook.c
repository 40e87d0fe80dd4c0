/* Stand-in for the native engine (libgame): bf_facebook's native callbacks. Each logs its name and
 * arguments under the tag "engine" and returns nothing. No game logic. */
#include "engine.h"
#include <string.h>

#define FB(name) JNIEXPORT void JNICALL Java_com_eltanix_bf_1facebook_Facebook_##name
FB(nativeSDKInitializedCallback)(JNIEnv *e, jclass c) { say(e, "nativeSDKInitializedCallback()"); }
FB(nativeLoginCallback)(JNIEnv *e, jclass c, jobject error, jlong h) { say(e, "nativeLoginCallback(%s, %lld)", T(error), (long long)h); }
FB(nativeResponseCallback)(JNIEnv *e, jclass c, jobject error, jlong h) { say(e, "nativeResponseCallback(%s, %lld)", T(error), (long long)h); }
FB(nativeExecuteGraphActionCallback)(JNIEnv *e, jclass c, jobject error, jlong h) { say(e, "nativeExecuteGraphActionCallback(%s, %lld)", T(error), (long long)h); }
FB(nativeLoadFriendsCallback)(JNIEnv *e, jclass c, jobject error, jobjectArray friends, jlong h) { say(e, "nativeLoadFriendsCallback(%s, %s, %lld)", T(error), T(friends), (long long)h); }
FB(nativeLoadFriendScoresCallback)(JNIEnv *e, jclass c, jobject error, jobjectArray scores, jlong h) { say(e, "nativeLoadFriendScoresCallback(%s, %s, %lld)", T(error), T(scores), (long long)h); }
FB(nativeLoadScoreCallback)(JNIEnv *e, jclass c, jobject error, jlong score, jlong h) { say(e, "nativeLoadScoreCallback(%s, %lld, %lld)", T(error), (long long)score, (long long)h); }

/* The extended profile's key/value strings (PersonExtended.getData). */
FB(nativeLoadMeCallback)(JNIEnv *e, jclass c, jobject error, jobject person, jobject extended, jlong h)
{
    jobject data = NULL;
    if (extended)
        data = (*e)->CallObjectMethod(e, extended, (*e)->GetMethodID(e, (*e)->GetObjectClass(e, extended), "getData", "()[Ljava/lang/String;"));
    say(e, "nativeLoadMeCallback(%s, %s, %s, %lld)", T(error), T(person), T(data), (long long)h);
}

/* The photo as its size in bytes, and a PNG's width and height from its header. */
FB(nativeLoadFriendPhotoCallback)(JNIEnv *e, jclass c, jobject error, jbyteArray photo, jlong h)
{
    char what[64] = "null";
    if (photo) {
        unsigned char b[24] = { 0 };
        jsize n = (*e)->GetArrayLength(e, photo);
        (*e)->GetByteArrayRegion(e, photo, 0, n < 24 ? n : 24, (jbyte *)b);
        if (n >= 24 && !memcmp(b + 1, "PNG", 3))
            snprintf(what, sizeof what, "%d bytes, PNG %ux%u", (int)n, (b[16] << 24 | b[17] << 16 | b[18] << 8 | b[19]), (b[20] << 24 | b[21] << 16 | b[22] << 8 | b[23]));
        else
            snprintf(what, sizeof what, "%d bytes", (int)n);
    }
    say(e, "nativeLoadFriendPhotoCallback(%s, %s, %lld)", T(error), what, (long long)h);
}
