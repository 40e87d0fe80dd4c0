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
 * The friend list: K's groups (bz) and their cards, with the count of unread messages; offline
 * friends' lines are disabled. A tap on a card opens its chat. While paused, the list is not
 * redrawn.
 */
public class ad extends BaseExpandableListAdapter implements ExpandableListView.OnChildClickListener, ay {
	private final Context context;
	private final K app = K.getInstance();
	private boolean paused;

	public ad(Context context) {
		this.context = context;
		app.registerMonitor(this);
	}

	/** The group of the user and the friends. */
	public int userGroupIndex() {
		return app.bz.indexOf(app.bt);
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
		if (!paused) {
			notifyDataSetChanged();
		}
	}

	@Override
	public boolean onDataStateChanged(aA source) {
		if (!paused) {
			notifyDataSetChanged();
		}
		return false;
	}

	@Override
	public int getGroupCount() {
		return app.bz.size();
	}

	@Override
	public int getChildrenCount(int group) {
		return app.bz.get(group).size();
	}

	@Override
	public Object getGroup(int group) {
		return app.bz.get(group);
	}

	@Override
	public Object getChild(int group, int child) {
		return app.bz.get(group).get(child);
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
		return false;
	}

	@Override
	public boolean isChildSelectable(int group, int child) {
		return true;
	}

	@Override
	public View getGroupView(int group, boolean expanded, View convertView, ViewGroup parent) {
		return line(parent, app.bz.get(group).title);
	}

	@Override
	public View getChildView(int group, int child, boolean last, View convertView, ViewGroup parent) {
		A card = app.bz.get(group).get(child);
		View line = line(parent, card.unread == 0 ? card.be : card.be + " (" + card.unread + ")");
		line.setEnabled(card.state != 0);
		return line;
	}

	private View line(ViewGroup parent, String text) {
		TextView line = (TextView) LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		line.setText(text);
		return line;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View view, int group, int child, long id) {
		A card = app.bz.get(group).get(child);
		if (!app.bw.contains(card)) {
			app.bw.add(card);
		}
		context.startActivity(new Intent(context, PPYSocialChatActivity.class)
				.putExtra("listIdx", group).putExtra("cardIdx", child));
		return true;
	}
}
