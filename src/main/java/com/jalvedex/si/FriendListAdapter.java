/*
 * Takes ChatData's instance once, at construction, and registers itself as its monitor. ChatData's
 * changes arrive through onDataStateChanged, which redraws unless paused, and setPaused(false)
 * redraws once to catch up on anything skipped. Group and child positions map straight into
 * ChatData.groups, and the same pair is passed on to the chat activity.
 */
package com.jalvedex.si;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.jalvedex.social.PPYSocialChatActivity;

/**
 * The friend list: ChatData's groups and their cards, with the count of unread messages; offline
 * friends' lines are disabled. A tap on a card opens its chat. While paused, the list is not
 * redrawn.
 */
public class FriendListAdapter extends BaseExpandableListAdapter implements ExpandableListView.OnChildClickListener, DataMonitor {
	private final Context context;
	/**
	 * Taken once, so the adapter keeps showing this instance even if getInstance later makes a new
	 * one.
	 */
	private final ChatData app = ChatData.getInstance();
	private boolean paused;

	public FriendListAdapter(Context context) {
		this.context = context;
		app.registerMonitor(this);
	}

	/** The group of the user and the friends. */
	public int userGroupIndex() {
		return app.groups.indexOf(app.friends);
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
		if (!paused) {
			notifyDataSetChanged();
		}
	}

	@Override
	public boolean onDataStateChanged(MonitoredData source) {
		if (!paused) {
			notifyDataSetChanged();
		}
		// false keeps this adapter registered, since MonitoredData removes a monitor only when it
		// answers true.
		return false;
	}

	@Override
	public int getGroupCount() {
		return app.groups.size();
	}

	@Override
	public int getChildrenCount(int group) {
		return app.groups.get(group).size();
	}

	@Override
	public Object getGroup(int group) {
		return app.groups.get(group);
	}

	@Override
	public Object getChild(int group, int child) {
		return app.groups.get(group).get(child);
	}

	@Override
	public long getGroupId(int group) {
		return group;
	}

	@Override
	public long getChildId(int group, int child) {
		return child;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions that shift when cards are added, so this must stay false.
		return false;
	}

	@Override
	public boolean isChildSelectable(int group, int child) {
		return true;
	}

	@Override
	public View getGroupView(int group, boolean expanded, View convertView, ViewGroup parent) {
		return line(parent, app.groups.get(group).title);
	}

	@Override
	public View getChildView(int group, int child, boolean last, View convertView, ViewGroup parent) {
		ChatCard card = app.groups.get(group).get(child);
		// For example, a card named Ann with 2 unread messages shows "Ann (2)", and with 0 unread
		// it shows just "Ann".
		View line = line(parent, card.unread == 0 ? card.name : card.name + " (" + card.unread + ")");
		line.setEnabled(card.state != 0);
		return line;
	}

	private View line(ViewGroup parent, String text) {
		// A new view is inflated on every call, and convertView is not reused.
		TextView line = (TextView) LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		line.setText(text);
		return line;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View view, int group, int child, long id) {
		ChatCard card = app.groups.get(group).get(child);
		// The contains check keeps each card in openChats only once, matching ChatData's own check
		// when a message arrives.
		if (!app.openChats.contains(card)) {
			app.openChats.add(card);
		}
		// listIdx and cardIdx are positions in ChatData.groups, the same ones getChild uses.
		context.startActivity(new Intent(context, PPYSocialChatActivity.class)
				.putExtra("listIdx", group).putExtra("cardIdx", child));
		return true;
	}
}
