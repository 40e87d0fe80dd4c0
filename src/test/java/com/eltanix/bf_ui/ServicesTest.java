/*
 * Checks the clipboard and e-mail services, which report to native code through callbacks that
 * TestHost logs. Each case first checks the behaviour with no activity. It then launches
 * GameActivity and inspects what the service did through Robolectric shadows, such as the chooser
 * Intent an e-mail send starts.
 */
package com.eltanix.bf_ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alvador.ninjump.GameActivity;
import com.alvador.ninjump.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest extends TestHost
{
	@Test
	public void clipboardPastesWhatWasCopied()
	{
		// Without an activity, copying logs no callback at all.
		PlatformClipboard.copyStringToClipboard("lost", 1);
		assertFalse(logged("nativePlatformClipboardCopyCallback"));

		Robolectric.buildActivity(GameActivity.class).setup();
		PlatformClipboard.pasteStringFromClipboard(2);
		// Pasting from an empty clipboard reports null.
		assertTrue(logged("nativePlatformClipboardPasteCallback(null, 2)"));
		PlatformClipboard.copyStringToClipboard("Ninja score 42", 3);
		PlatformClipboard.pasteStringFromClipboard(4);
		// The copy callback carries only its handle, and the paste that follows returns the copied
		// text.
		assertTrue(logged("nativePlatformClipboardCopyCallback(3)"));
		assertTrue(logged("nativePlatformClipboardPasteCallback(Ninja score 42, 4)"));
	}

	@Test
	public void emailIsSentThroughTheChooserAndReportsBack()
	{
		EmailCompose email = new EmailCompose();
		// Without an activity, send logs false, ui error 3 and handle 30.
		email.send(30);
		assertTrue(logged("nativeEmailComposeDismissed(false, PlatformError(ui, 3, ApplicationContext main activity instance is null.), 30)"));

		ShadowActivity game = shadowOf(Robolectric.buildActivity(GameActivity.class).setup().get());
		email.addToRecipient("a@ninjump.test");
		email.addToRecipient("b@ninjump.test");
		email.setSubject("My score");
		email.setHTMLBody("I got <b>42</b>");
		email.send(31);
		// The mail is started for a result inside a chooser, and the ACTION_SEND Intent travels as
		// the chooser's EXTRA_INTENT.
		ShadowActivity.IntentForResult chooser = game.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
		Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/html", send.getType());
		assertArrayEquals(new String[] { "a@ninjump.test", "b@ninjump.test" }, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("My score", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("I got 42", send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());

		// A cancelled chooser result logs true with a null error.
		game.receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
		assertTrue(logged("nativeEmailComposeDismissed(true, null, 31)"));
		// A second result for the same request logs nothing more, so exactly one entry ends with
		// handle 31.
		game.receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
		assertEquals(1, log().stream().filter(m -> m.endsWith(", 31)")).count());
	}

	@Test
	public void aPlainTextBodyIsSentAsItIs()
	{
		ShadowActivity game = shadowOf(Robolectric.buildActivity(GameActivity.class).setup().get());
		EmailCompose email = new EmailCompose();
		// A plain-text body keeps its newline and angle brackets and is typed text/plain.
		email.setPlainTextBody("Score:\n<42>");
		email.send(32);
		Intent send = game.getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", send.getType());
		assertEquals("Score:\n<42>", send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
	}
}
