/* Stand-in for the Google Mobile Ads SDK's mediation adapter type (an ad service, not rebuilt): the
 * type of the adapter classes that network extras are keyed by. */
package com.google.android.gms.ads.mediation;

public interface MediationAdapter
{
}
