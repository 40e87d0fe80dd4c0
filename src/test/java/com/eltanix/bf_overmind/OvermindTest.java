/*
 * Checks that Overmind.isApplicationInstalled is true for a package added to the package manager
 * and false for a package that was never added.
 */
package com.eltanix.bf_overmind;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.alvador.ninjump.GameActivity;
import com.alvador.ninjump.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OvermindTest extends TestHost
{
	@Test
	public void findsInstalledApplicationsOnly()
	{
		GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		PackageInfo other = new PackageInfo();
		other.packageName = "com.alvador.othergame";
		shadowOf(activity.getPackageManager()).installPackage(other);
		// Only the package installed just above is expected to be found; the other name was never
		// added.
		assertTrue(Overmind.isApplicationInstalled("com.alvador.othergame"));
		assertFalse(Overmind.isApplicationInstalled("com.alvador.missing"));
	}
}
