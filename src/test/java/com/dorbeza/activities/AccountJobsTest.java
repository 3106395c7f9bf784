/*
 * Exercises the account screens in Robolectric against the stub servers: each test builds the
 * activities a user would reach, types into their forms, clicks, and then waits until the stub's
 * answer has come back through the main looper. setUp must run before every test, since it starts
 * the stubs and drops the account API connector's cached instance before any activity asks for it.
 * Results are read from three places: the last dialog's message, the intents an activity started,
 * and the login state held by the PaywallHelper singleton. That login state carries over between
 * the steps of one test, so a later step sees what an earlier login or logout left.
 */
package com.dorbeza.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dorbeza.fragments.SettingsFragment;
import com.dorbeza.paywall.network.LATAPIConnector;
import com.google.android.material.textfield.TextInputLayout;
import com.main.paywall.PaywallHelper;
import com.main.paywall.ui.BuySubscriptionFragment;
import com.main.paywall.ui.LoginActivity;
import com.main.paywall.ui.ThankYouActivity;
import com.selrator.maincontroller.R;
import com.selrator.webview.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.server.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, log in, register, password reset and the subscribe screen, on the account API stub. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccountJobsTest {

    @Before
    public void setUp() throws Exception {
        // Every test talks to the stubs, so they are started here, before any activity is built.
        StubServers.startAll();
        // the account API's request queue is made once a process and answers through the main looper it met;
        // each test here gets a process of its own
        java.lang.reflect.Field instance = LATAPIConnector.class.getDeclaredField("mInstance");
        // getDeclaredField also finds non-public fields, and setAccessible lets the write below go
        // through whatever the field's access modifier is.
        instance.setAccessible(true);
        // For a static field the object argument is ignored, so null is passed for it; writing
        // null leaves no cached connector for the next lookup to find.
        instance.set(null, null);
    }

    /**
     * Every wait in this class goes through the start helper with the same value, 400, so a change
     * here alters them all.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        com.dorbeza.start.StartProgram.waitFor(done, 400);
    }

    /**
     * Lets queued work and background answers land. Each of the ten rounds advances the main
     * looper's clock by 100 ms, running what falls due, then sleeps 50 ms of real time so threads
     * off the main looper can post back. In all that is 1 s of looper time and about 0.5 s of wall
     * time.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /** The message of the dialog shown last (none: a progress dialog). */
    private static String shownMessage() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog, or one without an android.R.id.message view, gives null, so a wait
        // for a non-null message only ends once a message dialog is actually up.
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        // An empty message counts as none as well: a dialog showing "" returns null rather than
        // "".
        return message == null || message.length() == 0 ? null : message.getText().toString();
    }

    /**
     * The id must name a TextInputLayout or the cast throws; the text goes into that layout's
     * inner EditText.
     */
    private static void type(View form, int layoutId, String text) {
        ((TextInputLayout) form.findViewById(layoutId)).getEditText().setText(text);
    }

    /**
     * Returns at once after pressing log in; callers then wait on isFinishing for a success or on
     * shownMessage for a failure.
     */
    private static LoginActivity logIn(String email, String password) {
        // setup() takes the activity through create, start and resume, so its fragment's view
        // exists when it is read on the next line.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View form = login.getCurrentAppFragment().getView();
        type(form, R.id.email_input_layout, email);
        type(form, R.id.pass_input_layout, password);
        form.findViewById(R.id.action_login).performClick();
        return login;
    }

    /** Settings as a user opens them: the main screen's Settings item. */
    private static SettingsActivity openSettings() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Retries until the main screen shows a "Settings" text to tap, since tap reports whether
        // it found one.
        waitFor(() -> com.dorbeza.start.StartProgram.tap(main.getWindow().getDecorView(), "Settings"));
        // getNextStartedActivity hands back and removes the intent the tap started; building
        // SettingsActivity from it gives the screen the same intent the app would send.
        return Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void settingsShowTheirRows() throws Exception {
        SettingsActivity settings = openSettings();
        // settle lets the preference list bind its rows before their texts are collected.
        settle();
        String shown = ReadingJobsTest.texts(settings.getWindow().getDecorView());
        // Each assertion's failure message is the whole collected text, so a missing row shows
        // what was there instead.
        assertTrue(shown, shown.contains("Settings"));
        assertTrue(shown, shown.contains(settings.getString(com.dorbeza.R.string.pref_signin_or_create_account)));
        assertTrue(shown, shown.contains(settings.getString(com.dorbeza.R.string.pref_buy_subscription)));
    }

    @Test
    public void theOfflineScreenHasASwitchForEachSection() throws Exception {
        SettingsActivity settings = openSettings();
        settings.openOfflinePreferencesScreen();
        android.preference.PreferenceFragment offline = (android.preference.PreferenceFragment) settings.getCurrentAppFragment();
        android.preference.PreferenceCategory sections =
                (android.preference.PreferenceCategory) offline.findPreference("prefCatOfflineSections");
        // The count comes from the app's own sections bar config.
        int count = ((com.selrator.IMainApp) settings.getApplication()).getConfigManager().getSectionsBarConfig().getSections().size();
        // Requiring more than zero keeps the equality below from passing with no sections and no
        // switches at all.
        assertTrue(count > 0);
        assertEquals(count, sections.getPreferenceCount());
    }

    @Test
    public void aNewUserRegistersLogsOutAndLogsInAgain() throws Exception {
        // nanoTime gives a new address on each run, because the stub refuses a registration for an
        // address it already has, as the duplicate test shows.
        String email = "new" + System.nanoTime() + "@example.com";
        Intent register = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra(LoginActivity.VIEW_TYPE, 1);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, register).setup().get();
        View form = login.getCurrentAppFragment().getView();
        type(form, R.id.email_input_layout, email);
        type(form, R.id.pass_input_layout, "secret123");
        form.findViewById(R.id.action_register).performClick();
        // The login activity finishes once registration succeeds, so isFinishing marks the answer
        // as handled.
        waitFor(login::isFinishing);
        assertTrue(PaywallHelper.getInstance().isUserLoggedIn());
        // A successful registration then starts the thank-you screen.
        assertEquals(ThankYouActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // log out: the login row of the settings asks first
        SettingsActivity settings = openSettings();
        SettingsFragment fragment = (SettingsFragment) settings.getCurrentAppFragment();
        // The click goes to the fragment directly with the "prefLogin" preference, as a tap on
        // that row would; for a logged-in user it raises a confirm dialog.
        fragment.onPreferenceTreeClick(fragment.getPreferenceScreen(), fragment.findPreference("prefLogin"));
        // The positive button confirms; settle then gives the logout time to finish before the
        // state is checked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(PaywallHelper.getInstance().isUserLoggedIn());

        LoginActivity again = logIn(email, "secret123");
        waitFor(again::isFinishing);
        assertTrue(PaywallHelper.getInstance().isUserLoggedIn());
        // The user id kept after login is the email typed in, as this checks.
        assertEquals(email, PaywallHelper.getInstance().getLoggedInUser().getUserId());
    }

    @Test
    public void contactUsAndLoginFaqOpenTheirPages() throws Exception {
        SettingsActivity settings = openSettings();
        settle();
        // Each pair is a row's text and the path its page must have under the stub's pages
        // address.
        for (String[] row : new String[][]{{"Contact us", "contact"}, {"Login FAQ", "login-faq"}}) {
            assertTrue(row[0], com.dorbeza.start.StartProgram.tap(settings.getWindow().getDecorView(), row[0]));
            // Since the intent is removed as it is read, each round sees only the intent its own
            // tap started.
            Intent web = shadowOf(settings).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
            assertEquals("http://127.0.0.1:18301/pages/" + row[1], web.getStringExtra("web_url_param"));
        }
    }

    @Test
    public void aDuplicateRegistrationShowsTheServersMessageAndCanBeSentAgain() throws Exception {
        Intent register = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra(LoginActivity.VIEW_TYPE, 1);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, register).setup().get();
        View form = login.getCurrentAppFragment().getView();
        // This address is one the stub already has, so registering it is refused.
        type(form, R.id.email_input_layout, "reader@example.com");
        type(form, R.id.pass_input_layout, "secret123");
        form.findViewById(R.id.action_register).performClick();
        // Straight after the click, before any answer has come, the register button is disabled
        // while the request is open.
        assertFalse(form.findViewById(R.id.action_register).isEnabled());
        // Waiting for a message rather than a fixed time ends as soon as the refusal dialog shows.
        waitFor(() -> shownMessage() != null);
        assertEquals("An account with this email already exists.", shownMessage());
        // After the refusal the button is enabled again, which is what lets the form be sent a
        // second time.
        assertTrue(form.findViewById(R.id.action_register).isEnabled());
    }

    @Test
    public void aFailedGoogleSignInClosesTheProgressAndShowsTheFailure() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(com.dorbeza.start.StartProgram.tap(login.getWindow().getDecorView(), "Continue with Google"));
        // settle lets the sign-in start and its progress dialog show before it is checked.
        settle();
        assertTrue(progressShows(login));
        // the sign-in screen of the service: none here, it ends cancelled
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivity(), android.app.Activity.RESULT_CANCELED, null);
        settle();
        // A cancelled sign-in ends in the same failure message as a wrong password.
        assertEquals(login.getString(R.string.login_failure_message), shownMessage());
        assertFalse(progressShows(login));
    }

    private static boolean progressShows(LoginActivity login) {
        // Looked up by its "progress-dialog" tag in the platform fragment manager, not the support
        // one.
        android.app.DialogFragment progress = (android.app.DialogFragment) login.getFragmentManager().findFragmentByTag("progress-dialog");
        // True only when the fragment exists, has a dialog and that dialog is showing, so a
        // removed or dismissed progress reads false.
        return progress != null && progress.getDialog() != null && progress.getDialog().isShowing();
    }

    @Test
    public void theFacebookScreenOpensItsSignOnPageWhichRefuses() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(com.dorbeza.start.StartProgram.tap(login.getWindow().getDecorView(), "Continue with Facebook"));
        // The browser is installed before the social login screen is built, so that screen has an
        // app to open its page in.
        com.dorbeza.start.StartProgram.installBrowser(RuntimeEnvironment.getApplication());
        com.dorbeza.paywall.ui.SocialWebLoginActivity facebook = Robolectric.buildActivity(
                com.dorbeza.paywall.ui.SocialWebLoginActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        // The screen stays open rather than finishing at once.
        assertFalse(facebook.isFinishing());
        assertNotNull(facebook.getSupportActionBar());
        // the Facebook sign-on page opens in the browser's Custom Tab; no provider can sign in here
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent tab = shadowOf(facebook).getNextStartedActivity();
        // The tab intent's data is the page address; the browser helper returns the text that page
        // shows.
        assertEquals("Facebook sign-in could not be verified.", stubs.browser.StandInBrowser.page(tab.getData()));
    }

    @Test
    public void aSocialSignOnIsRefusedByTheAccountApi() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // the native Facebook screen's answer: its token
        shadowOf(login).callOnActivityResult(com.main.paywall.login.LoginHelper.Provider.FB.ordinal(), LoginActivity.RESULT_FB_LOGIN,
                new Intent().putExtra("login_data", new com.main.paywall.login.LoginResultData("fb-token", "fb-user", 0)));
        // The answer comes back as a dialog message; here the provider is named in capitals,
        // unlike the web path's message in the test above.
        waitFor(() -> shownMessage() != null);
        assertEquals("FACEBOOK sign-in could not be verified.", shownMessage());
        // A refused token leaves the user logged out.
        assertFalse(PaywallHelper.getInstance().isUserLoggedIn());
    }

    @Test
    public void aWrongPasswordShowsTheError() throws Exception {
        LoginActivity login = logIn("reader@example.com", "wrong-password");
        String failure = login.getString(R.string.login_failure_message);
        // Waits for this exact message, so only the failure dialog ends the wait and not whichever
        // dialog shows first.
        waitFor(() -> failure.equals(shownMessage()));
        assertEquals(failure, shownMessage());
        assertFalse(PaywallHelper.getInstance().isUserLoggedIn());
    }

    @Test
    public void forgotPasswordForAKnownEmailShowsTheSuccessPanel() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // gotoRestorePassword swaps the current fragment, so the form is read only after it.
        login.gotoRestorePassword();
        View form = login.getCurrentAppFragment().getView();
        type(form, R.id.email_input_layout, "reader@example.com");
        form.findViewById(R.id.action_submit).performClick();
        View success = form.findViewById(R.id.success_container);
        // The answer arrives later, so the success panel's visibility is polled instead of checked
        // once.
        waitFor(() -> success.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, success.getVisibility());
    }

    @Test
    public void forgotPasswordForAnUnknownEmailShowsTheServersAnswer() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.gotoRestorePassword();
        View form = login.getCurrentAppFragment().getView();
        type(form, R.id.email_input_layout, "nobody@example.com");
        form.findViewById(R.id.action_submit).performClick();
        waitFor(() -> shownMessage() != null);
        assertEquals("No account was found for this email.", shownMessage());
        // A refusal leaves the success panel GONE, not merely hidden.
        assertEquals(View.GONE, form.findViewById(R.id.success_container).getVisibility());
    }

    @Test
    public void deleteAccountStepsThroughItsWarningsThenLogsOutAndOpensTheDeletionPage() throws Exception {
        LoginActivity login = logIn("reader@example.com", "reader123");
        // Deletion needs a logged-in user; waiting for the login screen to finish makes sure login
        // is done before settings open.
        waitFor(login::isFinishing);
        SettingsActivity settings = openSettings();
        SettingsFragment fragment = (SettingsFragment) settings.getCurrentAppFragment();
        fragment.onPreferenceTreeClick(fragment.getPreferenceScreen(), fragment.findPreference(SettingsFragment.PREF_DELETE_ACCOUNT));
        // The delete sheet is the latest dialog; its title view is held so each step's text is
        // read from the same view.
        android.app.Dialog sheet = ShadowDialog.getLatestDialog();
        TextView title = sheet.findViewById(R.id.title_delete_account);
        // Four confirms walk the title from step 2 to step 5, each looked up by name: step 3, for
        // instance, reads the delete_account_title_3 string. The user stays logged in through
        // every warning.
        for (int step = 2; step <= 5; step++) {
            sheet.findViewById(R.id.confirm_delete_account_button).performClick();
            assertEquals(settings.getString(settings.getResources().getIdentifier("delete_account_title_" + step, "string",
                    settings.getPackageName())), title.getText().toString());
            assertTrue(PaywallHelper.getInstance().isUserLoggedIn());
        }
        // The fifth confirm closes the sheet, logs the user out and opens the deletion page.
        sheet.findViewById(R.id.confirm_delete_account_button).performClick();
        assertFalse(sheet.isShowing());
        assertFalse(PaywallHelper.getInstance().isUserLoggedIn());
        Intent web = shadowOf(settings).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18301/pages/delete-account", web.getStringExtra("web_url_param"));
    }

    @Test
    public void theSubscribeScreenShowsTheOffersAndAPurchaseStaysUnpaid() throws Exception {
        SettingsActivity settings = openSettings();
        // Opens the subscribe screen inside settings, passed the subscription preference's key.
        settings.buySubscription(SettingsFragment.PREF_BUY_SUBSCRIPTION);
        settle();
        assertTrue(settings.getCurrentAppFragment() instanceof BuySubscriptionFragment);
        View screen = settings.getCurrentAppFragment().getView();
        TextView monthly = screen.findViewById(R.id.action_monthly);
        // The monthly button's text fills only once the store offers have loaded, so an empty text
        // means they are not in yet.
        waitFor(() -> monthly.getText().length() > 0);
        String shown = ReadingJobsTest.texts(screen);
        // the store's offers (stubs/data/billing): the monthly price and the yearly introductory price
        assertTrue(shown, shown.contains("$4.99/month") && shown.contains("$29.99"));
        // The purchase started here is never completed by the stub store: the user stays
        // non-premium, no screen is launched and settings stay open.
        monthly.performClick();
        settle();
        assertFalse(PaywallHelper.getInstance().isPremiumUser());
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertFalse(settings.isFinishing());
    }
}
