/*
 * Runs the app's main screen. While a splash screen and a busy placeholder are shown, it waits for
 * four startup steps: the splash delay, the profile fetch, the section and front-page load, and
 * auth initialisation. It then installs the front-page pager, may slide up a launch ad, and chains
 * the legal-update and personalized-notifications dialogs. After startup it is the callback hub
 * for its fragments, routing selected articles, special sections, notification-history taps, web
 * links and deep-link intents into fragments in the container or into other activities. State
 * lives in a private preferences file, the default preferences and static references to the
 * current instance, which the static helpers and fragment utilities rely on.
 */
package com.ixrovex.universalnews;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.adobe.mobile.Config;
import com.cyvarix.next.UniversalNewsApplication;
import com.cyvarix.next.ct.R;
import com.cyvarix.next.data.DSCacheAccessHelper;
import com.cyvarix.next.data.DSCacheInterface;
import com.cyvarix.next.data.DSCallbacks;
import com.cyvarix.next.data.DSWebCacheInterface;
import com.cyvarix.next.data.dataobjects.ContentItem;
import com.cyvarix.next.data.dataobjects.FrontPageItem;
import com.cyvarix.next.data.dataobjects.NotificationHistoryItem;
import com.cyvarix.next.data.dataobjects.SectionItem;
import com.cyvarix.next.data.dataobjects.SpecialSectionItem;
import com.cyvarix.next.data.dataobjects.TaxonomyItem;
import com.cyvarix.next.interfaces.CompletionListener;
import com.cyvarix.next.interfaces.SectionsCompletionListener;
import com.cyvarix.next.managers.DataManager;
import com.cyvarix.next.managers.NewsletterManager;
import com.cyvarix.next.managers.NotificationHistoryManager;
import com.cyvarix.next.util.IsSucceededCallback;
import com.cyvarix.next.util.NetworkUtilities;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.ixrovex.authentication.inapppurchases.IabHelperCallbacks;
import com.ixrovex.authentication.inapppurchases.RestoreSubscriptions;
import com.ixrovex.authentication.management.AuthManager;
import com.ixrovex.authentication.subscription.models.OfferDetail;
import com.ixrovex.subscription.util.IabHelper;
import com.ixrovex.subscription.util.UIUtilities;
import com.ixrovex.tracking.KruxAnalytics;
import com.ixrovex.tracking.OmnitureAnalytics;
import com.ixrovex.universalnews.contentdisplay.AdResponseCallbacks;
import com.ixrovex.universalnews.contentdisplay.ArticleActivity;
import com.ixrovex.universalnews.contentdisplay.ArticleDetailFragment;
import com.ixrovex.universalnews.contentdisplay.ContentPagerFragment;
import com.ixrovex.universalnews.contentdisplay.GenericWebFragment;
import com.ixrovex.universalnews.customviews.AdMobDFP;
import com.ixrovex.universalnews.frontpages.FrontPagerFragment;
import com.ixrovex.universalnews.navigation.NavigationDrawerFragment;
import com.ixrovex.universalnews.notifications.NotifcationCenterFragment;
import com.ixrovex.universalnews.notifications.UAUtils;
import com.ixrovex.universalnews.settings.EditNotificationsActivity;
import com.ixrovex.universalnews.specialsection.SpecialSectionItemPagerFragment;
import com.ixrovex.universalnews.util.AlreadyReadManager;
import com.ixrovex.universalnews.util.ContentUtilities;
import com.ixrovex.universalnews.util.ForceUpgradeActivity;
import com.ixrovex.universalnews.util.GenericBooleanCallback;
import com.ixrovex.universalnews.util.GlobalExecutor;
import com.ixrovex.universalnews.util.ViewServer;
import com.ixrovex.universalnews.wear.WearManager;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Main Activity of the application.  Hosts the front pages, the navigation drawer and the launch ad.
 */
public class MainActivity extends BaseActivity implements DSCallbacks, IabHelperCallbacks, MainCallbacks, NotifcationCenterFragment.OnListFragmentInteractionListener
{
    /**
     * Log tag used by the in-app purchase branch of onActivityResult.
     */
    String TAG = MainActivity.class.getName();
    private static Handler mHandler;
    /**
     * Weak reference to the current instance, set in onCreate and passed to the fragment-replacing
     * helpers and onMarkContentItemRead; it is dereferenced without a null check, so those paths
     * assume onCreate has already run.
     */
    private static WeakReference<MainActivity> wrActivity = null;
    private FrontPagerFragment mContentFrontPagerFragment;
    /**
     * Front pages shown in the pager. It starts empty and is replaced wholesale by the
     * data-manager callbacks and onFrontPagesUpdated; it is never mutated in place.
     */
    private ArrayList<FrontPageItem> mFrontPages = new ArrayList<>();
    /**
     * Last non-empty article id handed to onRecentlyViewedArticleId, returned when a caller passes
     * an empty id.
     */
    private String mRecentlyViewedArticleId = "";
    /**
     * Private "secure_preferences" file holding the launch-ad date, the rating-prompt date and
     * count, the legal-accept timestamp, the personalized-dialog flag and the per-section story
     * counters.
     */
    private SharedPreferences mSharedPreferences;
    /**
     * Counts finished startup steps in notifySetupComplete; the front pages appear once it reaches
     * setupMax.
     */
    private int setupCnt = 0;
    /**
     * Four, matching the four notifySetupComplete callers in this class: the splash, GetProfile,
     * the section/front-page chain and AuthManager init. Adding or removing a startup step means
     * changing this number too, or the front pages never appear or appear early.
     */
    private int setupMax = 4;
    private BroadcastReceiver mTaxonomyBroadcastReceiver;
    private BusyFragment mStartupBusyFragment;
    /**
     * Computed once in onCreate from the stored show date; when true, the launch-ad container is
     * never looked up and fetchLaunchAd does nothing.
     */
    private boolean didShowAdLast12Hours = false;
    /**
     * Set at the start of onDestroy so that late async callbacks skip notifySetupComplete and the
     * rating prompt instead of touching a dead activity.
     */
    private boolean isDestroyed = false;
    private AlertDialog mWhatsNewDialog;
    /**
     * Stops showLegalAccept from stacking a second legal dialog if it is re-entered before the
     * user accepts.
     */
    private boolean mAlreadyShowingLegalDialog = false;
    /**
     * In-app billing helper delivered through onIabHelperInitialized; it stays null until then,
     * and onActivityResult returns early for request 10001 in that case.
     */
    private IabHelper iabHelper = null;
    private NavigationDrawerFragment mNavigationDrawerFragment;
    private UniversalNewsApplication App;
    /**
     * Static reference to the latest created instance, used by the static checkTTSPromptInstall
     * and by callbacks that need a Context.
     */
    static private AppCompatActivity mActivity;
    /**
     * Container for the launch ad. It is assigned in onCreate only when no ad was shown in the
     * last 12 hours, which is also the only case in which fetchLaunchAd and the animations use it.
     */
    private ViewGroup mLaunchAdContainerView;

    /**
     * Slides the launch ad off the bottom of the screen. The navigation widgets are restored as
     * soon as the slide starts, and the container is hidden only when it ends.
     */
    private void animateDownLaunchAd()
    {
        // Translates from y offset 0 to 2000 pixels over one second, so the view moves past the
        // bottom edge on typical screens.
        TranslateAnimation slideOutAnim = new TranslateAnimation(0, 0, 0, 2000);
        slideOutAnim.setDuration(1000);
        slideOutAnim.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
                // Leaves fullscreen mode and unlocks the drawer right away, so the user is not
                // blocked for the full second of the slide.
                enableNavigationWidgets();
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // Clears the finished animation before setting the view GONE, so it does not jump
                // back to its start frame.
                mLaunchAdContainerView.clearAnimation();
                mLaunchAdContainerView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }
        });
        // Any running slide-in is cleared first so the two animations never fight over the
        // container.
        mLaunchAdContainerView.clearAnimation();
        mLaunchAdContainerView.setAnimation(slideOutAnim);
        slideOutAnim.start();
    }

    /**
     * Makes the container visible, then slides it up from 2000 pixels below its resting place to 0
     * over one second.
     */
    private void animateUpLaunchAd(final View adView)
    {
        mLaunchAdContainerView.setVisibility(View.VISIBLE);
        TranslateAnimation slideInAnim = new TranslateAnimation(0, 0, 2000, 0);
        slideInAnim.setDuration(1000);
        slideInAnim.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // Once the slide ends, a placeholder is shown if the delivered ad view is not
                // usable, so the container never shows an empty box.
                if (!AdMobDFP.isAdViewOK(adView))
                {
                    AdMobDFP.showPlaceholderView(mActivity, adView);
                }

                // The close button is wired only after the slide-in completes, so a tap cannot
                // start the slide-out while the slide-in is still running.
                findViewById(R.id.launch_ad_close_btn).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        animateDownLaunchAd();
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }
        });
        mLaunchAdContainerView.clearAnimation();
        mLaunchAdContainerView.setAnimation(slideInAnim);
        slideInAnim.start();

    }


    /**
     * Compares the installed versionCode with the "Min Version Android" global preference. For
     * example, a minimum of "120" and an installed 118 return true, while a missing or empty value
     * returns false.
     */
    private boolean checkForceUpgrade()
    {

        boolean shouldUpgrade = false;

        // Read from the cached global preferences, so on a fresh install it reflects whatever was
        // cached before the profile fetch completed.
        String minVersion = DSCacheAccessHelper.getGlobalPrefValue(this, "Min Version Android");
        if (!TextUtils.isEmpty(minVersion))
        {
            try
            {
                int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                int minV = Integer.parseInt(minVersion);

                // A minimum of zero or less turns the check off.
                if (minV > 0)
                {
                    if (versionCode < minV)
                    {
                        shouldUpgrade = true;
                    }
                }
            }
            catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }
        }

        return shouldUpgrade;
    }

    /**
     * Restores the user's store subscriptions in the background, with its dialogs turned off so
     * nothing pops up during startup.
     */
    private void checkInAppPurchases(Activity activity)
    {
        RestoreSubscriptions checkSubscriptions = new RestoreSubscriptions(activity);
        checkSubscriptions.setDialogEnabled(false);
        checkSubscriptions.start();
    }

    /**
     * Static entry point that asks the wear manager to offer a text-to-speech data install, using
     * the most recent activity. It does nothing if no instance exists or the current one is
     * finishing.
     */
    public static void checkTTSPromptInstall()
    {
        if (mActivity != null && !mActivity.isFinishing())
        {

            WearManager.getInstance(mActivity).checkTTSPromptInstall(mActivity);
        }
    }

    /**
     * True when fewer than 12 hours, that is 43,200,000 ms, have passed since lastShowDate. A
     * stored date of 0 yields an elapsed time of decades and so false.
     */
    private boolean didShowAdLast12Hours(long lastShowDate)
    {
        long elapsed = new Date().getTime() - lastShowDate;
        return elapsed < 12 * 60 * 60 * 1000;
    }

    /**
     * Despite the name, returns true when the rating prompt must NOT be shown. A stored date of
     * -1, which the positive button writes, suppresses it for good.
     */
    private boolean didShowRateMeLast30DaysOrNot3Times(long lastShown)
    {

        boolean yesAndWeShowedItInLast30Days = true;
        // For a stored date of 0 or an old date, the count is bumped on each call while it is 3 or
        // less. Calls seeing counts 0, 1, 2 and 3 return true, so the prompt shows from the call
        // that sees 4 onward.
        if (lastShown != -1)
        {
            long currentTime = new Date().getTime();
            long elapsed = currentTime - lastShown;
            // The long literal matters here: 30 days is 2,592,000,000 ms, which is larger than
            // Integer.MAX_VALUE and would overflow in int arithmetic.
            boolean didShowLast30Days = (elapsed < 30L * 24 * 60 * 60 * 1000);
            if (!didShowLast30Days)
            {
                // Each qualifying call writes the incremented count back asynchronously with
                // apply().
                int rateCount = mSharedPreferences.getInt("prefs_last_prompt_rate_count", 0);
                if (rateCount <= 3)
                {
                    yesAndWeShowedItInLast30Days = true;

                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    editor.putInt("prefs_last_prompt_rate_count", rateCount + 1);
                    editor.apply();

                } else
                    yesAndWeShowedItInLast30Days = false;
            }
        }
        return yesAndWeShowedItInLast30Days;
    }

    /**
     * Puts the window in fullscreen and locks the drawer while the splash is up. Below API 16 this
     * is done with a window flag, and on later versions with the system UI visibility flag.
     */
    private void disableNavigationWidgets()
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        else
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        // Requires mNavigationDrawerFragment to be initialised, which is why onCreate sets up the
        // drawer before showSplashScreen.
        mNavigationDrawerFragment.lockNavigationDrawer();
    }

    /**
     * True when the user is logged in and any of the account's subscription levels equals the
     * level of any known offer. A logged-out user always gets false.
     */
    private boolean doesUserHaveActiveSubscription()
    {
        boolean hasSub = false;

        if (AuthManager.Instance.isLoggedIn())
        {

            for (String subLevel : AuthManager.Instance.getSubscription().getSubscriptionLevels())
            {
                for (OfferDetail od : AuthManager.Instance.getOfferDetails())
                {
                    if (od.getSubscription_level().equals(subLevel))
                    {
                        hasSub = true;
                        // Leaves only the inner loop; the outer loop keeps going, but hasSub stays
                        // true.
                        break;
                    }
                }
            }
        }

        return hasSub;
    }

    /**
     * Undoes disableNavigationWidgets. It forces non-fullscreen, clears the fullscreen flag, and
     * on API 16 and later also resets the system UI visibility; finally it unlocks the drawer.
     */
    private void enableNavigationWidgets()
    {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else
        {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        mNavigationDrawerFragment.unlockNavigationDrawer();
    }

    /**
     * Requests the launch ad for the "Launch Ad Zone" global preference into the launch container.
     * On success the ad slides up; on failure the container is hidden and its long-click blocker
     * is removed.
     */
    private void fetchLaunchAd()
    {
        if (!didShowAdLast12Hours)
        {
            String launchAdZone = DSCacheAccessHelper.getGlobalPrefValue(this, "Launch Ad Zone");
            // The container's show date was already recorded in onCreate, so a failed fetch still
            // counts toward the 12-hour window.
            AdMobDFP.Ad.INSTANCE.initFrontAd(mActivity, R.id.dfp_ad_container, launchAdZone, true, true, mLaunchAdContainerView, new AdResponseCallbacks()
            {
                @Override
                public void onReceiveAd(View view)
                {
                    animateUpLaunchAd(view);
                }

                @Override
                public void onReceiveAd(Bitmap bitmap)
                {
                }

                @Override
                public void onFailedReceivingAd(String message)
                {
                    mLaunchAdContainerView.setVisibility(View.GONE);
                    mLaunchAdContainerView.setOnLongClickListener(null);
                }
            });
        }
    }

    /**
     * Returns the first loaded front page whose id equals sectionId. If none matches, it builds a
     * fresh page around an empty SectionItem, so callers always get a non-null page.
     */
    private FrontPageItem findOrGenerateSection(String sectionId)
    {
        FrontPageItem ret = null;
        for (FrontPageItem item : mFrontPages)
        {
            if (item.getId().equals(sectionId))
            {
                ret = item;
                break;
            }
        }

        if (ret == null)
        {
            ret = new FrontPageItem(new SectionItem());
        }
        return ret;
    }


    /**
     * Returns the position of the first front page whose name equals the argument, or -1 when none
     * does, for example when the pages have not loaded yet.
     */
    private int getFrontPageIndexByName(String name)
    {
        int foundIndex = -1;
        for (int i = 0; i < mFrontPages.size(); ++i)
        {
            FrontPageItem page = mFrontPages.get(i);
            if (page.getName().equals(name))
            {
                foundIndex = i;
                break;
            }
        }
        return foundIndex;
    }

    private String getSectionAdZone(String section)
    {
        try
        {
            Integer.parseInt(section);
        } catch (NumberFormatException e)
        {
        }
        return "";
    }

    /**
     * Forwards incoming intents to ArticleActivity. A VIEW intent with a non-empty data URI is
     * forwarded with the same action and data. Any other intent is forwarded only if it carries a
     * content id, a notification source or a deep URL. Both paths reset the unread notification
     * count.
     */
    private void handleDeepLinkIntent(Intent intent)
    {
        if (intent != null)
        {
            String action = intent.getAction();
            String data = intent.getDataString();
            // The null check comes first, so TextUtils.isEmpty below only rejects an empty data
            // string.
            if (Intent.ACTION_VIEW.equals(action) && data != null)
            {
                if (TextUtils.isEmpty(data) == false)
                {
                    Intent i = new Intent(mActivity.getApplicationContext(), ArticleActivity.class);
                    i.setAction(action);
                    i.setData(intent.getData());
                    mActivity.startActivity(i);
                    resetNotificationCount();
                }
            } else
            {
                String p2pID = intent.getStringExtra("p2pid-key");
                String notifSource = intent.getStringExtra("source-key");
                String notifDeepURL = intent.getStringExtra("url-key");
                // The default keeps the contains() call below from failing when the intent has no
                // source extra; "src-unknown" alone never triggers the forward.
                if (notifSource == null)
                {
                    notifSource = "src-unknown";
                }

                // Any one of the three is enough. For example, a notification tap with only
                // "src-notification" as its source still opens ArticleActivity, with null id and
                // URL extras.
                if (!TextUtils.isEmpty(p2pID) || notifSource.contains("src-notification")
                        || !TextUtils.isEmpty(notifDeepURL))
                {
                    Intent newContent = new Intent(mActivity.getApplicationContext(), ArticleActivity.class);
                    newContent.putExtra("p2pid-key", p2pID);
                    newContent.putExtra("source-key", notifSource);
                    newContent.putExtra("url-key", notifDeepURL);
                    mActivity.startActivity(newContent);
                    resetNotificationCount();
                }
            }
        }
    }

    /**
     * Shows the rate-the-app dialog only for subscribers whose rating state allows it (see
     * didShowRateMeLast30DaysOrNot3Times). It runs from the AuthManager init callback, so login
     * and subscription data are available.
     */
    private void handleRateThisApp()
    {
        long lastShown = mSharedPreferences.getLong("prefs_last_prompt_rate_date", 0);

        // A missing stored date reads as 0, which makes the first eligible launches count up
        // rather than prompt immediately.
        if (mActivity != null && !isDestroyed && doesUserHaveActiveSubscription() && !didShowRateMeLast30DaysOrNot3Times(lastShown))
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

            builder.setPositiveButton(R.string.rate_us_positive, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    // -1 makes didShowRateMeLast30DaysOrNot3Times return true forever, so a user
                    // who agrees to rate is never asked again.
                    editor.putLong("prefs_last_prompt_rate_date", -1);
                    editor.apply();

                    // Open the store app, falling back to the store web page
                    Uri uri = Uri.parse("market://details?id=" + mActivity.getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    try
                    {
                        startActivity(goToMarket);
                    } catch (ActivityNotFoundException e)
                    {
                        // Reached when no activity handles the market scheme; the same package id
                        // is then opened on the store web page.
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + mActivity.getPackageName())));
                    }
                }
            });
            builder.setNegativeButton(R.string.rate_us_negative, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    // Declining restarts the cycle: the prompt stays away for 30 days, after which
                    // the count has to climb past 3 again.
                    editor.putLong("prefs_last_prompt_rate_date", new Date().getTime());
                    editor.putInt("prefs_last_prompt_rate_count", 0);
                    editor.apply();
                }

            });

            builder.setTitle(mActivity.getResources().getString(R.string.rate_us_title));
            builder.create().show();
        }
    }

    /**
     * Zeroes the new-notification counter in the default preferences, then broadcasts the
     * article-read action so listeners can refresh their badges.
     */
    private void resetNotificationCount()
    {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mActivity).edit();
        editor.putInt("prefs_new_notif_count", 0);
        // commit() writes synchronously, so the zero is on disk before the broadcast goes out.
        editor.commit();
        Intent i = new Intent(mActivity.getResources().getString(R.string.article_read_action));
        mActivity.sendBroadcast(i);
    }

    /**
     * Resets the notification count if contentId belongs to an article from the notification
     * history. Each history id has "-story" stripped before the cache lookup, the match ignores
     * case, and the loop stops after the first reset.
     */
    private void resetNotificationCountIfNotifArticle(String contentId)
    {
        for (NotificationHistoryItem item : NotificationHistoryManager.getInstance(mActivity).getHistoryArrayList())
        {
            // Only items whose content is already cached can match; history entries missing from
            // the cache are skipped.
            ContentItem contentItem = DSCacheInterface.PullContentItemFromCache(App, item.getP2pId().replace("-story", ""));
            if (contentItem != null)
            {
                if (!TextUtils.isEmpty(item.getP2pId()))
                {
                    // The content id check is case-insensitive, so "ABC" and "abc" count as the
                    // same article.
                    if (contentItem.get_content_id().equalsIgnoreCase(contentId))
                    {
                        resetNotificationCount();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Shows a non-cancelable terms-update dialog when the auth manager reports a positive
     * legal-update timestamp newer than the one stored at the last accept. Otherwise it goes
     * straight to the personalized-notifications dialog, so that dialog always follows this one.
     */
    private void showLegalAccept()
    {
        final long timestamp = AuthManager.Instance.getLegalLastUpdate(mActivity);
        // The timestamps are compared numerically. A stored value of 0 means never accepted, so
        // any positive update time shows the dialog.
        if(!mAlreadyShowingLegalDialog && timestamp > 0 && timestamp > mSharedPreferences.getLong("did_show_legal", 0))
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            String privacyPolicyUpdateMsg = UIUtilities.getUpdateInjectedPPMessage(getString(R.string.tos_update_message));
            String termsOfServiceUpdateMsg = "terms of service";

            // When the terms changed since the last acceptance, the plain phrase "terms of
            // service" in the message is replaced with the phrase plus a suffix, and that longer
            // text becomes the clickable range below.
            if(UIUtilities.showUpdatedSinceTOS(this))
            {
                String termsOfService = String.copyValueOf("terms of service".toCharArray());
                termsOfServiceUpdateMsg += getString(R.string.tos_update_last_append, getString(R.string.tos_update_last));
                privacyPolicyUpdateMsg = privacyPolicyUpdateMsg.replace(termsOfService, termsOfServiceUpdateMsg);
            }

            SpannableString spannableString = new SpannableString(privacyPolicyUpdateMsg);

            ClickableSpan clickableSpanPrivacy = new ClickableSpan()
            {
                @Override
                public void onClick(View widget)
                {
                    startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(getString(R.string.privacy_policy_url))));
                }
            };

            ClickableSpan clickableSpanTos = new ClickableSpan()
            {
                @Override
                public void onClick(View widget)
                {
                    startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(getString(R.string.terms_of_use_url))));
                }
            };

            // Colours the whole message first; the two clickable spans below are laid over parts
            // of it.
            spannableString.setSpan(
                    new ForegroundColorSpan(ContextCompat.getColor(mActivity, R.color.legal_accept_message)),
                    0,
                    privacyPolicyUpdateMsg.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Makes the first occurrence of "privacy policy" open the privacy-policy URL resource.
            spannableString.setSpan(
                    clickableSpanPrivacy,
                    privacyPolicyUpdateMsg.indexOf("privacy policy"),
                    privacyPolicyUpdateMsg.indexOf("privacy policy")
                            + "privacy policy".length(),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            // Makes the (possibly extended) terms phrase open the terms-of-use URL resource.
            spannableString.setSpan(
                    clickableSpanTos,
                    privacyPolicyUpdateMsg.indexOf(termsOfServiceUpdateMsg),
                    privacyPolicyUpdateMsg.indexOf(termsOfServiceUpdateMsg)
                            + termsOfServiceUpdateMsg.length(),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            builder.setMessage(spannableString)
                    .setTitle(R.string.tos_update_title);
            builder.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int which)
                {
                    // Records the accept time in milliseconds, which later update timestamps are
                    // compared against, then continues to the personalized-notifications dialog.
                    mSharedPreferences.edit().putLong("did_show_legal", System.currentTimeMillis()).apply();
                    dialogInterface.dismiss();
                    mAlreadyShowingLegalDialog = false;
                    showPersonalizedNotificationsDialog();
                }
            });
            // Without a cancel option, Accept is the only way to dismiss the dialog, so the accept
            // time is always written before the next dialog appears.
            builder.setCancelable(false);
            AlertDialog alertDialog = builder.create();
            alertDialog.show();

            mAlreadyShowingLegalDialog = true;

            // The message view exists only after show(), and the movement method is what makes the
            // clickable spans react to taps.
            TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        } else
        {
            showPersonalizedNotificationsDialog();
        }
    }

    /**
     * Shows the personalized-notifications dialog once per value of the whats_new_increment
     * string, and only when the auth manager returns at least one notification segment. The shown
     * flag is written right after show(), so an early dismissal still counts.
     */
    private void showPersonalizedNotificationsDialog()
    {
        mWhatsNewDialog = null;
        // The string resource is appended to the key, so changing that resource in a new build
        // makes the dialog eligible again.
        boolean didShowDialog = mSharedPreferences.getBoolean("did_show_personalized_notifications" + getString(R.string.whats_new_increment), false);

        if (!didShowDialog)
        {
            List<JSONObject> jsonList = AuthManager.Instance.getNotificationSegments(this);

            // only when there is at least one notification segment
            if (jsonList != null && jsonList.size() != 0)
            {
                LayoutInflater inflater = getLayoutInflater();
                View layout = inflater.inflate(R.layout.personalize_notifications_dialog, null);

                mWhatsNewDialog = new AlertDialog.Builder(this)
                        .setView(layout)
                        .setNegativeButton("Close", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                com.ixrovex.universalnews.util.UIUtilities.updateDefaultNotifications(mActivity);

                                Answers.getInstance().logCustom(new CustomEvent("What's New Modal")
                                        .putCustomAttribute("User Action", "Close"));

                                UniversalNewsApplication
                                        .getGoogleAnalyticsTracker()
                                        .send(new HitBuilders.EventBuilder()
                                                .setCategory("Notifications Setup")
                                                .setAction("What's New Modal")
                                                .setLabel("Close")
                                                .build());
                            }
                        })
                        .create();

                mWhatsNewDialog.show();

                // Marks the dialog as shown even if the user never presses a button, for example
                // when a rotation dismisses it in onConfigurationChanged.
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.putBoolean("did_show_personalized_notifications" + getString(R.string.whats_new_increment), true);
                editor.apply();


            }
        }
    }

    /**
     * Counts the splash as a finished startup step. When launched from onboarding this happens at
     * once; otherwise the splash is shown fullscreen for 3000 ms and then removed from its parent.
     */
    private void showSplashScreen()
    {
        boolean fromOnboarding = getIntent().getBooleanExtra("fromOnboarding", false);
        // The onboarding path skips disableNavigationWidgets, so the drawer is never locked on
        // that path.
        if (fromOnboarding)
            notifySetupComplete("Splash");
        else
        {
            disableNavigationWidgets();
            final View splash = findViewById(R.id.splash);
            splash.setVisibility(View.VISIBLE);
            // The removal is what lets updateSplash detect whether the splash is still on screen,
            // because findViewById then returns null.
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    ((ViewGroup) splash.getParent()).removeView(splash);
                    notifySetupComplete("Splash");
                }
            }, 3000);
        }
    }

    /**
     * Reloads the splash background and logo drawables so resources for the new configuration are
     * used. It does nothing once the splash has been removed.
     */
    private void updateSplash()
    {
        final View splashView = findViewById(R.id.splash);

        if (splashView != null)
        {
            ImageView logo = (ImageView) findViewById(R.id.splashLogo);
            Drawable bg = ResourcesCompat.getDrawable(getResources(), R.drawable.splash_bg, null);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            {
                splashView.setBackgroundDrawable(bg);
            } else
            {
                splashView.setBackground(bg);
            }

            logo.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.splash, null));
        }
    }

    /**
     * Pushes a single-article fragment onto the container under a synthetic section with id
     * 1000001. It uses add and the back stack, so pressing back returns to the previous fragment.
     */
    public void addSingleContentFragment(ContentItem item)
    {
        if (this != null && !this.isFinishing())
        {
            SectionItem section = new SectionItem();
            section.setId(1000001);
            section.setAdzone(getSectionAdZone(""));

            ArticleDetailFragment articleDetailFragment = ArticleDetailFragment.newInstance(new FrontPageItem(section), item, "");

            // commitAllowingStateLoss lets this run from async completions even after the activity
            // state was saved.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, articleDetailFragment)
                    .addToBackStack(null)
                    .commitAllowingStateLoss();

            articleDetailFragment.setSelected();
        }

    }

    /**
     * Replaces the container with an in-app web view for url through the shared fragment helper,
     * using the weak activity reference.
     */
    public void addWebFragment(String url)
    {
        if (this != null && !this.isFinishing())
        {
            com.ixrovex.universalnews.util.UIUtilities.replaceFragment(R.id.container, GenericWebFragment.newInstance(url), wrActivity);
        }
    }

    /**
     * Handles the button in the personalized-notifications dialog, so mWhatsNewDialog must have
     * been created by showPersonalizedNotificationsDialog.
     */
    public void buttonManageNotifications(View view)
    {
        mWhatsNewDialog.dismiss();

        // When the dialog title string contains "101 Best", the button only moves the pager to the
        // page named "JGold", if it exists; otherwise it sets up default notifications, logs the
        // "Manage Now" events and opens the notification editor.
        if (getString(R.string.personalized_notifications_title).contains("101 Best"))
        {
            int frontPageIndex = getFrontPageIndexByName("JGold");

            if (frontPageIndex != -1)
                mContentFrontPagerFragment.setCurrentPosition(frontPageIndex);
        } else
        {
            com.ixrovex.universalnews.util.UIUtilities.updateDefaultNotifications(mActivity);

            Answers.getInstance().logCustom(new CustomEvent("What's New Modal")
                    .putCustomAttribute("User Action", "Manage Now"));

            UniversalNewsApplication
                    .getGoogleAnalyticsTracker()
                    .send(new HitBuilders.EventBuilder()
                            .setCategory("Notifications Setup")
                            .setAction("What's New Modal")
                            .setLabel("Manage Now")
                            .build());

            // The source "prompt" tells the editor it was opened from this dialog, matching the
            // "prompt" value sent to analytics below.
            Intent intent = new Intent(this, EditNotificationsActivity.class);
            Bundle b = new Bundle();
            b.putString("source", "prompt");
            intent.putExtras(b);
            startActivity(intent);

            OmnitureAnalytics.getSingleInstance().trackNotificationPanelOpenAction(mActivity.getApplication(),
                    "prompt",
                    AuthManager.Instance.isLoggedIn(),
                    AuthManager.Instance.getMasterId(mActivity));
        }
    }

    /**
     * Returns the live list, not a copy, so callers see later replacements only if they call
     * again.
     */
    @Override
    public ArrayList<FrontPageItem> getFrontPageItems()
    {
        return mFrontPages;
    }

    @Override
    protected int getLayoutResource()
    {
        return R.layout.activity_main;
    }

    /**
     * Call when a startup step has finished; once all steps are done the front pages are shown.
     */
    public synchronized void notifySetupComplete(String what)
    {
        // Synchronized because the four steps finish on different callbacks. The equality check
        // makes the body run once, when the fourth step arrives; later calls push the count past
        // setupMax and do nothing.
        if (!isDestroyed && ++setupCnt == setupMax)
        {

            // The minimum-version check runs only after the profile fetch, so it uses the freshest
            // global preferences; when an upgrade is needed the app jumps to the upgrade screen
            // and this activity finishes.
            if (checkForceUpgrade())
            {
                Intent i = new Intent(getApplicationContext(), ForceUpgradeActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                finish();
            } else
            {
                // Restores purchases, then replaces the busy placeholder with the front-page pager
                // before leaving fullscreen.
                checkInAppPurchases(this);

                mContentFrontPagerFragment = FrontPagerFragment.newInstance();

                // Replacing the fragment drops the busy placeholder from the container.
                com.ixrovex.universalnews.util.UIUtilities.replaceFragment(R.id.container, mContentFrontPagerFragment, mActivity, false);

                enableNavigationWidgets();
                // The launch ad and the legal dialog both start only after the front pages are in
                // place.
                fetchLaunchAd();
                showLegalAccept();
            }
        }
    }

    /**
     * Handles two request codes: 10001 goes to the billing helper, and 2020 is the text-to-speech
     * voice-data check, which either starts TTS or launches the data installer. Every result,
     * including those two, is then passed to the wear manager.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode)
        {
            // If the helper reports the result as unhandled, super is called a second time for it.
            case 10001:
                Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
                if (iabHelper == null)
                {
                    return;
                }

                // Pass on the activity result to the helper for handling
                if (!iabHelper.handleActivityResult(requestCode, resultCode, data))
                {
                    // not handled by the helper
                    super.onActivityResult(requestCode, resultCode, data);
                } else
                {
                    Log.d(TAG, "onActivityResult handled by IABUtil.");
                }

                break;

            // CHECK_VOICE_DATA_PASS means the engine has the voice data it needs.
            case 2020:
                if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS)
                {
                    // success, create the TTS instance
                    WearManager.getInstance(mActivity).initTextToSpeech();
                } else
                {
                    // missing data, install it
                    Intent installIntent = new Intent();
                    installIntent.setAction(
                            TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                    startActivity(installIntent);
                }

                break;

            default:
                break;
        }

        // Runs for every request code, after the cases above.
        WearManager.getInstance(mActivity).handleGoogleApiClientActivityResult(requestCode, resultCode);
    }

    /**
     * Refreshes the splash drawables before super, and dismisses the personalized-notifications
     * dialog if it is showing; its shown flag is already stored, so it does not return.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        updateSplash();
        super.onConfigurationChanged(newConfig);

        if (mWhatsNewDialog != null && mWhatsNewDialog.isShowing())
            mWhatsNewDialog.dismiss();
    }

    /**
     * Replaces the container with a pager over items, starting at contentId, for the matching or
     * freshly generated section, then clears the notification badge if the article came from the
     * notification history.
     */
    @Override
    public void onContentItemSelected(String sectionId, ArrayList<ContentItem> items, String contentId)
    {
        if (this != null && !this.isFinishing())
        {

            com.ixrovex.universalnews.util.UIUtilities.replaceFragment(
                    R.id.container,
                    ContentPagerFragment.newInstance(
                            findOrGenerateSection(sectionId),
                            contentId,
                            items),
                    wrActivity);

            resetNotificationCountIfNotifArticle(contentId);
        }
    }

    @Override
    public void onContentItemsComplete(ArrayList<ContentItem> contentItems, String section, Object callback)
    {
    }

    /**
     * Forwards the items to the listener passed as the opaque callback. That object must be a
     * ContentItemListener, or the cast fails; a null callback is ignored.
     */
    @Override
    public void onContentItemsReceived(ArrayList<ContentItem> contentItems, String section, Object callback)
    {
        if (callback != null)
        {
            ((ContentItemListener) callback).onContentItemsReceived(contentItems, section);
        }
    }

    /**
     * Order matters here: the static and weak references are set first because helpers and
     * callbacks use them, and the drawer is set up before the splash locks it. Then the launch-ad
     * state is read, the busy placeholder is installed, and the three async startup steps are
     * started in parallel with the splash timer.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Static references are set before anything else so callbacks and static helpers see this
        // instance.
        mActivity = this;
        App = (UniversalNewsApplication) getApplication();
        wrActivity = new WeakReference<>(this);
        // MODE_PRIVATE keeps this file readable only by the app.
        mSharedPreferences = getSharedPreferences("secure_preferences", Context.MODE_PRIVATE);
        mHandler = new Handler();

        // Set up the drawer.
        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        mNavigationDrawerFragment.setupDrawerToggle((DrawerLayout) findViewById(R.id.drawer_layout));

        // need to call this after mNavigationDrawerFragment is initialized
        showSplashScreen();

        // A missing date reads as 0, so a first launch always qualifies for the launch ad.
        long lastShow = mSharedPreferences.getLong("prefs_last_show_date", 0);
        didShowAdLast12Hours = didShowAdLast12Hours(lastShow);

        if (!didShowAdLast12Hours)
        {
            mLaunchAdContainerView = (ViewGroup) findViewById(R.id.launch_ad_container);
            // The long-click handler returns true, so long presses on the ad area are consumed.
            // fetchLaunchAd removes it when the ad fails.
            mLaunchAdContainerView.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
                    return true;
                }
            });

            // The show time is written now, before any ad loads, so the next 12 hours skip the ad
            // even if this fetch fails.
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putLong("prefs_last_show_date", new Date().getTime());
            editor.apply();

        }

        Config.setContext(getApplicationContext());
        Config.setDebugLogging(true);

        // Sets the ad ids from cached global preferences; GetProfile sets them again once a fresh
        // profile is stored.
        AdMobDFP.Ad.INSTANCE.setDefaultAdUnitId(DSCacheAccessHelper.getGlobalPrefValue(this, "Default Ad Zone"));
        AdMobDFP.Ad.INSTANCE.setAdUnitBase(DSCacheAccessHelper.getGlobalPrefValue(this, "Ad Unit ID"));

        KruxAnalytics.getSingleInstance().trackAppLaunch(getApplicationContext());

        // Keeps the container filled until notifySetupComplete swaps in the front pages.
        mStartupBusyFragment = new BusyFragment();
        // display busy fragment to add content while we fetch cache or network data
        getSupportFragmentManager().beginTransaction().replace(R.id.container, mStartupBusyFragment).commit();

        // Load the profile in the background.  This only happens once the application starts up
        new GetProfile().executeOnExecutor(GlobalExecutor.getInstance(getApplicationContext()).getExecutor(), (Void) null);

        // Startup step: load sections from the network, then front pages, then, for logged-in
        // users, their newsletters. The step counts as complete even when a stage fails, so
        // startup never stalls here.
        App.getDataManager().getSections(DataManager.DataSource.NETWORK, new SectionsCompletionListener()
        {
            @Override
            public void onCompletion(final ArrayList<SectionItem> sections)
            {
                App.getDataManager().getFrontPageItems(true, new CompletionListener()
                {
                    @Override
                    public void onCompletion(boolean success, Object result)
                    {
                        // On failure the previous (initially empty) list is kept.
                        if (success)
                        {
                            mFrontPages = (ArrayList<FrontPageItem>) result;
                        }

                        // For logged-in users the step is only counted after the newsletter
                        // request reports back, whatever its result.
                        if (AuthManager.Instance.isLoggedIn())
                        {
                            NewsletterManager.getInstance(mActivity).getUserNewsletters(AuthManager.Instance.getDisplayName(mActivity), new IsSucceededCallback()
                            {
                                @Override
                                public void informIsSuccessful(boolean isSuccessful)
                                {
                                    notifySetupComplete("App.getDataManager().getSections()");
                                }
                            });
                        } else
                            notifySetupComplete("App.getDataManager().getSections()");
                    }
                });
            }
        });

        // Startup step: the auth manager reports its outcome through this callback, and the step
        // counts as complete on any response, not only on success.
        AuthManager.Instance.init(getApplicationContext(), new AuthManager.CompletionListener()
        {
            @Override
            public void onCompletion(AuthManager.AuthResponse authResponse, String responseMsg)
            {
                notifySetupComplete("AuthManager.Instance.init()");

                handleRateThisApp();

                // Registers four content types that the paywall must not block.
                AuthManager.Instance.addPaywallExclusion("photogallery");
                AuthManager.Instance.addPaywallExclusion("embeddedvideo");
                AuthManager.Instance.addPaywallExclusion("premiumvideo");
                AuthManager.Instance.addPaywallExclusion("premiumvideoplaylist");
            }
        });

        ViewServer.get(this).addWindow(this);

        WearManager.getInstance(this).setRetryActivity(this, savedInstanceState);
        handleDeepLinkIntent(getIntent());

        // When the cart-abandon flag is on, the advertising id is fetched on a background thread
        // and stored in the default preferences under advertising_id_key.
        if (mActivity.getResources().getBoolean(R.bool.is_cart_abandon_enabled))
        {
            new AsyncTask<Void, Void, String>()
            {
                @Override
                protected String doInBackground(Void... voids)
                {
                    AdvertisingIdClient.Info adInfo = null;
                    try
                    {
                        adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                    } catch (GooglePlayServicesNotAvailableException e)
                    {
                        e.printStackTrace();
                    } catch (GooglePlayServicesRepairableException e)
                    {
                        e.printStackTrace();
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                    }

                    // Stays null when the info lookup failed above, and null is what gets stored.
                    String id = null;
                    try
                    {
                        id = adInfo.getId();
                    } catch (NullPointerException e)
                    {
                        e.printStackTrace();
                    }

                    return id;
                }

                // Runs on the main thread after the lookup and writes the id, possibly null, with
                // apply().
                protected void onPostExecute(String result)
                {
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mActivity).edit();
                    editor.putString(mActivity.getResources().getString(R.string.advertising_id_key), result);
                    editor.apply();
                }

            }.execute();
        }

        // Refreshes the front pages whenever a topic follow broadcast arrives, passing the topic
        // from the "k_topic_item" extra along to the pager.
        mTaxonomyBroadcastReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(final Context context, final Intent intent)
            {

                TaxonomyItem topic = (TaxonomyItem) intent.getParcelableExtra("k_topic_item");

                onFrontPagesChanged(topic);
            }
        };
        // The action is the package name followed by the follow_intent string, so only broadcasts
        // built the same way match.
        mActivity.registerReceiver(mTaxonomyBroadcastReceiver,
                new IntentFilter(mActivity.getApplicationContext().getPackageName() +
                        mActivity.getResources().getString(R.string.follow_intent)));
    }

    /**
     * Marks the activity destroyed before super so pending callbacks stop early, then removes the
     * receiver registered in onCreate.
     */
    @Override
    protected void onDestroy()
    {
        // Set first so any callback that runs during teardown already sees the flag.
        isDestroyed = true;
        super.onDestroy();

        unregisterReceiver(mTaxonomyBroadcastReceiver);
    }

    /**
     * Fetches at least minCount items for a followed topic on the shared executor, delivering them
     * to the listener through this activity's DSCallbacks.
     */
    @Override
    public void onFetchTopicContentItems(
            String topicId,
            int minCount,
            ContentItemListener listener)
    {
        new DSWebCacheInterface.GetContentForFollowedTopicItem().executeOnExecutor(
                GlobalExecutor.getInstance(getApplicationContext()).getExecutor(),
                this,
                topicId,
                true,
                minCount,
                listener);
    }

    /**
     * Reloads the front pages and, on success, hands the new list and the followed topic to the
     * pager if it exists yet. Failures leave the current pages untouched.
     */
    public void onFrontPagesChanged(final TaxonomyItem item)
    {
        App.getDataManager().getFrontPageItems(true, new CompletionListener()
        {
            @Override
            public void onCompletion(boolean success, Object result)
            {
                if (success)
                {
                    mFrontPages = (ArrayList<FrontPageItem>) result;
                    if (mContentFrontPagerFragment != null)
                    {
                        mContentFrontPagerFragment.updateFrontPages(mFrontPages, item);
                    }
                }
            }
        });
    }

    /**
     * Takes the reordered or filtered list from the pager side and asks the pager to redraw. The
     * pager must already exist, which holds once setup has finished.
     */
    @Override
    public void onFrontPagesUpdated(ArrayList<FrontPageItem> items)
    {
        mFrontPages = null;
        mFrontPages = items;

        mContentFrontPagerFragment.updateFrontPagesPostReorderHide();
    }

    /**
     * Stores the billing helper that onActivityResult needs for request 10001.
     */
    @Override
    public void onIabHelperInitialized(IabHelper helper)
    {
        iabHelper = helper;
    }

    /**
     * A history item with a deep URL is marked read and opened in-app when it passes the
     * whitelist, or externally otherwise. Without a URL but with a content id, the story is loaded
     * by id. Otherwise its message text is marked read and the current fragment is popped.
     */
    @Override
    public void onListFragmentInteraction(NotificationHistoryItem item)
    {
        String deepUrl = item.getDeepUrl();

        // The deep URL itself is used as the read key here, not a content id.
        if (!(TextUtils.isEmpty(deepUrl)))
        {
            onMarkContentItemRead(deepUrl);

            if (UAUtils.checkAgainstWhiteListForInternalDisplay(mActivity, deepUrl))
            {
                addWebFragment(deepUrl);
            } else
            {
                Intent content = new Intent(Intent.ACTION_VIEW, Uri.parse(deepUrl));
                startActivity(content);
            }
        } else if (!TextUtils.isEmpty(item.getP2pId()))
        {
            // If there's no deep link, load the story by its id
            new LoadAndDisplayOrphanContentItem().execute(item.getP2pId(), String.valueOf(1000001), deepUrl);
        } else
        {
            // With neither a URL nor an id, the message text serves as the read key.
            onMarkContentItemRead(item.getMessage());
            com.ixrovex.universalnews.util.UIUtilities.popFragment(wrActivity);
        }
    }

    /**
     * Locks the screen to either portrait direction on request, and otherwise allows every sensor
     * orientation.
     */
    @Override
    public void onLockPortrait(boolean lockPortrait)
    {
        if (lockPortrait)
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        else
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
    }

    /**
     * Adds the id to the already-read set, saves the set at once, and broadcasts the article-read
     * intent so lists can grey the item.
     */
    @Override
    public void onMarkContentItemRead(String contentId)
    {
        AlreadyReadManager.getSingleInstance().add(contentId);
        AlreadyReadManager.getSingleInstance().writeAlreadyRead(wrActivity.get().getApplicationContext());
        com.ixrovex.universalnews.util.UIUtilities.sendArticleReadIntent(wrActivity.get().getApplicationContext());
    }

    /**
     * Intents delivered to a running instance go through the same deep-link routing as the launch
     * intent.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        handleDeepLinkIntent(intent);
    }

    /**
     * The already-read set is saved before the activity leaves the foreground, and onResume reads
     * it back.
     */
    @Override
    public void onPause()
    {
        AlreadyReadManager.getSingleInstance().writeAlreadyRead(this);
        super.onPause();
    }

    /**
     * Acts as getter and setter in one: a non-empty id is stored and returned, and an empty one
     * returns the stored id. For example, after passing "123", a call with "" returns "123".
     */
    @Override
    public String onRecentlyViewedArticleId(String articleId)
    {
        if (TextUtils.isEmpty(articleId))
            articleId = mRecentlyViewedArticleId;
        else
            mRecentlyViewedArticleId = articleId;

        return articleId;
    }

    /**
     * Request 13 carries the location permission result; a grant is forwarded to the pager only
     * when one exists. A cancelled request arrives with empty arrays and is ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case 13:
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && mContentFrontPagerFragment != null)
                    mContentFrontPagerFragment.handleLocationPermissionGranted();

                break;
            }
        }
    }

    /**
     * Reloads the already-read set and re-initialises the auth manager each time the activity
     * returns to the foreground.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        // Relies on wrActivity, which onCreate sets before any resume.
        AlreadyReadManager.getSingleInstance().readAlreadyRead(wrActivity.get().getApplicationContext());

        Config.collectLifecycleData();

        ((UniversalNewsApplication) getApplication()).initAuthManager();
    }


    @Override
    protected void onResumeFragments()
    {
        super.onResumeFragments();
    }

    /**
     * On API 24 and later super is not called, so the framework stores no view or fragment state
     * for this activity; on every version the wear manager's resolving-error flag is written under
     * "resolving_error".
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
        {
            super.onSaveInstanceState(outState);
        }

        outState.putBoolean("resolving_error", WearManager.getInstance(mActivity).isResolvingError());
    }

    /**
     * Shows the video autoplay prompt in the video_autoplay view, reporting the user's choice to
     * callback.
     */
    @Override
    public void onShowEnableVideoAutoPlay(GenericBooleanCallback callback)
    {
        com.ixrovex.universalnews.util.UIUtilities.showEnableVideoAutoPlay(mActivity, mActivity.findViewById(R.id.video_autoplay), callback);
    }

    /**
     * Clears the badge count before showing the notification center in the container.
     */
    public void onShowNotificationCenter()
    {
        resetNotificationCount();

        com.ixrovex.universalnews.util.UIUtilities.replaceFragment(
                R.id.container,
                NotifcationCenterFragment.newInstance(),
                wrActivity);
    }

    @Override
    public void onShowOfflineMessage()
    {
        NetworkUtilities.showOfflineToast(this);
    }

    @Override
    public void onSpecialSectionItemSelected(ArrayList<SpecialSectionItem> items, String sectionId)
    {
        if (this != null && !this.isFinishing())
        {
            com.ixrovex.universalnews.util.UIUtilities.replaceFragment(
                    R.id.container,
                    SpecialSectionItemPagerFragment.newInstance(items, sectionId),
                    wrActivity);
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    /**
     * Increments and returns a per-section count of viewed stories. For example, section "42"
     * stored at 2 becomes 3 under "number_of_articles_per_section42", and 3 is returned.
     */
    @Override
    public int onTickStoryViewedInSection(String sectionId, String storyId)
    {
        final String key = "number_of_articles_per_section" + sectionId;
        int storyCount = mSharedPreferences.getInt(key, 0);
        ++storyCount;
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(key, storyCount);
        editor.apply();
        // The count is returned straight away, while apply() writes it to disk later.
        return storyCount;
    }

    /**
     * Routes a tapped link. Offline, the user only gets a toast. A link on the app's own base URL
     * with a slug loads that story as "p2p-" plus the slug. Store app links open externally,
     * whitelisted links open in-app, and anything else goes to an external VIEW intent.
     */
    @Override
    public void onWebLinkClicked(String deepLinkRaw)
    {
        if (!NetworkUtilities.isOnline(mActivity))
        {
            NetworkUtilities.showOfflineToast(mActivity);
        } else if (!TextUtils.isEmpty(deepLinkRaw))
        {
            String slug = ContentUtilities.getSlug(deepLinkRaw);

            // Both a non-empty slug and the base URL are needed; otherwise the link falls through
            // to the branches below.
            if (!TextUtils.isEmpty(slug) && deepLinkRaw.contains(getString(R.string.base_url)))
            {
                new LoadAndDisplayOrphanContentItem().execute("p2p-" + slug, String.valueOf(1000001), deepLinkRaw);
            } else if (deepLinkRaw.contains("https://play.google.com/store/apps/details"))
            {
                // Store links are always handed to the system rather than the in-app web view.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLinkRaw));
                startActivity(intent);
            } else if (UAUtils.checkAgainstWhiteListForInternalDisplay(mActivity, deepLinkRaw))
            {
                addWebFragment(deepLinkRaw);
            } else
            {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLinkRaw));
                startActivity(intent);
            }
        }
    }

    /**
     * Startup step: fetches and caches the profile off the main thread, then resets the ad ids
     * from the refreshed global preferences and counts the step.
     */
    private class GetProfile extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... voids)
        {
            DSWebCacheInterface.PullProfileAndCache(MainActivity.this);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);
            // Repeats the onCreate ad setup so ads requested after this point use the fetched
            // values.
            AdMobDFP.Ad.INSTANCE.setDefaultAdUnitId(DSCacheAccessHelper.getGlobalPrefValue(MainActivity.this, "Default Ad Zone"));
            AdMobDFP.Ad.INSTANCE.setAdUnitBase(DSCacheAccessHelper.getGlobalPrefValue(MainActivity.this, "Ad Unit ID"));
            notifySetupComplete("GetProfile()");
        }
    }

    /**
     * Loads one story by id off the main thread. The parameters are, in order, content id, section
     * id and a fallback URL. If the story cannot be loaded, the URL is opened in-app or externally
     * instead.
     */
    private class LoadAndDisplayOrphanContentItem extends AsyncTask<String, Void, ContentItem>
    {
        String url, contentId, sectionId;
        @Override
        protected ContentItem doInBackground(String... dl)
        {
            contentId = dl[0];
            sectionId = dl[1];
            url = dl[2];

            // A "-story" suffix is stripped so ids from notification history match the stored
            // content ids.
            if (contentId.contains("-story"))
            {
                contentId = contentId.replace("-story", "");
            }
            return DSWebCacheInterface.PullSingleContentItem(MainActivity.this, contentId, sectionId, 0, 15, "full", "Article,BlogPost,Columnist,Column", true, null, true);
        }

        @Override
        protected void onPostExecute(ContentItem contentItem)
        {
            // A loaded story is marked read and, if the paywall would block it, added to the
            // approved content and reported through onMeterChanged before the article fragment is
            // added.
            if (contentItem != null)
            {
                onMarkContentItemRead(contentItem.get_content_id());

                if(!AuthManager.Instance.isAuthorized(mActivity, contentItem.get_content_id()))
                {
                    AuthManager.Instance.addApprovedContent(contentItem.get_content_id());
                    AuthManager.Instance.onMeterChanged(mActivity);
                }

                addSingleContentFragment(contentItem);
            } else if (!TextUtils.isEmpty(url))
            {
                // Same whitelist rule as elsewhere: approved URLs stay in the app, and all others
                // go to an external VIEW intent.
                if (UAUtils.checkAgainstWhiteListForInternalDisplay(mActivity, url))
                {
                    addWebFragment(url);
                } else
                {
                    Intent content = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(content);
                }
            }
        }
    }

}
