/* Stand-in for the Unity Ads mediation adapter (an ad service, not rebuilt): only named as the class
 * that network extras are keyed by. */
package com.google.ads.mediation.unity;

import com.google.android.gms.ads.mediation.MediationAdapter;

public class UnityAdapter implements MediationAdapter
{
}
