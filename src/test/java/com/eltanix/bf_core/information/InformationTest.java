/*
 * Checks the static queries the engine makes of Information, first with only the Robolectric
 * application and then after a GameActivity has been set up. It also checks the asynchronous
 * advertising-id lookup, whose answers are read from the logged native callback. The OpenGL
 * version, share path, screen layout and tablet flag are only asserted once the activity exists.
 */
package com.eltanix.bf_core.information;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.alvador.ninjump.GameActivity;
import com.alvador.ninjump.TestHost;
import com.eltanix.bf_core.application.ApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InformationTest extends TestHost
{
	@Test
	public void answersTheEnginesQueries()
	{
		assertEquals("com.alvador.ninjump", Information.getApplicationName());
		// The long version is expected as a numeric string and the short one as the dotted name.
		assertEquals("7030", Information.getApplicationVersion());
		assertEquals("2.2.1", Information.getApplicationVersionShort());
		assertEquals(ApplicationContext.getMainApplicationInstance().getFilesDir().getAbsolutePath(), Information.getApplicationRootWritePath());
		assertEquals(Information.getDisplayWidth(), Information.getUsableDisplayWidth());

		Robolectric.buildActivity(GameActivity.class).setup();
		assertEquals("2.0", Information.getOpenGLContextVersion());
		assertTrue(Information.getApplicationFileSharePath().endsWith("/bf_platform_shared"));
		assertEquals("normal", Information.getScreenLayout());
		assertFalse(Information.isTabletDevice());
	}

	@Test
	public void advertisingIdComesBackThroughTheNativeCallback()
	{
		Robolectric.buildActivity(GameActivity.class).setup();
		Information information = new Information();
		// Without the Google Play services package installed, the request fails at once with code
		// 1 and an empty id.
		information.getAdvertisingInfo(5);
		assertTrue(logged("nativeAdvertisingInfoCallback(, false, PlatformError(information, 1, Services Unavailable), 5)"));

		PackageInfo services = new PackageInfo();
		services.packageName = "com.google.android.gms";
		// Installing a package under the Play services name lets the lookup go ahead. A second
		// call while request 6 is still pending is refused at once with Request In Flight.
		shadowOf(ApplicationContext.getMainApplicationInstance().getPackageManager()).installPackage(services);
		information.getAdvertisingInfo(6);
		information.getAdvertisingInfo(7);
		assertTrue(logged("nativeAdvertisingInfoCallback(, false, PlatformError(information, 0, Request In Flight), 7)"));
		waitForLog("nativeAdvertisingInfoCallback(" );
		// Request 6 answers later with a 36-character string of hex digits and dashes, the length
		// of a UUID string, and no error.
		waitFor(() -> log().stream().anyMatch(m -> m.matches("nativeAdvertisingInfoCallback\\([-0-9a-f]{36}, false, null, 6\\)")));
	}
}
