/*
 * Shows the blocking screen that asks a reader to buy a subscription or log in. The headline and
 * explanation are picked from the BlockingViewType passed to instance(). That type travels in the
 * fragment arguments, and onCreateView either sets fixed string resources or falls back to paywall
 * config text, which replaces the layout text only when it is non-empty. The host activity, if it
 * implements Interaction, is held through a weak reference and receives the purchase and log-in
 * clicks wired in onViewCreated. When the host reports a logged-in user, the log-in link is greyed
 * out and disabled after its text is set.
 */
package com.main.paywall.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.main.paywall.PaywallConfig;
import com.main.paywall.TextFormatter;
import com.main.paywall.util.Common;
import com.selrator.IMainApp;
import com.selrator.config.AppConfig;
import com.selrator.config.IConfigManager;
import com.selrator.maincontroller.R;
import com.evrerel.android.commons.util.Utils;

import java.lang.ref.WeakReference;

public class PaywallPurchaseFragment extends Fragment {
    private static final String VIEW_TYPE_PARAM = "view_type";
    /**
     * Weak so the fragment never keeps its host alive; it stays null when the host does not
     * implement Interaction, and then every click is ignored.
     */
    private WeakReference<Interaction> interactionListener;

    /**
     * Callbacks the host activity implements; isLoggedIn is read once, when the view is created,
     * to decide whether the log-in link stays enabled.
     */
    public interface Interaction {
        boolean isLoggedIn();

        void gotoPurchaseSubscription();

        void gotoLogIn();
    }

    public PaywallPurchaseFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment PaywallPurchaseFragment.
     */
    public static PaywallPurchaseFragment instance(Common.BlockingViewType viewType) {
        // The view type goes into the arguments bundle rather than a field so the platform
        // restores it when it recreates the fragment.
        Bundle args = new Bundle();
        args.putSerializable(VIEW_TYPE_PARAM, viewType);
        PaywallPurchaseFragment fragment = new PaywallPurchaseFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        // Both onAttach overloads capture the listener so it is set whichever one the platform
        // invokes; a host that does not implement Interaction leaves the field as it was.
        if (activity instanceof Interaction) {
            interactionListener = new WeakReference<>((Interaction) activity);
        }
        super.onAttach(activity);
    }

    @Override
    public void onAttach(Context context) {
        if (context instanceof Interaction) {
            interactionListener = new WeakReference<>((Interaction) context);
        }
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_paywall_purchase, container, false);
        TextView hitLimitTextView = (TextView) view.findViewById(R.id.hit_you_limit_label);
        TextView purchaseOrLoginLabel = (TextView) view.findViewById(R.id.purchase_or_login_label);
        // Without arguments the layout's own text is left as it is.
        Bundle messageBundle = getArguments();
        if(messageBundle != null) {
            Object viewType = messageBundle.get(VIEW_TYPE_PARAM);

            // SubscriberOnly and SpecialSection get fixed resource strings and every other enum
            // value takes the paywall config text; for example SubscriberOnly shows
            // subscriber_only_content above can_purchase_monthly.
            if (viewType instanceof Common.BlockingViewType) {
                if (viewType == Common.BlockingViewType.SubscriberOnly) {
                    hitLimitTextView.setText(getString(R.string.subscriber_only_content));
                    purchaseOrLoginLabel.setText(getString(R.string.can_purchase_monthly));
                } else if (viewType == Common.BlockingViewType.SpecialSection) {
                    hitLimitTextView.setText(getString(R.string.special_content_label));
                    purchaseOrLoginLabel.setText(getString(R.string.special_content_description_label));
                }else{
                    updateViewFromConfig(purchaseOrLoginLabel, hitLimitTextView);
                }
            }else{
                if (viewType == Common.BlockingViewType.SpecialSection) {
                    hitLimitTextView.setText(getString(R.string.special_content_label));
                    purchaseOrLoginLabel.setText(getString(R.string.special_content_description_label));
                }else{
                    updateViewFromConfig(purchaseOrLoginLabel, hitLimitTextView);
                }
            }
        }
        return view;
    }

    /**
     * Overwrites each label only with a non-empty config string, so an empty limit-reached title
     * keeps whatever text the label already had. Nothing happens while the activity is gone or
     * finishing, or when there is no config manager or paywall section.
     */
    private void updateViewFromConfig(TextView purchaseOrLoginLabel, TextView hitLimitTextView) {
        Activity activity = getActivity();
        if(activity != null && !activity.isFinishing()) {
            // The application context is cast to IMainApp, so the application class must implement
            // it or this line throws ClassCastException.
            IConfigManager configManager = ((IMainApp) getActivity().getApplicationContext()).getConfigManager();
            if(configManager != null) {
                AppConfig appConfig = configManager.getAppConfig();
                PaywallConfig paywallConfig = appConfig.getPaywall();
                if(paywallConfig != null) {
                    String hitLimitTitleText = paywallConfig.getLimitReachedTitle();
                    String contentText = paywallConfig.getLimitReachedText();
                    if (!TextUtils.isEmpty(hitLimitTitleText)) {
                        if (hitLimitTextView != null)
                            hitLimitTextView.setText(hitLimitTitleText);
                    }
                    if (!TextUtils.isEmpty(contentText)) {
                        if (purchaseOrLoginLabel != null)
                            purchaseOrLoginLabel.setText(contentText);
                    }
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each click handler reads the weak reference at tap time, since it can be cleared between
        // attach and click.
        Button purchaseButton =(Button) view.findViewById(R.id.purchase_button);
        TextView logInTextView = (TextView) view.findViewById(R.id.log_in_textview);
        Utils.disablePhoneLandscape(getActivity());
        purchaseButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (interactionListener != null && interactionListener.get() != null) {
                            interactionListener.get().gotoPurchaseSubscription();
                        }
                    }
                }
        );
        logInTextView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (interactionListener != null && interactionListener.get() != null) {
                            interactionListener.get().gotoLogIn();
                        }
                    }
                }
        );
        // The default text is set first and the logged-in branch below overrides it, so this order
        // matters.
        logInTextView.setText(getLogInText());

        if (interactionListener != null && interactionListener.get() != null
                && interactionListener.get().isLoggedIn() ) {
            logInTextView.setText(getString(R.string.logged_in));
            logInTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_disabled));
            logInTextView.setEnabled(false);
        }
    }

    /**
     * Asks the paywall manager for app-specific log-in text; when that is empty, builds the
     * have_account string in the underline colour via TextFormatter. On the non-empty path the
     * manager is queried twice, once to test and once to return.
     */
    private CharSequence getLogInText() {
        if(TextUtils.isEmpty(((IMainApp) getActivity().getApplication()).getMainAppController().getPaywallManager().getLogInTextInPurchaseScreen(getActivity()))) {
            String hasAccount = getString(R.string.have_account);
            TextFormatter.TextStyle normalStyle = new TextFormatter.TextStyle(Color.TRANSPARENT, false, 0);
            TextFormatter.TextStyle accentStyle = new TextFormatter.TextStyle(ContextCompat.getColor(getActivity(), R.color.underline), false, 0, true);

            return new TextFormatter()
                    .parts(hasAccount)
                    .format(accentStyle);
        } else {
            return ((IMainApp) getActivity().getApplication()).getMainAppController().getPaywallManager().getLogInTextInPurchaseScreen(getActivity());
        }
    }
}
