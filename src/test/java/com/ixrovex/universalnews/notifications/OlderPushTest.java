/*
 * Checks push handling under Robolectric. The notification factory must build a notification,
 * record it as the newest history item and raise the new-notification count. Each notification's
 * save action must keep its own story id. The opened-notification receiver must start a story or a
 * link, but only for a link on an allowed host. Each push is a bundle from push() with a fixed
 * alert, title and segment plus one key that varies per test.
 */
package com.ixrovex.universalnews.notifications;

import android.app.Notification;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.cyvarix.next.UniversalNewsApplication;
import com.cyvarix.next.data.dataobjects.NotificationHistoryItem;
import com.cyvarix.next.managers.NotificationHistoryManager;
import com.urbanairship.AirshipReceiver;
import com.urbanairship.push.PushMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pushes: the notification built for one (kept in the inbox, counted on the badge) and what opening it starts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = UniversalNewsApplication.class)
public class OlderPushTest {

    /**
     * Builds push extras with the same alert, title and segment each time, plus one key and value
     * given by the caller.
     */
    private static Bundle push(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString("com.urbanairship.push.ALERT", "Council approves the transit plan");
        bundle.putString("com.urbanairship.title", "Breaking");
        bundle.putString("segment", "breaking");
        bundle.putString(key, value);
        return bundle;
    }

    @Test
    public void aPushIsShownAndKeptInTheInbox() {
        UniversalNewsApplication app = (UniversalNewsApplication) RuntimeEnvironment.getApplication();
        // Notification id 7 is built from a push whose id extra is 1001.
        Notification notification = new UAUtils.CustomNotificationFactory(app)
                .createNotification(new PushMessage(push("id", "1001")), 7);
        assertNotNull(notification);

        // The kept item's story id is the push's id with a p2p- prefix; its title and segment come
        // from the bundle.
        NotificationHistoryItem kept = NotificationHistoryManager.getInstance(app).getHistoryArrayList().get(0);
        assertEquals("p2p-1001", kept.getP2pId());
        assertEquals("Breaking", kept.getTitle());
        assertEquals("breaking", kept.getSegment());
        // One push raises the unread count in default preferences from 0 to 1.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("prefs_new_notif_count", 0));
    }

    @Test
    public void eachPushsSaveButtonKeepsItsOwnStory() {
        UAUtils.CustomNotificationFactory factory = new UAUtils.CustomNotificationFactory(RuntimeEnvironment.getApplication());
        Notification older = factory.createNotification(new PushMessage(push("id", "1001")), 7);
        // A second notification is built after the first, and the first's save action must still
        // carry story 1001.
        factory.createNotification(new PushMessage(push("id", "1002")), 8);
        // The action's pending intent is unwrapped through its shadow to read the intent it was
        // made from.
        assertEquals("p2p-1001", shadowOf(older.actions[0].actionIntent).getSavedIntent().getStringExtra("p2pId"));
    }

    @Test
    public void openingAPushOpensItsStoryAndAnExternalLinkOnlyWhenAllowed() {
        UniversalNewsApplication app = (UniversalNewsApplication) RuntimeEnvironment.getApplication();
        // The first opened push names story 1002 in its actions; the started activity must carry
        // that id and the notification source.
        new IntentReceiver().onReceive(app, new Intent(AirshipReceiver.ACTION_NOTIFICATION_OPENED)
                .putExtras(push("com.urbanairship.actions", "{\"^d\":\"P2PID/1002\"}")));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("p2p-1002", opened.getStringExtra("p2pid-key"));
        assertEquals("src-notification", opened.getStringExtra("source-key"));

        new IntentReceiver().onReceive(app, new Intent(AirshipReceiver.ACTION_NOTIFICATION_OPENED)
                .putExtras(push("com.urbanairship.actions", "{\"^u\":\"http://elsewhere.example/page\"}")));
        // A link to another host must start nothing, so the started-activity queue stays empty.
        assertNull(shadowOf(app).getNextStartedActivity());

        new IntentReceiver().onReceive(app, new Intent(AirshipReceiver.ACTION_NOTIFICATION_OPENED)
                .putExtras(push("com.urbanairship.actions", "{\"^u\":\"http://www.news.example/story.html\"}")));
        // A link on the news site's host starts an activity that receives the address under
        // url-key.
        assertEquals("http://www.news.example/story.html", shadowOf(app).getNextStartedActivity().getStringExtra("url-key"));
    }
}
