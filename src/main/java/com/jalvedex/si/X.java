package com.jalvedex.si;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The chat's input field.
 */
public class X extends EditText {
	public X(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
