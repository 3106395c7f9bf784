// Stand-in for the A9 ads SDK's bid response (see AdRegistration); none is ever produced here.
package com.amazon.device.ads;

public class DTBAdResponse {
    public int getAdCount() {
        return 0;
    }

    public String getBidId() {
        return null;
    }
}
