/*
 * An EditText with only the two-argument constructor, so layout XML can inflate it.
 */
package com.jalvedex.si;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The chat's input field.
 */
public class ChatInput extends EditText {
	public ChatInput(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
