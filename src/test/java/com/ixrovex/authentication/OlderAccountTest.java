/*
 * Tests the authentication module's sign-on, meter wall and offers in the full application,
 * against the stub sign-on and subscription servers. setUp starts the stubs, logs out and
 * re-initializes AuthManager, waiting for its answer, so each test begins signed out. await pumps
 * the main looper until an AtomicReference is filled, and login wraps Flows.performLogin around
 * it. Most tests chain such awaited calls, while the screen tests build activities with
 * Robolectric and read their texts.
 */
package com.ixrovex.authentication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.cyvarix.next.UniversalNewsApplication;
import com.cyvarix.next.ct.R;
import com.dorbeza.start.StartProgram;
import com.ixrovex.authentication.inapppurchases.OffersActivity;
import com.ixrovex.authentication.management.AuthListener;
import com.ixrovex.authentication.management.AuthManager;
import com.ixrovex.subscription.apiutils.Flows;
import com.ixrovex.universalnews.OlderAppTest;
import com.ixrovex.universalnews.onboarding.OnboardingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Signing on, the meter wall of premium stories, and the offers, on the stub sign-on and subscription services; the
 * store stand-in never sells.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = UniversalNewsApplication.class, qualifiers = "w360dp-h640dp-xhdpi")
public class OlderAccountTest {
    /**
     * The application context, set in setUp and passed to each AuthManager and Flows call.
     */
    private Context context;

    @Before
    public void setUp() throws Exception {
        stubs.server.StubServers.startAll();
        context = RuntimeEnvironment.getApplication();
        AuthManager.Instance.logOut(context);
        AtomicReference<String> done = new AtomicReference<>();
        AuthManager.Instance.init(context, (response, error) -> done.set(response.name()), true);
        // setUp does not check which response init gave; it only waits until some name is stored.
        await(done);
    }

    /**
     * Runs up to 100 rounds of 100 ms main-looper time plus a 20 ms real sleep, and returns null
     * if nothing was set, which the caller's assertion then reports.
     */
    private static <T> T await(AtomicReference<T> result) throws InterruptedException {
        for (int round = 0; round < 100 && result.get() == null; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return result.get();
    }

    /**
     * The error text is written to the caller's message reference before the response, so by the
     * time await returns, both are in place.
     */
    private AuthManager.AuthResponse login(String email, String password, AtomicReference<String> message) throws Exception {
        AtomicReference<AuthManager.AuthResponse> result = new AtomicReference<>();
        Flows.performLogin(context, email, password, (response, error) -> {
            message.set(error);
            result.set(response);
        });
        return await(result);
    }

    @Test
    public void initWithTheStoredConfigurationAnswersOnceTheProductRulesHaveLoaded() throws Exception {
        List<String> answers = new java.util.ArrayList<>();
        // Called with false after setUp has already run init with true. No answer may arrive
        // synchronously, and exactly one Success has to arrive once the looper runs.
        AuthManager.Instance.init(context, (response, error) -> answers.add(response.name()), false);
        assertTrue(answers.toString(), answers.isEmpty());
        for (int round = 0; round < 100 && answers.isEmpty(); round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertEquals(List.of("Success"), answers);
    }

    @Test
    public void aSubscriberSignsOnAndGetsTheirSubscription() throws Exception {
        // The stub server grants the account a subscription before sign-on, so the login finds it.
        stubs.server.OlderServer.grantSubscription("E1002", "DIGITAL", 1924991999000L);
        assertEquals(AuthManager.AuthResponse.Success, login("subscriber@news.example", "subscribed1", new AtomicReference<>()));
        assertTrue(AuthManager.Instance.isLoggedIn());
        assertEquals("Subscriber", AuthManager.Instance.getDisplayName(context));
        assertTrue(AuthManager.Instance.isSubscribed());
        assertEquals("Digital access", AuthManager.Instance.getActiveOffer(context).getOffer_name());
    }

    @Test
    public void signingOnFailsOnAWrongPasswordAndNamesTheSocialProviderOfASocialAccount() throws Exception {
        AtomicReference<String> message = new AtomicReference<>();
        // A wrong password gives Error with the server's message and leaves no session.
        assertEquals(AuthManager.AuthResponse.Error, login("reader@news.example", "wrong", message));
        assertEquals("The email or password you entered is incorrect.", message.get());
        assertFalse(AuthManager.Instance.isLoggedIn());

        // The same message reference is reused; for a social account the response is
        // ProviderExists and the message holds the provider's name.
        assertEquals(AuthManager.AuthResponse.ProviderExists, login("social@news.example", "x", message));
        assertEquals("Google", message.get());
    }

    @Test
    public void aNewReaderFromOnboardingsLogInTakesTheRegisterTabAndIsThanked() throws Exception {
        Activity onboarding = Robolectric.buildActivity(OnboardingActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // Two Next taps pass the onboarding pages, then Log in starts the login screen; its intent
        // is taken from the shadow and built into a live activity.
        OlderAppTest.tapThrough(onboarding, "Next", "Next", "Log in");
        Activity screen = Robolectric.buildActivity(LoginRegisterActivity.class,
                shadowOf(onboarding).getNextStartedActivity()).setup().get();
        // an empty field, an address that has an account, then a new one
        for (String[] step : new String[][] {{"", "Please enter an email address."},
                {"reader@news.example", "Looks like you already have an account, please log in below."},
                {"new.reader@news.example", "Thank You!"}}) {
            // Each step reopens the Register tab and idles the looper so its fields are shown
            // before they are filled.
            StartProgram.tap(screen.getWindow().getDecorView(), "Register");
            shadowOf(Looper.getMainLooper()).idle();
            ((EditText) screen.findViewById(R.id.etUserEmail)).setText(step[0]);
            ((EditText) screen.findViewById(R.id.etPassword)).setText("secret12");
            StartProgram.tap(screen.getWindow().getDecorView(), "Create account");
            // Waits until the step's expected text is shown; if it never is, the assertion prints
            // each text seen.
            List<String> texts = OlderAppTest.waitForTexts(screen, t -> t.contains(step[1]));
            assertTrue(texts.toString(), texts.contains(step[1]));
        }
        // Only the last step registers an account, so the reader ends signed in without a
        // subscription.
        assertTrue(AuthManager.Instance.isLoggedIn());
        assertFalse(AuthManager.Instance.isSubscribed());
    }

    @Test
    public void freeAndExcludedStoriesPassTheMeterAndPremiumOnesMeetItsWall() {
        AtomicReference<String> outcome = new AtomicReference<>();
        AtomicReference<Fragment> wall = new AtomicReference<>();
        // Records each check's outcome: success, or the failure's AuthType name along with the
        // fragment offered as the wall; dismiss is ignored.
        AuthListener listener = new AuthListener() {
            @Override
            public void onAuthSuccess() {
                outcome.set("success");
            }

            @Override
            public void onAuthFailure(AuthManager.AuthType authType, Fragment fragment) {
                outcome.set(authType.name());
                wall.set(fragment);
            }

            @Override
            public void onAuthDismiss() {
            }
        };
        AuthManager.Instance.isAuthorized(context, "p2p-1002", "", "free", "story", listener);
        // The outcome is read right after each isAuthorized call, so the listener has to answer
        // synchronously.
        assertEquals("success", outcome.get());

        AuthManager.Instance.isAuthorized(context, "p2p-7001", "", "premium", "story", listener);
        // A premium story for the signed-out reader needs a subscription, and the wall offered is
        // a SubscriptionFragment.
        assertEquals("NeedSubscribe", outcome.get());
        assertTrue(wall.get() instanceof SubscriptionFragment);

        AuthManager.Instance.addPaywallExclusion("premiumvideo");
        AuthManager.Instance.isAuthorized(context, "p2p-7001", "", "premium", "premiumvideo", listener);
        // Once premiumvideo is excluded, the same premium story with that type passes without a
        // subscription.
        assertEquals("success", outcome.get());
    }

    @Test
    public void theOffersScreenListsTheServersOffersAndTheStoreSellsNothing() throws Exception {
        Activity offers = Robolectric.buildActivity(OffersActivity.class, new Intent().putExtra("k_target_id", "t1"))
                .setup().get();
        // Waits for the Digital + print text, then requires all three offer texts.
        List<String> texts = com.ixrovex.universalnews.OlderAppTest.waitForTexts(offers, t -> t.contains("Digital + print"));
        assertTrue(texts.toString(), texts.containsAll(List.of("Digital access", "$1.99/week", "Digital + print")));

        AtomicReference<String> message = new AtomicReference<>();
        AtomicReference<AuthManager.AuthResponse> result = new AtomicReference<>();
        // The first offer the server returned is bought with request code 10001; it ends in Error
        // with a message, and the reader stays unsubscribed.
        Flows.performGooglePlayPurchase(offers, AuthManager.Instance.getSubscriptionOffers().getOffers().get(0), 10001,
                (response, error) -> {
                    message.set(error);
                    result.set(response);
                });
        assertEquals(AuthManager.AuthResponse.Error, await(result));
        assertNotNull(message.get());
        assertFalse(AuthManager.Instance.isSubscribed());

        // Cleared so await waits for the restore's answer instead of returning the purchase's.
        result.set(null);
        Flows.performRestoreSubscriptions(offers, (response, error) -> {
            message.set(error);
            result.set(response);
        });
        assertEquals(AuthManager.AuthResponse.Error, await(result));
        // The message is printed if the restore's error text does not begin as expected.
        assertTrue(message.get(), message.get().startsWith("No purchases found"));
    }

    @Test
    public void theSocialSignInScreenOpensWithItsToolbar() {
        // its layout's toolbar is the support library's (the current version's screen has a layout of its own)
        assertNotNull(Robolectric.buildActivity(SocialSignInActivity.class).setup().get().getSupportActionBar());
    }

    @Test
    public void aResetEmailIsSentOnlyForAKnownAccount() throws Exception {
        AtomicReference<AuthManager.AuthResponse> result = new AtomicReference<>();
        Flows.performForgotPassword(context, "reader@news.example", (response, error) -> result.set(response));
        assertEquals(AuthManager.AuthResponse.Success, await(result));

        // Cleared so await waits again, this time for an address the stub server does not know,
        // which gives Error.
        result.set(null);
        Flows.performForgotPassword(context, "nobody@news.example", (response, error) -> result.set(response));
        assertEquals(AuthManager.AuthResponse.Error, await(result));
    }

    @Test
    public void aResetAnsweredAfterTheReaderWentBackLeavesTheScreenStanding() throws Exception {
        // Runs once with a known address and once with an unknown one, so both the success answer
        // and the error answer arrive after Back.
        for (String email : new String[] {"reader@news.example", "nobody@news.example"}) {
            LoginRegisterActivity screen = Robolectric.buildActivity(LoginRegisterActivity.class,
                    new Intent().putExtra("k_initial_tab", 1)).setup().get();
            ForgotPasswordFragment reset = new ForgotPasswordFragment();
            // The reset form goes on the back stack, so Back pops it while its request is running.
            screen.getSupportFragmentManager().beginTransaction().replace(R.id.login_register_container, reset)
                    .addToBackStack(null).commit();
            shadowOf(Looper.getMainLooper()).idle();
            ((EditText) reset.getView().findViewById(R.id.etUserEmail)).setText(email);
            reset.getView().findViewById(R.id.password_reset).performClick();
            // The latest dialog after the click is taken as the progress dialog shown during the
            // request.
            android.app.Dialog progress = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            // Back leaves the reset form while its request runs
            screen.onBackPressed();
            // Waits up to 100 rounds for the dialog to close; whichever answer arrives, the dialog
            // has to close and the activity has to stay open.
            for (int round = 0; round < 100 && progress.isShowing(); round++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            assertFalse(email, progress.isShowing());
            assertFalse(email, screen.isFinishing());
        }
    }
}
