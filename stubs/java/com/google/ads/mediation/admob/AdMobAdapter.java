// Stand-in (part B) for the ad network's own mediation adapter: only the class that network extras are keyed by.
package com.google.ads.mediation.admob;

import com.google.android.gms.ads.mediation.MediationAdapter;

public final class AdMobAdapter implements MediationAdapter {
}
