/* Stand-in for the native engines: shared helpers. Every native method logs its name and arguments
 * to android.util.Log under the tag "engine" and returns a neutral value. No game logic. */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <alloca.h>

static void say(JNIEnv *e, const char *format, ...)
{
    char text[4096];
    va_list args;
    va_start(args, format);
    vsnprintf(text, sizeof text, format, args);
    va_end(args);
    jclass log = (*e)->FindClass(e, "android/util/Log");
    jmethodID i = (*e)->GetStaticMethodID(e, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*e)->CallStaticIntMethod(e, log, i, (*e)->NewStringUTF(e, "engine"), (*e)->NewStringUTF(e, text));
}

/* An object's text: String.valueOf, or Arrays.deepToString for an object array. */
static char *text(JNIEnv *e, jobject o, char *buf, size_t n)
{
    jstring s;
    if (o && (*e)->IsInstanceOf(e, o, (*e)->FindClass(e, "[Ljava/lang/Object;"))) {
        jclass a = (*e)->FindClass(e, "java/util/Arrays");
        s = (*e)->CallStaticObjectMethod(e, a, (*e)->GetStaticMethodID(e, a, "deepToString", "([Ljava/lang/Object;)Ljava/lang/String;"), o);
    } else {
        jclass c = (*e)->FindClass(e, "java/lang/String");
        s = (*e)->CallStaticObjectMethod(e, c, (*e)->GetStaticMethodID(e, c, "valueOf", "(Ljava/lang/Object;)Ljava/lang/String;"), o);
    }
    const char *c = (*e)->GetStringUTFChars(e, s, NULL);
    snprintf(buf, n, "%s", c);
    (*e)->ReleaseStringUTFChars(e, s, c);
    return buf;
}

/* An object argument's text, e.g. say(e, "f(%s)", T(o)). */
#define T(o) text(e, (jobject)(o), alloca(2048), 2048)
