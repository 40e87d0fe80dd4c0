/*
 * Holds the SDK's settings as static fields. setup fills the package, version, label and language
 * values from the Context and then calls changeHost, which picks the host, base URL, social URL
 * and SocialSettings names for the configured region.
 */
package com.jalvedex.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.jalvedex.social.PPYSNSRegion;

import java.net.URL;

public final class SdkSetup {
    public static String DEFAULT_HOST;

    private SdkSetup() {
    }

    /**
     * CHINA selects the "_cn" and ".cn" names and its own host, and every other region gets the
     * defaults; in both cases socialUrl is baseUrl plus "social/".
     */
    public static void changeHost(PPYSNSRegion region) {
        if (region == PPYSNSRegion.CHINA) {
            SocialSettings.storeName = "com.jalvedex.socialsdk.new.lite" + ".cn";
            SocialSettings.secretName = "__ppy_secret" + "_cn";
            DEFAULT_HOST = "cn.papayamobile.com";
            baseUrl = "http://cn.papayamobile.com/";
            socialUrl = baseUrl + "social/";
        } else {
            SocialSettings.storeName = "com.jalvedex.socialsdk.new.lite";
            SocialSettings.secretName = "__ppy_secret";
            DEFAULT_HOST = "connect.papayamobile.com";
            baseUrl = "http://connect.papayamobile.com:8080/";
            socialUrl = baseUrl + "social/";
        }
        try {
            socialUrlObject = new URL(socialUrl);
        } catch (Exception e) {
            Logger.e("invalid url string for default_web_url: %s", socialUrl);
        }
        SocialSettings.regionId = region.region + "";
    }

    public static void setup(Context context) {
        ResourceUtils.setup(context);
        packageName = context.getPackageName();
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            versionCode = packageInfo.versionCode;
            versionName = packageInfo.versionName;
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);
            appLabel = context.getPackageManager().getApplicationLabel(applicationInfo);
            String preferredLanguage = SocialSdk.getInstance().getSocialConfig().getPreferredLanguage();
            // A preferred language of "auto" takes the "lang" string from the app's resources; any
            // other value is used as given.
            if ("auto".equals(preferredLanguage)) {
                language = context.getResources().getString(ResourceUtils.stringID("lang"));
            } else {
                language = preferredLanguage;
            }
            Logger.i("lang: setting %s, selected %s", preferredLanguage, language);
        } catch (Exception e) {
            Logger.e(e, "Failed to getApplicationInfo");
        }
        changeHost(SocialSdk.getInstance().getSocialConfig().getSNSRegion());
        context.getString(ResourceUtils.stringID("tab_apps"));
    }

    public static int defaultPageSize = 144;
    public static CharSequence appLabel;
    public static String baseUrl;
    public static String language;
    public static String socialPath = "social";
    public static String packageName;
    /**
     * Defaults until setup reads them from the package info.
     */
    public static int versionCode = 0;
    public static String versionName = null;
    public static String socialUrl;
    public static URL socialUrlObject;
    public static String moreAppsPath = "static_moreapps";
    public static String platform = "android";
}
