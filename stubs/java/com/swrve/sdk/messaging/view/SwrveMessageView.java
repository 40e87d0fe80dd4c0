/* Stand-in for the Swrve SDK (not served): a message shown as a plain view, its name above one
 * button per button of its format. A press goes to the Custom listener (for a Custom button) and to
 * the message's Swrve instance, then closes the dialog. */
package com.swrve.sdk.messaging.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.swrve.sdk.messaging.ISwrveCustomButtonListener;
import com.swrve.sdk.messaging.SwrveActionType;
import com.swrve.sdk.messaging.SwrveButton;
import com.swrve.sdk.messaging.SwrveMessage;
import com.swrve.sdk.messaging.SwrveMessageFormat;

public class SwrveMessageView extends LinearLayout
{
	Dialog m_dialog = null;

	public SwrveMessageView(Context context, final SwrveMessage message, SwrveMessageFormat format, final ISwrveCustomButtonListener customButtonListener)
	{
		super(context);
		setOrientation(VERTICAL);
		TextView title = new TextView(context);
		title.setText(message.getName());
		addView(title);
		for (final SwrveButton button : format.getButtons())
		{
			Button view = new Button(context);
			view.setText(button.getName());
			view.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (button.getActionType() == SwrveActionType.Custom && customButtonListener != null)
					{
						customButtonListener.onAction(button.getAction());
					}
					message.getController().buttonWasPressedByUser(button);
					if (m_dialog != null)
					{
						m_dialog.dismiss();
					}
				}
			});
			addView(view);
		}
	}
}
