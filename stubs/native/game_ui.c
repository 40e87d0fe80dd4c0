/* Stand-in for the native engine (libgame): bf_ui's native callbacks. Each logs its name and
 * arguments under the tag "engine" and returns nothing. No game logic. */
#include "engine.h"

#define UI(name) JNIEXPORT void JNICALL Java_com_eltanix_bf_1ui_##name
#define B(z) ((z) ? "true" : "false")
UI(DatePicker_nativeDatePickerDismissed)(JNIEnv *e, jclass c, jboolean canceled, jdouble time, jlong h) { say(e, "nativeDatePickerDismissed(%s, %.0f, %lld)", B(canceled), time, (long long)h); }
UI(EmailCompose_nativeEmailComposeDismissed)(JNIEnv *e, jclass c, jboolean success, jobject error, jlong h) { say(e, "nativeEmailComposeDismissed(%s, %s, %lld)", B(success), T(error), (long long)h); }
UI(PlatformAlert_nativeAlertDismissedCallback)(JNIEnv *e, jclass c, jint button, jobject error, jlong h) { say(e, "nativeAlertDismissedCallback(%d, %s, %lld)", button, T(error), (long long)h); }
UI(PlatformDialog_nativeDialogDismissedCallback)(JNIEnv *e, jclass c, jint button, jobject error, jlong h) { say(e, "nativeDialogDismissedCallback(%d, %s, %lld)", button, T(error), (long long)h); }
UI(PlatformClipboard_nativePlatformClipboardCopyCallback)(JNIEnv *e, jclass c, jlong h) { say(e, "nativePlatformClipboardCopyCallback(%lld)", (long long)h); }
UI(PlatformClipboard_nativePlatformClipboardPasteCallback)(JNIEnv *e, jclass c, jstring s, jlong h) { say(e, "nativePlatformClipboardPasteCallback(%s, %lld)", T(s), (long long)h); }
UI(TextInput_nativeTextInputDismissed)(JNIEnv *e, jclass c, jboolean canceled, jstring s, jlong h) { say(e, "nativeTextInputDismissed(%s, %s, %lld)", B(canceled), T(s), (long long)h); }
UI(VideoActivity_nativeVideoActivityDismissed)(JNIEnv *e, jclass c, jobject error, jlong h) { say(e, "nativeVideoActivityDismissed(%s, %lld)", T(error), (long long)h); }
UI(WebView_nativeWebViewDismissed)(JNIEnv *e, jclass c, jlong h) { say(e, "nativeWebViewDismissed(%lld)", (long long)h); }
