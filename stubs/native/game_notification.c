/* Stand-in for the native engine (libgame): the notification modules' native methods. Each logs
 * its name and arguments under the tag "engine" and returns nothing. No game logic. */
#include "engine.h"

/* A getter's result as text, e.g. G(n, "getMessage", "()Ljava/lang/String;"). */
#define G(o, name, sig) T((*e)->CallObjectMethod(e, o, (*e)->GetMethodID(e, (*e)->GetObjectClass(e, o), name, sig)))
#define S "()Ljava/lang/String;"

JNIEXPORT void JNICALL Java_com_eltanix_bf_1notification_NotificationManager_nativeOnNotificationReceived(JNIEnv *e, jclass c, jobject n)
{
    say(e, "nativeOnNotificationReceived(Notification %s %s, category %s, message %s, parameters %s)", G(n, "getType", S),
        G(n, "getIdentifier", S), G(n, "getCategory", S), G(n, "getMessage", S), G(n, "getParameters", "()[Ljava/lang/String;"));
}

JNIEXPORT void JNICALL Java_com_eltanix_bf_1notification_NotificationManager_nativeOnRecordLaunchFromNotification(JNIEnv *e, jclass c, jstring id)
{
    say(e, "nativeOnRecordLaunchFromNotification(%s)", T(id));
}

JNIEXPORT void JNICALL Java_com_eltanix_bf_1notification_LocalNotificationManager_onLocalNotificationTriggered(JNIEnv *e, jclass c, jstring id, jstring message, jobjectArray data)
{
    say(e, "onLocalNotificationTriggered(%s, %s, %s)", T(id), T(message), T(data));
}

JNIEXPORT void JNICALL Java_com_eltanix_bf_1notification_1google_PushNotifications_nativeOnPushTokenReceived(JNIEnv *e, jclass c, jstring token, jlong h, jobject error)
{
    say(e, "google nativeOnPushTokenReceived(%s, %lld, %s)", T(token), (long long)h, T(error));
}

JNIEXPORT void JNICALL Java_com_eltanix_bf_1notification_1amazon_PushNotifications_nativeOnPushTokenReceived(JNIEnv *e, jclass c, jstring token, jlong h, jobject error)
{
    say(e, "amazon nativeOnPushTokenReceived(%s, %lld, %s)", T(token), (long long)h, T(error));
}
