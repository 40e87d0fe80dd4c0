/* Stand-in for the native engine (libgame): bf_swrve's native methods. Each logs its name and
 * arguments under the tag "engine". No game logic. */
#include "engine.h"
#include <string.h>

JNIEXPORT void JNICALL Java_com_eltanix_bf_1swrve_BFSwrve_nativeResponseCodeCallback(JNIEnv *e, jclass c, jlong handle, jint code)
{
    say(e, "nativeResponseCodeCallback(%lld, %d)", (long long)handle, code);
}

JNIEXPORT void JNICALL Java_com_eltanix_bf_1swrve_BFSwrveExtended_nativeMessageDismissedCallback(JNIEnv *e, jclass c, jobjectArray links)
{
    char urls[3000] = "";
    jsize n = (*e)->GetArrayLength(e, links);
    for (jsize i = 0; i < n; i++) {
        jobject link = (*e)->GetObjectArrayElement(e, links, i);
        jmethodID getUrl = (*e)->GetMethodID(e, (*e)->GetObjectClass(e, link), "getUrl", "()Ljava/lang/String;");
        snprintf(urls + strlen(urls), sizeof urls - strlen(urls), "%s%s", i ? ", " : "", T((*e)->CallObjectMethod(e, link, getUrl)));
    }
    say(e, "nativeMessageDismissedCallback([%s])", urls);
}
