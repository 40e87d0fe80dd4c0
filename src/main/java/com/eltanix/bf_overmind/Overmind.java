/*
 * Reports whether a package with the given name is installed by asking the main activity's package
 * manager for that package's info.
 */
package com.eltanix.bf_overmind;

import android.content.pm.PackageManager;

import com.eltanix.bf_core.application.ApplicationContext;

public class Overmind
{

    @SuppressWarnings("unused")
    public static boolean isApplicationInstalled(String appName)
    {
        PackageManager pm = ApplicationContext.getMainActivityInstance().getPackageManager();
        boolean appInstalled = false;
        try {
            pm.getPackageInfo(appName, PackageManager.GET_ACTIVITIES );
            appInstalled = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            appInstalled = false;
        }
        return appInstalled;
    }
}
