package vn.calridor.util.coupon;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import org.json.JSONObject;

import vn.calridor.util.network.NetworkUtil;

/**
 * Client of the gift coupon server.<br>
 * The coupon is posted (product, code) to the URL in the application's meta-data
 * "vn.calridor.util.coupon.server". The server answers {"code", "value", "message"}: code 1 is a
 * success worth "value"; any other code is a failure (5 unknown or used coupon, 6 used coupon,
 * 0 other, with the message). A connection that fails gives code 3, an answer that is not the
 * server's gives code 2.
 */
public class CouponClient {

	private Context mContext;
	private ICouponEvent mEvent;
	private String mstrWaiting;

	public CouponClient(Context context, ICouponEvent event, String strWaiting){
		mContext = context;
		mEvent = event;
		mstrWaiting = strWaiting;
	}

	/**
	 * Send a coupon code while a waiting dialog shows; the result reaches the event on the main thread
	 * @param strProductID
	 * @param strCode
	 */
	public void doCouponShowLoading(final String strProductID, final String strCode){
		final ProgressDialog progress = ProgressDialog.show(mContext, null, mstrWaiting, true, false);
		new Thread(new Runnable() {
			public void run() {
				int resultCode = 2;
				int value = 0;
				String resultString = null;
				try {
					JSONObject answer = NetworkUtil.postForm(mContext, "vn.calridor.util.coupon.server",
							"product", strProductID, "code", strCode);
					if (answer != null) {
						resultCode = answer.getInt("code");
						value = answer.optInt("value");
						resultString = answer.optString("message", null);
					}
				} catch (IOException e) {
					resultCode = 3;
				} catch (Exception e) {
					resultCode = 2;
				}
				final int intCode = resultCode, intValue = value;
				final String strMessage = resultString;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						progress.dismiss();
						if (intCode == 1)
							mEvent.onCouponSuccess(CouponClient.this, intValue, intCode, strMessage);
						else
							mEvent.onCouponFailure(CouponClient.this, intValue, intCode, strMessage);
					}
				});
			}
		}).start();
	}
}
