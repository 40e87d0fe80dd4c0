/*
 * Builds an AlertDialog step by step. The Builder makes one SdkDialog when it is constructed, and
 * each setter applies its setting straight to that dialog and returns the builder so calls can
 * chain. A later call for the same setting replaces the earlier one. create() builds the dialog's
 * views and returns that same instance.
 */
package com.jalvedex.si;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The SDK's dialog, built by SdkDialog.Builder. A list of items closes on a choice and hands its
 * index to the listener.
 */
public class SdkDialog extends AlertDialog {
	/**
	 * Only code in this package can construct one; other code goes through Builder.
	 */
	SdkDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private final SdkDialog dialog;

		public Builder(Context context) {
			dialog = new SdkDialog(context);
		}

		public Builder setView(View view) {
			dialog.setView(view);
			return this;
		}

		public Builder setItems(CharSequence[] items, final DialogInterface.OnClickListener listener) {
			ListView list = new ListView(dialog.getContext());
			list.setAdapter(new ArrayAdapter<CharSequence>(dialog.getContext(), android.R.layout.simple_list_item_1, items));
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The dialog is dismissed before the listener runs, and the listener gets the
					// tapped row's index into items, e.g. 2 for the third item.
					dialog.dismiss();
					listener.onClick(dialog, position);
				}
			});
			// The list goes in through setView, so it and any view from setView replace each
			// other; the last call wins.
			return setView(list);
		}

		public Builder setIcon(Drawable icon) {
			dialog.setIcon(icon);
			return this;
		}

		public Builder setTitle(String title) {
			dialog.setTitle(title);
			return this;
		}

		public Builder setMessage(String message) {
			dialog.setMessage(message);
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			dialog.setButton(BUTTON_POSITIVE, text, listener);
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			dialog.setButton(BUTTON_NEGATIVE, text, listener);
			return this;
		}

		/** The dialog with its views made, so that they can be found before it shows. */
		public SdkDialog create() {
			dialog.create();
			return dialog;
		}
	}
}
