/*
 * Paywall screen that loads subscription offers from the host activity, shows their prices and
 * terms, and forwards purchase or learn-more taps back to the host. The host must implement
 * FragmentInteraction: onViewCreated asks it for details, and it answers through onSuccess or
 * onError. A loading dialog opened in onCreate stays up until one of those callbacks closes it.
 * onSuccess saves the list in mDetails, and onClick later reads that list to choose which SKU to
 * buy.
 */
package com.main.paywall.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.SkuDetails;
import com.main.paywall.IapResponseListener;
import com.main.paywall.TextFormatter;
import com.main.paywall.util.LoadingDialogUtil;
import com.selrator.BaseFragmentActivity;
import com.selrator.IMainApp;
import com.selrator.config.AppConfig;
import com.selrator.maincontroller.R;
import com.selrator.webview.WebViewActivity;

import java.util.List;

public class BuySubscriptionFragment extends Fragment implements View.OnClickListener, IapResponseListener, BaseFragmentActivity.FragmentInfoProvider {

    /**
     * Set only in onAttach and only when the host implements FragmentInteraction, then cleared in
     * onDetach, so the calls in onViewCreated and onClick need an attached host that implements
     * the interface.
     */
    private FragmentInteraction listener;
    private LoadingDialogUtil loadingDialogUtil;
    /**
     * Written by onSuccess and read by the UI runnable and by onClick, which makes it the
     * fragment's only record of the offers that were loaded.
     */
    List<SkuDetails> mDetails;
    /**
     * Made in onCreate on the thread that runs lifecycle callbacks, so runnables posted to it run
     * there and may touch views.
     */
    private Handler handler;
    /**
     * These literals are matched exactly against the formatted terms resource text; a phrase is
     * linked only if the resource contains it word for word.
     */
    String TERMS_TEXT = "Terms of Use";
    String TRIBUNE_TERMS_TEXT = "Terms and Conditions";
    String ARBITRATION_TEXT = "Arbitration and Refund Terms";
    TextView actionMonthly, actionMonthlyDesc, actionYearly, priceMessage,
        termsMessage, termsPriceNoticeMessage, accessMessage, tvCancelAnyTime,
        actionYearlyFullPriceLabel, savingsText;
    ConstraintLayout secondOfferContainer;

    /**
     * Strips every character except digits and dots from each price, then returns the discount of
     * the intro price against the base price as a rounded whole number. Example: base "$1,200.00"
     * and intro "$900.00" become 1200 and 900, so 100 − 900/1200·100 = 25, which returns "25".
     */
    private String calculateIntroYearlySavingsPercentage(String yearlyBasePrice, String introYearlyPrice) {
        Float introYearlySubscriptionPrice = new Float(introYearlyPrice.replaceAll("[^0-9.]", ""));
        Float yearlyBaseSubscriptionPrice =  new Float(yearlyBasePrice.replaceAll("[^0-9.]", ""));
        double introPriceDiff = 100.0 - introYearlySubscriptionPrice / yearlyBaseSubscriptionPrice * 100.0;
        return String.valueOf((int) Math.round(introPriceDiff));
    }
    //define interface which will act as our callback
    public interface FragmentInteraction {
        /**
         * Called from onClick when the learn-more view is tapped.
         */
        void subsOptionsLearnMore();
        /**
         * Receives the SKU string of the offer whose period matches the tapped button.
         */
        void subsOptionsPurchase(String selectedSubscription);
        /**
         * The implementer is expected to report back through onSuccess or onError on the listener
         * it is given.
         */
        void subsOptionsGetDetails(IapResponseListener responseListener);
    }
    /**
     * Takes no arguments, because all data arrives later through the IapResponseListener
     * callbacks.
     */
    public static BuySubscriptionFragment newInstance() {
        Log.d("BillingTest","new Instance");
        return new BuySubscriptionFragment();
    }

    @Override
    public String getFragmentTag() {
        return "buy-subscription-fragment";
    }

    /**
     * onSuccess passes two parts, title then description, which lines up with the two styles built
     * here.
     */
    private CharSequence makeActionsText(String... parts) {
        TextFormatter formatter = new TextFormatter();

        TextFormatter.TextStyle[] partStyles = new TextFormatter.TextStyle[] {
                new TextFormatter.TextStyle(0, true, 0f),
                new TextFormatter.TextStyle(0, false, 0.875f)
        };

        return formatter.parts(parts).format(partStyles);
    }

    /**
     * A single style whose colour comes from R.color.primary is applied to the learn-more string.
     * It calls getActivity, so it needs an attached activity.
     */
    private CharSequence makeLearnMoreText() {
        TextFormatter formatter = new TextFormatter();

        TextFormatter.TextStyle[] partStyles = new TextFormatter.TextStyle[] {
                new TextFormatter.TextStyle(ContextCompat.getColor(getActivity(), R.color.primary), false, 0f)
        };

        return formatter.parts(getString(R.string.subscription_options_action_learn_more)).format(partStyles);
    }

    /**
     * Builds the terms text from a price template plus one of two suffix resources. It then makes
     * the first occurrence of each known phrase a tappable link that opens its page in
     * WebViewActivity.
     */
    private void makeTerms(TextView textView, String introYearlyPrice, String yearlyBasePrice, String monthlyPrice) {
        Activity activity = getActivity();
        IMainApp mainApp = (IMainApp) activity.getApplication();
        AppConfig appConfig = mainApp.getConfigManager().getAppConfig();
        // Only the exact gaType "mng" picks the mng suffix. Any other value picks the tribune
        // suffix.
        Boolean shouldShowMNGTerms = appConfig.getGaType().equals("mng");

        // The format arguments are passed in the order intro yearly, monthly, full yearly, which
        // is not the order of this method's parameters.
        String termsText = getResources().getString(R.string.subscription_options_subject_terms_msg, introYearlyPrice, monthlyPrice, yearlyBasePrice)
                + getResources().getString(shouldShowMNGTerms ? R.string.subscription_options_subject_terms_msg_mng : R.string.subscription_options_subject_terms_msg_tribune);

        SpannableStringBuilder spruceIt = new SpannableStringBuilder(termsText);

        // indexOf returns only the first match, so a phrase that appears twice gets a link only
        // the first time. A result of −1 skips that span.
        int termsTextIndex = termsText.indexOf(TERMS_TEXT);
        int arbitrationTextIndex = termsText.indexOf(ARBITRATION_TEXT);
        int tribuneTextIndex = termsText.indexOf(TRIBUNE_TERMS_TEXT);
        if(termsTextIndex != -1){
            spruceIt.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    openWebView(getResources().getString(R.string.terms_link_mng));
                }

            }, termsTextIndex, termsTextIndex + TERMS_TEXT.length(), 0);
        }

        if(arbitrationTextIndex != -1){
            spruceIt.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    openWebView(getResources().getString(R.string.arbitration_link_mng));
                }

            }, arbitrationTextIndex, arbitrationTextIndex + ARBITRATION_TEXT.length(), 0);
        }

        if(tribuneTextIndex != -1){
            spruceIt.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    openWebView(getResources().getString(R.string.terms_link_tribune));
                }

            }, tribuneTextIndex, tribuneTextIndex + TRIBUNE_TERMS_TEXT.length(), 0);
        }

        // ClickableSpan only receives taps when the TextView uses LinkMovementMethod, so without
        // this the links would show but do nothing.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spruceIt, TextView.BufferType.SPANNABLE);
    }

    /**
     * Passes the URL under the "web_url_param" extra. getActivity must be non-null when a link is
     * tapped.
     */
    private void openWebView(String link){
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("web_url_param", link);
        getActivity().startActivity(intent);
    }

    /**
     * Returns the position of the first offer whose subscription period equals the given ISO
     * period, such as "P1M" or "P1Y", or −1 when none matches. It needs mDetails to be non-null.
     */
    private Integer getOfferIndexBySubscriptionPeriod(String period) {
        Integer index = -1;

        for (int i = 0; i < mDetails.size(); i++) {
            if (mDetails.get(i).getSku() != null && mDetails.get(i).getSubscriptionPeriod().equals(period)) {
                index = i;
                break;
            }
        }

        return index;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface leaves listener null.
        if(context instanceof FragmentInteraction) {
            listener = (FragmentInteraction) context;
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog opened here is closed only by onError or by onSuccess with a non-null list.
        loadingDialogUtil = new LoadingDialogUtil();
        // show loading spinner
        loadingDialogUtil.showLoadingDialog(getActivity());

        handler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_buy_subscription, viewGroup, false);
    }
    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference stops the fragment from holding the activity after detach.
        listener = null;
        Log.d("BillingTest","onDetach called");
    }

    /**
     * Only closes the dialog and leaves the offer views as they were.
     */
    @Override
    public void onError(String message) {
        // hide loading dialog
        loadingDialogUtil.hideLoadingDialog();
    }

    /**
     * Saves the list before checking for an activity, so onClick can still use it. A null list
     * leaves the loading dialog open.
     */
    @Override
    public void onSuccess(List<SkuDetails> skuDetailsList) {
        mDetails = skuDetailsList;
        Activity activity = getActivity();
        if (activity == null) {
            Log.d("BillingTest","Activity null");
            return;
        }
        if(mDetails != null)
        {
            // hide loading dialog
            loadingDialogUtil.hideLoadingDialog();
            Thread background = new Thread() {
                @Override
                public void run() {
                    // The new thread does nothing except post to the handler, so all view updates
                    // below run on the handler's thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mDetails.size() > 0) {
                                Log.d("BillingTest","skuSize: "+ mDetails.size());
                                // These keep the latest values across loop passes. The terms text
                                // and the savings figure after the loop use whatever the last P1M
                                // and P1Y entries set.
                                String fullYearlyPriceValue = "";
                                String introYearlyPriceValue = "";
                                String monthlyPriceValue = "";

                                for (int index = 0; index < mDetails.size(); index++) {
                                    SkuDetails skuDetails = mDetails.get(index);
                                    // monthlyPriceValue is updated only by a P1M entry. An offer
                                    // listed before any P1M entry builds its title with an empty
                                    // monthly price.
                                    if(skuDetails.getSubscriptionPeriod().equals("P1M")){
                                        monthlyPriceValue = skuDetails.getPrice();
                                    }

                                    // getIdentifier returns 0 when the build has no such string,
                                    // and that selects the fallback text further down.
                                    int resourceId = getResources().getIdentifier("monthly_subscription_custom_title", "string", getContext().getPackageName());
                                    int resourceId_yearlyCustomTitle = getResources().getIdentifier("yearly_subscription_custom_title", "string", getContext().getPackageName());
                                    int resourceId_yearlyTermsNotice = getResources().getIdentifier("yearly_subscription_terms_full_price_notice_message", "string", getContext().getPackageName());
                                    String currencyName = "local currency";
                                    // The same text is set again on every pass, so the result does
                                    // not depend on the order of the list.
                                    String output = getString(R.string.subscription_options_terms_msg).replace("%s", currencyName);
                                    priceMessage.setText(output);
                                    // With a custom monthly title, its %s is replaced by the
                                    // monthly price. Otherwise the SKU title and the price are
                                    // joined, for example "Premium: $4.99".
                                    String title = resourceId != 0 ? getString(resourceId).replace("%s", monthlyPriceValue): skuDetails.getTitle() + ": " + monthlyPriceValue;
                                    String description = skuDetails.getDescription();
                                    String priceWithPeriod;
                                    if(skuDetails.getSubscriptionPeriod().equals("P1M")){
                                        title = title+"/month*";
                                        priceWithPeriod = monthlyPriceValue+"/month";
                                    }else{
                                        title = title+"*";
                                        priceWithPeriod = monthlyPriceValue;
                                    }
                                    Log.d("BillingTest","title is "+title);
                                    try {
                                        // An empty or null free-trial period picks the plain
                                        // subscribe message. Any other value shows the
                                        // limited-access message and fills tvCancelAnyTime with
                                        // the price and period, for example "$4.99/month". The
                                        // last entry in the list decides which message stays on
                                        // screen.
                                        if (TextUtils.isEmpty(skuDetails.getFreeTrialPeriod())) {
                                            String message = getString(R.string.subscription_options_subscribe_msg);
                                            accessMessage.setText(message);
                                        }else {
                                            String message = getString(R.string.subscription_options_access_limited_msg);
                                            String extraMessage = getString(R.string.subscription_price_append);

                                            accessMessage.setText(message);
                                            tvCancelAnyTime.setText(extraMessage.contains("%s") ? String.format(extraMessage, priceWithPeriod) : extraMessage);
                                        }
                                    } catch (Exception e){
                                        Log.e("BillingTestError", "ErrorMSG: "+e.getMessage());
                                        Log.e("BillingTestError", "ErrorCause: "+e.getCause());
                                    }

                                     Log.d("BillingTest", "title is "+ title + "desc is "+description);
                                    // The monthly description is shown only when no custom monthly
                                    // title resource exists.
                                    if (skuDetails.getSubscriptionPeriod().equals("P1M")) {
                                        actionMonthly.setVisibility(View.VISIBLE);
                                        if(resourceId == 0) {
                                            actionMonthlyDesc.setText(description);
                                        }
                                        actionMonthly.setText(title);
                                        Log.d("BillingTest", "Text set to actionMonthly");
                                    } else if (skuDetails.getSubscriptionPeriod().equals("P1Y")) {
                                        // getIntroductoryPrice may be empty when the SKU has no
                                        // intro offer. That empty value is then passed to
                                        // makeTerms and to the savings calculation.
                                        fullYearlyPriceValue = skuDetails.getPrice();
                                        introYearlyPriceValue = skuDetails.getIntroductoryPrice();

                                        actionYearly.setVisibility(View.VISIBLE);

                                        // The second-offer layout is used only when both the
                                        // custom yearly title and the terms-notice resources
                                        // exist. Otherwise the yearly button shows the styled
                                        // title and description.
                                        if(resourceId_yearlyCustomTitle != 0 && resourceId_yearlyTermsNotice != 0) {
                                            try {
                                                secondOfferContainer.setVisibility(View.VISIBLE);
                                                String yearlySubscriptionLabelWithPrice = getString(resourceId_yearlyCustomTitle);
                                                String yearlySubscriptionTermsReminderLabel = getString(resourceId_yearlyTermsNotice);

                                                actionYearlyFullPriceLabel.setText(fullYearlyPriceValue);
                                                // The custom title's %s is filled with the intro
                                                // price, while the notice's %s below is filled with
                                                // the full yearly price.
                                                actionYearly.setText(yearlySubscriptionLabelWithPrice.contains("%s") ? String.format(yearlySubscriptionLabelWithPrice, introYearlyPriceValue) : yearlySubscriptionLabelWithPrice);

                                                termsPriceNoticeMessage.setText(yearlySubscriptionTermsReminderLabel.contains("%s") ? String.format(yearlySubscriptionTermsReminderLabel, fullYearlyPriceValue) : yearlySubscriptionTermsReminderLabel);
                                            } catch (Exception e){
                                                Log.d("BillingTestError", "ErrorMSG: "+e.getMessage());
                                                Log.d("BillingTestError", "ErrorCause: "+e.getCause());
                                            }
                                        } else {
                                            actionYearly.setText(makeActionsText(title, description));
                                        }
                                    }
                                }

                                // Runs once, after every offer has been processed, so it can
                                // include both the monthly price and the yearly prices.
                                makeTerms(termsMessage, introYearlyPriceValue, fullYearlyPriceValue, monthlyPriceValue);
                                String savingsPercent = calculateIntroYearlySavingsPercentage(fullYearlyPriceValue, introYearlyPriceValue);
                                savingsText.setText(savingsPercent + "% savings");
                            } else {
                                // Shown instead of any offer views when the host returns an empty,
                                // non-null list.
                                Toast.makeText(getActivity(), "No subscriptions available", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            };
            background.start();
        }
    }

    /**
     * Binds every view field before asking the host for details, because onSuccess writes to these
     * fields.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        actionMonthly = view.findViewById(R.id.action_monthly);
        actionMonthlyDesc = view.findViewById(R.id.action_monthly_desc);
        actionYearly = view.findViewById(R.id.action_yearly);
        priceMessage = view.findViewById(R.id.price_message);
        termsMessage = view.findViewById(R.id.terms_message);
        termsPriceNoticeMessage = view.findViewById(R.id.terms_price_notice_message);
        accessMessage = view.findViewById(R.id.access_message);
        tvCancelAnyTime = view.findViewById(R.id.tv_cancel_any_time);
        actionYearlyFullPriceLabel = view.findViewById(R.id.action_yearly_full_price);
        secondOfferContainer = view.findViewById(R.id.secondOfferContainer);
        savingsText = view.findViewById(R.id.savings_price_text);
        TextView actionLearnMore = view.findViewById(R.id.action_learn_more);

        actionLearnMore.setText(makeLearnMoreText());

        actionMonthly.setOnClickListener(this);
        actionYearly.setOnClickListener(this);
        actionLearnMore.setOnClickListener(this);

        // Starts the load. The reply arrives through onSuccess or onError on this fragment.
        listener.subsOptionsGetDetails(this);
    }
    /**
     * A purchase tap does nothing until mDetails has been filled with at least one entry.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.action_learn_more) {
            listener.subsOptionsLearnMore();
        } else if (id == R.id.action_monthly) {
            if (mDetails != null) {
                if (!mDetails.isEmpty()) {
                    // Looks up the first P1M offer and passes its SKU to the host for purchase.
                    listener.subsOptionsPurchase(mDetails.get(getOfferIndexBySubscriptionPeriod("P1M")).getSku());
                }
            }
        } else if (id == R.id.action_yearly) {
            if (mDetails != null) {
                if (!mDetails.isEmpty()) {
                    listener.subsOptionsPurchase(mDetails.get(getOfferIndexBySubscriptionPeriod("P1Y")).getSku());
                }
            }
        }
    }
}
