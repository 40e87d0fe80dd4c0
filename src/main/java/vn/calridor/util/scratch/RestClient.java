package vn.calridor.util.scratch;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import org.json.JSONObject;

import vn.calridor.util.network.NetworkUtil;

/**
 * REST client of the scratch card top-up server.<br>
 * The card is posted (issuer, product, code, serial) to the URL in the application's meta-data
 * "vn.calridor.util.scratch.server". The server answers {"code", "message"}: code 1 is a success;
 * any other code is a failure (5 unknown or used card, 6 used card, 0 other, with the message).
 * A connection that fails gives code 3, an answer that is not the server's gives code 2.
 */
public class RestClient {

	private Context mContext;
	private IScratchEvent mEvent;
	private String mstrWaiting;

	public RestClient(Context pobjContext, IScratchEvent pobjEvent, String pstrWaiting){
		this.mContext = pobjContext;
		this.mEvent = pobjEvent;
		this.mstrWaiting = pstrWaiting;
	}

	/**
	 * Send a scratch card while a waiting dialog shows; the result reaches the event on the main thread
	 * @param pstrIssuer VINA / MOBI / VT
	 * @param pstrProductDescription
	 * @param pstrCode
	 * @param pstrSerial
	 * @param pintRequestID returned to the event
	 */
	public void scratchShowLoading(final String pstrIssuer, final String pstrProductDescription, final String pstrCode,
			final String pstrSerial, final int pintRequestID){
		final ProgressDialog progress = ProgressDialog.show(mContext, null, mstrWaiting, true, false);
		new Thread(new Runnable() {
			public void run() {
				int intCode = 2;
				String strMessage = null;
				try {
					JSONObject answer = NetworkUtil.postForm(mContext, "vn.calridor.util.scratch.server",
							"issuer", pstrIssuer, "product", pstrProductDescription, "code", pstrCode, "serial", pstrSerial);
					if (answer != null) {
						intCode = answer.getInt("code");
						strMessage = answer.optString("message", null);
					}
				} catch (IOException e) {
					intCode = 3;
				} catch (Exception e) {
					intCode = 2;
				}
				final int intResponseCode = intCode;
				final String strResponse = strMessage;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						progress.dismiss();
						if (intResponseCode == 1)
							mEvent.onScratchSuccess(RestClient.this, pintRequestID, intResponseCode, strResponse);
						else
							mEvent.onScratchFailure(RestClient.this, pintRequestID, intResponseCode, strResponse);
					}
				});
			}
		}).start();
	}
}
