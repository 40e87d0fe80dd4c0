/* Stand-in for the AdColony mediation adapter (an ad service, not rebuilt): only named as the class
 * that network extras are keyed by. */
package com.jirbo.adcolony;

import com.google.android.gms.ads.mediation.MediationAdapter;

public class AdColonyAdapter implements MediationAdapter
{
}
