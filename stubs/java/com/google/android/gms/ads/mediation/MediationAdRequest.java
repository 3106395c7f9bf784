// Stand-in for Play services ads' mediation request (see PublisherAdView).
package com.google.android.gms.ads.mediation;

import android.location.Location;

public interface MediationAdRequest {
    Location getLocation();
}
