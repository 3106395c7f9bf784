// Stand-in for the A9 ads SDK's bid callback (see AdRegistration).
package com.amazon.device.ads;

public interface DTBAdCallback {
    void onFailure(AdError adError);

    void onSuccess(DTBAdResponse response);
}
