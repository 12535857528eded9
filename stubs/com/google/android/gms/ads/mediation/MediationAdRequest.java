/* Stand-in for the Google Mobile Ads mediation request handed to a custom event. */
package com.google.android.gms.ads.mediation;

public interface MediationAdRequest {
}
