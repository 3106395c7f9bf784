// Stand-in (part B) for Play services ads' mediation adapter type: the class named with an ad request's network
// extras. No mediation runs here.
package com.google.android.gms.ads.mediation;

public interface MediationAdapter {
}
