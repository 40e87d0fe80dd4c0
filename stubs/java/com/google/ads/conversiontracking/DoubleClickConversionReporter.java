/* Stand-in for Google's DoubleClick conversion tracking (an ad service, not rebuilt): a reported
 * conversion is logged under the tag "ads". */
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

public class DoubleClickConversionReporter
{
	public static void reportWithConversionId(Context context, String conversionId, String label, String value, boolean isRepeatable)
	{
		Log.i("ads", "reportWithConversionId(" + conversionId + ", " + label + ", " + value + ", " + isRepeatable + ")");
	}
}
