/*
 * A Robolectric test that syncs Your News topics through the account stub. It first signs in
 * through LoginActivity's form and waits until the user is logged in and the login screen is
 * finishing. It then pushes one topic with postTopics and clears the stored selection. Finally it
 * pulls with getTopics and checks that the stored selection was restored from the pull. The steps
 * must run in this order: the pull needs the signed-in user, and only the pull can restore the
 * cleared preference.
 */
package com.dorbeza.mainapp;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.google.android.material.textfield.TextInputLayout;
import com.main.paywall.PaywallHelper;
import com.main.paywall.ui.LoginActivity;
import com.selrator.maincontroller.R;
import com.selrator.settings.BasePrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Your News topics synced with the account stub for the user logged in: pushed topics come back on the next pull.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicApiManagerTest {

    /**
     * Uses a default of 100 rounds of StartProgram.waitFor.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        waitFor(done, 100);
    }

    private static void waitFor(BooleanSupplier done, int rounds) throws InterruptedException {
        com.dorbeza.start.StartProgram.waitFor(done, rounds);
    }

    @Test
    public void pushedTopicsComeBackOnThePull() throws Exception {
        stubs.server.StubServers.startAll();
        Context context = RuntimeEnvironment.getApplication();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View form = login.getCurrentAppFragment().getView();
        ((TextInputLayout) form.findViewById(R.id.email_input_layout)).getEditText().setText("reader@example.com");
        ((TextInputLayout) form.findViewById(R.id.pass_input_layout)).getEditText().setText("reader123");
        form.findViewById(R.id.action_login).performClick();
        waitFor(() -> PaywallHelper.getInstance().isUserLoggedIn() && login.isFinishing());
        assertTrue(PaywallHelper.getInstance().isUserLoggedIn());

        TopicApiManager topics = new TopicApiManager();
        topics.postTopics(context, new ArrayList<>(Collections.singletonList("topic-business")), false);
        // The selection is cleared after the push so that topic-business can only come back
        // through getTopics.
        BasePrefUtils.setPrefSelectedTopics(context, new ArrayList<>());
        // The condition never holds, so this only waits out the push's reply before the pull is
        // sent.
        waitFor(() -> false, 10); // the push is answered
        topics.getTopics(context);
        waitFor(() -> BasePrefUtils.getPrefSelectedTopics(context).contains("topic-business"));
        assertEquals(Collections.singletonList("topic-business"), BasePrefUtils.getPrefSelectedTopics(context));
        // Besides restoring the list, the pull is expected to mark the topics as configured.
        assertTrue(BasePrefUtils.isYourNewsTopicsConfigured(context));
    }
}
