/*
 * Tests the receipt text the notification activity puts in txtLoginTitle from an ACTION_VIEW data
 * URI. The last path segment names the game, and the query gives credits, price and confirmation
 * id. A missing query value is printed as "null". A URI with no game segment, or no URI at all,
 * leaves the layout's empty text.
 */
package com.telnerix.android.engine.notifications;

import static org.junit.Assert.*;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.alvador.ninjump.R;
import com.alvador.ninjump.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZongNotificationActivityTest extends TestHost
{
	private static String receipt(String uri)
	{
		// A null uri builds an intent with no data.
		Intent intent = new Intent(Intent.ACTION_VIEW, uri == null ? null : Uri.parse(uri));
		// The text is read after setup, when the activity has filled it.
		return ((TextView)Robolectric.buildActivity(ZongNotificationActivity.class, intent).setup().get().findViewById(R.id.txtLoginTitle)).getText().toString();
	}

	@Test
	public void showsTheReceiptFromTheDataUri()
	{
		assertEquals("You have received 500 credits for the NinJump game for a total price of $4.99. Your confirmation id is Z-123",
				receipt("zong://receipt/NinJump?creditsAmount=500&price=4.99&confirmationId=Z-123"));
	}

	@Test
	public void showsAMissingParameterAsNullAndKeepsTheLayoutTextWithoutAGame()
	{
		assertEquals("You have received 500 credits for the NinJump game for a total price of $null. Your confirmation id is Z-123",
				receipt("zong://receipt/NinJump?creditsAmount=500&confirmationId=Z-123"));
		assertEquals("", receipt("zong://receipt?creditsAmount=500"));
		assertEquals("", receipt(null));
	}
}
