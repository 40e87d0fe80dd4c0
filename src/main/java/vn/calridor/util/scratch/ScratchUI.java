package vn.calridor.util.scratch;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.regex.Pattern;

import vn.calridor.util.network.NetworkUtil;

/**
 * The Class ScratchUI.<br>
 * Phat hanh the cao<br>
 * Moi khoi tao chi can 1 doi tuong <br>
 */
public class ScratchUI implements DialogInterface.OnClickListener , IScratchEvent{
	
	/** Main dialog. */
	private AlertDialog mainAlertDialog;
	
	/**
	 * Accept scratch button.
	 */
	private String mScratchButton = "Nạp thẻ" ;
	
	/** Cancel scratch button. */
	private String mCancelButton = "Không" ;
	
	/** Other button. */
	private String mOtherButton = "Khác" ;
	
	/** Show other button. */
	private boolean mblnShowOtherButton = true ;
	
	/** Title for scratch dialog. */
	private String mTitle = "Nạp thẻ điện thoại" ;
	
	/** Scratch Event for taking result. */
	private IScratchEvent mEvent;
	
	/** Description for scratch. */
	private String mstrDescription = "";
	
	/** Short Description for scratch. */
	private String mstrPreDescription = "";
	
	/** Product's description. */
	private String mstrProductDescription = "ANDROID";
	
	/** Description while dialog is processing. */
	private String mstrWaiting= "Vui lòng đợi ...";
	
	/** table row seri. */
	private TableRow tbrSeri;

	private Spinner spnScratchType;
	
	/** Text view description. */
	private TextView tvDescription;
	
	/** Main layout id. */
	private int mMainLayoutID;
	
	/** The m intmobi view id. */
	private int mintMobiViewID;
	
	/** The m intvina view id. */
	private int mintVinaViewID;
	
	/** The m inttable row seri id. */
	private int mintTableRowSeriID;
	
	/** The m intseri view id. */
	private int mintSeriViewID;
	
	/** Text view description id. */
	private int mDescriptionViewID;
	
	/** The m intviettel view id. */
	private int mintViettelViewID;
	
	/** The m code view id. */
	private int mCodeViewID;
	
	/** The m type view id. */
	private int mintTypeViewID;
	
	/** The array_spinner. */
	private String[] array_spinner = { "Vina" , "Mobi" , "Viettel"};
	
	/** The rd viettel. */
	private RadioButton rdViettel;
	
	/** Vina scratch type. */
	private RadioButton rdVina; 
	
	/** Mobi scratch type. */
	private RadioButton rdMobi; 
	
	/** The txt seri. */
	private EditText txtSeri;
	
	/** Scratch code. */
	private EditText txtCode;
	
	/** REST client to communicate with server. */
	private RestClient restClient;
	
	/** Context. */
	private Context mContext;
	
	/** The m view group. */
	private ViewGroup mViewGroup;
	
	/** The Constant MILISECONDS_30_MINS. */
	private static final long MILISECONDS_30_MINS = 30 * 60000;
	
	/** The sint wrong times. */
	private static int sintWrongTimes = 0;
	
	/** The sint last wrong times. */
	private static long sintLastWrongTimes;
	
	
	/**
	 * Instantiates a new scratch ui.
	 *
	 * @param pobjContext the pobj context
	 * @param pintResourceID the pint resource id
	 * @param pobjViewGroup the pobj view group
	 * @param pstrProductDescription the pstr product description
	 */
	public ScratchUI(Context pobjContext , int pintResourceID, ViewGroup pobjViewGroup, String pstrProductDescription){
		// Only the arguments are stored here. No view exists until createScratchDialog runs.
		this.mMainLayoutID = pintResourceID;
		this.mContext = pobjContext;
		this.mViewGroup = pobjViewGroup;
		this.mstrProductDescription = pstrProductDescription;
	}
	
	/**
	 * Gan ID cua cac control
	 * @param pintCardViewID ID cua textview chua so the
	 * @param pintVinaViewID ID cua option Vina
	 * @param pintMobiViewID ID cua option Mobi
	 * @param pintViettelViewID ID cua option ViettelID
	 * @param intTableRowSeriID ID cua table row chua seri
	 * @param intSeriID ID cua edit text chua seri
	 * @param intDescriptionID ID cua textview chua thong tin ve the
	 */
	public void setViewID (int pintCardViewID, int pintVinaViewID, int pintMobiViewID, int pintViettelViewID,int intTableRowSeriID,int intSeriID,int intDescriptionID){

		// These ids are looked up in the inflated layout by createScratchDialog, so they must be
		// set before it runs.
		this.mCodeViewID = pintCardViewID;
		this.mintVinaViewID = pintVinaViewID ;
		this.mintMobiViewID = pintMobiViewID;
		this.mintViettelViewID = pintViettelViewID;
		this.mDescriptionViewID = intDescriptionID;
		this.mintTableRowSeriID = intTableRowSeriID;
		this.mintSeriViewID = intSeriID;

	}
	
	/**
	 * @param pstrEventName 
	 * Tieu de mo ta the cao dien thoai
	 * @param pstrDescription
	 * Mo ta chi tiet ve the cao
	 * @param pstrAcceptBtn
	 * Ten cua nut chap nhan
	 * @param pstrDenyBtn
	 * Ten cua nut tu choi
	 * @param pstrOtherBtn
	 * Ten cua nut khac
	 * @param pstrWaiting
	 * Noi dung cho cua thong bao doi 
	 */
	public void setString(String pstrEventName,String pstrDescription , String pstrAcceptBtn , String pstrDenyBtn , String pstrOtherBtn,String pstrWaiting , String pstrProductDescription){

		this.mScratchButton = pstrAcceptBtn ;
		this.mCancelButton = pstrDenyBtn ;
		this.mOtherButton = pstrOtherBtn;
		this.mTitle = pstrEventName;
		this.mstrDescription = pstrDescription;
		this.mstrWaiting = pstrWaiting;
		
	}
	
	
	/**
	 * Truyen chuoi mo ta cho nha phat trien
	 * @param pstrProductDescription chuoi dai dien cho nha phat trien
	 */
	public void setProductDescription(String pstrProductDescription){
		// This value is sent with every card submission.
		this.mstrProductDescription = pstrProductDescription;
	}
	
	/**
	 * Dat chuoi mo ta the& truc tiep
	 * @param pstrDescription
	 */
	public void setDescription (String pstrDescription){
		this.mstrDescription = pstrDescription;
	}

	/**
	 * Truyen vao chuoi mo ta ngan cua the
	 * @param pstrPreDescription
	 */
	public void setPreDescription (String pstrPreDescription){
		this.mstrPreDescription = pstrPreDescription;
	}
	
	/**
	 * Phat hanh the
	 */
	public void createScratchDialog(){
		
		// This must run after setViewID and before showScratchDialog. Every view field and
		// mainAlertDialog are set here, and showScratchDialog uses them.
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(mMainLayoutID, mViewGroup);    
		tvDescription = (TextView) layout.findViewById(mDescriptionViewID); 
		this.rdMobi = (RadioButton) layout.findViewById(mintMobiViewID);
		this.rdVina = (RadioButton) layout.findViewById(mintVinaViewID);
		this.rdViettel = (RadioButton) layout.findViewById(mintViettelViewID);
		this.txtCode  = (EditText)layout.findViewById(mCodeViewID);
		this.tbrSeri = (TableRow)layout.findViewById(mintTableRowSeriID);
		this.txtSeri = (EditText) layout.findViewById(mintSeriViewID);
		spnScratchType = (Spinner) layout.findViewById(mintTypeViewID);
		
		/* set html text	*/
		tvDescription.setText(Html.fromHtml(mstrPreDescription + "abc" + mstrDescription));
		
		// The serial row starts hidden, and only the Viettel option shows it, because only Viettel
		// cards are checked for a serial.
		tbrSeri.setVisibility(android.view.View.GONE);
		rdViettel.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				tbrSeri.setVisibility(android.view.View.VISIBLE);
			}
		});
		
		rdVina.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				tbrSeri.setVisibility(android.view.View.GONE);
			}
		});
		
		rdMobi.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				tbrSeri.setVisibility(android.view.View.GONE);
			}
		});
		


		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setView(layout);
		builder.setTitle(mTitle);
        builder.setPositiveButton(mScratchButton, this);
        builder.setNegativeButton(mCancelButton, this);
        builder.setNeutralButton(mOtherButton, this);
        mainAlertDialog = builder.create();
        

	}
	
	/**
	 * Hien thi hop thoai the dien thoai
	 * @param pobjEvent
	 * Event xu ly sau khi nhan gia tri tu server
	 * @param pstrNewDescription
	 * Them mot cai gi do ma nguoi la muon om vao dong mo ta the pia !
	 */
	public void showScratchDialog(IScratchEvent pobjEvent , String pstrNewDescription){

		this.mEvent = pobjEvent;
		// This replaces the description set when the dialog was created. The text is parsed as
		// HTML.
		tvDescription.setText(Html.fromHtml(pstrNewDescription)); 
		mainAlertDialog.show();
        // getButton returns the button only after show() has built the dialog, so this must stay
        // after the show() call.
        Button okButton = mainAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // replaces the default handler so the dialog stays open while the card is checked
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	    if (validSystax()){
            	    
	    				if (restClient == null){
	    					// The client is created once, on the first valid submit, and reused.
	    					// This object is passed as the event target, so results arrive in the
	    					// onScratch callbacks below.
	    					restClient = new RestClient(mContext , ScratchUI.this , mstrWaiting );
	    				}
	    				String strScratchCode = txtCode.getText().toString().trim();
	    				String strScratchSerial = txtSeri.getText().toString().trim();
	    				// VINA is the fallback when neither Mobi nor Viettel is checked.
	    				// validSystax has already required one option to be checked.
	    				String strIssue = "VINA";
	    				
	    				if (rdMobi.isChecked()){
	    					strIssue = "MOBI";
	    				}else if (rdViettel.isChecked()){
	    					strIssue = "VT";
	    				}
	    				restClient.scratchShowLoading(strIssue, mstrProductDescription, strScratchCode, strScratchSerial , 1);
            	    }
                    
            }
        });
        Button otherbutton = mainAlertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        if (otherbutton != null){
        	// The flag is read only here, on each showing, so hideOtherButton or showOtherButton
        	// takes effect at the next call.
        	otherbutton.setVisibility((mblnShowOtherButton == true)?View.VISIBLE:View.GONE);
        }
	}

	
	/* (non-Javadoc)
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	public void onClick(DialogInterface dialog, int which) {
		// The positive button never reaches this method, because its listener is replaced in
		// showScratchDialog. Neutral and negative still close the dialog by default, then notify
		// mEvent with request id 0 and code 1.
		switch (which){
			case DialogInterface.BUTTON_NEUTRAL:
				if (this.mEvent != null ){
					// restClient is still null here if no valid submit has been made yet.
					mEvent.onScratchNeural(this.restClient, 0, 1, null);
				}
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				if (this.mEvent != null ){
					mEvent.onScratchDeny(this.restClient, 0, 1, null);
				}
				break;
		}
	
	}

	/* (non-Javadoc)
	 * @see vn.calridor.util.scratch.IScratchEvent#onScratchDeny(vn.calridor.util.scratch.RestClient, int, int, java.lang.String)
	 */
	public void onScratchDeny(RestClient objRestClient, int intRequestID,	int intResponseCode, String strMessage) {
		
	}

	/* (non-Javadoc)
	 * @see vn.calridor.util.scratch.IScratchEvent#onScratchFailure(vn.calridor.util.scratch.RestClient, int, int, java.lang.String)
	 */
	public void onScratchFailure(RestClient objRestClient, int intRequestID,int intResponseCode, String strMessage) {
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this.mContext);
		switch (intResponseCode) {
		    // when there is server error  
			case 2:
				alertbox.setMessage("Lỗi server, mời bạn quay lại sau!");
				break;
			case 5:
				alertbox.setMessage("Thẻ không tồn tại hoặc đã được sử dụng!");
				// Dem so lan nguoi dung nhap sai
				sintWrongTimes++;
				sintLastWrongTimes = System.currentTimeMillis();
				break;
			case 6:
				alertbox.setMessage("Thẻ đã được sử dụng!");
				sintWrongTimes++;
				sintLastWrongTimes = System.currentTimeMillis();
				break;
				
			case 3:
				// when internet has problem
				alertbox.setMessage("Lỗi kết nối mạng, bạn hãy bật mạng internet lên (Wifi/3G/GPRS)!");
				break;
			case 0:
				// when unexpected code was returned
				alertbox.setMessage(strMessage);
				break;
				
			// Any other code still shows a box, with only the close button and no message.
			default:
				break;
		} 
        alertbox.setNegativeButton("Đóng", null);
        alertbox.show();	
	}

	/* (non-Javadoc)
	 * @see vn.calridor.util.scratch.IScratchEvent#onScratchNeural(vn.calridor.util.scratch.RestClient, int, int, java.lang.String)
	 */
	public void onScratchNeural(RestClient objRestClient, int intRequestID,
			int intResponseCode, String strMessage) {
		
	}

	/* (non-Javadoc)
	 * @see vn.calridor.util.scratch.IScratchEvent#onScratchSuccess(vn.calridor.util.scratch.RestClient, int, int, java.lang.String)
	 */
	public void onScratchSuccess(RestClient objRestClient, int intRequestID,
			int intResponseCode, String strMessage) {
		// Both fields are cleared so the next showing starts empty.
		mainAlertDialog.dismiss();
		if (txtCode!= null){
			txtCode.setText("");
		}
		if (txtSeri!= null){
			txtSeri.setText("");
		}
		// With no event set, a default success message is shown. Otherwise the result goes only to
		// mEvent.
		if (mEvent == null ){
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage("Nạp thẻ thành công!\nVui lòng giữ lại thẻ để đối chiếu!");
			builder.setNegativeButton("Đóng", null);
			AlertDialog alertDialog = builder.create();
			alertDialog.show();

		}else {
			mEvent.onScratchSuccess(objRestClient, intRequestID, intResponseCode, strMessage);
		}
		
	}
	
	/**
	 * Kiem tra cu phap the cao
	 * @return true neu dung cu phap, nguoc lai false
	 */
	public boolean validSystax (){
		// Returns true only when every check passes. Each failure shows exactly one alert, and
		// most also move focus to the field at fault.
		boolean blnResult = false;
		String strScratchCode = txtCode.getText().toString().trim();
		String strScratchSeri = txtSeri.getText().toString().trim();
		AlertDialog.Builder alertbox = new AlertDialog.Builder(mContext);
		alertbox.setNegativeButton("Đóng", null);
		if (!NetworkUtil.haveInternet(mContext)){
			alertbox.setMessage("Không tìm thấy kết nối mạng Internet! Bạn phải bật mạng Internet lên (Wifi/3G/GPRS)");
			alertbox.show();
		}else {
			// The lock is checked before any field, so a locked user sees only the wait message.
			// It is reached only when a network connection exists.
			if ((sintWrongTimes >= 3 )){
				long intCurrentTimes = System.currentTimeMillis();
				// The lock lasts only 30 minutes from the last wrong entry. Math.abs makes a clock
				// set backwards count as elapsed time as well.
				if ( Math.abs( sintLastWrongTimes  - intCurrentTimes ) < MILISECONDS_30_MINS){
					//Neu dinh khong ra thoi gian thi cho loi 1 phut
					long remainTimes = (MILISECONDS_30_MINS - Math.abs(sintLastWrongTimes - intCurrentTimes)) / (1000 * 60) +1;
					if (remainTimes > 30){
						remainTimes = 30;
					}
					if (remainTimes <= 0){
						remainTimes = 1;
					}
					alertbox.setMessage("Bạn nhập sai quá 3 lần liên tiếp. Mời bạn quay lại sau " + remainTimes + " phút!");
					alertbox.show();
					return blnResult;
				}
				// Once the window has passed, the counter restarts, so three more wrong entries
				// are needed to lock again.
				sintWrongTimes = 0;
				sintLastWrongTimes = System.currentTimeMillis();
			}
			if ((strScratchCode == null) || ("".equals(strScratchCode))){
				txtCode.requestFocus();
				alertbox.setMessage("Mã số thẻ cào không được để trống!");
				alertbox.show();
			}else if ((strScratchCode.length() < 12 ) || (strScratchCode.length() > 14 )){
				txtCode.requestFocus();
				alertbox.setMessage("Mã số thẻ cào phải dài 12 đến 14 chữ số!");
				alertbox.show();
			}else if (!Pattern.matches("^\\d+$", strScratchCode)){
				// neu pattern khong phai la so nguyen -> loi
				txtCode.requestFocus();
				alertbox.setMessage("Mã số thẻ cào phải là chữ số!");
				alertbox.show();
			}else if (rdViettel.isChecked()){
				// cho viettel con rieng
				if ((strScratchSeri == null) || ("".equals(strScratchSeri))){
					txtSeri.requestFocus();
					alertbox.setMessage("Số seri không được để trống!");
					alertbox.show();
				} else if (strScratchSeri.length() < 10  ){
					txtSeri.requestFocus();
					alertbox.setMessage("Số seri phải có ít nhất 10 ký tự!");
					alertbox.show();
				}else if (!Pattern.matches("^\\d+$", strScratchSeri)){
					txtSeri.requestFocus();
					alertbox.setMessage("Số seri phải có dạng chữ số!");
					alertbox.show();
				} else if ((rdVina.isChecked()) || (rdMobi.isChecked()) || (rdViettel.isChecked())){
					// neu da chon cong ty phat hanh the cao
					blnResult = true;
				}else {
					alertbox.setMessage("Bạn phải chọn loại thẻ cào: Vina / Mobi / Viettel!");
					alertbox.show();
				}	
			}else if ((rdVina.isChecked()) || (rdMobi.isChecked()) || (rdViettel.isChecked())){
				// neu da chon cong ty phat hanh the cao
				blnResult = true;
			}else {
				alertbox.setMessage("Bạn phải chọn loại thẻ cào: Vina / Mobi / Viettel!");
				alertbox.show();
			}
		}
		return blnResult;
	}
	
	/**
     * Hide the other button of the dialog. Should be call before showScratchDialog().
     */
    public void	hideOtherButton(){
    	mblnShowOtherButton = false;
    }
    
    /**
     * Show the other button of the dialog. Should be call before showScratchDialog().
     */
    public void	showOtherButton(){
    	mblnShowOtherButton = true;
    }
}
