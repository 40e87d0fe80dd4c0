package vn.calridor.util.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network helpers
 */
public class NetworkUtil {

	/**
	 * Check for a network connection
	 * @param context
	 * @return true if the active network is connected
	 */
	public static boolean haveInternet(Context context){
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
