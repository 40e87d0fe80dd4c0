/*
 * Checks that the payment activity, when no payment page becomes available, loads nothing into its
 * WebView and shows an alert saying so. It finishes only after the alert's positive button is
 * pressed.
 */
package com.jalvedex.payment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alvador.ninjump.TestHost;
import com.jalvedex.core.Papaya;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AmazonActivityTest extends TestHost
{
	@After
	public void stopSdk()
	{
		Papaya.papaya = null;
	}

	@Test
	public void withoutAPaymentPageItTellsTheUserAndFinishes()
	{
		AmazonActivity activity = Robolectric.buildActivity(AmazonActivity.class).setup().get();
		// Skips most of the ten one-second tries.
		activity.retryCount = 8;
		// Waits until the remaining tries have run out and the alert appears.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = (AlertDialog)ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Payment is not available.", shadowOf(dialog).getMessage());
		ViewGroup content = activity.findViewById(android.R.id.content);
		// No URL was ever loaded into the WebView that is the content view's first child.
		assertNull(shadowOf((WebView)content.getChildAt(0)).getLastLoadedUrl());
		assertFalse(activity.isFinishing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The activity finishes through the main looper after the click, so the looper is idled
		// before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
