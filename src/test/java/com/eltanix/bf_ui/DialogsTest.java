/*
 * Drives the platform alert, button-list dialog, text input and date picker under Robolectric and
 * checks each result through the callback entries read with TestHost's logged and waitForLog. Each
 * test first calls a show method with no activity, then calls launch and repeats the call against
 * a real activity. The shown dialog is then worked through the shadow API: a button is clicked, a
 * row is picked or the dialog is cancelled. The last argument of each show call is a handle that
 * ends the matching log entry, and every call in this file uses a different one so that entries
 * cannot be confused.
 */
package com.eltanix.bf_ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alvador.ninjump.GameActivity;
import com.alvador.ninjump.TestHost;
import com.eltanix.bf_core.jni.NativeHandle;

import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest extends TestHost
{
	/**
	 * Puts a fresh NativeHandle into the m_handle field held on the DatePicker class after each
	 * test, so that a picker left pending in one test does not affect the next.
	 */
	@After
	public void releaseHandle() throws Exception
	{
		set(DatePicker.class, "m_handle", new NativeHandle());
	}

	/**
	 * Creates, starts and resumes a GameActivity. Without it, the dialogs below report ui error
	 * code 3 instead of showing.
	 */
	private static void launch()
	{
		Robolectric.buildActivity(GameActivity.class).setup();
	}

	@Test
	public void alertReportsTheButtonPressedOrTheCancel()
	{
		// With no activity yet, show fails at once. It logs button -1 with ui error 3 and handle
		// 9.
		PlatformAlert.show("Title", "Message", "Yes", "No", "", true, 9);
		assertTrue(logged("nativeAlertDismissedCallback(-1, PlatformError(ui, 3, ApplicationContext main activity is null), 9)"));

		launch();
		PlatformAlert.show("Title", "Message", "Yes", "No", "", true, 7);
		AlertDialog alert = (AlertDialog)ShadowDialog.getLatestDialog();
		assertTrue(alert.isShowing());
		// An empty neutral label hides the neutral button.
		assertEquals(View.GONE, alert.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
		alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// A pressed button reports its DialogInterface constant, so the negative button gives -2,
		// with a null error.
		waitForLog("nativeAlertDismissedCallback(-2, null, 7)");
		assertFalse(alert.isShowing());

		// With null negative and neutral labels, cancelling reports -1 with ui error code 2.
		PlatformAlert.show("Title", "Message", "Yes", null, null, true, 8);
		ShadowDialog.getLatestDialog().cancel();
		waitForLog("nativeAlertDismissedCallback(-1, PlatformError(ui, 2, User cancelled), 8)");
	}

	@Test
	public void dialogReportsTheIndexOfTheButtonPressedOrTheCancel()
	{
		launch();
		PlatformDialog.show("Title", "Pick one", new String[] { "A", "B", "C" }, 5);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Pick one", ((TextView)dialog.findViewById(R.id.messageView)).getText().toString());
		ListView list = (ListView)dialog.findViewById(R.id.listView);
		assertEquals(3, list.getAdapter().getCount());
		// The adapter is asked for the view of row 1 and that view is clicked. The callback then
		// gets the zero-based index 1 and the dialog closes.
		TextView second = (TextView)list.getAdapter().getView(1, null, list);
		assertEquals("B", second.getText().toString());
		second.performClick();
		assertTrue(logged("nativeDialogDismissedCallback(1, null, 5)"));
		assertFalse(dialog.isShowing());

		PlatformDialog.show("Title", "Pick one", new String[] { "A" }, 6);
		ShadowDialog.getLatestDialog().cancel();
		// Cancelling this dialog reports index 0 rather than -1, and its message is spelled
		// differently from the alert's, so each expected string must match exactly.
		waitForLog("nativeDialogDismissedCallback(0, PlatformError(ui, 2, User canceled), 6)");
	}

	@Test
	public void textInputReportsTheTextTypedOrTheCancel()
	{
		// Without an activity, show returns an error with code 1 instead of logging a callback.
		assertEquals(1, TextInput.show("", "", "OK", "Cancel", 10).getCode());

		launch();
		// With an activity, show returns null and reports later through the callback.
		assertNull(TextInput.show("Ninja", "Your name", "OK", "Cancel", 11));
		android.app.AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
		// The EditText is the first child of the dialog's custom view, prefilled with the first
		// argument.
		EditText field = (EditText)((ViewGroup)shadowOf(input).getView()).getChildAt(0);
		assertEquals("Ninja", field.getText().toString());
		field.setText("Jumper");
		input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Pressing OK logs false followed by the typed text.
		waitForLog("nativeTextInputDismissed(false, Jumper, 11)");

		// Both the negative button and a cancel log true with null text.
		TextInput.show("", "Your name", "OK", "Cancel", 12);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitForLog("nativeTextInputDismissed(true, null, 12)");
		TextInput.show("", "Your name", "OK", "Cancel", 13);
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		waitForLog("nativeTextInputDismissed(true, null, 13)");
	}

	/**
	 * Gives the seconds since the epoch at noon on the given date in the default time zone, with a
	 * zero-based month, so seconds(2015, 2, 10) is 10 March 2015. The milliseconds left over from
	 * getInstance are cut by the long division before the value is widened to double.
	 */
	private static double seconds(int year, int month, int day)
	{
		Calendar date = Calendar.getInstance();
		date.set(year, month, day, 12, 0, 0);
		return date.getTimeInMillis() / 1000;
	}

	/** The date that the picker reported for the handle, as year, month, day. */
	private static String pickedDate(long handle)
	{
		// Uses the first matching entry. Splitting on '(', ',' or ')' with an optional following
		// space turns "nativeDatePickerDismissed(false, S, 21)" into name, false, S and 21, so
		// index 2 holds the seconds.
		for (String message : log())
			if (message.startsWith("nativeDatePickerDismissed(false, ") && message.endsWith(", " + handle + ")"))
			{
				Calendar date = Calendar.getInstance();
				date.setTimeInMillis(Long.parseLong(message.split("[(,)] ?")[2]) * 1000);
				// The month stays zero-based, so 10 March 2015 reads "2015-2-10".
				return date.get(Calendar.YEAR) + "-" + date.get(Calendar.MONTH) + "-" + date.get(Calendar.DAY_OF_MONTH);
			}
		// When no matching entry exists the result is null, and the equality checks below then
		// fail.
		return null;
	}

	@Test
	public void datePickerReturnsADateWithinTheBoundsOrTheCancel()
	{
		// The bounds are 1 January 2000 and 31 December 2030, with zero-based months.
		double min = seconds(2000, 0, 1), max = seconds(2030, 11, 31);
		// Without an activity the picker refuses with code 3.
		assertEquals(3, DatePicker.showDatePicker(min, max, seconds(2015, 2, 10), "Done", 20).getCode());

		launch();
		assertNull(DatePicker.showDatePicker(min, max, seconds(2015, 2, 10), "Done", 21));
		// A second request while handle 21's picker is open is refused with code 1 and shows
		// nothing new. The latest dialog is therefore still 21's picker.
		assertEquals(1, DatePicker.showDatePicker(min, max, seconds(2015, 2, 10), "Done", 22).getCode());
		Dialog picker = ShadowDialog.getLatestDialog();
		assertEquals(2015, ((NumberPicker)picker.findViewById(R.id.numberPickerYear)).getValue());
		TextView done = (TextView)picker.findViewById(R.id.done_button);
		assertEquals("Done", done.getText().toString());
		done.performClick();
		// Pressing Done without changing anything reports the initial date.
		assertEquals("2015-2-10", pickedDate(21));
		assertFalse(picker.isShowing());

		// An initial date before the minimum is reported as the minimum, and one after the maximum
		// as the maximum.
		DatePicker.showDatePicker(min, max, seconds(1990, 5, 15), "Done", 23);
		ShadowDialog.getLatestDialog().findViewById(R.id.done_button).performClick();
		assertEquals("2000-0-1", pickedDate(23));
		DatePicker.showDatePicker(min, max, seconds(2040, 5, 15), "Done", 24);
		ShadowDialog.getLatestDialog().findViewById(R.id.done_button).performClick();
		assertEquals("2030-11-31", pickedDate(24));

		DatePicker.showDatePicker(min, max, seconds(2015, 2, 10), "Done", 25);
		ShadowDialog.getLatestDialog().cancel();
		// A cancel reports true and zero seconds.
		waitForLog("nativeDatePickerDismissed(true, 0, 25)");
	}

	@Test
	public void datePickerOrdersThePickersAsTheLocaleWritesDates()
	{
		// With the en-GB locale, dates are written day, month, year, and the three pickers are
		// expected in that order.
		RuntimeEnvironment.setQualifiers("en-rGB");
		launch();
		DatePicker.showDatePicker(seconds(2000, 0, 1), seconds(2030, 11, 31), seconds(2015, 2, 10), "Done", 26);
		ViewGroup layout = (ViewGroup)ShadowDialog.getLatestDialog().findViewById(R.id.layout);
		assertEquals(R.id.numberPickerDay, layout.getChildAt(0).getId());
		assertEquals(R.id.numberPickerMonth, layout.getChildAt(1).getId());
		assertEquals(R.id.numberPickerYear, layout.getChildAt(2).getId());
	}
}
