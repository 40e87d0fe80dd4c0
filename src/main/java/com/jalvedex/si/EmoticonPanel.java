/*
 * Shows a grid of six text emoticons using the platform's one-line item layout. A tap passes the
 * emoticon's position and the matching string to the delegate.
 */
package com.jalvedex.si;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

/**
 * The emoticon panel; a tap hands the emoticon and its index to the delegate.
 */
public class EmoticonPanel extends GridView implements AdapterView.OnItemClickListener {
	/**
	 * The order here fixes the index each emoticon reaches the delegate with, so index 0 is ":)"
	 * and index 5 is ":O".
	 */
	private static final String[] EMOTICONS = { ":)", ":(", ";)", ":D", ":P", ":O" };
	private Delegate delegate;

	public interface Delegate {
		void onEmoticonSelected(EmoticonPanel panel, int index, String emoticon);
	}

	public EmoticonPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, EMOTICONS));
		setOnItemClickListener(this);
	}

	public void setDelegate(Delegate delegate) {
		this.delegate = delegate;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position can index EMOTICONS directly because the adapter was built from this same
		// array.
		delegate.onEmoticonSelected(this, position, EMOTICONS[position]);
	}
}
