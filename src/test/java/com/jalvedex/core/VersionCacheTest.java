/*
 * Checks that VersionCache, with Papaya started on the test application, asks for a version it
 * does not yet know and tells a listener registered for that type and id. Papaya is cleared after
 * the test.
 */
package com.jalvedex.core;

import static org.junit.Assert.*;

import com.alvador.ninjump.TestHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VersionCacheTest extends TestHost
{
	@After
	public void stopSdk()
	{
		Papaya.papaya = null;
	}

	@Test
	public void versionIsAskedFromTheServerAndListenersAreTold()
	{
		Papaya.start(RuntimeEnvironment.getApplication());
		VersionCache cache = new VersionCache();
		int[] told = new int[3];
		VersionCache.ImageUpdateListener listener = (type, id, version) -> {
			told[0] = type; told[1] = id; told[2] = version + 1;
			return true;
		};
		cache.addDelegate(listener, 1, 7);
		// Before any poll the version is unknown and reads -1.
		assertEquals(-1, cache.getVersion(1, 7));
		cache.poll();
		// The listener stores version + 1, so a reported version of 0 still makes told[2] non-zero
		// for waitFor to see. The cache then holds 0.
		waitFor(() -> told[2] != 0);
		assertArrayEquals(new int[] {1, 7, 1}, told);
		assertEquals(0, cache.getVersion(1, 7));
	}
}
