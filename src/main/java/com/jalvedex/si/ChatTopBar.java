package com.jalvedex.si;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * The chat's top bar: the name of the card on screen. A tap switches to the next open chat.
 */
public class ChatTopBar extends TextView implements View.OnClickListener {
	private Delegate delegate;
	private ChatCard card;

	public interface Delegate {
		void onCardSwitched(ChatCard card);
	}

	public ChatTopBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	public void setDelegate(Delegate delegate) {
		this.delegate = delegate;
	}

	public void refreshWithCard(ChatCard card) {
		this.card = card;
		setText(card.name);
	}

	@Override
	public void onClick(View view) {
		CardList open = ChatData.getInstance().openChats;
		if (open.size() > 1) {
			refreshWithCard(open.get((open.indexOf(card) + 1) % open.size()));
			delegate.onCardSwitched(card);
		}
	}
}
