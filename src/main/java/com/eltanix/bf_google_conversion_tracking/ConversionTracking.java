/*
 * Reports a conversion for the given id through Google's DoubleClick conversion reporter. When no
 * main Application instance is available yet, nothing is sent.
 */
package com.eltanix.bf_google_conversion_tracking;

import android.app.Application;

import com.eltanix.bf_core.application.ApplicationContext;
import com.google.ads.conversiontracking.DoubleClickConversionReporter;

class ConversionTracking
{

	static void TrackConversion(String _conversionId)
	{
		Application application = ApplicationContext.getMainApplicationInstance();
		if (application != null)
	    {
	        DoubleClickConversionReporter.reportWithConversionId(application, _conversionId, null, null, false);
	    }
	}
}
