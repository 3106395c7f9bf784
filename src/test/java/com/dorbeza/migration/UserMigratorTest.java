/*
 * Robolectric tests of UserMigrator.migrateUser, which takes in the older version's
 * subscription.json and alerts.json from the app's private files. The test runs under a plain
 * Application, so setUp itself parses the raw config resource with Gson and initialises the
 * PaywallHelper singleton before each test. Each test writes the old files, runs the migrator
 * once, and checks three things: the signed-in user, that both files were deleted, and the
 * alert-topics flag.
 */
package com.dorbeza.migration;

import android.app.Application;
import android.content.Context;

import com.google.gson.Gson;
import com.main.paywall.PaywallHelper;
import com.main.paywall.database.model.User;
import com.selrator.settings.BasePrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The older version's files (written as com.cyvarix's UniversalNewsApplication writes them) taken in at start. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserMigratorTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        try (InputStreamReader reader = new InputStreamReader(
                context.getResources().openRawResource(com.dorbeza.R.raw.config), StandardCharsets.UTF_8)) {
            com.dorbeza.config.AppConfig appConfig = new Gson().fromJson(reader, com.dorbeza.config.AppConfig.class);
            // PaywallHelper is reached through getInstance, so it is initialised again before
            // every test.
            PaywallHelper.getInstance().init(context, appConfig.getPaywall(), appConfig, "", null);
        }
    }

    /**
     * Writes the text as UTF-8 with MODE_PRIVATE, replacing any earlier file of that name. It
     * returns the matching File in getFilesDir, the folder openFileOutput writes to, so a later
     * exists() check can show whether the migrator deleted it.
     */
    private File write(String name, String text) throws Exception {
        try (FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return new File(context.getFilesDir(), name);
    }

    @Test
    public void theOlderVersionsSignedInUserAndAlertChoicesAreTakenOverOnce() throws Exception {
        // display_name becomes the display name and ssor_id the UUID. The old file carries no
        // subscription, so the user is not premium.
        File subscription = write("subscription.json",
                "{\"user\":{\"display_name\":\"Ana Reader\",\"ssor_id\":\"S-77\",\"email\":\"ana@example.com\"}}");
        File alerts = write("alerts.json", "{\"isUserOptedIn\":true,\"Segments\":[\"breaking\"]}");

        UserMigrator.migrateUser(context);

        User user = PaywallHelper.getInstance().getLoggedInUser();
        assertEquals("Ana Reader", user.getDisplayName());
        assertEquals("S-77", user.getUuid());
        assertFalse(PaywallHelper.getInstance().isPremiumUser());
        assertFalse(subscription.exists());
        assertFalse(alerts.exists());
        assertTrue(BasePrefUtils.alertTopicsConfigured(context));
    }

    @Test
    public void anEmptyOrMalformedOldFileIsDroppedWithoutSigningAnyoneIn() throws Exception {
        // An empty file and broken JSON are both deleted. Neither signs anyone in nor marks the
        // alert topics as configured.
        File subscription = write("subscription.json", "");
        File alerts = write("alerts.json", "[not json");

        UserMigrator.migrateUser(context);

        assertNull(PaywallHelper.getInstance().getLoggedInUser());
        assertFalse(subscription.exists());
        assertFalse(alerts.exists());
        assertFalse(BasePrefUtils.alertTopicsConfigured(context));
    }

    @Test
    public void anOldSubscriptionFileWithoutAUserIsDropped() throws Exception {
        // This is valid JSON with no "user" entry; the file is still deleted and no user is signed
        // in.
        File subscription = write("subscription.json", "{}");

        UserMigrator.migrateUser(context);

        assertNull(PaywallHelper.getInstance().getLoggedInUser());
        assertFalse(subscription.exists());
    }
}
