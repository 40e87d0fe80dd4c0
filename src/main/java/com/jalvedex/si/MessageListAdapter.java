/*
 * Renders the messages of the card set by refreshWithCard, building a new ImageView decoded from a
 * photo's bytes, or a TextView otherwise. It does not monitor the card, so a redraw needs
 * refreshWithCard or setPaused(false).
 */
package com.jalvedex.si;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The chat's message list: one card's lines, a photo as its image. Tapping a user's line opens
 * the user's home page. While paused, the list is not redrawn.
 */
public class MessageListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	private final Context context;
	private ChatCard card;
	private boolean paused;

	public MessageListAdapter(Context context) {
		this.context = context;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
		if (!paused) {
			notifyDataSetChanged();
		}
	}

	public void refreshWithCard(ChatCard card) {
		this.card = card;
		if (!paused) {
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		// Before any card is set the count is 0, so the list asks for no positions and the other
		// methods never read a null card.
		return card == null ? 0 : card.messages.size();
	}

	@Override
	public Object getItem(int position) {
		return card.messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatCard.Message message = card.messages.get(position);
		if (message.photo != null) {
			ImageView image = new ImageView(context);
			image.setImageBitmap(BitmapFactory.decodeByteArray(message.photo, 0, message.photo.length));
			return image;
		}
		TextView line = new TextView(context);
		// SDK lines (uid 0) have a null name and show only their text, while other lines read
		// "name: text".
		line.setText(message.name == null ? message.text : message.name + ": " + message.text);
		return line;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int uid = card.messages.get(position).uid;
		// uid 0 marks the SDK's own lines, and tapping them opens nothing.
		if (uid != 0) {
			// The cast requires the adapter to be built with an Activity context.
			SocialNavigator.getInstance().showHome((Activity) context, uid);
		}
	}
}
