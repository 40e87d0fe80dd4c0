/* Stand-in for the native engine (libgame): bf_twitter's native callback. It logs its name and
 * arguments under the tag "engine" and returns nothing. No game logic. */
#include "engine.h"

JNIEXPORT void JNICALL Java_com_eltanix_bf_1twitter_Twitter_nativeTwitterCallback(JNIEnv *e, jclass c, jobject error, jlong cookie)
{
    say(e, "nativeTwitterCallback(%s, %lld)", T(error), (long long)cookie);
}
