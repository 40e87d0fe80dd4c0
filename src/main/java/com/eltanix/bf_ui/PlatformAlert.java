package com.eltanix.bf_ui;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.error.PlatformError;

public class PlatformAlert
{
    /**
     * These mirror DialogInterface's button ids, so the click listener's which value is forwarded
     * unchanged.
     */
    public static final int POSITIVE = DialogInterface.BUTTON_POSITIVE;
    public static final int NEGATIVE = DialogInterface.BUTTON_NEGATIVE;
    public static final int NEUTRAL = DialogInterface.BUTTON_NEUTRAL;
    /**
     * Sent together with a non-null error whenever no button was tapped.
     */
    public static final int INVALID = -1;

    /**
     * The native callback called when a button on the alert is tapped.
     *
     * @param button The button tapped by the user. One of PlatformAlert.POSITIVE,
     *               PlatformAlert.NEGATIVE, or PlatformAlert.NEUTRAL.
     * @param error  Error message, if PlatformError.Code is not PlatformError.CODE_SUCCESS.
     * @param handle A dialog handle used to respond to the callback.
     */
    public static native void nativeAlertDismissedCallback(int button, PlatformError error, long handle);

    /**
     * Launches the alert dialog.
     *
     * @param title          Title for the alert.
     * @param message        Message for the alert.
     * @param yesButton      Yes text or empty for no button to be created.
     * @param noButton       No text or empty for no button to be created.
     * @param neutralButton  Neutral text or empty for no button to be created.
     * @param cancelable The alert is cancelable
     * Note: Please refer to nativeAlertDismissedCallback for the callback parameters.
     */
    public static void show(final String title, final String message,
            final String yesButton, final String noButton, final String neutralButton,
            final boolean cancelable, final long handle)
    {
        final Context activity = ApplicationContext.getMainActivityInstance();
        if(activity == null)
        {
            // With no activity the callback fires synchronously on the calling thread with error
            // code 3. No dialog is created.
            nativeAlertDismissedCallback(INVALID,
                    UIResponse.createError(UIResponse.INTERNAL_ERROR, "ApplicationContext main activity is null"), handle);
        }
        else
        {
            ApplicationContext.runOnMainThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // cancelable controls whether back or an outside touch cancels the dialog. A
                    // cancel is reported through the OnCancelListener below, not the button
                    // listener.
                    AlertDialog dialog = new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Dialog_Alert).setCancelable(cancelable).create();
                    dialog.setTitle(title);
                    dialog.setMessage(message);
                    // One listener serves all three buttons. which tells them apart.
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Dismissed before the native callback, so the dialog is already
                            // closing when native reacts.
                            dialog.dismiss();
                            nativeAlertDismissedCallback(which, null, handle);
                        }
                    };

                    // Null or empty text leaves the button out. If all three are empty, the dialog
                    // can only end through cancel, and only when cancelable is true.
                    if(yesButton != null && !yesButton.isEmpty())
                    {
                        dialog.setButton(DialogInterface.BUTTON_POSITIVE, yesButton, listener);
                    }

                    if(noButton != null && !noButton.isEmpty())
                    {
                        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, noButton, listener);
                    }

                    if(neutralButton != null && !neutralButton.isEmpty())
                    {
                        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, neutralButton, listener);
                    }

                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public void onCancel(DialogInterface dialog)
                        {
                            // Cancel reports INVALID with error code 2 instead of a button.
                            nativeAlertDismissedCallback(INVALID, UIResponse.createError(UIResponse.CANCELED, "User cancelled"), handle);
                        }
                    });
                    dialog.show();
                }
            });
        }
    }
}
