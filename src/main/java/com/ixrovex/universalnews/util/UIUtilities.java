/*
 * Static helpers for the app's screens: broadcasts that tell listeners about read, saved and
 * favorited content, relative and absolute date text, fragment replacement, permission and
 * connectivity checks, caption and link styling, ad injection and a newsletter sign-up panel. Most
 * methods keep no state of their own. Favorites live in SharedPreferences as a string set that
 * syncSpecialSectionFavItems both reads and toggles. The video autoplay prompt is the one stateful
 * flow. showEnableVideoAutoPlay counts eligible calls in preferences, slides the panel in through
 * bringUpViewFromBottom, and schedules its removal through the two static runnables, which
 * removeAutoplayAfterFiveSeconds cancels and replaces when the switch changes. The newsletter flow
 * reads metadata from a FrontPageItem, checks the same fields in showNewsletter and
 * setupNewsletter, and switches to the signed-up state through configureALreadySignedUp.
 */
package com.ixrovex.universalnews.util;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvarix.next.ct.R;
import com.cyvarix.next.data.dataobjects.ContentItem;
import com.cyvarix.next.data.dataobjects.FrontPageItem;
import com.cyvarix.next.data.dataobjects.Metadata;
import com.cyvarix.next.data.dataobjects.SpecialSectionItem;
import com.cyvarix.next.managers.NewsletterManager;
import com.cyvarix.next.util.IsSucceededCallback;
import com.cyvarix.next.util.NetworkUtilities;
import com.cyvarix.next.util.TextUtil;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.ixrovex.authentication.management.AuthManager;
import com.ixrovex.subscription.util.Callback;
import com.ixrovex.tracking.OmnitureAnalytics;
import com.ixrovex.universalnews.MainActivity;
import com.ixrovex.universalnews.customviews.CustomTypefaceSpan;
import com.ixrovex.universalnews.notifications.UAUtils;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so callers use it without an instance; the only state is the two
 * pending-hide runnables below.
 */
public class UIUtilities {

    /**
     * Pending 5-second hide of the autoplay panel, posted after the user flips the switch; it is
     * kept static so a later toggle can cancel the earlier one before posting a new one.
     */
    private static Runnable fiveSecondAnim;
    /**
     * Pending 7-second hide posted when the autoplay panel is first shown;
     * removeAutoplayAfterFiveSeconds cancels it, so after a toggle the panel follows the shorter
     * timer instead.
     */
    private static Runnable sevenSecondAnim;

    /**
     * Broadcasts an intent with no extras whose action string comes from resources; receivers
     * registered for that action decide what to refresh.
     */
    public static void sendArticleReadIntent(Context context) {
        Intent intent = new Intent(context.getResources().getString(R.string.article_read_action));
        context.sendBroadcast(intent);
    }

    public static void sendSavedRefreshIntent(Context context) {
        UIUtilities.sendSavedRefreshIntent(context, null);
    }

    /**
     * Delegates with isSaveAction false, so the extra chosen depends only on the item's page type.
     */
    public static void sendSavedRefreshIntent(Context context, FrontPageItem item) {
        UIUtilities.sendSavedRefreshIntent(context, item, false);
    }

    /**
     * Exactly one boolean extra is set. saved_state_changed is used when the item comes from the
     * SAVED page type and this is not a save action; every other case gets saved, including a null
     * item.
     */
    public static void sendSavedRefreshIntent(Context context, FrontPageItem item, boolean isSaveAction) {
        Intent intent = new Intent(context.getResources().getString(R.string.deep_link_save_article_action));
        if (item != null && item.getPageType() == FrontPageItem.PageType.SAVED && !isSaveAction) {
            intent.putExtra("saved_state_changed", true);
        }
        else {
            intent.putExtra("saved", true);
        }
        context.sendBroadcast(intent);
    }

    /**
     * Looks up the Snackbar's message TextView by the support design library's id and centers its
     * text horizontally.
     */
    public static void centerSnackBarText(Snackbar snackbar) {
        View view = snackbar.getView();
        TextView tv_snackBar = (TextView) view.findViewById(android.support.design.R.id.snackbar_text);
        tv_snackBar.setGravity(Gravity.CENTER_HORIZONTAL);
    }
    /**
     * Buckets the elapsed whole minutes: under 1 gives Just now, including future times whose
     * difference is negative; under 60 gives N min ago; under 1440 gives whole hours; anything
     * older gives a US-locale month-day-year date. Example: 150 minutes gives 150/60 = 2, so 2 hrs
     * ago, and 90 minutes gives 1 hr ago because the division truncates.
     */
    public static String dateFormatted(long milliseconds) {
        String dateFormatted;
        long timeSincePublished = (System.currentTimeMillis() - milliseconds) / 1000 / 60;
        if (timeSincePublished < 1) {
            dateFormatted = "Just now";
        } else if (timeSincePublished < 60) {
            dateFormatted = timeSincePublished + " min ago";
        } else if (timeSincePublished < 1440) {
            int hours = (int) (timeSincePublished / 60);
            dateFormatted = hours > 1 ? hours + " hrs ago" : hours + " hr ago";
        } else {
            dateFormatted = new SimpleDateFormat("MMM dd, yyyy", Locale.US).
                    format(new Date(milliseconds));
        }
        return dateFormatted;
    }

    /**
     * Formats an absolute timestamp as full month name, unpadded day, year and zero-padded 12-hour
     * time with an AM/PM marker, in US English whatever the device locale.
     */
    public static String articleateFormatted(long milliseconds) {
        return new SimpleDateFormat("MMMM d, yyyy, hh:mm a", Locale.US).
                format(new Date(milliseconds));
    }

    /**
     * Returns only the year, computed in the device's default time zone.
     */
    public static String dateYearFormatted(long milliseconds) {
        return new SimpleDateFormat("yyyy", Locale.US).format(new Date(milliseconds));
    }

    //returns the day of the week if before yesterday
    //		If since the start of yesterday, just "Yesterday"
    //		If since the start of today, minutes or hours are used. Assumes midnight to be the start of day
    public static String dateFormattedNotificationCenter(long milliseconds){

        // Each difference is taken from a fresh Calendar. minutes is the age of the timestamp, and
        // startOfDayMins is the minutes elapsed since local midnight today.
        long difMillis = Calendar.getInstance().getTimeInMillis() - milliseconds;
        long minutes = (difMillis / 1000) / 60;

        long startOfDayMins = (Calendar.getInstance().getTimeInMillis() - getStartOfDayCalendar().getTimeInMillis() ) / 1000 / 60;
        String dateFormatted;
        // Anything older than the start of yesterday, a full day plus today's elapsed minutes,
        // shows the weekday name. Anything between that and today's midnight shows Yesterday.
        // Example: at 10:00 startOfDayMins is 600, so an item 660 minutes old gives Yesterday and
        // one 2100 minutes old, which is at least 2040, gives its weekday.
        if (minutes >= (1440 + startOfDayMins)) {
            dateFormatted = new SimpleDateFormat("EEEE", Locale.US).format(new Date(milliseconds));//day of the week
        } else if (minutes >= startOfDayMins) {
            dateFormatted = "Yesterday";
        } else if (minutes < 1) {
            dateFormatted = "Just now";
        } else if (minutes < 60) {
            dateFormatted = minutes > 1 ? minutes + " mins ago" : minutes + " min ago";
        } else if (minutes < 1440){
            int hours = (int) (minutes / 60);
            dateFormatted = hours > 1 ? hours + " hrs ago" : hours + " hr ago";
        }
        else {
            dateFormatted = new SimpleDateFormat("EEEE",
                    Locale.US)
                    .format(new Date(milliseconds));//day of the week
        }
        return dateFormatted;
    }

    /**
     * Builds a Calendar for today's local midnight by resetting hour, minute and second on the
     * current instant. The date fields are read from the same instance, so they stay consistent.
     */
    public static Calendar getStartOfDayCalendar(){
        Calendar cal = Calendar.getInstance();
        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        return cal;
    }

    /**
     * True only on the UI thread. A background thread without a Looper gets null from myLooper,
     * which never equals the main looper.
     */
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    //Slides the view up from the bottom after a short delay
    public static void bringUpViewFromBottom(final Activity mActivity, final View vidEnableView) {

        // The 2000 ms delay is posted on the view itself, so the animation runs on the UI thread.
        // The view is made visible in the same run that starts the animation, so it first draws at
        // the animation's starting position.
        vidEnableView.postDelayed(new Runnable() {
            @Override
            public void run() {
                Animation a = AnimationUtils.loadAnimation(mActivity, R.anim.bottom_up);
                vidEnableView.startAnimation(a);
                vidEnableView.setVisibility(View.VISIBLE);
            }
        }, 2000);

    }

    /**
     * Sets the view GONE only when the bottom_down animation ends. View animations move only the
     * drawing, so without this listener the view would reappear in place after sliding off.
     */
    public static void dropDownViewOffBottom(final Activity mActivity, final View vidEnableView) {
        Animation a = AnimationUtils.loadAnimation(mActivity, R.anim.bottom_down);
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                vidEnableView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        vidEnableView.startAnimation(a);
    }

    /**
     * The preference defaults to true, so an unset choice is shown as On. The state word is
     * wrapped in b tags and rendered through Html.fromHtml, so only On or Off appears bold. The
     * referral line takes the disable text when autoplay is enabled and the enable text otherwise.
     */
    public static void setVideoAutoplayStatetext(final Activity mActivity, View vidEnableView) {
        Boolean isEnabled = PreferenceManager.getDefaultSharedPreferences(mActivity)
                .getBoolean(mActivity.getResources().getString(R.string.pref_key_video_autoplay), true);
        String autoPlayState = (isEnabled ? "On" : "Off");

        String htmlTxt = mActivity.getResources().getString(R.string.video_autoplay_state) + " <b>" + autoPlayState + "</b> ";

        ((TextView) vidEnableView.findViewById(R.id.state_text)).setText(Html.fromHtml(htmlTxt));
        ((TextView) vidEnableView.findViewById(R.id.settings_referral)).setText(isEnabled ?
                mActivity.getResources().getString(R.string.video_autoplay_settings_referral_disable) :
                mActivity.getResources().getString(R.string.video_autoplay_settings_referral_enable));

    }

    /**
     * Cancels both pending hides before posting a fresh 5-second one, so repeated toggles restart
     * the countdown instead of stacking several hides.
     */
    public static void removeAutoplayAfterFiveSeconds(final Activity mActivity, final View vidEnableView) {
        if (fiveSecondAnim != null)
            vidEnableView.removeCallbacks(fiveSecondAnim);
        if (sevenSecondAnim != null)
            vidEnableView.removeCallbacks(sevenSecondAnim);
        fiveSecondAnim = new Runnable() {
            @Override
            public void run() {
                dropDownViewOffBottom(mActivity, vidEnableView);
            }
        };
        vidEnableView.postDelayed(fiveSecondAnim, 5000);
    }

    /**
     * callback receives the new switch value each time the user flips it; it is not called when
     * the panel times out or is swiped away.
     */
    public static void showEnableVideoAutoPlay(final Activity mActivity, final View vidEnableView, final GenericBooleanCallback callback) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
        // set prefs
        final int showCount = preferences.getInt(mActivity.getResources().getString(R.string.pref_key_video_autoplay_show_count), 0);

        // The panel is offered only while it is hidden, while no autoplay choice is stored, and on
        // the first and fourth counted calls. Trace: count 0 shows and stores 1; the next two
        // calls fall to the else branch and store 2 and 3; count 3 shows again and stores 4; after
        // that neither branch changes anything.
        if (vidEnableView.getVisibility() == View.GONE && !preferences.contains(mActivity.getResources().getString(R.string.pref_key_video_autoplay)) && (showCount == 0 || showCount == 3)) {
            preferences
                    .edit()
                    .putInt(mActivity.getResources().getString(R.string.pref_key_video_autoplay_show_count), showCount + 1)
                    .apply();
            UIUtilities.setVideoAutoplayStatetext(mActivity, vidEnableView);

            UIUtilities.bringUpViewFromBottom(mActivity, vidEnableView);

            final SwitchCompat switchButton = (SwitchCompat) vidEnableView.findViewById(R.id.disable_enable_switch);
            // The switch is set before this call's listener is attached, so restoring the stored
            // value does not trigger the new listener.
            switchButton.setChecked(PreferenceManager.getDefaultSharedPreferences(mActivity)
                    .getBoolean(mActivity.getResources().getString(R.string.pref_key_video_autoplay), true));
            switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Both branches commit synchronously, show the referral line, refresh the text
                    // and restart the hide timer at five seconds. Storing the choice makes
                    // preferences.contains true, so later calls of this method neither show the
                    // prompt nor count.
                    if (isChecked) {
                        preferences.edit().putBoolean(mActivity.getResources().getString(R.string.pref_key_video_autoplay), true).commit();
                        vidEnableView.findViewById(R.id.settings_referral).setVisibility(View.VISIBLE);
                        setVideoAutoplayStatetext(mActivity, vidEnableView);
                        removeAutoplayAfterFiveSeconds(mActivity, vidEnableView);
                        callback.postResult(true);
                    } else {
                        preferences.edit().putBoolean(mActivity.getResources().getString(R.string.pref_key_video_autoplay), false).commit();
                        vidEnableView.findViewById(R.id.settings_referral).setVisibility(View.VISIBLE);
                        setVideoAutoplayStatetext(mActivity, vidEnableView);
                        removeAutoplayAfterFiveSeconds(mActivity, vidEnableView);
                        callback.postResult(false);
                    }
                }
            });

            vidEnableView.setOnTouchListener(new View.OnTouchListener() {

                // Raw screen Y of the finger at ACTION_DOWN. Raw coordinates are used because the
                // view moves during the drag, which would shift view-relative ones.
                private float pointY;
                // The view's Y at ACTION_DOWN, restored when the release is a tap or ends above
                // the start.
                private float initY;
                // Pixels of vertical travel below which a release counts as a tap rather than a
                // swipe.
                private int tolerance = 10;

                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            initY = vidEnableView.getY();
                            pointY = motionEvent.getRawY();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // Only downward travel moves the panel; an upward drag holds it at its
                            // starting Y.
                            float dy = motionEvent.getRawY() - pointY;
                            if (dy > 0)
                                vidEnableView.setY(initY + dy);
                            else // stop attempt to drag up
                                vidEnableView.setY(initY);
                            break;
                        case MotionEvent.ACTION_UP:
                            // A release at least 10 px below the start dismisses the panel and
                            // stores the switch's current value, which also ends future prompts. A
                            // tap or upward release snaps it back. Example: down at 500 and up at
                            // 530 gives 30, so the panel drops away.
                            boolean isTap = tolerance > Math.abs(motionEvent.getRawY() - pointY);
                            float dY = motionEvent.getRawY() - pointY;
                            if (!isTap && dY > 0) {
                                dropDownViewOffBottom(mActivity, vidEnableView);
                                preferences
                                        .edit()
                                        .putBoolean(mActivity.getResources().getString(R.string.pref_key_video_autoplay), switchButton.isChecked())
                                        .commit();
                            } else {
                                vidEnableView.setY(initY);
                            }
                            break;
                    }
                    // Consuming every event keeps this listener receiving the MOVE and UP of each
                    // gesture it started.
                    return true;
                }
            });

            if (fiveSecondAnim != null)
                vidEnableView.removeCallbacks(fiveSecondAnim);
            sevenSecondAnim = new Runnable() {
                @Override
                public void run() {
                    dropDownViewOffBottom(mActivity, vidEnableView);
                }
            };
            // The hide is scheduled 7 s after this call. Because the slide-in waits 2 s, the panel
            // stays up for about 5 s unless the user interacts.
            vidEnableView.postDelayed(sevenSecondAnim, 7000);
        } else if (!preferences.contains(mActivity.getResources().getString(R.string.pref_key_video_autoplay)) && showCount < 4)
            preferences
                    .edit()
                    .putInt(mActivity.getResources().getString(R.string.pref_key_video_autoplay_show_count), showCount + 1)
                    .apply();

    }

    /**
     * Grows the button's touch area by 50 px on every side through a TouchDelegate on its direct
     * parent, which must be a View. A parent holds only one TouchDelegate, so calling this for two
     * children of the same parent leaves only the last one enlarged.
     */
    public static void applyLargerTouchDeligateToButton(final View button) {
        final View parent = (View) button.getParent();
        parent.post( new Runnable() {
            // Post in the parent's message queue to make sure the parent
            // lays out its children before we call getHitRect()
            public void run() {
                final Rect rect = new Rect();
                // getHitRect reports the bounds in the parent's coordinates, which is what the
                // parent's TouchDelegate compares touches against.
                button.getHitRect(rect);
                rect.top -= 50;    // increase top hit area
                rect.left -= 50;   // increase left hit area
                rect.bottom += 50; // increase bottom hit area
                rect.right += 50;  // increase right hit area
                parent.setTouchDelegate( new TouchDelegate( rect , button));
            }
        });
    }

    /**
     * Returns true when either coarse or fine location is already granted. Otherwise it returns
     * false at once and at most starts a request, whose answer arrives later through the
     * activity's onRequestPermissionsResult with request code 13. A null activity or application
     * context yields false without any request.
     */
    public static boolean checkLocationPermission(final Activity activity, View baseView) {
        boolean hasPermission = false;
        if(activity==null||activity.getApplicationContext()==null)
            return hasPermission;
        if (ContextCompat.checkSelfPermission(activity.getApplicationContext(),
                android.Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity.getApplicationContext(),
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            // When a rationale is due, the request waits behind a Snackbar with an ALLOW action,
            // shown only if baseView has a parent. Otherwise coarse location is requested
            // directly.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.ACCESS_COARSE_LOCATION)) {

                try {
                    if(baseView.getParent()!=null) {
                        Snackbar s = Snackbar.make(baseView, "We need your permission to show your location on map "
                                , Snackbar.LENGTH_LONG).setAction("ALLOW",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        //do not show rational, just request
                                        ActivityCompat.requestPermissions(activity,
                                                new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION},
                                                13);
                                    }
                                });
                        UIUtilities.centerSnackBarText(s);
                        s.show();
                    }
                } catch(NullPointerException ignore){
                }

            } else {
                ActivityCompat.requestPermissions(activity,
                        new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION},
                        13);
            }
        } else {
            hasPermission = true;
        }
        return hasPermission;
    }
    /**
     * Linear search that returns the first item whose name equals the given name, or null when
     * none matches.
     */
    private static SpecialSectionItem getSpecialSectionItemFromName(ArrayList<SpecialSectionItem> specialSectionItems,
                                                                    String name) {
        SpecialSectionItem item = null;
        for (SpecialSectionItem specialSectionItem : specialSectionItems) {
            if (specialSectionItem.getName().equals(name)) {
                item = specialSectionItem;
                break;
            }
        }
        return item;
    }
    /**
     * Maps each saved name to its item in the set's iteration order, so the result has one entry
     * per name. Names with no matching item become null entries that callers must handle.
     */
    public static ArrayList<SpecialSectionItem> getSavedItems(ArrayList<SpecialSectionItem> specialSectionItems,
                                                              Set<String> savedItemsSet) {
        ArrayList<SpecialSectionItem> savedItems = new ArrayList<>();
        for (String savedItem : savedItemsSet) {
            savedItems.add(getSpecialSectionItemFromName(specialSectionItems, savedItem));
        }
        return savedItems;
    }
    /**
     * Builds an ACTION_SEND email intent; the message/rfc822 type steers the chooser toward email
     * apps. A null cc leaves EXTRA_CC null rather than an array holding null.
     */
    public static Intent newEmailIntent(String address, String subject, String body, String cc) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_CC, cc == null ? null : new String[]{cc});
        intent.setType("message/rfc822");
        return intent;
    }
    /**
     * Toggles and broadcasts by default; pass null as the item to read the set without side
     * effects.
     */
    public static Set<String> syncSpecialSectionFavItems(Context context,
                                                         final SharedPreferences prefs,
                                                         final String specialSectionItem) {
        return syncSpecialSectionFavItems(context, prefs, specialSectionItem, true);
    }

    /*
    *   If specialSectionItem is provided its favorite state is toggled and saved,
    *   and if notify is set a broadcast is sent so listeners can update themselves.
    *   If specialSectionItem is null the saved set is just returned.
    * */
    public static Set<String> syncSpecialSectionFavItems(Context context,
                                                         final SharedPreferences prefs,
                                                         final String specialSectionItem,
                                                         boolean notify)
    {
        // copy, since the set returned by getStringSet must not be modified
        Set<String> favItems = new HashSet<String>(prefs.getStringSet("prefs_special_section_fav_items_2017",
                new HashSet<String>()));

        // The membership test makes this a toggle, so calling twice with the same name restores
        // the original set. apply persists asynchronously, but the returned set already reflects
        // the change.
        if (specialSectionItem != null ) {
            if (!favItems.contains(specialSectionItem)) {
                favItems.add(specialSectionItem);
            }
            else {
                favItems.remove(specialSectionItem);
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putStringSet("prefs_special_section_fav_items_2017", favItems);
            editor.apply();

            // The broadcast carries no extras, so a receiver learns the new state only by
            // rereading the stored set, for example through this method with a null item.
            if (notify) {
                Intent intent = new Intent(context.getResources().getString(R.string.deep_link_fav_special_section_item_action));
                context.sendBroadcast(intent);
            }
        }

        return favItems;
    }

    /**
     * Reads with a null item, so the check never toggles or broadcasts. Favorites are matched by
     * name, so two items sharing a name share one favorite state.
     */
    public static boolean isItemFavorited(Context context,
                                          SharedPreferences sharedPreferences,
                                          SpecialSectionItem specialSectionItem) {
        Set<String> savedItemsSet = UIUtilities.syncSpecialSectionFavItems(context, sharedPreferences, null);
        return savedItemsSet.contains(specialSectionItem.getName());
    }

    // *** GOOGLE AD UTILS *** //

    public static void injectAdView(int id , PublisherAdView adView, View containerView) {
        // Returns silently if the container id is not found under containerView or no ad is given.
        // Existing children are removed so the container holds only this ad. The ad view must not
        // already have another parent, since ViewGroup.addView throws in that case.
        ViewGroup container = (ViewGroup) containerView.findViewById(id);
        if (container == null || adView == null) {
            return;
        }
        container.removeAllViews();
        container.addView(adView);
        container.setVisibility(View.VISIBLE);
    }


    // *** Fragment maintenance *** //

    public static void popFragment(WeakReference<MainActivity> mainActivityWeakReference) {
        // The weak reference lets callers hold the activity without keeping it alive. A cleared
        // reference or an empty back stack makes this a no-op, and popBackStack runs
        // asynchronously on a later main-loop pass.
        MainActivity mainActivity = mainActivityWeakReference != null ? mainActivityWeakReference.get() : null;
        if (mainActivity != null) {
            FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStack();
            }
        }
    }


    /**
     * Adds to the back stack by default, so Back returns to the previous fragment.
     */
    public static void replaceFragment(int container, Fragment fragment, AppCompatActivity activity) {
        replaceFragment(container,fragment,activity, true);
    }

    /**
     * A null activity or fragment skips the transaction silently.
     */
    public static void replaceFragment(int container, Fragment fragment, AppCompatActivity activity, boolean addToBackStack) {
        if (activity != null && fragment !=null) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            doReplaceFragment(container, fragment, fragmentTransaction, addToBackStack);
        }
    }

    /**
     * Resolves the activity from a weak reference and always adds to the back stack; a cleared
     * reference or null fragment does nothing.
     */
    public static void replaceFragment(int container, Fragment fragment, WeakReference<MainActivity> mainActivityWeakReference) {
        MainActivity mainActivity = mainActivityWeakReference != null ? mainActivityWeakReference.get() : null;
        if (mainActivity != null && fragment != null) {
            FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            doReplaceFragment(container, fragment, fragmentTransaction, true);
        }
    }

    /**
     * replace removes every fragment currently added to the container before adding this one.
     * commitAllowingStateLoss lets the commit succeed after the activity has saved its state, but
     * the transaction may be forgotten if the activity is recreated from that state. Back stack
     * entries are unnamed.
     */
    public static void doReplaceFragment(int container, Fragment fragment,
                                          FragmentTransaction fragmentTransaction, boolean addToBackStack) {
        fragmentTransaction.replace(container, fragment);
        if (addToBackStack) {
            fragmentTransaction.addToBackStack(null);
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Strips only leading tags. While the trimmed text starts with < and contains >, everything
     * through the first > is dropped. Example: <p><b>Title</b> becomes Title</b>, because tags
     * after the text are kept.
     */
    public static String removeHtmlTags(String title) {
        String titleTrimmed = title.trim();
        titleTrimmed = titleTrimmed.replace(String.valueOf((char) 160), " "); //replace non breaking spaces
        while(!TextUtils.isEmpty(titleTrimmed) &&
                titleTrimmed.substring(0, 1).equalsIgnoreCase("<") && titleTrimmed.contains(">")) {
            titleTrimmed = titleTrimmed.substring(titleTrimmed.indexOf(">") + 1, titleTrimmed.length()).trim();
        }

        return titleTrimmed;
    }

    /**
     * Builds the caption followed by the credit in parentheses, with the credit smaller and bold.
     * Offsets are measured on the HTML-rendered text, because tags in the caption make the raw
     * string longer than what is displayed. The credit is assumed to render at its raw length.
     */
    public static SpannableStringBuilder buildCaptionSpan(Resources resources, String caption, String credit) {
        if (TextUtils.isEmpty(caption)) {
            caption = "";
        }
        
        if (TextUtils.isEmpty(credit)) {
            credit = "";
        }

        if (credit.length() > 0) {
            credit = " (" + credit + ")";
        }

        String captionAndCredit = (caption + credit).trim();

        SpannableStringBuilder caption_ssb = new SpannableStringBuilder(Html.fromHtml(captionAndCredit));
        if (caption.length() > 0) {
            // Example: caption A <b>b</b> with credit X renders as A b (X), length 7. credit is
            // now ' (X)', length 4, so the caption span covers 0 to 3.
            int CAPTION_ENDPOS = caption_ssb.length() - credit.length();
            CAPTION_ENDPOS = (CAPTION_ENDPOS < 0 ? 0 : CAPTION_ENDPOS);
            caption_ssb.setSpan(new CustomTypefaceSpan("", Typeface.SANS_SERIF), 0, CAPTION_ENDPOS, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        if (credit.length() > 0){
            int CREDIT_STARTPOS = caption_ssb.length() - credit.length();
            // The clamp matters for an empty caption: trim drops the leading space, so (X) has
            // length 3 against a credit length of 4, giving -1, which becomes 0.
            CREDIT_STARTPOS = (CREDIT_STARTPOS < 0 ? 0 : CREDIT_STARTPOS);
            // EXCLUSIVE_INCLUSIVE lets text appended at the end keep the typeface, while the size
            // span is EXCLUSIVE_EXCLUSIVE so appended text does not take the credit size.
            caption_ssb.setSpan(new CustomTypefaceSpan("", Typeface.SANS_SERIF), CREDIT_STARTPOS, caption_ssb.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            caption_ssb.setSpan(new AbsoluteSizeSpan(resources.getDimensionPixelSize(R.dimen.caption_credit)), CREDIT_STARTPOS, caption_ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            caption_ssb.setSpan(new StyleSpan(Typeface.BOLD),CREDIT_STARTPOS, caption_ssb.length(), 0);
        }
        return caption_ssb;
    }

    /**
     * Starts the viewer through the application context, which has no task of its own, so
     * FLAG_ACTIVITY_NEW_TASK is required or startActivity throws. If no app handles the URI,
     * ActivityNotFoundException reaches the caller.
     */
    public static void openUrlExternal(Context context, String url) {
        Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse(url));
        browse.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.getApplicationContext().startActivity( browse );
    }

    /**
     * Wraps the whole current text in a URLSpan so it draws with link color and underline. The
     * span is used for its look; in configureALreadySignedUp the click is handled by an
     * OnClickListener.
     */
    public static void styleTextViewHyperlink(TextView tv_to_link) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(tv_to_link.getText());
        sb.setSpan(new URLSpan("#"), 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_to_link.setText(sb, TextView.BufferType.SPANNABLE);
    }

    /**
     * Does nothing when the context is null or already online, so the callback fires only after
     * going from offline to online. The receiver ignores broadcasts while still offline and
     * unregisters itself on the first online one, so the callback runs at most once per call, on
     * the main thread.
     */
    public static void listenForConnection(Context context, final Callback callback) {
        if (context != null && !NetworkUtilities.isOnline(context)) {
            BroadcastReceiver receiver = new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {
                    if( NetworkUtilities.isOnline( context )) {
                        context.unregisterReceiver( this );
                        callback.run();
                    }
                }
            };
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            context.registerReceiver(receiver, filter);
        }
    }


    /**
     * The text is set as spannable so getText can be cast to Spannable. Only the first occurrence
     * of toColor is colored, and absent text leaves everything uncolored. Example: text Total 42
     * with toColor 42 colors offsets 6 to 8.
     */
    public static void setSpanTextColor(TextView tv, String text, String toColor, int color) {
        tv.setText(text, TextView.BufferType.SPANNABLE);

        Spannable s = (Spannable) tv.getText();
        int start = text.indexOf(toColor);
        if (start >= 0) {
            s.setSpan(new ForegroundColorSpan(color), start, start + toColor.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Only tags missing from preferences are stored as true and registered through UAUtils.addTag,
     * so a value the user already changed stays as it is. A null list returns early; a null tag is
     * skipped, and a tag with malformed JSON is logged and skipped without stopping the loop.
     */
    public static void updateDefaultNotifications(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        ArrayList<JSONObject> tags = AuthManager.Instance.getAllDefaultNotificationSegments(context);
        if(tags==null)
            return;
        for(JSONObject tag : tags){
            if(tag==null)
                continue;
            // check if the notification has been initialized.. if not set it to default of On
            try {
                if (!sp.contains(tag.getString("tag_name"))) {
                    sp.edit().putBoolean(tag.getString("tag_name"), true).commit();
                    UAUtils.addTag(tag.getString("tag_name"), tag.getString("display_name"));
                }
            } catch (JSONException e) {
                // there was a json problem. Ignore notification tag
                e.printStackTrace();
            }

        }
    }

    /**
     * Inflating with a null root gives the view no layout params, so MATCH_PARENT params are set
     * here before returning it.
     */
    public static View createLanvaLorPlaceholder(Activity activity) {

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.ad_lanvalor_placeholder, null);
        rl.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return rl;
    }

    ////////////////
    // NEWSLETTER //
    ////////////////

    public static boolean showNewsletter(Context context, FrontPageItem fpi) {
        // True only when the section's metadata has a title, id, affiliate id and ESP and the
        // newsletter id is not yet subscribed; a missing item or section item returns false.
        if (fpi == null || fpi.getSectionItem() == null) {
            return false;
        }

        List<Metadata> metadata = fpi.getSectionItem().getMetadata();

        boolean siteDisplay = Boolean.valueOf(
                OmnitureAnalytics.getMetadataValue(metadata, "NewsletterSiteDisplay"));
        String newsletterTitle = OmnitureAnalytics.getMetadataValue(metadata, "NewsletterTitle");
        String newsletterId = OmnitureAnalytics.getMetadataValue(metadata, "NewsletterID");
        String newsletterAffId = OmnitureAnalytics.getMetadataValue(metadata, "NewsletterAffiliateID");
        String newsletterESP = OmnitureAnalytics.getMetadataValue(metadata, "NewsletterESP");

        if (!TextUtils.isEmpty(newsletterTitle) &&
            !TextUtils.isEmpty(newsletterId) &&
            !TextUtils.isEmpty(newsletterAffId) &&
            !TextUtils.isEmpty(newsletterESP) &&
            !NewsletterManager.getInstance(context).isNewletterSubscribed(newsletterId)) {
            return true;
        }
        return false;
    }

    /**
     * fpi and its section item must be non-null, since metadata is read before any check. The
     * panel's visibility is left unchanged when a field is missing or the user is already
     * subscribed. Otherwise the panel is shown with the title and, for a logged-in user, the
     * display name from AuthManager is prefilled as the email.
     */
    public static void setupNewsletter(final Activity activity, final View newsletterLayout,
        final ContentItem contentItem, final String passKey, final FrontPageItem fpi) {
        List<Metadata> metadata = fpi.getSectionItem().getMetadata();

        final String newsletterSiteDisplay = OmnitureAnalytics.getMetadataValue(metadata, "NewsletterSiteDisplay");
        final String newsletterTitle = OmnitureAnalytics.getMetadataValue(metadata, "NewsletterTitle");
        final String newsletterId = OmnitureAnalytics.getMetadataValue(metadata, "NewsletterID");
        final String newsletterAffId = OmnitureAnalytics.getMetadataValue(metadata, "NewsletterAffiliateID");
        final String newsletterESP = OmnitureAnalytics.getMetadataValue(metadata, "NewsletterESP");

        if (TextUtils.isEmpty(newsletterTitle) || TextUtils.isEmpty(newsletterId) ||
            TextUtils.isEmpty(newsletterAffId) || TextUtils.isEmpty(newsletterESP) ||
            NewsletterManager.getInstance(activity).isNewletterSubscribed(newsletterId)) {
            return;
        }

        newsletterLayout.setVisibility(View.VISIBLE);
        final EditText emailEt = ((EditText) newsletterLayout.findViewById(R.id.newsletter_email));
        final TextView proposalTitleTv = ((TextView) newsletterLayout.findViewById(R.id.newsletter_proposal_text));
        proposalTitleTv.setText(newsletterTitle);

        if (AuthManager.Instance.isLoggedIn()) {
            String email = AuthManager.Instance.getDisplayName(activity);
            if (!email.isEmpty()) {
                emailEt.setText(email);
            }
        }

        // Evaluates the same conditions through showNewsletter. A false result switches the panel
        // to the signed-up state; otherwise the follow button is wired.
        if (!showNewsletter(activity, fpi)) {
            configureALreadySignedUp(newsletterLayout, proposalTitleTv, activity, newsletterSiteDisplay);
        } else {
            View followBtn = newsletterLayout.findViewById(R.id.newsletter_follow_button);
            followBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final String submittedEmail = emailEt.getText().toString();

                    // Validation runs on each click. A valid address starts an asynchronous
                    // subscribe behind a progress dialog, which the callback dismisses whether it
                    // succeeds or fails.
                    if (TextUtil.isEmailValid(submittedEmail)) {
                        final ProgressDialog pd = new ProgressDialog(activity);
                        pd.setMessage("subscribing");
                        pd.show();

                        // The ESP value is lowercased before sending, and a fixed android string
                        // is passed alongside the ids.
                        NewsletterManager.getInstance(activity).subscribeNewsletter(submittedEmail,
                            newsletterESP.toLowerCase(), newsletterId, newsletterAffId,
                            "android", new IsSucceededCallback() {
                                @Override
                                public void informIsSuccessful(boolean isSucceeded) {
                                    pd.dismiss();
                                    // On success the form switches to the signed-up state and the
                                    // sign-up is tracked with the section id, content item and
                                    // login details. On failure a short toast appears and the form
                                    // stays usable for another try.
                                    if (isSucceeded) {
                                        configureALreadySignedUp(
                                                newsletterLayout, proposalTitleTv, activity, newsletterSiteDisplay);

                                        OmnitureAnalytics.getSingleInstance().trackNewsletterSignUpAction(
                                                activity.getApplication(), fpi.getSectionItem().getId(),
                                                contentItem, newsletterTitle, AuthManager.Instance.isLoggedIn(),
                                                AuthManager.Instance.getMasterId(activity), passKey, fpi.getSectionItem());
                                    } else {
                                        Toast.makeText(
                                                activity,
                                                activity.getResources().getString(R.string.newsletter_complete_error),
                                                Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                }
                            });
                    } else {
                        // An invalid address shows the error message and error background. The
                        // watcher added here then clears or restores both on every edit, so the
                        // error disappears as soon as the text becomes valid.
                        newsletterLayout.findViewById(R.id.newsletter_email_error).setVisibility(View.VISIBLE);
                        emailEt.setBackgroundResource(R.drawable.newsletter_et_error);
                        emailEt.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            }

                            @Override
                            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            }

                            @Override
                            public void afterTextChanged(Editable editable) {
                                if (TextUtil.isEmailValid(editable.toString())) {
                                    newsletterLayout.findViewById(R.id.newsletter_email_error).setVisibility(View.GONE);
                                    emailEt.setBackgroundResource(R.drawable.newsletter_et);
                                } else {
                                    newsletterLayout.findViewById(R.id.newsletter_email_error).setVisibility(View.VISIBLE);
                                    emailEt.setBackgroundResource(R.drawable.newsletter_et_error);
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * main must be a MainActivity, because the see-all click casts it to open
     * newsletterSiteDisplay in a web fragment. The submit area is hidden and the title replaced;
     * the link appears only when a site display value exists.
     */
    private static void configureALreadySignedUp(View newsletterRoot, TextView proposalTitleTv,
                                                 final Activity main, final String newsletterSiteDisplay) {
        proposalTitleTv.setText(main.getString(R.string.newsletter_complete));
        newsletterRoot.findViewById(R.id.newsletter_email_submit_container).setVisibility(View.GONE);

        if (!TextUtils.isEmpty(newsletterSiteDisplay)) {
            TextView newsletterSeeAllTv = ((TextView) newsletterRoot.findViewById(R.id.newsletter_see_all_link));
            styleTextViewHyperlink(newsletterSeeAllTv);
            newsletterSeeAllTv.setVisibility(View.VISIBLE);
            newsletterSeeAllTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MainActivity) main).addWebFragment(newsletterSiteDisplay);
                }
            });
        }
    }

    ////////////////////////
    // Distance Conversion//
    ////////////////////////

    public static String convertMetersToMiles(float meters) {

        float conversionFactor = (float) 0.000621371;

        float miFloat = meters * conversionFactor;

        DecimalFormat df = new DecimalFormat();

        // At most two fraction digits, with half-even rounding and default-locale grouping.
        // Example: 5000 m gives 3.106855, formatted as 3.11; 2000000 m gives 1242.742, formatted
        // as 1,242.74 in an English locale.
        df.setMaximumFractionDigits(2);

        String mi = df.format(miFloat);

        return mi;
    }

}
