package vn.calridor.util.scratch;

/**
 * Receives the results of a scratch card request and the dialog's other buttons
 */
public interface IScratchEvent {

	public void onScratchSuccess(RestClient objRestClient, int intRequestID, int intResponseCode, String strMessage);

	public void onScratchFailure(RestClient objRestClient, int intRequestID, int intResponseCode, String strMessage);

	public void onScratchDeny(RestClient objRestClient, int intRequestID, int intResponseCode, String strMessage);

	public void onScratchNeural(RestClient objRestClient, int intRequestID, int intResponseCode, String strMessage);
}
