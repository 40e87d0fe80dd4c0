package com.jalvedex.si;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.ArrayList;

/**
 * An action sheet: a click shows its actions, and the one chosen goes to the delegate. cn holds
 * what the sheet is about.
 */
public class T extends View implements View.OnClickListener {
	public Object cn;
	private b delegate;
	private final ArrayList<a> actions = new ArrayList<a>();

	public static final class a {
		public final int id;
		final String label;

		/** The sheet lists labels; it shows no icon. */
		public a(int id, Drawable icon, String label) {
			this.id = id;
			this.label = label;
		}
	}

	public interface b {
		void onActionSelected(T actionSheet, a action);
	}

	public T(Context context) {
		super(context);
	}

	public void setActionDelegate(b delegate) {
		this.delegate = delegate;
	}

	public void clearActions() {
		actions.clear();
	}

	public void addAction(a action) {
		actions.add(action);
	}

	@Override
	public void onClick(View view) {
		CharSequence[] labels = new CharSequence[actions.size()];
		for (int index = 0; index < labels.length; index++) {
			labels[index] = actions.get(index).label;
		}
		new aP.a(getContext()).setItems(labels, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				delegate.onActionSelected(T.this, actions.get(which));
			}
		}).create().show();
	}
}
