/*
 * Supplies shared constants for the ad add-on and helpers that read the app's own package metadata
 * through PackageManager. getInstallerSource turns the installer package name into one of three
 * int codes, falling back to checking whether the Amazon store app is present. The version lookups
 * log any exception and return "" or -1 instead of throwing.
 */
package com.eltanix.android.mopub;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.eltanix.android.debug.BFSDebug;

public class BFSMoPubConstants {
	
	public static final String LOG_TAG = "bfs_mopub";
	
	/**
	 * Codes returned by getInstallerSource; callers compare against these ints, since the enum
	 * below is private.
	 */
	public static final int INSTALL_SOURCE_GOOGLE = 0;
	public static final int INSTALL_SOURCE_AMAZON =	1;
	public static final int INSTALL_SOURCE_UNKNOWN = 2;
	
	
	public static String getApplicationVersion(final Context context) {
	    String version = "";
		try {

	        final PackageManager manager = context.getPackageManager();
	        final PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
	        version = info.versionName;
	    } catch (final Exception e) {
	    	
	    	BFSDebug.e("BFSMoPubBannerAdsAddon.getApplicationVersion()", e);

	        version = "";
	    }
	    
	    return version;
	}
	
	public static int getApplicationVersionCode(final Context context) {
	    // -1 is kept as the failure value, so callers can tell a failed lookup apart from any real
	    // version code.
	    int version = -1;
	    
		try {

	        final PackageManager manager = context.getPackageManager();
	        final PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
	        version = info.versionCode;
	    } catch (final Exception e) {
	    	
	    	BFSDebug.e("BFSMoPubBannerAdsAddon.getApplicationVersionCode()", e);

	        version = -1;
	    }
	    
	    return version;
	}
	
	private enum InstallationSource {
		Unknown, AndroidMarketplace, AmazonAppStore
	};
	
	public static int getInstallerSource(Context context) {
		
		// Determine Target Platform:
		// Google Play installs count as Google; an Amazon installer or an installed
		// Amazon App Store (com.amazon.venezia) count as Amazon; anything else is unknown.
		final InstallationSource installationSource = getInstallationSource(context);
		
		int installerSource = INSTALL_SOURCE_UNKNOWN;
		// Order matters: a Google installer wins even when the Amazon store is also installed, so
		// "com.android.vending" gives 0 regardless.
		if(installationSource == InstallationSource.AndroidMarketplace) {
			
			installerSource = INSTALL_SOURCE_GOOGLE;
		}
		else if(installationSource == InstallationSource.AmazonAppStore || 
				isInstallationSourceInstalled(context, InstallationSource.AmazonAppStore) ) {
			
			installerSource = INSTALL_SOURCE_AMAZON;
		}
		else {
			
			installerSource = INSTALL_SOURCE_UNKNOWN;
		}
		
		return installerSource;
	}
	
	private static InstallationSource getInstallationSource(Context context) {
		
		InstallationSource installationSource = InstallationSource.Unknown;
		
		PackageManager packageManager = context.getPackageManager();

		// Can be null, for example for a sideloaded install; both prefix checks test for null
		// first and then leave the result Unknown.
		String packageName = packageManager.getInstallerPackageName(context.getPackageName()); 

		// This is a prefix match, so any installer name beginning with "com.android" counts as
		// Google, not just the Play Store package.
		if (packageName != null && packageName.startsWith("com.android")) {
			
			installationSource = InstallationSource.AndroidMarketplace;
		}
		else if (packageName != null && packageName.startsWith("com.amazon")) {
			
			installationSource = InstallationSource.AmazonAppStore;
		}
		
		return installationSource;
	}
	
	/**
	 * Only the two store values map to a package; Unknown always yields false.
	 */
	private static boolean isInstallationSourceInstalled(Context context, InstallationSource installationSource) {
		
		boolean installed = false;
		
		if(installationSource == InstallationSource.AmazonAppStore) {
			
			// Check against Amazon App Store Package Name
			installed = isApplicationInstalled(context, "com.amazon.venezia");
		}
		else if(installationSource == InstallationSource.AndroidMarketplace) {
			
			// Check against Android Market Package Name
			installed = isApplicationInstalled(context, "com.android.vending");
		}
		
		return installed;
	}
	
	private static boolean isApplicationInstalled(Context context, String packageName) {
		
	    boolean installed =false;
	    
	    PackageManager packageManager = context.getPackageManager();
	    
	    try {
	        // Only whether this call succeeds matters; the returned info is discarded, and
	        // NameNotFoundException alone signals absence.
	        packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
	        installed =true;
	    } catch (PackageManager.NameNotFoundException e) {
	        installed =false;
	    }
	    
	    return installed;
	}
}
