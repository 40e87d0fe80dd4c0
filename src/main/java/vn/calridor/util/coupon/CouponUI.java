/*
 * Builds and runs a coupon-entry dialog. The caller constructs it, may set view IDs, strings and a
 * prefix, and must then call createCouponDialog before showCouponDialog, because the latter uses
 * the inflated views and the built dialog. After the dialog is shown, the positive button gets its
 * own click listener, so the code is checked locally and, if accepted, sent through a CouponClient
 * that is created on first use and reports back to this object. Results arrive through the
 * ICouponEvent methods: success dismisses the dialog and forwards to the caller's listener, and
 * failure shows a message box. A static counter shared by all instances blocks further attempts
 * for 30 minutes after three counted wrong codes.
 */
package vn.calridor.util.coupon;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.regex.Pattern;

import vn.calridor.util.network.NetworkUtil;

/**
 * User interface for coupon
 */

public class CouponUI implements DialogInterface.OnClickListener, ICouponEvent{
	
	// Wrong coupon entry tracking
	private static int sintWrongTimes = 0;
	/**
	 * Time in milliseconds of the last counted wrong entry or counter reset; it is static, so the
	 * lockout carries across instances.
	 */
	private static long sintLastWrongTimes = 0;
	/**
	 * 30 * 60 * 1000 = 1,800,000 ms.
	 */
	private static final long MILISECONDS_30_MINS = 30*60*1000;

	
	//Strings
	private String mCouponButton = "Nạp thẻ";
	private String mCancelButton = "Không";
	private String mOtherButton = "Khác";
	private boolean mblnShowOtherButton = true;
	private String mTitle = "Nạp thẻ quà tặng";
	
	private String mstrDescription = "Vui lòng nhập mã số quà tặng";
	/**
	 * Only createCouponDialog prepends this; showCouponDialog later replaces the whole description
	 * text.
	 */
	private String mstrPreDescription = "";
	
	private String mstrWaiting = "Vui lòng đợi...";
	
	//Views	
	private int mMainLayoutID;
	private int mCodeViewID;
	private int mDescriptionViewID;
	
	//Main dialog
	private AlertDialog mainAlertDialog;
	private Context mContext;
	private ViewGroup mViewGroup;
	private String mstrProductID;
	
	
	private TextView tvDescription;
	private EditText txtCode;
	
	//Communicate
	private ICouponEvent mEvent;
	private CouponClient couponClient;
			
	/**
	 * Only stores its arguments; no views exist until createCouponDialog runs.
	 */
	public CouponUI(Context context, String strProductID, 
			int MainLayoutID, ViewGroup viewGroup){
		mMainLayoutID = MainLayoutID;
		mContext = context;
		mViewGroup = viewGroup;
		mstrProductID = strProductID;
	}
	
	/**
	 * Set View ID
	 * @param CodeViewID
	 * @param DescriptionViewID
	 */
	public void setViewID(int CodeViewID, int DescriptionViewID){
		mCodeViewID = CodeViewID;
		mDescriptionViewID = DescriptionViewID;
	}
	
	/**
	 * Set strings to use
	 * @param title
	 * @param strDescription
	 * @param couponButton
	 * @param cancelButton
	 * @param otherButon
	 * @param strWaiting
	 */
	public void setString(String title, String strDescription, 
			String couponButton, String cancelButton, String otherButon, String strWaiting){
		// The builder reads these strings in createCouponDialog, so they only take effect if set
		// before that call.
		mCouponButton = couponButton;
		mCancelButton = cancelButton;
		mOtherButton = otherButon;
		mTitle = title;
		mstrDescription = strDescription;
		mstrWaiting = strWaiting;
	}
	
	/**
	 * Set PreDescription
	 * @param strPreDescription
	 */
	public void setPreDescription(String strPreDescription){
		mstrPreDescription = strPreDescription;
	}
	
	/**
	 * Create coupon dialog
	 */
	public void createCouponDialog(){		 
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		// With a non-null root, inflate attaches the layout to mViewGroup and returns that root,
		// so the lookups below search the root.
		View layout = inflater.inflate(mMainLayoutID, mViewGroup);		 
		// The IDs from setViewID must exist in the layout; otherwise these lookups return null and
		// the setText below throws.
		tvDescription =(TextView)layout.findViewById(mDescriptionViewID);
		txtCode = (EditText) layout.findViewById(mCodeViewID);		
		
		tvDescription.setText(mstrPreDescription + mstrDescription);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setView(layout);
		
		builder.setTitle(mTitle);
		// All three buttons report to onClick, but the positive button's handling is replaced
		// after show.
		builder.setPositiveButton(mCouponButton, this);
		builder.setNegativeButton(mCancelButton, this);
		builder.setNeutralButton(mOtherButton, this);
		mainAlertDialog = builder.create();
	}
	
	/**
	 * Show coupon dialog
	 * @param event
	 * @param strDescription
	 */
	public void showCouponDialog(ICouponEvent event, String strDescription){
		mEvent = event;
		// This overwrites the text set at creation, so the prefix is dropped unless the caller
		// includes it.
		tvDescription.setText(strDescription);
		mainAlertDialog.show();
		
		//Get Ok button
		Button okButton = mainAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		okButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(validSystax()){
					// The client is made once and reused on later clicks, and the waiting text is
					// fixed when it is created.
					if (couponClient == null)
						couponClient = new CouponClient(mContext, 
								CouponUI.this, mstrWaiting);
					
					String strCouponCode = txtCode.getText().toString().trim();	
					couponClient.doCouponShowLoading(mstrProductID, strCouponCode);					
				}				
			}
		});
		
		//Get Other button (Can be null)
		Button otherbutton = mainAlertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
		if (otherbutton != null)
			otherbutton.setVisibility(mblnShowOtherButton ? View.VISIBLE : View.GONE);
	}

	/**
	 * Event
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// BUTTON_POSITIVE does nothing here because its listener was replaced. The other cases
		// pass couponClient, which is still null if no code was ever submitted.
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			if (mEvent != null)
				mEvent.onCouponDeny(couponClient, 0, 1, null);
			break;
		case DialogInterface.BUTTON_NEUTRAL:
			if (mEvent != null)
				mEvent.onCouponNeural(couponClient, 0, 1, null);
			break;
		}
		
	}

	@Override
	public void onCouponSuccess(CouponClient client, int value, int resultCode, String resultString) {
		//Reset bien check sai so lan nhap
		sintWrongTimes = 0;
		sintLastWrongTimes = System.currentTimeMillis();
		
		
		mainAlertDialog.dismiss();
		// With no listener attached, a simple confirmation box is shown instead.
		if (mEvent == null){
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage("Nạp thẻ thành công");
			builder.setNegativeButton("Đóng", null);
			
			AlertDialog alertDialog = builder.create();			
			alertDialog.show();
		}else
			mEvent.onCouponSuccess(client, value, resultCode, resultString);		
	}

	@Override
	public void onCouponFailure(CouponClient client, int value, int resultCode, String resultString) {
		//Print error string
		AlertDialog.Builder alertbox = new AlertDialog.Builder(mContext);
		// Only codes 5 and 6 count toward the lockout. Any code not listed shows a box with just
		// the close button.
		switch (resultCode) {
		case 0:
			alertbox.setMessage(resultString);
			break;
		case 2:
			alertbox.setMessage("Lỗi server, mời bạn quay lại sau!");
			break;
		case 3:
			alertbox.setMessage("Lỗi kết nối mạng, bạn hãy bật mạng internet lên (Wifi/3G/GPRS)!");
			break;
		case 5:
			//Count Wrong Times
			alertbox.setMessage("Thẻ không tồn tại hoặc đã được sử dụng!");
			sintWrongTimes++;
			sintLastWrongTimes = System.currentTimeMillis();
			break;
		case 6:			
			//Count Wrong Times
			alertbox.setMessage("Thẻ đã được sử dụng!");
			sintWrongTimes++;
			sintLastWrongTimes = System.currentTimeMillis();
			break;

		}
		alertbox.setNegativeButton("Đóng", null);
		alertbox.show();
	}

	@Override
	public void onCouponDeny(CouponClient client, int value, int resultCode, String resultString) {}

	@Override
	public void onCouponNeural(CouponClient client, int value, int resultCode, String resultString) {}
	
	/**
	 * Check if the code entered is valid or not
	 * 
	 * @return true if the entered code is valid, otherwise
	 *         false
	 */
	public boolean validSystax() {
		boolean blnValid = false;
		
		final String STR_CLOSE = "Đóng";
		
		String strScratchCode = txtCode.getText().toString().trim();
		AlertDialog.Builder alertbox = new AlertDialog.Builder(mContext);
		alertbox.setNegativeButton(STR_CLOSE, null);

		// Worked example: the last wrong entry was 10 minutes ago, so the difference is 600,000 ms
		// and 1,200,000 / 1000 / 60 + 1 = 21 minutes remain. The result is clamped to the range 1
		// to 30, and abs covers a clock that moved backward.
		if (sintWrongTimes >= 3) {
			long intCurrentTimes = System.currentTimeMillis();
			if (Math.abs(sintLastWrongTimes - intCurrentTimes) < MILISECONDS_30_MINS) {
				long remainTimes = (MILISECONDS_30_MINS - Math.abs(sintLastWrongTimes - intCurrentTimes)) / 1000 / 60 + 1;
				if (remainTimes > 30) {
					remainTimes = 30;
				}
				if (remainTimes <= 0) {
					remainTimes = 1;
				}
				alertbox.setMessage("Bạn đã nhập sai 3 lần liên tiếp. Mời bạn quay lại sau " + remainTimes + " phút!");
				alertbox.show();
				return blnValid;
			} else {
				// Once 30 minutes have passed, the count starts over.
				sintWrongTimes = 0;
				sintLastWrongTimes = System.currentTimeMillis();
			}
		}

		
		// Checks run in this order, on the trimmed text: network, empty, length, characters. Only
		// the first failing check shows its message.
		if (!NetworkUtil.haveInternet(mContext)) {
			alertbox.setMessage("Không tìm thấy kết nối mạng! Bạn hãy bật mạng Internet lên (Wifi/3G/GPRS)!");
			alertbox.show();
		} else if (strScratchCode == null || "".equals(strScratchCode)) {
			alertbox.setMessage("Bạn phải nhập mã số thẻ quà tặng!");
			alertbox.show();
		} else if (strScratchCode.length() != 6) {
			alertbox.setMessage("Mã số thẻ quà tặng phải dài 6 ký tự!");
			alertbox.show();
		} else if (!Pattern.matches("^[A-Za-z0-9]*$", strScratchCode)) {
			alertbox.setMessage("Mã số quà tặng phải là dạng ký tự hoặc chữ số (0-9, A-Z)!");
			alertbox.show();
		} else {
			blnValid = true;
		}

		return blnValid;
	}
	
	/**
	 * Returns null until the first valid code has been submitted.
	 */
	public CouponClient getCouponClient() {
		return couponClient;
	}
	
	/**
	 * The neutral button's visibility is only applied in showCouponDialog, so this takes effect on
	 * the next show.
	 */
	public void hideOtherButton(){
		mblnShowOtherButton = false;
	}
	
	public void showOtherButton(){
		mblnShowOtherButton = true;
	}
}
