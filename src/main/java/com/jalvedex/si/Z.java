package com.jalvedex.si;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * The chat's top bar: the name of the card on screen. A tap switches to the next open chat.
 */
public class Z extends TextView implements View.OnClickListener {
	private b delegate;
	private A card;

	public interface b {
		void onCardSwitched(A card);
	}

	public Z(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	public void setDelegate(b delegate) {
		this.delegate = delegate;
	}

	public void refreshWithCard(A card) {
		this.card = card;
		setText(card.be);
	}

	@Override
	public void onClick(View view) {
		B open = K.getInstance().bw;
		if (open.size() > 1) {
			refreshWithCard(open.get((open.indexOf(card) + 1) % open.size()));
			delegate.onCardSwitched(card);
		}
	}
}
