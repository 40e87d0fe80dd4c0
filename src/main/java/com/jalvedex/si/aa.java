package com.jalvedex.si;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * A chatroom's members; a tap hands the member to the delegate.
 */
public class aa extends ListView implements AdapterView.OnItemClickListener {
	private a delegate;
	private C chatroom;

	public interface a {
		void onChatroomUserSelected(aa chatroomUsers, E user);
	}

	public aa(Context context) {
		super(context);
		setOnItemClickListener(this);
	}

	public void setDelegate(a delegate) {
		this.delegate = delegate;
	}

	public void refreshWithCard(C card) {
		chatroom = card;
		setAdapter(new ArrayAdapter<A>(getContext(), android.R.layout.simple_list_item_1, card.bb));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		delegate.onChatroomUserSelected(this, (E) chatroom.bb.get(position));
	}
}
