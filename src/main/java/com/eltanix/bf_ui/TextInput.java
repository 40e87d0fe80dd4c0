/*
 * Shows a text-entry dialog over the main activity and reports the outcome to native code through
 * nativeTextInputDismissed, tagged with the caller's callback handle. When no main activity
 * exists, show returns an error right away and no callback is made. Otherwise it posts the dialog
 * construction to the main thread and returns null, so the native result arrives later. The
 * positive button sends canceled=false with the typed text; the negative button and a cancel send
 * canceled=true with null text.
 */
package com.eltanix.bf_ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.error.PlatformError;

public class TextInput
{
	/* UI response code if the text input activity fails to display because main activity is null. */
	public static final int TEXT_INPUT_REPONSE_CODE_MAIN_ACTIVITY_NULL = 1;

	/* Native callback signaling that the text input dialog was dismissed. */
	public static native void nativeTextInputDismissed(boolean canceled, String text, long callbackHandle);

	public static PlatformError show(
		final String initialText,
		final String placeholderText,
		final String positiveButtonText,
		final String negativeButtonText,
		final long callbackHandle)
	{
		// The activity is read on the calling thread, so the null check happens before any UI work
		// is queued.
		final Activity activity = ApplicationContext.getMainActivityInstance();
		PlatformError error = null;
		if(null == activity)
		{
			error = new PlatformError("ui", "ApplicationContext main activity is null.", TEXT_INPUT_REPONSE_CODE_MAIN_ACTIVITY_NULL);
		}
		else
		{
			Runnable r = new Runnable()
			{
				public void run()
				{
					// layout to hold components
					final LinearLayout layout = new LinearLayout(activity);
			        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			        layout.setOrientation(LinearLayout.VERTICAL);
			        layout.setPadding(10, 10, 10, 10);

			        final EditText textField = new EditText(activity);
			        textField.setText(initialText);
			        textField.setHint(placeholderText);
			        textField.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			        // Typed and pasted input is capped at 31 characters by this length filter.
			        textField.setFilters(new InputFilter[] { new InputFilter.LengthFilter( 31 ) });
			        textField.setFocusableInTouchMode(true);
			        textField.setFocusable(true);
			        layout.addView(textField);

			        // display dialogue
					AlertDialog.Builder alert = new AlertDialog.Builder(activity);
					alert.setView(layout);
			        // Because the dialog is cancelable, back press or an outside touch closes it
			        // without either button, which is why the cancel listener below is also
			        // needed.
			        alert.setCancelable(true)
			         .setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
			        	 @Override
			        	 public void onClick(DialogInterface dialog, int id)
					     {
			        		 nativeTextInputDismissed(false, textField.getText().toString(), callbackHandle);
			        		 dialog.dismiss();
					     }
			         })
			         .setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							nativeTextInputDismissed(true, null, callbackHandle);
							dialog.dismiss();
						}
			        	  
			          });
					Dialog d = alert.create();
					// The cancel listener is set on the created dialog, so a cancel still reports
					// canceled=true to native code.
					d.setOnCancelListener(new DialogInterface.OnCancelListener() {
						
						@Override
						public void onCancel( DialogInterface i )
						{
							nativeTextInputDismissed(true, null, callbackHandle);
						}
					});
					d.show();

				}
			};

			// Views must be built on the main thread, so show returns before the dialog is
			// visible.
			ApplicationContext.runOnMainThread(r);
		}

		// A null return means the request was queued, not that the user has answered.
		return error;
	}

}
