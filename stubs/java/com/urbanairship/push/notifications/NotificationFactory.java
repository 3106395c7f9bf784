// Stand-in for the push SDK's notification factory (see UAirship): ids, icon and colour for the notifications built
// by the app's subclass.
package com.urbanairship.push.notifications;

import android.app.Notification;
import android.content.Context;

import com.urbanairship.push.PushMessage;

public class NotificationFactory {
    private static int nextId = 1000;
    protected final Context context;
    private int smallIconId;
    private int color;

    public NotificationFactory(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public int getNextId(PushMessage message) {
        synchronized (NotificationFactory.class) {
            return nextId++;
        }
    }

    /**
     * This stub's base returns null, while in the SDK this method is abstract and each subclass
     * must supply it.
     */
    public Notification createNotification(PushMessage message, int notificationId) {
        return null;
    }

    public void setSmallIconId(int smallIconId) {
        this.smallIconId = smallIconId;
    }

    public int getSmallIconId() {
        return smallIconId;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
