/*
 * Copies text to the system clipboard and reads plain text back from it on the UI thread,
 * answering each call through its native callback with the same handle. If there is no main
 * activity, neither method does anything and no callback fires.
 */
package com.eltanix.bf_ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.eltanix.bf_core.application.ApplicationContext;

public class PlatformClipboard
{
    /**
     * Label attached to every clip this class writes.
     */
    private static final String BF_CLIPBOARD_LABEL = "BF_Copied_Text";

    public static void copyStringToClipboard(final String text, final long handle)
    {
        final Activity activity = ApplicationContext.getMainActivityInstance();

        if (activity != null)
        {
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    android.content.ClipboardManager clipboardManager =
                            (android.content.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

                    if (clipboardManager != null)
                    {
                        ClipData data = ClipData.newPlainText(BF_CLIPBOARD_LABEL, text);
                        clipboardManager.setPrimaryClip(data);
                    }

                    // The copy callback fires even when no clipboard service was found, so it does
                    // not confirm that the copy happened.
                    nativePlatformClipboardCopyCallback(handle);
                }
            });
        }
    }

    public static native void nativePlatformClipboardCopyCallback(long handle);

    public static void pasteStringFromClipboard(final long handle)
    {
        final Activity activity = ApplicationContext.getMainActivityInstance();

        if (activity != null)
        {
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Stays null, and is passed on as null, when there is no clipboard service, no
                    // clip, or a clip that is not plain text.
                    String clipboardText = null;

                    ClipboardManager clipboardManager = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);

                    if (clipboardManager != null)
                    {
                        Boolean hasClip = clipboardManager.hasPrimaryClip();
                        // The clip description is only available while a clip is present.
                        Boolean isPlainText = hasClip && clipboardManager.getPrimaryClipDescription().hasMimeType(android.content.ClipDescription.MIMETYPE_TEXT_PLAIN);

                        if (hasClip && isPlainText)
                        {
                            ClipData clipData = clipboardManager.getPrimaryClip();
                            // Only the first item of the clip is read.
                            ClipData.Item item = clipData.getItemAt(0);
                            clipboardText = item.getText().toString();
                        }
                    }

                    nativePlatformClipboardPasteCallback(clipboardText, handle);
                }
            });
        }
    }

    public static native void nativePlatformClipboardPasteCallback(String pastedText, long handle);
}
