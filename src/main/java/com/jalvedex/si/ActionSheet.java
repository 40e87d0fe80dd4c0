package com.jalvedex.si;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.ArrayList;

/**
 * An action sheet: a click shows its actions, and the one chosen goes to the delegate. subject
 * holds what the sheet is about.
 */
public class ActionSheet extends View implements View.OnClickListener {
	public Object subject;
	private Delegate delegate;
	private final ArrayList<Action> actions = new ArrayList<Action>();

	public static final class Action {
		public final int id;
		final String label;

		/** The sheet lists labels; it shows no icon. */
		public Action(int id, Drawable icon, String label) {
			this.id = id;
			this.label = label;
		}
	}

	public interface Delegate {
		void onActionSelected(ActionSheet actionSheet, Action action);
	}

	public ActionSheet(Context context) {
		super(context);
	}

	public void setActionDelegate(Delegate delegate) {
		this.delegate = delegate;
	}

	public void clearActions() {
		actions.clear();
	}

	public void addAction(Action action) {
		actions.add(action);
	}

	@Override
	public void onClick(View view) {
		CharSequence[] labels = new CharSequence[actions.size()];
		for (int index = 0; index < labels.length; index++) {
			labels[index] = actions.get(index).label;
		}
		new SdkDialog.Builder(getContext()).setItems(labels, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				delegate.onActionSelected(ActionSheet.this, actions.get(which));
			}
		}).create().show();
	}
}
