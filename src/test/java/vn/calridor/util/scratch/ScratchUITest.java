/*
 * Tests ScratchUI's card dialog, with and without a local top-up server. A carrier must be chosen
 * and the code must be 12 to 14 digits. The serial is checked only while its row shows, which here
 * only the carrier with issuer code VT does. A valid card is sent with issuer, product, code and
 * serial, refusals come back later in a message box, and after three in a row the dialog refuses
 * at once. reset() zeroes the static wrong-try counters by reflection after each test, so a lock
 * does not leak into the next.
 */
package vn.calridor.util.scratch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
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
public class ScratchUITest extends TestHost
{
	private final Activity m_activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final List<String> m_events = new ArrayList<>();
	private HttpServer m_server;
	private AlertDialog m_dialog;

	@After
	public void reset() throws Exception
	{
		// Only the first test starts a server.
		if (m_server != null)
			m_server.stop(0);
		set(ScratchUI.class, "sintWrongTimes", 0);
		set(ScratchUI.class, "sintLastWrongTimes", 0L);
	}

	private void show()
	{
		// The last argument is the product string, sent upper-case as given.
		ScratchUI ui = new ScratchUI(m_activity, R.layout.scratch, null, "NINJUMP");
		// The ids name, in order, the code field, the three carrier buttons, the serial row, the
		// serial field and the description.
		ui.setViewID(R.id.txtScratchCode, R.id.rdVina, R.id.rdMobi, R.id.rdViettel, R.id.tbrScratchSeri, R.id.txtScratchSeri, R.id.tvScratchDescription);
		ui.createScratchDialog();
		ui.showScratchDialog(new IScratchEvent() {
			public void onScratchSuccess(RestClient client, int requestID, int code, String message) { m_events.add("success"); }
			public void onScratchFailure(RestClient client, int requestID, int code, String message) { m_events.add("failure"); }
			public void onScratchDeny(RestClient client, int requestID, int code, String message) { m_events.add("deny " + (client != null) + requestID + code); }
			public void onScratchNeural(RestClient client, int requestID, int code, String message) { m_events.add("neutral"); }
		}, "<b>Thẻ</b> 10.000");
		m_dialog = ShadowAlertDialog.getLatestAlertDialog();
	}

	private void choose(int carrier)
	{
		// Clicking a carrier button selects it and sets whether the serial row shows.
		m_dialog.findViewById(carrier).performClick();
	}

	/** Types code and serial and presses the dialog's OK button; returns the message of the box that answers at once. */
	private String submit(String code, String serial)
	{
		((EditText)m_dialog.findViewById(R.id.txtScratchCode)).setText(code);
		((EditText)m_dialog.findViewById(R.id.txtScratchSeri)).setText(serial);
		// Local checks and the lock answer before performClick returns, while server replies come
		// later.
		m_dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return message();
	}

	private static String message()
	{
		// String.valueOf turns a missing message into "null", so equals never sees a null.
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	private void waitForRefusal()
	{
		waitFor(() -> message().equals("Thẻ không tồn tại hoặc đã được sử dụng!"));
	}

	@Test
	public void sendsAValidCardAndLocksAfterThreeRefusals() throws Exception
	{
		m_server = TopUpServer.start();
		show();
		assertTrue(m_dialog.isShowing());
		assertEquals("Thẻ 10.000", ((TextView)m_dialog.findViewById(R.id.tvScratchDescription)).getText().toString());
		View serialRow = m_dialog.findViewById(R.id.tbrScratchSeri);
		// The serial row stays hidden until the VT carrier is chosen.
		assertEquals(View.GONE, serialRow.getVisibility());
		choose(R.id.rdViettel);
		assertEquals(View.VISIBLE, serialRow.getVisibility());

		submit("123456789012", "1234567890");
		waitForRefusal();
		// The request carries issuer VT, the 12-digit code and the 10-digit serial.
		assertEquals("/scratch issuer=VT&product=NINJUMP&code=123456789012&serial=1234567890", ShadowLog.getLogsForTag("topup").get(0).msg);
		choose(R.id.rdMobi);
		assertEquals(View.GONE, serialRow.getVisibility());
		// Switching to MOBI hides the row, and the 14-digit code goes out with an empty serial.
		submit("12345678901234", "");
		waitForRefusal();
		assertEquals("/scratch issuer=MOBI&product=NINJUMP&code=12345678901234&serial=", ShadowLog.getLogsForTag("topup").get(1).msg);
		choose(R.id.rdVina);
		submit("1234567890123", "");
		waitForRefusal();
		assertTrue(ShadowLog.getLogsForTag("topup").get(2).msg.startsWith("/scratch issuer=VINA&"));
		assertTrue(m_dialog.isShowing());

		// After three refusals the fourth try answers at once. The log still has 3 requests, so
		// nothing was sent.
		assertEquals("Bạn nhập sai quá 3 lần liên tiếp. Mời bạn quay lại sau 30 phút!", submit("1234567890123", ""));
		assertEquals(3, ShadowLog.getLogsForTag("topup").size());

		m_dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// "deny true01" is a non-null client, request id 0 and code 1.
		assertEquals(List.of("deny true01"), m_events);
	}

	@Test
	public void checksCarrierCodeAndSerialAndReportsNetworkFaults()
	{
		show();
		// The carrier is checked before the code, so a well-formed code is refused until one is
		// chosen.
		assertEquals("Bạn phải chọn loại thẻ cào: Vina / Mobi / Viettel!", submit("123456789012", ""));
		assertEquals("Mã số thẻ cào không được để trống!", submit(" ", ""));
		// Both 11 and 15 digits fall outside the 12 to 14 range.
		assertEquals("Mã số thẻ cào phải dài 12 đến 14 chữ số!", submit("12345678901", ""));
		assertEquals("Mã số thẻ cào phải dài 12 đến 14 chữ số!", submit("123456789012345", ""));
		assertEquals("Mã số thẻ cào phải là chữ số!", submit("12345678901a", ""));
		choose(R.id.rdViettel);
		// Serial checks start only once the VT row shows: an empty serial, then fewer than 10
		// characters, then a non-digit.
		assertEquals("Số seri không được để trống!", submit("123456789012", ""));
		assertEquals("Số seri phải có ít nhất 10 ký tự!", submit("123456789012", "123456789"));
		assertEquals("Số seri phải có dạng chữ số!", submit("123456789012", "123456789x"));

		// no server where the setting points
		submit("123456789012", "1234567890");
		// Nothing answers at the configured address, so the network error arrives later.
		waitFor(() -> message().equals("Lỗi kết nối mạng, bạn hãy bật mạng internet lên (Wifi/3G/GPRS)!"));

		shadowOf((ConnectivityManager)m_activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// With no active network, the check fails before sending, and no event is called.
		assertEquals("Không tìm thấy kết nối mạng Internet! Bạn phải bật mạng Internet lên (Wifi/3G/GPRS)", submit("123456789012", "1234567890"));
		assertTrue(m_events.isEmpty());
	}
}
