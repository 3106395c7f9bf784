/*
 * Builds the registration screen. On view creation it tells the host to register with an email
 * LoginHelper and turns the have-account line into a styled link that sends the user to log-in.
 * When the paywall manager asks for it, it also fills the account description with two tappable
 * legal links. The host activity must implement Interaction; it is captured on attach and released
 * on detach, so all calls to it happen between those two points.
 */
package com.main.paywall.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.main.paywall.TextFormatter;
import com.main.paywall.login.LoginHelper;
import com.selrator.IMainApp;
import com.selrator.maincontroller.R;
import com.selrator.utils.Intents;
import com.selrator.utils.Utils;

public class RegistrationFragment extends Fragment {
    /**
     * Set in onAttach and cleared in onDetach; onViewCreated and the click handler use it without
     * a null check, so it must be set while the view exists.
     */
    private Interaction interaction;
    private View registrationVariantsContainer;

    public interface Interaction {
        void gotoLogin();
        void registerWith(LoginHelper loginHelper);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both overloads pass the host through Utils.castOrThrow against Interaction so the field
        // is filled whichever overload the platform calls.
        interaction = Utils.castOrThrow(activity, Interaction.class);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        interaction = Utils.castOrThrow(context, Interaction.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_registration, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        interaction = null;
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        registrationVariantsContainer = root.findViewById(R.id.registration_variants);

        // Runs each time the view is created, so the host receives a fresh email-provider helper
        // after every view recreation.
        interaction.registerWith(new LoginHelper(LoginHelper.Provider.EMAIL));

        TextView haveAccountAction = (TextView) root.findViewById(R.id.action_have_account);
        haveAccountAction.setText(makeSignInText());
        haveAccountAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                interaction.gotoLogin();
            }
        });
        TextView createAccountDesc = (TextView) root.findViewById(R.id.create_account_desc);
        // The description is styled only when the paywall manager opts in; otherwise the layout's
        // own text stays.
        if(((IMainApp) getActivity().getApplication()).getMainAppController().getPaywallManager().shouldSetupAccountDescriptionsInRegistration())
            setUpCreateAccountDesc(createAccountDesc);
    }

    /**
     * Joins two resource strings, the first in the plain style and the second in the link colour
     * with the extra true flag; parts and styles are passed in matching order.
     */
    private CharSequence makeSignInText() {
        TextFormatter.TextStyle normalStyle = new TextFormatter.TextStyle(Color.TRANSPARENT, false, 0);
        TextFormatter.TextStyle accentStyle = new TextFormatter.TextStyle(ContextCompat.getColor(getActivity(), R.color.link), false, 0, true);

        return new TextFormatter()
                .parts(
                        getString(R.string.login_have_account_part1),
                        getString(R.string.login_have_account_part2))
                .format(normalStyle, accentStyle);
    }

    /**
     * Five parts line up with five styles: plain, terms link, plain, privacy link, plain, the last
     * part being the closing full stop. Each link callback opens its URL via Intents.openWeb only
     * when the resource string is non-empty.
     */
    private void setUpCreateAccountDesc(TextView createAccountDesc){
        final String createAccountDescPart1 = getString(R.string.login_create_account_desc1);
        final String createAccountDescPart2 = getString(R.string.login_create_account_desc2);
        final String createAccountDescPart3 = getString(R.string.login_create_account_desc3);
        final String createAccountDescPart4 = getString(R.string.login_create_account_desc4);
        final String termsandsconditionslink = getString(R.string.terms_of_service_url);
        final String privacyAndTermsurl = getString(R.string.privacy_and_terms_url);
        TextFormatter.TextStyle normalStyle = new TextFormatter.TextStyle(Color.TRANSPARENT, false, 0);

        TextFormatter.ClickableSpanCallback links1Callback = new TextFormatter.ClickableSpanCallback() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(termsandsconditionslink))
                    Intents.openWeb(getActivity(), termsandsconditionslink);
            }
        };
        TextFormatter.TextStyle link1Style = new TextFormatter.TextStyle(ContextCompat.getColor(getActivity(), R.color.link), false, 0, true, links1Callback);

        TextFormatter.ClickableSpanCallback links2Callback = new TextFormatter.ClickableSpanCallback() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(privacyAndTermsurl))
                    Intents.openWeb(getActivity(), privacyAndTermsurl);
            }
        };
        TextFormatter.TextStyle link2Style = new TextFormatter.TextStyle(ContextCompat.getColor(getActivity(), R.color.link), false, 0, true, links2Callback);



        createAccountDesc.setText(new TextFormatter()
                .parts(
                        createAccountDescPart1, createAccountDescPart2, createAccountDescPart3,
                        createAccountDescPart4,".")
                .format(
                        normalStyle, link1Style, normalStyle, link2Style, normalStyle));

        // Without LinkMovementMethod the TextView does not pass taps on to the clickable spans, so
        // the two links would not respond.
        createAccountDesc.setMovementMethod(LinkMovementMethod.getInstance());

    }
}
