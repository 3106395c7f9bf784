/*
 * Runs two one-shot migrations from JSON files in the app's files directory, the user migration
 * first and then the alert settings. subscription.json becomes a CommonUser that is handed to
 * PaywallHelper. alerts.json turns alerts on or off and subscribes to its listed topics through
 * AlertsManager after a two-second delay. Each migration deletes its file once the file is read,
 * empty or unparseable, so a later call returns early. The alert migration also sets a preference
 * flag; when that flag is already set, it only deletes the file.
 */
package com.dorbeza.migration;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.dorbeza.paywall.migration.MigrationResult;
import com.dorbeza.paywall.network.Utils;
import com.dorbeza.specialsection.ThirdPartyContentManager;
import com.main.paywall.PaywallHelper;
import com.main.paywall.network.model.CommonUser;
import com.selrator.notifications.AlertsManager;
import com.selrator.settings.BasePrefUtils;

import java.io.File;

public class UserMigrator {

    public static final String TAG_ALERTS_MIGRATOR = "ALERTS MIGRATOR";


    /**
     * A failed delete is only logged under the given tag, and the caller carries on either way.
     */
    private static void deleteMigrationFile(File file, String tag){
        boolean fileDeleted = file.delete();

        if (!fileDeleted){
            Log.i(tag, "File not deleted");
        }
    }

    private static void loggedInUserMigrator(Context context){

        File userFile = new File(context.getFilesDir() , "subscription.json");

        if (!userFile.exists()) { //no subscription.json, nothing to migrate
            return;
        }

        String jsonUserString = ThirdPartyContentManager.loadJSONFromFiles(context, userFile);

        if (jsonUserString.isEmpty()){ //empty file, we delete this file
            userFile.delete();
            return;
        }

        Gson gson = new Gson();

        MigrationResult data;

        try {
            data = gson.fromJson(jsonUserString, MigrationResult.class);
        }
        catch (Throwable e){
            Log.i("USER MIGRATOR", "File has wrong format");
            deleteMigrationFile(userFile, "USER MIGRATOR");
            return;
        }

        // The file is deleted below whether or not it held a user.
        if (data != null && data.user != null) {

            CommonUser commonUser = new CommonUser();
            commonUser.displayName = data.user.display_name;
            commonUser.email = data.user.email;
            // isSubscriber is true only when a subscription exists and has a valid level, so the
            // provider lookup below never meets a null subscription; a user without a subscription
            // gets an empty expiry time and the provider NONE.
            commonUser.isSubscriber = data.user.subscription != null
                    && Utils.hasValidSubscriptionLevel(data.user.subscription.subscription_levels);
            commonUser.subscriptionExpireTime = data.user.subscription != null
                    ? Long.toString(data.user.subscription.expiration_date) : "";
            commonUser.subscriptionProvider = commonUser.isSubscriber
                    ? Utils.getSubscriptionType(data.user.subscription.subscription_levels)
                    : "NONE";
            commonUser.guid = data.user.ssor_id;

            PaywallHelper.getInstance().updateUser(commonUser);
        }

        deleteMigrationFile(userFile, "USER MIGRATOR");
    }

    /**
     * A null context does nothing; otherwise the user migration runs before the alert one.
     */
    public static void migrateUser(Context context){

        if (context == null) {
            return;
        }

        loggedInUserMigrator(context);
        userPreferenceMigrator(context);

    }


    /**
     * A null topic array subscribes nothing; otherwise each listed topic is enabled in turn.
     */
    private static void subscribeToTopics(String[] Segments, Context context){
        if (Segments == null){
            return;
        }

        AlertsManager alertsManager = AlertsManager.getInstance();

        for (String s: Segments) {
            alertsManager.enableAlertsTopic(s, true);
        }
    }

    private static void userPreferenceMigrator(final Context context){

        File fileSettings = new File(context.getFilesDir() , "alerts.json");

        if (!fileSettings.exists()){
            return;
        }

        boolean topicsConfigured = BasePrefUtils.alertTopicsConfigured(context);

        // Alerts were already configured, so the file's settings are discarded rather than applied
        // over them.
        if (topicsConfigured){
            deleteMigrationFile(fileSettings, TAG_ALERTS_MIGRATOR);
            return;
        }

        String jsonString = ThirdPartyContentManager.loadJSONFromFiles(context, fileSettings);

        if (jsonString.isEmpty()){ //empty file, we delete this file
            deleteMigrationFile(fileSettings, TAG_ALERTS_MIGRATOR);
            return;
        }

        Gson gson = new Gson();

        final MigrationAlertSettings migrationResult;

        try {
            migrationResult = gson.fromJson(jsonString, MigrationAlertSettings.class);
        }
        catch (Throwable e){
            Log.i(TAG_ALERTS_MIGRATOR, "File has wrong format");
            deleteMigrationFile(fileSettings, TAG_ALERTS_MIGRATOR);
            return;
        }

        // The Handler binds to the calling thread's Looper, so this must run on a thread that has
        // one, such as the main thread.
        Handler handler = new Handler();

        // Runs two seconds later on that thread; if AlertsManager throws IllegalStateException, it
        // is swallowed and the settings are simply not applied.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (migrationResult.isUserOptedIn) {
                        AlertsManager.getInstance().setAlertsEnabled(true);
                        subscribeToTopics(migrationResult.Segments, context);

                    } else {
                        AlertsManager.getInstance().setAlertsEnabled(false);
                    }
                }catch (IllegalStateException e){

                }
            }
        }, 2000);

        // Deletion and the configured flag happen right away, before the delayed work runs, so a
        // later call never reads these settings again, even if that work fails.
        deleteMigrationFile(fileSettings, TAG_ALERTS_MIGRATOR);

        BasePrefUtils.setAlertTopicsConfigured(context, true);
    }
}
