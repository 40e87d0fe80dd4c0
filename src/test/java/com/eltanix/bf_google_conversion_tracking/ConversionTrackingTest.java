/*
 * Checks that a conversion reaches the ads reporter only while a main application instance is
 * registered, and that an install-referrer broadcast reaches its receiver, both read through the
 * shared ads() record.
 */
package com.eltanix.bf_google_conversion_tracking;

import static com.eltanix.bf_ads.google_mobile_ads.BannerAdTest.ads;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.alvador.ninjump.GameActivity;
import com.alvador.ninjump.TestHost;
import com.eltanix.bf_core.application.ApplicationContext;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConversionTrackingTest extends TestHost
{
	@Test
	public void conversionReachesTheReporterWhileThereIsAnApplication()
	{
		Robolectric.buildActivity(GameActivity.class).setup();
		ConversionTracking.TrackConversion("conversion-1");
		assertEquals(List.of("reportWithConversionId(conversion-1, null, null, false)"), ads());

		// Once the main application instance is cleared, the next conversion is not reported, so
		// the record stays at one entry.
		ApplicationContext.set(ApplicationContext.MAIN_APPLICATION_INSTANCE, null);
		ConversionTracking.TrackConversion("conversion-2");
		assertEquals(1, ads().size());
	}

	@Test
	public void installReferrerReachesTheConversionTrackingReceiver()
	{
		Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=mail");
		// Idling the main looper delivers the broadcast before the record is checked, and the
		// referrer extra arrives unchanged.
		RuntimeEnvironment.getApplication().sendBroadcast(referrer);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("InstallReceiver.onReceive(utm_source=mail)"), ads());
	}
}
