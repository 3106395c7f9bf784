/*
 * Renders the thank-you screen in one of five layouts selected by an integer screen type from the
 * arguments, and forwards button taps to the host through Interaction. onViewCreated binds all
 * views and reads the type. initializeViews then picks the title and description and decides which
 * of the purchase, done, login/register and skip controls appear, wiring this fragment as their
 * click listener. The paywall config is read both when building the view and on each click. When
 * the paywall is off, the title is replaced, the description and top skip are hidden, and a
 * purchase tap closes instead of starting a purchase.
 */
package com.main.paywall.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dorbeza.config.AppConfig;
import com.main.paywall.PaywallConfig;
import com.main.paywall.TextFormatter;
import com.main.paywall.database.DataHelper;
import com.main.paywall.database.model.User;
import com.selrator.IMainApp;
import com.selrator.maincontroller.R;
import com.ixtania.android_google_analytics.AnalyticsUtils;
import com.evrerel.android.commons.util.Utils;

public class ThankYouFragment extends Fragment implements View.OnClickListener {
    public static final String PARAM_SCREEN_TYPE = "param_screenType";
    private final String TAG="ThankYouFragment";

    TextView title,skip,skipBelowRegister;
    TextView description;
    Button login;
    Button register;
    Button purchase;
    Button done;
    LinearLayout loginContainer;
    ProgressBar progressBar;
    /**
     * Selects the case in initializeViews; taken from the arguments, with 3 when the key is
     * missing.
     */
    int screenType;
    /**
     * Held strongly while attached and nulled in onDetach; it is set only if the host implements
     * Interaction, and onClick calls it without a null check.
     */
    private Interaction listener;
    private AnalyticsUtils analyticsUtils = null;

    public interface Interaction {
        void onPurchaseFlowInitiated();
        void onRegistrationFlowInitiated();
        void onLoginFlowInitiated();
        void close();
    }

    public ThankYouFragment() { }

    /**
     * The screen type travels in the arguments so it survives the fragment being recreated.
     */
    public static ThankYouFragment newInstance(int screenType) {
        ThankYouFragment thankYouFragment = new ThankYouFragment();
        Bundle args = new Bundle();
        args.putInt(PARAM_SCREEN_TYPE, screenType);
        thankYouFragment.setArguments(args);
        return thankYouFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof Interaction) {
            listener = (Interaction) activity;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Interaction) {
            listener = (Interaction) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_thankyou, container, false);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // The config is fetched on every click, so the paywall state at tap time decides the
        // purchase button's action.
        PaywallConfig paywallConfig = ((AppConfig)
                ((IMainApp) getActivity().getApplicationContext()).getConfigManager().getAppConfig())
                .getPaywall();
        // With the paywall off, the purchase button reads Return to App and only closes the host.
        if (viewId == R.id.purchase_link) {
            if (paywallConfig.isTurnedOn()) {
                listener.onPurchaseFlowInitiated();
            }else{
                listener.close();
            }
        } else if (viewId == R.id.register_link) {
            listener.onRegistrationFlowInitiated();
        } else if (viewId == R.id.login_link) {
            listener.onLoginFlowInitiated();
        }else if(viewId == R.id.done_link){
            listener.close();
        }else if(viewId == R.id.skip_text || viewId == R.id.skip_text_below_register){
            listener.close();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Utils.disablePhoneLandscape(getActivity());
        analyticsUtils = new AnalyticsUtils(getContext());
        this.title =  view.findViewById(R.id.generic_title);
        description =  view.findViewById(R.id.description_text);
        login =  view.findViewById(R.id.login_link);
        register =  view.findViewById(R.id.register_link);
        purchase =  view.findViewById(R.id.purchase_link);
        done =  view.findViewById(R.id.done_link);
        skip =  view.findViewById(R.id.skip_text);
        skipBelowRegister =  view.findViewById(R.id.skip_text_below_register);
        loginContainer =  view.findViewById(R.id.login_container);
        progressBar = view.findViewById(R.id.progress);
        // With no arguments, screenType keeps its current value, 0 for a new instance, rather than
        // the default 3.
        Bundle messageBundle = getArguments();
        if(messageBundle != null) {
            screenType = messageBundle.getInt(PARAM_SCREEN_TYPE, 3);
        }
        // The spinner starts hidden, and nothing in this fragment shows it again.
        progressBar.setVisibility(View.GONE);
        initializeViews();
    }

    /**
     * Each case sets the two strings and the visibility of the controls it uses, and attaches this
     * fragment only to the controls it shows, so hidden buttons get no click handler here. A type
     * outside 0 to 4 matches no case and leaves both strings empty.
     */
    private void initializeViews(){
        PaywallConfig paywallConfig = ((AppConfig)
                ((IMainApp) getActivity().getApplicationContext()).getConfigManager().getAppConfig())
                .getPaywall();
        String titleStr = "";
        String descriptionStr = "";
        // Called before the switch so profile properties are sent whichever screen type is shown.
        setElriFenProfileProperties();
        switch (screenType){
            case 0:
                titleStr = getString(R.string.thankyou_title_logged_in_not_subscribed);
                descriptionStr = getString(R.string.thankyou_text_logged_in_not_subscribed);
                loginContainer.setVisibility(View.GONE);
                done.setVisibility(View.GONE);
                purchase.setVisibility(View.VISIBLE);
                purchase.setOnClickListener(this);
                setUpSkip(skip);
                break;
            case 1:
                titleStr = getString(R.string.thankyou_title_logged_in_subscribed);
                descriptionStr = getString(R.string.thankyou_text_logged_in_subscribed);
                // Types 1 and 3 let the paywall manager supply an app-specific description,
                // passing the screen type; a non-empty result replaces the resource text.
                if(!TextUtils.isEmpty(((IMainApp) getActivity().getApplication()).getMainAppController().getPaywallManager().getAppSpecificLoginDescriptionPostLoginForExistingSubs(getActivity(),1))){
                    descriptionStr = ((IMainApp) getActivity().getApplication()).getMainAppController().getPaywallManager().getAppSpecificLoginDescriptionPostLoginForExistingSubs(getActivity(),1);
                }
                loginContainer.setVisibility(View.GONE);
                done.setVisibility(View.VISIBLE);
                done.setOnClickListener(this);
                purchase.setVisibility(View.GONE);
                break;
            case 2:
                titleStr = getString(R.string.thankyou_title_subscribed_not_logged_in);
                descriptionStr = getString(R.string.thankyou_text_subscribed_not_logged_in);

                // Types 2 and 4 share this layout, with log-in and register buttons plus the skip
                // link under them; they differ only in their strings.
                loginContainer.setVisibility(View.VISIBLE);
                purchase.setVisibility(View.GONE);
                done.setVisibility(View.GONE);
                login.setOnClickListener(this);
                register.setOnClickListener(this);
                setUpSkip(skipBelowRegister);
                break;
            case 3:
                titleStr = getString(R.string.thankyou_title_generic);
                descriptionStr = getString(R.string.thankyou_text_generic);
                if(!TextUtils.isEmpty(((IMainApp) getActivity().getApplication()).getMainAppController().getPaywallManager().getAppSpecificLoginDescriptionPostLoginForExistingSubs(getActivity(),3))){
                    descriptionStr = ((IMainApp) getActivity().getApplication()).getMainAppController().getPaywallManager().getAppSpecificLoginDescriptionPostLoginForExistingSubs(getActivity(),3);
                }
                loginContainer.setVisibility(View.GONE);
                done.setVisibility(View.VISIBLE);
                done.setOnClickListener(this);
                purchase.setVisibility(View.GONE);
                break;
            case 4:
                titleStr = getString(R.string.thankyou_reminder_title_subscribed_not_logged_in);
                descriptionStr = getString(R.string.thankyou_reminder_text_subscribed_not_logged_in);
                loginContainer.setVisibility(View.VISIBLE);
                purchase.setVisibility(View.GONE);
                done.setVisibility(View.GONE);
                login.setOnClickListener(this);
                register.setOnClickListener(this);
                setUpSkip(skipBelowRegister);

                break;
        }
        this.title.setVisibility(View.VISIBLE);
        // Title and description are applied only when the paywall is on; with it off, the
        // logged-in-only title is used and the strings computed above are dropped.
        if(paywallConfig.isTurnedOn()) {
            this.description.setVisibility(View.VISIBLE);
            this.description.setText(descriptionStr);
            title.setText(titleStr);
        }else{
            title.setText(R.string.thankyou_title_logged_in_only);
            purchase.setText("Return to App");
            skip.setVisibility(View.GONE);
            description.setVisibility(View.GONE);
        }

    }

    /**
     * Any exception from the database lookup or the analytics call is logged and swallowed so
     * building the screen continues; nothing is sent without a logged-in user.
     */
    private void setElriFenProfileProperties() {
        try {
            User loggedInUser= DataHelper.getLoggedInUser();
            if(loggedInUser!= null) {
                analyticsUtils.setElriFenProfileProperties(loggedInUser.getUserId(), loggedInUser.getUuid());
            }
        } catch (Exception e) {
            Log.e(TAG, "setElriFenProfilePropertiesException",e);
        }
    }

    /**
     * Enables or disables all six clickable controls together.
     */
    private void enableUIComponent(boolean enabled) {
        login.setEnabled(enabled);
        register.setEnabled(enabled);
        purchase.setEnabled(enabled);
        done.setEnabled(enabled);
        skip.setEnabled(enabled);
        skipBelowRegister.setEnabled(enabled);
    }

    /**
     * Shows the given skip view with the skip string in the underline style and routes its clicks
     * to onClick, or hides it when the paywall manager turns skipping off.
     */
    private void setUpSkip(TextView skipView){
        if(((IMainApp) getActivity().getApplication()).getMainAppController().getPaywallManager().shouldShowSkipInThankyouScreen()) {
            TextFormatter.TextStyle accentStyle = new TextFormatter.TextStyle(ContextCompat.getColor(getActivity(), R.color.underline), false, 0, true);
            skipView.setText(new TextFormatter()
                    .parts(getString(R.string.skip))
                    .format(accentStyle));
            skipView.setVisibility(View.VISIBLE);
            skipView.setOnClickListener(this);
        }else{
            skipView.setVisibility(View.GONE);
        }
    }
}
