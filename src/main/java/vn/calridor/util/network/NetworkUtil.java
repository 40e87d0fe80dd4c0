package vn.calridor.util.network;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.json.JSONObject;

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

	/**
	 * Post a form (names and values in turn) to the server whose URL the application's meta-data
	 * holds under serverKey, and read its JSON answer
	 * @return the answer, or null when the server does not answer OK
	 * @throws java.io.IOException when the connection fails
	 */
	public static JSONObject postForm(Context context, String serverKey, String... form) throws Exception {
		String strServer = context.getPackageManager().getApplicationInfo(context.getPackageName(),
				PackageManager.GET_META_DATA).metaData.getString(serverKey);
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < form.length; i += 2)
			body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
		HttpURLConnection connection = (HttpURLConnection) new URL(strServer).openConnection();
		connection.setDoOutput(true);
		connection.getOutputStream().write(body.toString().getBytes("UTF-8"));
		if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
			return null;
		return new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
	}
}
