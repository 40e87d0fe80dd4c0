/*
 * Lists a chatroom's members in a ListView using the platform's one-line item layout, where each
 * line shows the card's toString, which is its name. A tap casts the card at that position to
 * MemberCard and passes it to the delegate.
 */
package com.jalvedex.si;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * A chatroom's members; a tap hands the member to the delegate.
 */
public class ChatroomUsersView extends ListView implements AdapterView.OnItemClickListener {
	private Delegate delegate;
	private ChatroomCard chatroom;

	public interface Delegate {
		void onChatroomUserSelected(ChatroomUsersView chatroomUsers, MemberCard user);
	}

	public ChatroomUsersView(Context context) {
		super(context);
		setOnItemClickListener(this);
	}

	public void setDelegate(Delegate delegate) {
		this.delegate = delegate;
	}

	public void refreshWithCard(ChatroomCard card) {
		chatroom = card;
		setAdapter(new ArrayAdapter<ChatCard>(getContext(), android.R.layout.simple_list_item_1, card.members));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes the same members list the adapter was built from, which holds only
		// while chatroom is the card last given to refreshWithCard.
		delegate.onChatroomUserSelected(this, (MemberCard) chatroom.members.get(position));
	}
}
