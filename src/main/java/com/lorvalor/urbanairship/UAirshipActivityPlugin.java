/*
 * Listens for Urban Airship in-app messages while its activity is resumed and opens a clicked
 * banner's deep link in that activity. The listener is added in onResume and removed in onPause,
 * so messages that finish while the activity is paused are not handled here.
 */
package com.lorvalor.urbanairship;

import android.text.TextUtils;

import com.selrator.BaseMainActivity;
import com.urbanairship.UAirship;
import com.urbanairship.iam.InAppMessage;
import com.urbanairship.iam.InAppMessageListener;
import com.urbanairship.iam.ResolutionInfo;
import com.urbanairship.iam.banner.BannerDisplayContent;
import com.evrerel.plugins.notifications.NotificationsActivityPlugin;

public final class UAirshipActivityPlugin extends NotificationsActivityPlugin {
    private final BaseMainActivity baseMainActivity;

    private InAppMessageListener listener = new InAppMessageListener() {

        @Override
        public void onMessageFinished(InAppMessage message, ResolutionInfo resolutionInfo) {
            // Built only to read the click resolution type; the 0L time plays no part in the
            // comparison.
            ResolutionInfo messageClicked = ResolutionInfo.messageClicked(0L);

            if (resolutionInfo.getType().equals(messageClicked.getType())
                    && message.getDisplayContent() instanceof BannerDisplayContent) {
                BannerDisplayContent dc = (BannerDisplayContent) message.getDisplayContent();

                final UAirshipNotificationFactory.NotificationDataWrapper data = UAirshipNotificationFactory.getUrl(dc.getActions());

                // Banners whose actions yield no deep link URL are ignored.
                if (!TextUtils.isEmpty(data.deeplinkedUrl)) {
                    baseMainActivity.openNotification(data.deeplinkedUrl, data.type, null);
                }
            }
        }

    };

    public UAirshipActivityPlugin(BaseMainActivity baseMainActivity) {
        super(baseMainActivity);
        this.baseMainActivity = baseMainActivity;
    }

    @Override
    public void onPause() {
        super.onPause();
        // This is the same listener instance added in onResume, so the removal matches it.
        UAirship.shared().getInAppMessageManager().removeListener(listener);
    }

    @Override
    public void onResume() {
        super.onResume();
        UAirship.shared().getInAppMessageManager().addListener(listener);
    }
}
