// Stand-in for the push SDK's in-app message listener (see UAirship): told when a shown in-app message is finished.
package com.urbanairship.iam;

public interface InAppMessageListener {
    void onMessageFinished(InAppMessage message, ResolutionInfo resolutionInfo);
}
