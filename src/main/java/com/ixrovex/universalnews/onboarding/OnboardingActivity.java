/*
 * Runs a three-page first-launch walkthrough, then hands off to the main screen, optionally with a
 * login or offers screen stacked on top. onCreate loads the notification segment list and builds a
 * pager with swiping disabled, so the default button is the only way forward. A page-change
 * listener rewrites the two buttons and the isDigitialShown flag that their click handlers read.
 * The inner adapter inflates three pages: a welcome page with linked legal text, a notification
 * page whose switches write per-segment booleans to the default shared preferences and update push
 * tags, and a subscription page. Every button that leaves the walkthrough calls goToMainActivity,
 * which records completion in secure_preferences.
 */
package com.ixrovex.universalnews.onboarding;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SwitchCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.adobe.mobile.Config;
import com.cyvarix.next.UniversalNewsApplication;
import com.cyvarix.next.ct.R;
import com.cyvarix.next.managers.ThirdPartyContentManager;
import com.cyvarix.next.util.NetworkUtilities;
import com.comscore.analytics.comScore;
import com.google.gson.JsonSyntaxException;
import com.ixrovex.authentication.LoginRegisterActivity;
import com.ixrovex.authentication.inapppurchases.OffersActivity;
import com.ixrovex.authentication.management.AuthManager;
import com.ixrovex.tracking.OmnitureAnalytics;
import com.ixrovex.universalnews.MainActivity;
import com.ixrovex.universalnews.customviews.NonSwipeableViewPager;
import com.ixrovex.universalnews.notifications.UAUtils;
import com.ixrovex.universalnews.util.UIUtilities;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OnboardingActivity extends Activity {
    public Button mBtnDefaultNext;
    public Button mBtnSpecialNext;
    /**
     * Notification segments as JSON objects, each read for "tag_name" and "display_name"; the
     * adapter builds one switch row per entry, and UAUtils looks display names up in this list.
     */
    List<JSONObject> mSegments;
    private Activity mActivity;
    /**
     * Bundle keys used by onSaveInstanceState; onCreate reads back only the three flag keys.
     */
    private final String BTN_SPECIAL_ALPHA = "btn_special_alpha";
    private final String BTN_DEFAULT_ALPHA = "btn_default_alpha";
    private final String IS_WEARABLE_SHOWN = "is_wearable_shown";
    private final String IS_SAVE_SHOWN = "is_save_shown";
    private final String IS_DIGITAL_SHOWN = "is_digital_shown";
    private ViewGroup mButtonsContainer;
    private NonSwipeableViewPager mViewPager;
    private SlidesPagerAdapter mSlidesPagerAdapter;
    private SharedPreferences mSharedPreferences;
    private boolean isWearableShown;
    private boolean isSaveShown;
    /**
     * True only while the third page is selected; both button click handlers branch on it, and it
     * is saved and restored across recreation.
     */
    private boolean isDigitialShown;

    /**
     * Writes onboarding_slides_shown=true to the same secure_preferences file that
     * OnboardingDetectorActivity reads, so later launches skip the walkthrough. It then starts
     * MainActivity with fromOnboarding set and finishes this activity.
     */
    private void goToMainActivity() {
        SharedPreferences preferences = getSharedPreferences("secure_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("onboarding_slides_shown", true);
        editor.apply();

        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("fromOnboarding", true);
        startActivity(intent);
        finish();
        // Called right after startActivity and finish so the slide animations apply to this
        // transition.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Case-insensitive match on the app_name string from the tracking module's resources; true
     * hides the subscribe button on the third page.
     */
    private boolean isRedEye() {
        return this.getString(com.ixrovex.tracking.R.string.app_name).equalsIgnoreCase("RedEye");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = this;

        mSharedPreferences = getSharedPreferences("secure_preferences", Context.MODE_PRIVATE);

        // Stored segments are used first; only when that list is empty is the bundled default JSON
        // asset parsed and default notification prefs applied.
        mSegments = AuthManager.Instance.getNotificationSegments(this);

        if (mSegments.size() <= 0) {
            // If JsonSyntaxException is thrown before the assignment, it is swallowed: mSegments
            // stays the empty list from the first call, the notification page gets no segment
            // rows, and default notifications are not updated.
            try {
                String defaultSegmentsJson = ThirdPartyContentManager.loadJSONFromAsset(this, getString(R.string.default_segments_local_path));
                mSegments = AuthManager.Instance.getNotificationSegments(defaultSegmentsJson);

                UIUtilities.updateDefaultNotifications(mActivity);
            } catch (JsonSyntaxException e) {
                //do nothing
            }
        }

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        this.setContentView(R.layout.activity_onboarding);

        //restore UI state
        if (savedInstanceState != null) {
            // Only the three flags are restored; button alpha comes from the layout and the page
            // listener.
            isWearableShown = savedInstanceState.getBoolean(IS_WEARABLE_SHOWN);
            isSaveShown = savedInstanceState.getBoolean(IS_SAVE_SHOWN);
            isDigitialShown = savedInstanceState.getBoolean(IS_DIGITAL_SHOWN);
        }

        mViewPager = (NonSwipeableViewPager) findViewById(R.id.view_pager_onboarding);
        // With swiping off, pages change only through setCurrentItem in the default button's
        // handler.
        mViewPager.setSwipeable(false);
        mSlidesPagerAdapter = new SlidesPagerAdapter(this);

        mViewPager.setAdapter(mSlidesPagerAdapter);

        //dont let the adapter destroy views - we will lose state
        mViewPager.setOffscreenPageLimit(mSlidesPagerAdapter.getCount());

        ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int pos) {
                // Positions 0 and 1 show "next" on the default button and make the special button
                // transparent; any other position (only 2, given getCount) switches both buttons
                // to exit mode. The listener uses button fields assigned further down in onCreate,
                // which works because it only fires on later page changes.
                switch (pos) {
                    case 0:
                        isDigitialShown = false;
                        mBtnDefaultNext.setText(R.string.btn_next);
                        mBtnDefaultNext.setAlpha(1.0f);
                        mBtnSpecialNext.setAlpha(0.0f);
                        break;

                    case 1:
                        isDigitialShown = false;
                        mBtnDefaultNext.setText(R.string.btn_next);
                        mBtnDefaultNext.setAlpha(1.0f);
                        mBtnSpecialNext.setAlpha(0.0f);
                        break;

                    default: //case 2:
                        isDigitialShown = true;
                        // market_id is parsed with Integer.valueOf, so a non-numeric value throws
                        // NumberFormatException. When it equals 141, only the default button
                        // shows, reading "enter"; otherwise the default button reads "login" and
                        // the special button is shown as well.
                        if (Integer.valueOf(mActivity.getResources().getString(com.ixrovex.tracking.R.string.market_id)) == 141) {
                            mBtnDefaultNext.setText(R.string.btn_enter);
                            mBtnSpecialNext.setAlpha(0.0f);
                        } else {
                            mBtnDefaultNext.setText(R.string.btn_login);
                            mBtnSpecialNext.setAlpha(1.0f);
                        }
                        mBtnDefaultNext.setAlpha(1.0f);
                        break;
                }
            }
        };
        mViewPager.addOnPageChangeListener(pageChangeListener);

        mButtonsContainer = (LinearLayout) findViewById(R.id.btns_container);
        mBtnDefaultNext = (Button) findViewById(R.id.btn_default_next);

        // On the third page this button leaves the walkthrough; on earlier pages it advances by
        // one page.
        mBtnDefaultNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDigitialShown) {
                    if (Integer.valueOf(mActivity.getResources().getString(com.ixrovex.tracking.R.string.market_id)) == 141) {
                        goToMainActivity();
                    } else {
                        // Offline, a toast is shown and the user stays put. Online,
                        // goToMainActivity starts MainActivity and finishes this activity;
                        // LoginRegisterActivity is then started with k_initial_tab 1, so it opens
                        // above MainActivity.
                        if (NetworkUtilities.isOnline(mActivity)) {
                            Intent intent = new Intent(mActivity, LoginRegisterActivity.class);
                            intent.putExtra("k_initial_tab", 1);
                            goToMainActivity();
                            startActivity(intent);
                        } else {
                            NetworkUtilities.showOfflineToast(mActivity);
                        }
                    }
                } else {
                    // The did_show_legal timestamp is rewritten each time the user advances from
                    // page 0 or 1, so it holds the latest advance.
                    mSharedPreferences.edit().putLong("did_show_legal", System.currentTimeMillis()).apply();
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                }
            }
        });

        mBtnSpecialNext = (Button) findViewById(R.id.btn_special_next);

        // A transparent button still receives taps, so the isDigitialShown check keeps this one
        // inert on pages 0 and 1.
        mBtnSpecialNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDigitialShown) {
                    goToMainActivity();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((UniversalNewsApplication) mActivity.getApplication()).migrateUASegmentInfo();
        // Pairs with comScore.onEnterForeground in onResume.
        comScore.onExitForeground();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts Adobe Mobile lifecycle collection; the auth manager is initialized again on every
        // resume.
        Config.collectLifecycleData();
        comScore.onEnterForeground();
        ((UniversalNewsApplication) getApplication()).initAuthManager();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The alpha values are written here but not read back in onCreate.
        outState.putFloat(BTN_DEFAULT_ALPHA, mBtnDefaultNext.getAlpha());
        outState.putFloat(BTN_SPECIAL_ALPHA, mBtnSpecialNext.getAlpha());
        outState.putBoolean(IS_WEARABLE_SHOWN, isWearableShown);
        outState.putBoolean(IS_SAVE_SHOWN, isSaveShown);
        outState.putBoolean(IS_DIGITAL_SHOWN, isDigitialShown);
    }

    /**
     * Builds the three fixed pages by position: 0 is the welcome page with legal links, 1 holds
     * the notification switches, and 2 is the subscription page.
     */
    private class SlidesPagerAdapter extends PagerAdapter {
        private LayoutInflater mLayoutInflater;
        private Context mContext;

        public SlidesPagerAdapter(Context context) {
            mContext = context;
            mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return 3;
        }

        /**
         * Builds one switch row for a segment and appends it to notifications_segments_container
         * inside container. The starting state is a boolean in the default shared preferences,
         * keyed by the segment's tag_name; if tag_name is missing, the JSONException is logged and
         * the row starts off. The switch is tagged with its row and the row with the segment JSON,
         * so enableAll can reach both from the switch alone.
         */
        private void addSegment(final JSONObject segment, final ArrayList<SwitchCompat> switches, LinearLayout container) {
            RelativeLayout segmentView = (RelativeLayout) mLayoutInflater.inflate(R.layout.onboarding_follow_item, null, false);

            final TextView notifTitle = (TextView) segmentView.findViewById(R.id.notif_title);

            boolean enabled = false;

            try {
                enabled = PreferenceManager.getDefaultSharedPreferences(mActivity).getBoolean(segment.getString("tag_name"), false);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            if (enabled) {
                notifTitle.setTextColor(ContextCompat.getColor(mActivity, R.color.onboarding_switch_text_color));
            } else {
                notifTitle.setTextColor(ContextCompat.getColor(mActivity, R.color.onboarding_switch_text_color_disabled));
            }

            final SwitchCompat notifSwitch = (SwitchCompat) segmentView.findViewById(R.id.notif_switch);

            segmentView.setTag(segment);
            notifSwitch.setTag(segmentView);

            switches.add(notifSwitch);

            // setChecked runs before the listener is attached, so building the row does not add or
            // remove a push tag.
            notifSwitch.setChecked(enabled);

            // Each toggle recolors the title, stores the choice under tag_name, and adds or
            // removes the push tag, using the display name looked up in mSegments. Only opting in
            // sends the analytics event with login state and master id; if tag_name is missing,
            // nothing is saved or sent.
            notifSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    try {
                        String tag = segment.getString("tag_name");

                        if (isChecked) {
                            notifTitle.setTextColor(ContextCompat.getColor(mActivity, R.color.onboarding_switch_text_color));
                        } else {
                            notifTitle.setTextColor(ContextCompat.getColor(mActivity, R.color.onboarding_switch_text_color_disabled));
                        }

                        PreferenceManager.getDefaultSharedPreferences(mActivity).edit().putBoolean(tag, isChecked).apply();

                        if (isChecked) {
                            UAUtils.addTag(tag, UAUtils.getDisplayNameFromKey(tag, mSegments));

                            OmnitureAnalytics.getSingleInstance().trackSegmentOptAction(mActivity
                                            .getApplication(), "onboarding", AuthManager.Instance.isLoggedIn(),
                                    AuthManager.Instance.getMasterId(mActivity));
                        } else {
                            UAUtils.removeTag(tag, UAUtils.getDisplayNameFromKey(tag, mSegments));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            try {
                // A missing display_name leaves the title as inflated.
                notifTitle.setText(segment.getString("display_name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            LinearLayout notifications_segments_container = (LinearLayout) container
                    .findViewById(R.id.notifications_segments_container);

            notifications_segments_container.addView(segmentView);
        }

        /**
         * Sets the enabled state of every segment switch without changing whether it is checked.
         * Each title gets the "on" color only when isEnabled and that segment's stored pref are
         * both true; for example, with the master switch off and the segment pref true, the title
         * still shows the disabled color.
         */
        private void enableAll(ArrayList<SwitchCompat> switches, boolean isEnabled) {
            for (SwitchCompat switchCompat : switches) {
                switchCompat.setEnabled(isEnabled);

                RelativeLayout segmentView = (RelativeLayout) switchCompat.getTag();
                JSONObject segment = (JSONObject) segmentView.getTag();

                TextView notifTitle = (TextView) segmentView.findViewById(R.id.notif_title);

                boolean segmentEnabled = false;

                try {
                    segmentEnabled = PreferenceManager.getDefaultSharedPreferences(mActivity).getBoolean(segment
                            .getString("tag_name"), false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (isEnabled && segmentEnabled) {
                    notifTitle.setTextColor(ContextCompat.getColor(mActivity, R.color.onboarding_switch_text_color));
                } else {
                    notifTitle.setTextColor(ContextCompat.getColor(mActivity, R.color.onboarding_switch_text_color_disabled));
                }
            }
        }

        /**
         * Applies default notification prefs at once, then builds the rows 2000 ms later on a
         * Handler bound to the calling (UI) thread. For those two seconds the page shows only its
         * static layout, and switch states reflect the prefs as they are when the runnable runs.
         */
        private void setupNotifications(final LinearLayout notifications_container) {
            UIUtilities.updateDefaultNotifications(mContext);

            new Handler().postDelayed(new Runnable() {
                public void run() {
                    final ArrayList<SwitchCompat> switches = new ArrayList<>();

                    boolean notificationsUserEnabled = PreferenceManager.getDefaultSharedPreferences(mActivity)
                            .getBoolean(mActivity.getResources().getString(R.string.pref_key_notifications), false);

                    SwitchCompat toggleAllSwitch = (SwitchCompat) notifications_container.findViewById(R.id.toggle_all_switch);

                    // The master switch is set from the notifications pref before its listener is
                    // attached, so restoring it does not call enable or disable.
                    toggleAllSwitch.setChecked(notificationsUserEnabled);

                    toggleAllSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // The switches list is filled by the loop below within the same run,
                            // before any user toggle can reach this listener.
                            enableAll(switches, isChecked);

                            if (isChecked) {
                                UAUtils.enableNotifications(mActivity);
                            } else {
                                UAUtils.disableNotifications(mActivity);
                            }
                        }
                    });

                    for (JSONObject segment : mSegments) {
                        addSegment(segment, switches, notifications_container);
                    }

                    // Applies the master state to the new rows once they are all built.
                    enableAll(switches, notificationsUserEnabled);
                }
            }, 2000);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager discard and rebuild every page whenever
            // notifyDataSetChanged is called.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = null;

            switch (position) {
                case 0:
                    view = mLayoutInflater.inflate(R.layout.onboarding_slide_welcome, container, false);

                    TextView lbl_hello_description = (TextView) view.findViewById(R.id.lbl_onboarding_follow_description);
                    lbl_hello_description.setText(mContext.getResources().getString(R.string
                                    .onboarding_slide_hello_description,
                            mContext.getResources().getString(R.string.onboarding_market_name)));


                    // The message must contain "privacy policy" and tosString exactly as written,
                    // in lowercase: otherwise indexOf returns -1 and setSpan rejects the negative
                    // start. Only the first occurrence of each phrase is linked.
                    String destString = OnboardingActivity.this.getString(R.string.onboarding_tos_pp_message);
                    destString = com.ixrovex.subscription.util.UIUtilities.getUpdateInjectedPPMessage(destString);

                    String tosString = "terms of service";

                    // When showUpdatedSinceTOS is true, the formatted tos_update_last_append text
                    // is appended to "terms of service", and the plain phrase in the message is
                    // replaced by the longer one, so the link below covers the appended text too.
                    if (com.ixrovex.subscription.util.UIUtilities.showUpdatedSinceTOS(mContext)) {
                        String replaceString = String.copyValueOf(tosString.toCharArray());
                        tosString += OnboardingActivity.this.getString(R.string.tos_update_last_append,
                                OnboardingActivity.this.getString(R.string.tos_update_last));

                        destString = destString.replace(replaceString, tosString);
                    }


                    SpannableString spannableString = new SpannableString(destString);
                    ClickableSpan privacyPolicySpan = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            startActivity(
                                    new Intent(Intent.ACTION_VIEW).setData(
                                            Uri.parse(
                                                    OnboardingActivity.this.getString(R.string.privacy_policy_url)
                                            )
                                    )
                            );
                        }
                    };
                    ClickableSpan termsOfUseSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            startActivity(
                                    new Intent(Intent.ACTION_VIEW).setData(
                                            Uri.parse(
                                                    OnboardingActivity.this.getString(R.string.terms_of_use_url)
                                            )
                                    )
                            );
                        }
                    };


                    spannableString.setSpan(
                            privacyPolicySpan,
                            destString.indexOf("privacy policy"),
                            destString.indexOf("privacy policy") +
                                    "privacy policy".length(),
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                    spannableString.setSpan(
                            termsOfUseSpan,
                            destString.indexOf(tosString),
                            destString.indexOf(tosString) +
                                    tosString.length(),
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE);


                    TextView tos_pp_text_view = (TextView) view.findViewById(R.id.lbl_tos_pp);
                    tos_pp_text_view.setText(spannableString);
                    // LinkMovementMethod is required for the ClickableSpans to receive taps.
                    tos_pp_text_view.setMovementMethod(LinkMovementMethod.getInstance());

                    final ScrollView scroller = (ScrollView) view.findViewById(R.id.welcome_scroller);
                    // Waits 500 ms so the scroller has laid out, then scrolls vertically to the
                    // scroller's own bottom coordinate.
                    scroller.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scroller.scrollTo(0, scroller.getBottom());
                        }
                    }, 500);
                    break;
                case 1:
                    view = mLayoutInflater.inflate(R.layout.onboarding_slide_follow, container, false);
                    setupNotifications((LinearLayout) view.findViewById(R.id.notifications_container));
                    break;
                case 2:
                    view = mLayoutInflater.inflate(R.layout.onboarding_slide_digital, container, false);

                    final ImageView digital_artboard = (ImageView) view.findViewById(R.id.digital_artboard);
                    // Tints the artboard drawable by multiplying it with a color resource.
                    digital_artboard.getDrawable().setColorFilter(ContextCompat.getColor(mActivity,
                            R.color.onboarding_digital_image_filter_color), PorterDuff.Mode.MULTIPLY);

                    if (!isRedEye()) {
                        // Online, this opens MainActivity and then stacks OffersActivity with
                        // source "MenuClick"; offline, it shows a toast.
                        view.findViewById(R.id.btn_subscribe).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (NetworkUtilities.isOnline(mActivity)) {
                                    Intent intent = new Intent(mActivity, OffersActivity.class);
                                    intent.putExtra("k_subscription_source", "MenuClick");
                                    goToMainActivity();
                                    mActivity.startActivity(intent);
                                } else {
                                    NetworkUtilities.showOfflineToast(mActivity);
                                }
                            }
                        });
                    } else {
                        view.findViewById(R.id.btn_subscribe).setVisibility(View.GONE);
                    }

                    TextView lbl_digitial_description = (TextView) view.findViewById(R.id.lbl_onboarding_digitial_description);

                    // Splits the market name on whitespace into display lines. "A B C D" becomes
                    // "A B", a line separator, then " C D" (each later word gets a leading space);
                    // "A B" becomes "A", a separator, "B"; "A" becomes "A" plus a separator. An
                    // empty name splits to one empty word, leaving just the separator.
                    String[] words = OnboardingActivity.this.getResources().getString(R.string
                            .onboarding_market_name).split("\\s+");

                    String marketName = "";

                    if (words.length > 2) {
                        marketName = words[0] + " " + words[1] + System.getProperty("line.separator");

                        for (int i = 2; i < words.length; ++i) {
                            marketName += " " + words[i];
                        }
                    } else if (words.length > 1) {
                        marketName = words[0] + System.getProperty("line.separator") + words[1];
                    } else {
                        marketName = words[0] + System.getProperty("line.separator");
                    }

                    lbl_digitial_description.setText(
                            OnboardingActivity.this.getResources().getString(R.string.onboarding_slide_digital_description, marketName)
                    );
            }

            container.addView(view, 0);
            return view;
        }

        @Override
        public boolean isViewFromObject(View pView, Object pObject) {
            return pView == pObject;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object objectValue) {
            // Removes the view that instantiateItem returned as the page key.
            container.removeView((View) objectValue);
        }
    }
}
