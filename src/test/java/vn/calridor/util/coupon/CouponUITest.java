/*
 * Tests CouponUI's code dialog, with and without a local top-up server. The OK button checks the
 * typed code, sends a well-formed one, and answers with a message box, at once for local checks
 * and later for the server's reply. Three refusals in a row lock sending for thirty minutes. The
 * wrong-try counters are static, so reset() zeroes them by reflection after every test, or a lock
 * would carry into the next.
 */
package vn.calridor.util.coupon;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.alvador.ninjump.R;
import com.alvador.ninjump.TestHost;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import vn.calridor.server.TopUpServer;

@RunWith(RobolectricTestRunner.class)
public class CouponUITest extends TestHost
{
	private final Activity m_activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final List<String> m_events = new ArrayList<>();
	private HttpServer m_server;
	private AlertDialog m_dialog;
	private CouponUI m_ui;

	@After
	public void reset() throws Exception
	{
		// Only the first test starts a server, so there may be none to stop.
		if (m_server != null)
			m_server.stop(0);
		set(CouponUI.class, "sintWrongTimes", 0);
		set(CouponUI.class, "sintLastWrongTimes", 0L);
	}

	private void show()
	{
		// The last argument is passed as null.
		m_ui = new CouponUI(m_activity, "ninjump", R.layout.coupon, null);
		m_ui.setViewID(R.id.txtCouponCode, R.id.tvCouponDescription);
		m_ui.createCouponDialog();
		m_ui.showCouponDialog(new ICouponEvent() {
			public void onCouponSuccess(CouponClient client, int value, int resultCode, String resultString) { m_events.add("success"); }
			public void onCouponFailure(CouponClient client, int value, int resultCode, String resultString) { m_events.add("failure"); }
			public void onCouponDeny(CouponClient client, int value, int resultCode, String resultString) { m_events.add("deny " + client + resultCode); }
			public void onCouponNeural(CouponClient client, int value, int resultCode, String resultString) { m_events.add("neutral " + client + resultCode); }
		}, "Nhập mã");
		// The dialog just shown is the latest alert dialog, so its buttons and views are reached
		// through it.
		m_dialog = ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Types the code and presses the dialog's OK button; returns the message of the box that answers at once. */
	private String submit(String code)
	{
		((EditText)m_dialog.findViewById(R.id.txtCouponCode)).setText(code);
		// Local checks and the lock answer before performClick returns, while server replies come
		// later and are awaited with waitForRefusal.
		m_dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return message();
	}

	private static String message()
	{
		// String.valueOf turns a missing message into "null", so the equals calls never see a
		// null.
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	private void waitForRefusal()
	{
		waitFor(() -> message().equals("Thẻ không tồn tại hoặc đã được sử dụng!"));
	}

	@Test
	public void sendsAWellFormedCodeAndLocksAfterThreeRefusals() throws Exception
	{
		m_server = TopUpServer.start();
		show();
		assertTrue(m_dialog.isShowing());
		assertEquals("Nhập mã", ((TextView)m_dialog.findViewById(R.id.tvCouponDescription)).getText().toString());

		submit(" ab12CD ");
		waitForRefusal();
		// The spaces around " ab12CD " are trimmed, and the letters go to the server as typed,
		// case kept.
		assertEquals("/coupon product=ninjump&code=ab12CD", ShadowLog.getLogsForTag("topup").get(0).msg);
		assertTrue(m_dialog.isShowing());
		for (int i = 0; i < 2; i++)
		{
			submit("ZZ9999");
			waitForRefusal();
		}
		// The fourth try answers at once with the lock message. The log still holds 3 requests, so
		// nothing was sent.
		assertEquals("Bạn đã nhập sai 3 lần liên tiếp. Mời bạn quay lại sau 30 phút!", submit("ZZ9999"));
		assertEquals(3, ShadowLog.getLogsForTag("topup").size());

		// half an hour after the last wrong try the code is sent again
		set(CouponUI.class, "sintLastWrongTimes", System.currentTimeMillis() - 30 * 60 * 1000 - 1);
		submit("ZZ9999");
		waitForRefusal();
		assertEquals(4, ShadowLog.getLogsForTag("topup").size());
		// Refusals answer through the message box only and call none of the events.
		assertTrue(m_events.isEmpty());

		m_dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The negative button reports a deny with the client and result code 1.
		assertEquals("deny " + m_ui.getCouponClient() + "1", m_events.get(0));
	}

	@Test
	public void refusesMalformedCodesAndReportsNetworkFaults()
	{
		show();
		assertEquals("Bạn phải nhập mã số thẻ quà tặng!", submit("  "));
		assertEquals("Mã số thẻ quà tặng phải dài 6 ký tự!", submit("AB12C"));
		assertEquals("Mã số quà tặng phải là dạng ký tự hoặc chữ số (0-9, A-Z)!", submit("AB-12C"));
		// Codes refused by the local checks never create a client.
		assertNull(m_ui.getCouponClient());

		// no server where the setting points
		submit("AB12CD");
		// Nothing answers at the configured address, so the network error comes back later.
		waitFor(() -> message().equals("Lỗi kết nối mạng, bạn hãy bật mạng internet lên (Wifi/3G/GPRS)!"));

		shadowOf((ConnectivityManager)m_activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// With no active network, the check fails before anything is sent, so the answer is at
		// once.
		assertEquals("Không tìm thấy kết nối mạng! Bạn hãy bật mạng Internet lên (Wifi/3G/GPRS)!", submit("AB12CD"));

		m_dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The neutral button gives one neutral event with result code 1.
		assertEquals(List.of("neutral " + m_ui.getCouponClient() + "1"), m_events);
	}
}
