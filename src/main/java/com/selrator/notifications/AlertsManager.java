/*
 * Combines any number of registered alert data stores into one notification service. Reads fan out
 * over every store and writes go to every store, while the enabled flag and player ID come from,
 * or go to, the primary store. The stores list, the preferences handle, the registered instances
 * and the singleton are all static, so every AlertsManager object works on the same state.
 * getRecentNotifications drops entries older than the time-to-live, deletes them from their store
 * and pushes the merged list into a BehaviorSubject, which deleteNotification and
 * readNotifications refresh after they write. Topic settings are forwarded to the instances added
 * through addInstance.
 */
package com.selrator.notifications;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.evrerel.flagship.content.notifications.NotificationData;
import com.evrerel.flagship.content.notifications.NotificationModel;
import com.evrerel.flagship.features.notification.AlertDataStore;
import com.evrerel.flagship.features.notification.AlertManager;
import com.evrerel.flagship.features.notification.AlertsSettings;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.subjects.BehaviorSubject;

public class AlertsManager implements AlertsSettings, AlertManager {

  /**
   * Age limit for stored alerts: 72 hours, which is 259,200,000 ms.
   */
  private final static long ALERT_TTL_MS = TimeUnit.HOURS.toMillis(72);

  private final static String KEY_IS_FIRST_LAUNCH = "KEY_IS_FIRST_LAUNCH";
  private static AlertsManager instance;


  /**
   * Shared by every instance and set only once, from the Context of the first constructor call
   * that passes one; isFirstLaunch and setFirstLaunch need it set before they run.
   */
  private static SharedPreferences sharedPreferences;

  private static ArrayList<AlertsManager> instances = new ArrayList<AlertsManager>();
  /**
   * Registration order matters, since the primary and legacy lookups fall back to the first
   * element.
   */
  private static final ArrayList<AlertDataStore> alertDataStores = new ArrayList<AlertDataStore>();

  /**
   * Holds the last merged list, so a new subscriber gets it at once and then each later refresh.
   */
  private final BehaviorSubject<List<NotificationData>> recentNotifications = BehaviorSubject.create();

  protected AlertsManager() {
  }

  protected AlertsManager(Context context, AlertDataStore alertDataStore) {
    // Creates the singleton if none exists yet; the object under construction is not stored as the
    // singleton.
    getInstance();
    if (sharedPreferences == null) {
      sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }
    if (alertDataStore != null) {
      alertDataStores.add(alertDataStore);
    }
  }

  public static AlertsManager getInstance() {
    if (instance == null) {
      instance = new AlertsManager();
    }
    return instance;
  }

  private static AlertDataStore getLegacyAlertDataStore() {
    // First store not marked primary, otherwise the first store
    for (AlertDataStore alertDataStore : alertDataStores) {
      if (!alertDataStore.isPrimary()) {
        return alertDataStore;
      }
    }
    // Reached when every store is marked primary; this needs at least one registered store,
    // because get(0) throws IndexOutOfBoundsException on an empty list.
    return alertDataStores.get(0);
  }

  private static AlertDataStore getPrimaryAlertDataStore() {
    // First store marked primary, otherwise the first store
    for (AlertDataStore alertDataStore : alertDataStores) {
      if (alertDataStore.isPrimary()) {
        return alertDataStore;
      }
    }
    // Reached when no store is marked primary, so with a single store the legacy and primary
    // lookups return the same object.
    return alertDataStores.get(0);
  }

  /**
   * Splits a store's entries by age and deletes the expired ones from that store as a side effect.
   * The comparison is strict, so an alert stamped 73 hours ago is deleted while one exactly 72
   * hours old is kept.
   */
  private List<NotificationData> removeOld(List<NotificationData> notifications, AlertDataStore alertDataStore) {
    Date now = new Date();
    List<NotificationData> validAlerts = new ArrayList<>();
    List<NotificationData> toBeDeleted = new ArrayList<>();
    for (NotificationData nd : notifications) {
      // Timestamps are strings, parsed by the store the list came from.
      Date time = alertDataStore.strToDate(nd.getTimestamp());
      long delta = now.getTime() - time.getTime();
      if (delta > ALERT_TTL_MS) {
        toBeDeleted.add(nd);
      } else {
        validAlerts.add(nd);
      }
    }
    for (NotificationData nd : toBeDeleted) {
      alertDataStore.deleteData(nd);
    }

    return validAlerts;
  }

  public void addInstance(AlertsManager instance) {
    instances.add(instance);
    // Only the first registration triggers the store sync; later ones just join the list that
    // topic calls are forwarded to.
    if(instances.size() == 1) {
      syncPushProviders();
    }
  }

  @Override
  public Observable<Void> clearAllNotifications() {
    // Nothing runs until the returned Observable is subscribed.
    return Observable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        for (AlertDataStore alertDataStore : alertDataStores) {
          alertDataStore.clearAll();
          // Emits once per store, and each emission carries only that store's list, not the merged
          // one.
          recentNotifications.onNext(alertDataStore.getAll());
        }
        return null;
      }
    });
  }

  @Override
  public Observable<Void> deleteNotification(final NotificationData notification) {
    return Observable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
              for (AlertDataStore alertDataStore : alertDataStores) {
                alertDataStore.deleteData(notification);
              }
              // Pushes the refreshed merged list to subscribers of recentNotifications; the
              // returned Observable itself is not used.
              getRecentNotifications();
              return null;
            }
          });
  }

  @Override
  public void enableAlertsTopic(String topic, boolean enabled) {
    for (AlertsManager instance : instances) {
      instance.enableAlertsTopic(topic, enabled);
    }
  }

  @Override
  public void enableAlertsTopics(Map<String, Boolean> topics) {
    for (AlertsManager instance : instances) {
      instance.enableAlertsTopics(topics);
    }
  }

  @Override
  public int getAlertLaunchCount() {
    return 4;
  }

  @Override
  public Observable<Boolean> getAlertsEnabled() {
    // Verify that at least one store is available
    if (alertDataStores.size() > 0) {
      // Reports only the primary store's flag, even though setAlertsEnabled writes to every store.
      return Observable.just(getPrimaryAlertDataStore().isAlertEnabled());
    } else {
      return Observable.just(false);
    }
  }
  @Override
  public Observable<List<AlertTopicInfo>> getAlertsTopics() {
    // Verify that at least one instance is available
    if (instances.size() > 0) {
      // Topics come only from the first registered instance.
      return instances.get(0).getAlertsTopics();
    } else {
      return null;
    }
  }

  @Override
  public Observable<NotificationModel> getNotificationModel(NotificationData notificationData) {
    for (AlertDataStore alertDataStore : alertDataStores) {
      // Matches through the contains check on each store's getAll list, so the first store holding
      // an equal entry supplies the date parser; returns null when no store has it.
      if (alertDataStore.getAll().contains(notificationData)) {
        return Observable.just(
            new NotificationModel(notificationData.getKicker(),
                alertDataStore.strToDate(notificationData.getTimestamp()),
                notificationData.getStoryUrl(),
                notificationData,
                notificationData.getImageUrl()));
      }
    }
    return null;
  }

  @Override
  public Observable<List<NotificationData>> getRecentNotifications() {
    // Expired entries are dropped and deleted in each store before merging, so every call has
    // write side effects.
    ArrayList<NotificationData> notifications = new ArrayList<>();
    for (AlertDataStore alertDataStore : alertDataStores) {
      List<NotificationData> stored = alertDataStore.getAll();
      notifications.addAll(removeOld(stored, alertDataStore));
    }
    recentNotifications.onNext(notifications);
    return recentNotifications;
  }

  public boolean isAlertsEnabled() {
    // Verify that at least one store is available
    if (alertDataStores.size() > 0) {
      return getPrimaryAlertDataStore().isAlertEnabled();
    } else {
      return false;
    }
  }

  @Override
  public boolean isFirstLaunch() {
    // False when the key was never written.
    return sharedPreferences.getBoolean(KEY_IS_FIRST_LAUNCH, false);
  }

  /**
   * Marks as read every stored notification whose story URL contains the given text, ignoring
   * case; for example "World/" matches a story URL ending in "/world/item-1". Only stores with at
   * least one match get an update, keyed by notification ID.
   */
  public void readNotification(String url) {
    url = url.toLowerCase();
    for (AlertDataStore alertDataStore : alertDataStores) {
      final List<NotificationData> notifications = alertDataStore.getAll();
      Map<String, NotificationData> updatedNotifications = new HashMap<>();
      for (NotificationData nd : notifications) {
        String notifUrl = nd.getStoryUrl().toLowerCase();
        if (notifUrl.contains(url)) {
          // The store's own objects are changed in place before they are written back.
          nd.setRead(true);
          updatedNotifications.put(nd.getNotifId(), nd);
        }
      }
      if (updatedNotifications.size() > 0) {
        alertDataStore.updateData(updatedNotifications);
      }
    }
  }

  @Override
  public Observable<Void> readNotifications(final List<NotificationData> notifications) {
    return Observable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // Keyed by ID, so two entries with the same ID collapse into the last one.
        Map<String, NotificationData> updatedNotifications = new HashMap<>();
        for (NotificationData notification: notifications) {
          notification.setRead(true);
          updatedNotifications.put(notification.getNotifId(), notification);
        }
        for (AlertDataStore alertDataStore : alertDataStores) {
          // Every store receives the full map, including IDs it may not hold.
          alertDataStore.updateData(updatedNotifications);
        }
        getRecentNotifications();
        return null;
      }
    });
  }

  @Override
  public void setAlertLaunchCount(int count) {

  }

  @Override
  public void setAlertsEnabled(boolean enabled) {
    for (AlertDataStore alertDataStore : alertDataStores) {
      alertDataStore.setAlertEnabled(enabled);
    }
  }

  @Override
  public void setFirstLaunch(boolean firstLaunch) {
    // commit() writes synchronously, so the flag is stored before this returns.
    sharedPreferences.edit().putBoolean(KEY_IS_FIRST_LAUNCH, firstLaunch).commit();
  }

  @Override
  public void trackEnableNotifications() {

  }

  @Override
  public void trackTapBackToAlerts() {

  }

  /**
   * Set Player ID only into the Primary AlertDataStore.
   */
  public void setPlayerId(String playerId) {
    // Needs at least one registered store.
    getPrimaryAlertDataStore().setPlayerId(playerId);
  }

  /**
   * Only ever turns the primary flag on, never off; with no instance added it does nothing.
   */
  public void syncPushProviders() {
    if(instances.size() < 1) {
      return;
    }
    // Carry an enabled legacy store over to the primary store
    if(getLegacyAlertDataStore().isAlertEnabled()) {
      getPrimaryAlertDataStore().setAlertEnabled(true);
    }
  }
}
