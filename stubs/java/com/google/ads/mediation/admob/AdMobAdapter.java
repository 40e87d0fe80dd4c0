/* Stand-in for the AdMob network's mediation adapter (an ad service, not rebuilt): only named as the class
 * that network extras are keyed by. */
package com.google.ads.mediation.admob;

import com.google.android.gms.ads.mediation.MediationAdapter;

public class AdMobAdapter implements MediationAdapter
{
}
