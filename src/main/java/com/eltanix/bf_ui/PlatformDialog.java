/*
 * Shows a dialog with a title, a message and a list of buttons, one per string, and reports the
 * tapped one to native code. show builds the dialog on the main thread and hands the strings to
 * the adapter. Each adapter button dismisses the dialog and passes its list position as the button
 * index, while a cancel reports index 0 with a CANCELED error. Nothing happens, and no callback
 * fires, when there is no main activity.
 */
package com.eltanix.bf_ui;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.error.PlatformError;

public class PlatformDialog
{
    /**
     * The native callback called when a button on the dialog is tapped.
     *
     * @param button The button tapped by the user.
     * @param error  Error message, if PlatformError.Code is not PlatformError.CODE_SUCCESS.
     * @param handle A dialog handle used to respond to the callback.
     */
    public static native void nativeDialogDismissedCallback(int button, PlatformError error, long handle);

    /**
     * Launches the alert dialog.
     *
     * @param title        Title for the alert.
     * @param message      Message for the alert.
     * @param buttons_text Array of strings for each button.
     *                     Note: Please refer to nativeDialogDismissedCallback for the callback parameters.
     */
    public static void show(final String title, final String message, final String [] buttons_text,
                            final long handle)
    {
        final Context activity = ApplicationContext.getMainActivityInstance();

        if(activity != null)
        {
            ApplicationContext.runOnMainThread(new Runnable()
            {
                @Override
                public void run()
                {
                    AppCompatDialog dialog = new AppCompatDialog(activity, R.style.Theme_AppCompat_Dialog_Alert);

                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public void onCancel(DialogInterface dialog)
                        {
                            dialog.dismiss();
                            // Index 0 is also the first button's position, so only the error
                            // argument tells a cancel apart from a tap on the first button.
                            nativeDialogDismissedCallback(0,
                                    UIResponse.createError(UIResponse.CANCELED, "User canceled"), handle);
                        }
                    });

                    dialog.setContentView(R.layout.dialog);
                    dialog.setTitle(title);

                    TextView messageTextView = (TextView) dialog.findViewById(R.id.messageView);
                    messageTextView.setText(message);

                    ListView listView = (ListView) dialog.findViewById(R.id.listView);
                    // The dialog and handle are passed to the adapter so each button can dismiss
                    // the dialog and report on its own.
                    listView.setAdapter(new MultiChoiceDialogListAdaptor(activity, R.layout.dialog_button, buttons_text, dialog, handle));

                    dialog.show();
                }
            });
        }
    }

    /**
     * Turns each string into a button, and the string's position in the array is the index
     * reported.
     */
    private static class MultiChoiceDialogListAdaptor extends ArrayAdapter<String>
    {
        private int m_layout_resouce;
        private long m_handle;
        private AppCompatDialog m_parentDialog;

        public MultiChoiceDialogListAdaptor(final Context context, int layout_resource, String [] buttons_text, AppCompatDialog parentDialog, long handle)
        {
            super(context, layout_resource, buttons_text);
            m_layout_resouce = layout_resource;
            m_handle = handle;
            m_parentDialog = parentDialog;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A new view gets its click listener once; the listener reads the tag at click time,
            // so a recycled button reports the position it was last bound to.
            if(convertView == null)
            {
                final AppCompatButton button = (AppCompatButton) LayoutInflater.from(parent.getContext()).inflate(this.m_layout_resouce, parent, false);
                button.setTag(position);
                button.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        int button_id = (int) button.getTag();

                        // dismiss() does not fire the cancel listener, so a tap produces a single
                        // callback.
                        m_parentDialog.dismiss();
                        nativeDialogDismissedCallback(button_id, null, m_handle);
                    }
                });
                button.setText(getItem(position));
                convertView = button;
            }
            else
            {
                final AppCompatButton button = ((AppCompatButton)convertView);
                button.setText(getItem(position));
                // Resetting the tag on reuse keeps the reported index in step with the label
                // shown.
                button.setTag(position);
            }

            return convertView;
        }
    }
}
