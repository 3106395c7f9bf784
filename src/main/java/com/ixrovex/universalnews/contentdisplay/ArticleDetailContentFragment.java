package com.ixrovex.universalnews.contentdisplay;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.cyvarix.next.ct.R;
import com.cyvarix.next.data.dataobjects.ContentItem;
import com.cyvarix.next.data.dataobjects.FrontPageItem;
import com.cyvarix.next.util.NetworkUtilities;
import com.ixrovex.tracking.OmnitureAnalytics;
import com.ixrovex.universalnews.MainCallbacks;
import com.ixrovex.universalnews.customviews.AdMobDFP;
import com.ixrovex.universalnews.customviews.FlowTextView;
import com.ixrovex.universalnews.util.BitlyClient;
import com.ixrovex.universalnews.util.GlobalExecutor;
import com.ixrovex.universalnews.util.UIUtilities;
import com.lanvalor.sdk.YMException;
import com.lanvalor.sdk.YMPlacementListener;
import com.lanvalor.sdk.YMPlacementView;

import java.util.Locale;
import java.util.concurrent.Executor;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleDetailContentFragment extends Fragment {
    /**
     * Log tag, used by the ad failure listener.
     */
    String TAG = ArticleDetailContentFragment.class.getSimpleName();

    /**
     * Article being shown, read from the "k_content_item" argument in onCreate; the display and
     * share code dereferences it without a null check except in displayArticleBody.
     */
    private ContentItem mContentItem;
    private SharedPreferences mSharedPreferences;
    /**
     * Title for the next-article card; null or empty hides the card in displayArticleData.
     */
    private String mNextArticleTitle;
    /**
     * Placement id for the LanvaLor view; set in onCreate only for section pages, otherwise
     * replaced by the default placement id the first time the body ad is injected.
     */
    private String mLanvaLorArticleKey;
    /**
     * Current LanvaLor placement view, kept in a field so its failure listener can switch it to
     * the default placement id.
     */
    private YMPlacementView mYMView;
    /**
     * Ad zone passed to the cube and banner ad calls; stays null unless the front page item is a
     * SECTION page.
     */
    private String mSectionAdZone;
    private MainCallbacks mCallbacks;
    /**
     * Created in onCreate on the main thread, so share-button visibility changes posted from the
     * background executor run on the UI thread.
     */
    private Handler mHandler;
    private Activity mActivity;
    //the view within the list to set the text body content inside of
    private FlowTextView mBodyTextView;

    /**
     * Inflater and container are cached from onCreateView and used only for inflating the root
     * layout there.
     */
    private LayoutInflater mInflater;
    private ViewGroup mContainer;
    private View mRootView;
    /**
     * Holds this fragment so anonymous listeners can reach getParentFragment without qualifying
     * the outer class.
     */
    private Fragment mFragment;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param frontPageItem Front page item.
     * @param contentItem Content item.
     * @param nextTitle Title of the next article.
     * @return A new instance of fragment ArticleDetailContentFragment.
     */
    public static ArticleDetailContentFragment newInstance(FrontPageItem frontPageItem, ContentItem contentItem, String nextTitle) {
        // The argument keys written here must match the ones read in onCreate and displayArticle,
        // or those reads return null.
        ArticleDetailContentFragment fragment = new ArticleDetailContentFragment();
        Bundle args = new Bundle();
        args.putParcelable("k_front_page_item", frontPageItem);
        args.putParcelable("k_content_item", contentItem);
        args.putString("k_next_article_title", nextTitle);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Default constructor required by the Android framework.
     */
    public ArticleDetailContentFragment() {
    }

    /**
     * Prepend the article title to the URL so that the total fits within maxTotalLength characters
     */
    private String buildUrl(String articleTitle, String webURL, int maxTotalLength) {
        // Worked example with maxTotalLength 140 and a 23-character URL. A 100-character title
        // gives 123, which fits, so the result is "title\nURL"; the newline is not counted. A
        // 150-character title gives 173, so diff is 33 and the title is cut to 117 - 4 = 113
        // characters; 113 plus "...\n" (4) plus 23 is exactly 140.
        String url = webURL;

        // A URL already at or over the limit is returned alone, with no title.
        if (webURL.length() < maxTotalLength) {
            int totalLength = webURL.length() + articleTitle.trim().length();

            if (totalLength <= maxTotalLength) {
                url = articleTitle.trim() + "\n" + webURL;
            } else {
                int diffInLength = Math.abs(maxTotalLength - totalLength);
                int trimTitleTextToLength = articleTitle.trim().length() - diffInLength;

                // If 15 or fewer title characters would remain after the cut, the title is dropped
                // and only the URL is returned.
                if (trimTitleTextToLength > 15) {

                    //subtract 4 chars for ellipse
                    trimTitleTextToLength = trimTitleTextToLength - 4;

                    url = articleTitle.substring(0, trimTitleTextToLength) + "...\n" + webURL;
                }
            }

        }

        return url;
    }

    /**
     * Display an article.
     */
    private void displayArticle() {
        // The body inject view is registered on mBodyTextView before displayArticleData sets the
        // body text; the share buttons are wired last, on a background thread.
        setupBodyAds();
        setupBottomAd();
        displayArticleData();
        setupCustomShareButtons();

        //show the newsletter signup if applicable
        if (UIUtilities.showNewsletter(mActivity, (FrontPageItem) getArguments().getParcelable("k_front_page_item"))) {

            UIUtilities.setupNewsletter(mActivity, mRootView.findViewById(R.id.newsletter_signup), mContentItem,
                    "detail",
                    (FrontPageItem) getArguments().getParcelable("k_front_page_item"));
        }

    }

    /**
     * Display the article body.
     */
    private void displayArticleBody(final String key) {
        // Does nothing when there is no content item, or when the body is null or empty, leaving
        // whatever text the view already holds.
        if (mContentItem != null) {

            //send this to the click handler for links
            final String articleTitle = mContentItem.get_title();

            // The preference defaults to true, which uses the layout dimension in pixels as is.
            // When it is false, the stored size is read in sp and converted to pixels. Example: a
            // 48px dimension with scaledDensity 3 gives a default of 16sp, which converts back to
            // 48px if nothing was stored.
            boolean usePreferredTextSize = mSharedPreferences.getBoolean(getResources().getString(R.string.pref_key_text_size), true);
            int mArticleTextSize = (int) getActivity().getResources().getDimension(R.dimen.body_text_size);

            if (!usePreferredTextSize) {
                //keep track of user's selected scaled font size
                mArticleTextSize = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_SP, mSharedPreferences.getInt("prefernece_article_text_size", (int) (mArticleTextSize / Resources.getSystem().getDisplayMetrics().scaledDensity)),
                        Resources.getSystem().getDisplayMetrics());
            }

            CharSequence articleBody = mContentItem.get_body();

            if (articleBody != null) {

                String formattedBody = articleBody.toString();

                if (formattedBody != null && !TextUtils.isEmpty(formattedBody)) {
                    // The HTML body becomes a Spanned so links inside it become clickable spans
                    // that FlowTextView reports through setOnLinkClickListener.
                    Spanned spannedArticleBody = Html.fromHtml(formattedBody.trim());

                    Typeface iFont = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);

                    final int textColor = getActivity().getResources().getColor(R.color.black);
                    final int linkColor = getActivity().getResources().getColor(R.color.link);

                    // Passes the computed pixel size, black text, the link color and the default
                    // normal typeface; 9 and 1.0f are passed through to FlowTextView unchanged.
                    mBodyTextView.setTextWithAttributes(spannedArticleBody, mArticleTextSize, textColor, linkColor, iFont, 9, 1.0f);

                    mBodyTextView.setOnLinkClickListener(new FlowTextView.OnLinkClickListener() {
                        @Override
                        public void onLinkClick(String url) {

                            //don't launch this Activity if there is no network and warn the user that they are in 'offline' mode
                            if (!NetworkUtilities.isOnline(getActivity())) {
                                NetworkUtilities.showOfflineToast(getActivity());
                                return;
                            }

                            // The parent's scroll position is saved before leaving, so returning
                            // to the article can restore it.
                            Fragment parentFragment = mFragment.getParentFragment();
                            if (parentFragment instanceof ArticleDetailFragment) {
                                ((ArticleDetailFragment) parentFragment).saveScrollPosition();
                            }

                            // Curly double quotes are stripped because they can wrap link targets
                            // taken from the HTML body.
                            url = url.replaceAll(String.valueOf('\u201d'), "").replaceAll(String.valueOf('\u201c'), "");

                            // A mail link goes to a chooser with the article title as subject and
                            // the address without "mailto:" as recipient; any other link goes to
                            // handleURLClick.
                            if (isEmailAddress(url)) {
                                String emailAddr = url.replace("mailto:", "").trim();
                                Intent sendTo = new Intent(Intent.ACTION_SEND);
                                sendTo.setType("plain/text");
                                sendTo.putExtra(Intent.EXTRA_SUBJECT, articleTitle);
                                sendTo.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddr});

                                startActivity(Intent.createChooser(sendTo, "Send an email using..."));
                            } else {
                                handleURLClick(url);
                            }

                        }
                    });
                }
            }
        }
    }

    /**
     * Show all the data for the articleDetailContentFragment
     */
    private void displayArticleData() {

        // Skipped when the fragment is not attached, since the steps below need resources and the
        // activity.
        if (isAdded()) {
            //display the title
            String title = UIUtilities.removeHtmlTags(mContentItem.get_title());
            TextView articleTitleTextView = ((TextView) mRootView.findViewById(R.id.article_title));
            if (title != null) {
                articleTitleTextView.setText(Html.fromHtml(title));
            }

            String credit = mContentItem.get_credit();
            TextView articleCreditTextView = ((TextView) mRootView.findViewById(R.id.article_author));
            if (credit != null) {
                articleCreditTextView.setText(Html.fromHtml(credit.toUpperCase(Locale.US)));
                // The credit is upper-cased, so the "BY" span passed for graying matches the
                // uppercase prefix.
                UIUtilities.setSpanTextColor(articleCreditTextView, credit.toUpperCase(Locale.US), "BY", getResources().getColor(R.color.material_gray));
            }

            TextView timeStampView = ((TextView) mRootView.findViewById(R.id.article_timestamp));
            long _dateTime = mContentItem.get_last_modified();

            if (_dateTime == 0) {
                _dateTime = mContentItem.get_created_on();
            }
            String formattedTime = UIUtilities.articleateFormatted(_dateTime).toUpperCase(Locale.getDefault());

            String dateline = mContentItem.get_dateline();
            if (!TextUtils.isEmpty(dateline)) {
                // Example: a formatted time plus dateline "DENVER" shows as the time, then "  |
                // DENVER".
                formattedTime += "  |  " + dateline;
            }

            // The timestamp row is shown or hidden purely by the showTimestamps boolean resource.
            if (mActivity.getResources().getBoolean(R.bool.showTimestamps)) {
                timeStampView.setVisibility(View.VISIBLE);
                timeStampView.setText(Html.fromHtml(formattedTime.toUpperCase(Locale.US)));
            } else {
                timeStampView.setVisibility(View.GONE);
            }
            //note that this comes from onResume too so keep it in the isAdded() block
            displayArticleBody("onResume:displayArticle:displayArticleData");



            // TextView.setTextSize takes sp, so the pixel dimension is divided by scaledDensity. A
            // stored custom size is already in sp and is used directly. Example: 48px at
            // scaledDensity 3 gives 16sp.
            boolean usePreferredTextSize = mSharedPreferences.getBoolean(getResources().getString(R.string.pref_key_text_size), true);
            int mArticleTextSize = (int) getActivity().getResources().getDimension(R.dimen.body_text_size);

            if (!usePreferredTextSize) {
                //keep track of user's selected scaled font size
                mArticleTextSize = mSharedPreferences.getInt("prefernece_article_text_size", (int) (mArticleTextSize / Resources.getSystem().getDisplayMetrics().scaledDensity));
            } else {
                mArticleTextSize = (int) (mArticleTextSize / Resources.getSystem().getDisplayMetrics().scaledDensity);
            }

            TextView copyright = (TextView) mRootView.findViewById(R.id.tv_copyright);
            copyright.setTextSize(mArticleTextSize);

            String formattedDate = UIUtilities.dateYearFormatted(_dateTime);
            copyright.setText(getActivity().getResources().getString(R.string.article_detail_copyright,
                    formattedDate, mContentItem.getPublication()));

            if(!TextUtils.isEmpty(mNextArticleTitle)) {
                mRootView.findViewById(R.id.article_next_title_card).setVisibility(View.VISIBLE);
                mRootView.findViewById(R.id.article_next_title_card).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Moving to the next article is done by posting AdvanceArticleEvent on the
                        // default EventBus, not by calling the parent directly.
                        EventBus.getDefault().post(new AdvanceArticleEvent());
                    }
                });
                ((TextView)mRootView.findViewById(R.id.article_next_title)).setText(mNextArticleTitle);
            } else {
                mRootView.findViewById(R.id.article_next_title_card).setVisibility(View.GONE);
            }
        }
    }

    private void handleURLClick(String url) {
        // The host activity opens the link first, then the parent article fragment, if there is
        // one, pauses its video.
        mCallbacks.onWebLinkClicked(url);

        Fragment parentFragment = mFragment.getParentFragment();
        if (parentFragment != null && parentFragment instanceof ArticleDetailFragment) {
            ((ArticleDetailFragment) parentFragment).pauseVideo();
        }
    }

    /*
    * Setup single line inject view
    */
    private void injectSecondParagraphView(final FlowTextView textView) {

        // The body ad is only injected when online; offline the body keeps no trail view, because
        // setupBodyAds has already removed it.
        if (NetworkUtilities.isOnline(mActivity)) {

            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            boolean isLanvaLorEnabled = mActivity.getResources().getBoolean(R.bool.is_lanvalor_enabled);
            // The LanvaLor layout and the cube layout are both expected to hold a view with id
            // cube_ad_container, which is looked up below.
            final View trailLayout = inflater.inflate(isLanvaLorEnabled ? R.layout.ad_lanvalor_inject : R.layout.ad_cube_inject, null);

            //on a 10 inch tablet in portrait, size the injected view from the screen height
            if (mActivity.getResources().getBoolean(R.bool.isTablet) && isPortrait() && mActivity.getResources().getBoolean(R.bool.is10InchTablet)) {
                Display display = mActivity.getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int height = size.y;

                int contentWidth = (int) (height * ((ArticleDetailFragment)getParentFragment()).getScaleRatio());

                // Paragraph 2 is the injection point. The flag is always true with LanvaLor; for
                // cube ads it is true only on phones.
                textView.setParagraphInjectView(trailLayout, 2, isLanvaLorEnabled ? true : !mActivity.getResources().getBoolean(R.bool.isTablet), contentWidth);
            } else {
                textView.setParagraphInjectView(trailLayout, 2, isLanvaLorEnabled ? true : !mActivity.getResources().getBoolean(R.bool.isTablet));
            }

            // Ads are only requested when still attached and still online, checked again because
            // the view was inflated and injected before this point.
            if (isAdded() && NetworkUtilities.isOnline(getActivity())) {
                if (isLanvaLorEnabled){
                    final ViewGroup adContainer = (ViewGroup) trailLayout.findViewById(R.id.cube_ad_container);

                    final String defaultLanvaLorPlacementId = mActivity.getString(R.string.lanvalor_default_article_placement_id);
                    if (mLanvaLorArticleKey == null) {
                        mLanvaLorArticleKey = defaultLanvaLorPlacementId;
                    }

                    // One-element array so the anonymous listener can record that the default
                    // placement was already tried, limiting the fallback to a single retry.
                    final boolean[] lanvaLorTriedDefault = new boolean[] { false };
                    mYMView = new YMPlacementView.Builder(getActivity())
                            .placementId(mLanvaLorArticleKey)
                            .listener(new YMPlacementListener() {
                                @Override
                                public void adDisplayed() {}
                                @Override
                                public void adClicked() {}
                                @Override
                                public void adLeavesApplication() {}
                                @Override
                                public void adDisplayFailed(YMException e) {
                                    Log.e(TAG, "Lanvalor Ad Failed");
                                    // A failure whose message contains the internal-error text
                                    // shows a placeholder in the container. Any other failure
                                    // switches once to the default placement id; later failures
                                    // after that are only logged.
                                    if (e.getMessage().contains("An internal error occurred")) {
                                        //show placeholder
                                        View placeholderView = UIUtilities.createLanvaLorPlaceholder(mActivity);
                                        adContainer.addView(placeholderView);
                                        AdMobDFP.showPlaceholderView(mActivity, placeholderView, adContainer);
                                    } else if (!lanvaLorTriedDefault[0]) {
                                        mYMView.setPlacementId(defaultLanvaLorPlacementId);
                                        lanvaLorTriedDefault[0] = true;
                                    }

                                }
                            })
                            .build();
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) ;
                    // The container is emptied first so repeated calls from onResume or a
                    // configuration change never stack LanvaLor views.
                    adContainer.removeAllViews();
                    adContainer.addView(mYMView, params);
                } else {
                    // The cube ad is loaded into the injected layout's container; if it fails, the
                    // whole trail view is removed from the body so no empty gap remains.
                    AdMobDFP.Ad.INSTANCE.initCubeAd(this, R.id.cube_ad_container, mSectionAdZone, trailLayout, new AdResponseCallbacks() {


                        @Override
                        public void onReceiveAd(Bitmap bmp) {

                        }

                        @Override
                        public void onFailedReceivingAd(String error) {
                            mBodyTextView.removeParagraphTrailView();
                        }

                        @Override
                        public void onReceiveAd(View adView) {

                        }
                    });
                }
            }
        }
    }

    /**
     * Check if a link is an email address for a link item.
     *
     * @param link Link to check.
     * @return true if the link is an email address, or false otherwise.
     */
    private boolean isEmailAddress(String link) {
        return (link.contains("mailto:") && link.contains("@"));
    }

    /**
     * Detect if current orientation is portrait or not.
     *
     * @return true if the orientation is portrait, or false otherwise.
     */
    private boolean isPortrait() {
        // Landscape, square and undefined orientations all count as not portrait.
        return mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    private void setupBodyAds() {
        // Any previously injected trail view is removed before injecting again, so repeated
        // displayArticle calls from onResume do not stack body ads.
        if (mBodyTextView != null) { mBodyTextView.removeParagraphTrailView(); }
        injectSecondParagraphView(mBodyTextView);
    }

    /*
    * Setup the bottom ad, either cube ad or dfp banner
    */
    private void setupBottomAd() {

        // Tablets get a banner in the bottom banner container and phones get a cube ad in the
        // bottom cube wrapper; when offline or detached, both bottom containers are hidden.
        if (NetworkUtilities.isOnline(mActivity) && isAdded()) {
            if (mActivity.getResources().getBoolean(R.bool.isTablet)) {
                mRootView.findViewById(R.id.dfp_adbottom_container_container).setVisibility(View.VISIBLE);
                AdMobDFP.Ad.INSTANCE.initAdBannerHardCode(getActivity(), R.id.dfp_adbottom_banner_container, mSectionAdZone, mRootView, new AdResponseCallbacks() {
                    @Override
                    public void onReceiveAd(Bitmap bmp) {

                    }

                    @Override
                    public void onReceiveAd(View adView) {

                    }

                    @Override
                    public void onFailedReceivingAd(String error) {
                        // On banner failure only the inner banner container is hidden, and its
                        // outer container stays visible.
                        mRootView.findViewById(R.id.dfp_adbottom_banner_container).setVisibility(View.GONE);
                    }
                });

            } else {
                mRootView.findViewById(R.id.dfp_adbottom_cube_wrapper).setVisibility(View.VISIBLE);

                AdMobDFP.Ad.INSTANCE.initCubeAd(this, R.id.bottom_cube_ad_container, mSectionAdZone, mRootView, new AdResponseCallbacks() {
                    @Override
                    public void onReceiveAd(Bitmap bmp) {

                    }

                    @Override
                    public void onFailedReceivingAd(String error) {
                        mRootView.findViewById(R.id.dfp_adbottom_cube_wrapper).setVisibility(View.GONE);
                    }

                    @Override
                    public void onReceiveAd(View adView) {

                    }
                });
            }
        } else {
            mRootView.findViewById(R.id.dfp_adbottom_cube_wrapper).setVisibility(View.GONE);
            mRootView.findViewById(R.id.dfp_adbottom_banner_container).setVisibility(View.GONE);
        }
    }

    /*
    * Add social share buttons
    */
    private void setupCustomShareButtons() {
        // Package lookups run on the shared executor, off the main thread; each visibility change
        // is posted back through mHandler.
        Executor exec = GlobalExecutor.getInstance(mActivity.getApplicationContext()).getExecutor();
        exec.execute(new Runnable() {
            @Override
            public void run() {
                // Returns without doing anything if the activity, root view or handler is not set.
                if (mActivity == null || mRootView == null || mHandler == null) {
                    return;
                }
                final PackageManager pm = mActivity.getPackageManager();

                Intent sendIntent = new Intent(Intent.ACTION_SEND, null);
                sendIntent.setType("text/plain");

                // Facebook share handler
                final Intent facebookSendIntent = new Intent().setComponent(
                        new ComponentName("com.facebook.katana", "com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias"));

                // The primary explicit component is checked first. The alternate component is
                // tried only when the primary does not resolve, and neither button becomes visible
                // if both fail.
                if (pm.resolveActivity(facebookSendIntent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mRootView.findViewById(R.id.share_facebook_container).setVisibility(View.VISIBLE);
                        }
                    });

                    mRootView.findViewById(R.id.share_facebook).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            //don't launch this Activity if there is no network and warn the user that they are in 'offline' mode
                            if (!NetworkUtilities.isOnline(getActivity())) {
                                NetworkUtilities.showOfflineToast(getActivity());
                                return;
                            }

                            // The stored explicit intent is reused; startActivityForShareIntent
                            // fills in action, text, subject and type once the link lookup
                            // answers.
                            startActivityForShareIntent(facebookSendIntent);
                        }

                    });
                } else {
                    final Intent facebookComposerIntent = new Intent().setComponent(
                            new ComponentName("com.facebook.katana", "com.facebook.composer.shareintent.ImplicitShareIntentHandler"));
                    if (pm.resolveActivity(facebookComposerIntent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mRootView.findViewById(R.id.share_facebook_container).setVisibility(View.VISIBLE);
                            }
                        });

                        mRootView.findViewById(R.id.share_facebook).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                //don't launch this Activity if there is no network and warn the user that they are in 'offline' mode
                                if (!NetworkUtilities.isOnline(getActivity())) {
                                    NetworkUtilities.showOfflineToast(getActivity());
                                    return;
                                }

                                startActivityForShareIntent(facebookComposerIntent);
                            }

                        });
                    }
                }

                // Twitter share composer
                final Intent twitterSendIntent = new Intent().setComponent(
                        new ComponentName("com.twitter.android", "com.twitter.composer.ComposerShareActivity"));
                // The explicit composer component must resolve with MATCH_DEFAULT_ONLY before its
                // button container is made visible.
                if (pm.resolveActivity(twitterSendIntent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mRootView.findViewById(R.id.share_twitter_container).setVisibility(View.VISIBLE);
                        }
                    });

                    mRootView.findViewById(R.id.share_twitter).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            //don't launch this Activity if there is no network and warn the user that they are in 'offline' mode
                            if (!NetworkUtilities.isOnline(getActivity())) {
                                NetworkUtilities.showOfflineToast(getActivity());
                                return;
                            }
                            try {
                                startActivityForShareIntent(twitterSendIntent);
                            } catch (SecurityException e) {
                                showShareFailedSnackBar();
                            }
                        }
                    });
                }

                // Gmail share
                final Intent gmailSendIntent = new Intent(Intent.ACTION_SEND);
                // The type and package are set only so resolveActivity can tell whether that mail
                // app handles messages; the type is later replaced with text/plain before launch.
                gmailSendIntent.setType("message/rfc822");
                gmailSendIntent.setPackage("com.google.android.gm");

                if (pm.resolveActivity(gmailSendIntent, PackageManager.MATCH_DEFAULT_ONLY) != null) {

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mRootView.findViewById(R.id.share_gmail_container).setVisibility(View.VISIBLE);
                        }
                    });

                    mRootView.findViewById(R.id.share_gmail).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            //don't launch this Activity if there is no network and warn the user that they are in 'offline' mode
                            if (!NetworkUtilities.isOnline(getActivity())) {
                                NetworkUtilities.showOfflineToast(getActivity());
                                return;
                            }

                            try {
                                startActivityForShareIntent(gmailSendIntent);
                            } catch (SecurityException e) {
                                showShareFailedSnackBar();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Tell the user that sharing failed.
     */
    private void showShareFailedSnackBar() {
        // The snackbar is only shown when the root view still has a context.
        if (mRootView.getContext() != null){
            //noinspection ResourceType
            Snackbar snackbar = Snackbar.make(mRootView,
                    "Share failed",
                    Snackbar.LENGTH_LONG);
            UIUtilities.centerSnackBarText(snackbar);
            snackbar.show();
        }
    }

    private void startActivityForShareIntent(final Intent sendIntent) {
        // Asks BitlyClient to shorten the article's web URL on the bit.ly domain; the share intent
        // is launched only from the asynchronous response.
        BitlyClient.Builder bitlyClientBuilder = new BitlyClient.Builder(mActivity, "shorten", mContentItem.getWeb_url())
            .withDomain("bit.ly");

        bitlyClientBuilder.build(new Response.Listener<JSONObject>() {

            /**
             * Called when a response is ready.
             *
             * @param response the parsed shortening response
             */
            @Override
            public void onResponse(JSONObject response) {
                // The response can arrive after the fragment was detached, so it stops there
                // rather than touching resources or starting an activity.
                if (mActivity == null || !isAdded()) {
                    //we should not be here, so don't do anything
                    return;
                }

                // The full URL is set before the try, so a JSON parse failure still shares the
                // unshortened link.
                String webUrl = mContentItem.getWeb_url();

                try {
                    int resultCode = response.getInt("status_code");

                    // Only status_code 200 takes the shortened link from data.url; any other code
                    // keeps the full URL.
                    if (resultCode == 200) {
                        webUrl = String.valueOf(response.getJSONObject("data").get("url"));

                    } else {
                        //just use the full url as a fall back
                        webUrl = mContentItem.getWeb_url();
                    }

                } catch (JSONException jsonEx) {
                    jsonEx.printStackTrace();
                }

                //if the package for twitter then shorten the url
                if (sendIntent.getComponent() != null) {
                    // When the target package name contains "twitter", the title is prepended and
                    // the text is fitted to 140 characters with buildUrl.
                    if (sendIntent.getComponent().getPackageName().contains("twitter")) {
                        webUrl = buildUrl(mContentItem.get_title(), webUrl, 140);
                    }
                }

                // FLAG_ACTIVITY_NEW_TASK and ACTION_SEND are set here because the explicit
                // component intents were built without them.
                sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, mContentItem.get_title());
                sendIntent.putExtra(Intent.EXTRA_TEXT, webUrl);
                sendIntent.setType("text/plain");

                try {
                    // A SecurityException from an explicit component that cannot be launched shows
                    // the "Share failed" snackbar instead of crashing.
                    startActivity(sendIntent);
                } catch (SecurityException e) {
                    showShareFailedSnackBar();
                }
            }
        });
    }

    @Override
    public void onAttach(Activity myActivity) {
        super.onAttach(myActivity);
        // The activity is kept for resource, preference and display lookups that run outside the
        // attach and detach calls.
        mActivity = myActivity;

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // The host must implement MainCallbacks; otherwise attaching fails with a
            // ClassCastException.
            mCallbacks = (MainCallbacks) myActivity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Child views, including any injected ad view, are cleared before the layout is rebuilt
        // for the new configuration.
        mBodyTextView.removeAllViews();

        //the views need to be re-created because they were previously created under the
        //configuration before the configuration change, however since we did not change
        //the actual view container, the xml layout is not reset, so, we need to reset
        //the layout, here.

        if (this != null && getActivity() != null && !isDetached()) {
            try {
                // Detaching and re-attaching makes the fragment manager recreate the view from XML
                // under the new configuration. The commit is asynchronous, and an
                // IllegalStateException from committing after state was saved is ignored.
                getFragmentManager().beginTransaction().detach(this).attach(this).commit();
            } catch (IllegalStateException e) {
                //probably committing outside of the FragmentManager's onSaveInstanceState lifecycle methods; ignore
            }
        }

        // The body view's background work is cleared before displayArticle lays out the body
        // again.
        mBodyTextView.clearBackgroundThread();

        displayArticle();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mHandler = new Handler();
        // Cached for the link and URL click listeners, which need the parent fragment.
        mFragment = this;

        mContentItem = (ContentItem) getArguments().getParcelable("k_content_item");
        mNextArticleTitle = getArguments().getString("k_next_article_title", null);
        FrontPageItem frontPageItem = (FrontPageItem) getArguments().getParcelable("k_front_page_item");
        // The ad zone and LanvaLor key are set only for SECTION pages; on other page types both
        // stay null.
        if (getArguments().containsKey("k_front_page_item")
                && frontPageItem != null && frontPageItem.getPageType() == FrontPageItem.PageType.SECTION) {
            mSectionAdZone = frontPageItem.getAdZone();
            mLanvaLorArticleKey = OmnitureAnalytics.getMetadataValue(
                    frontPageItem.getSectionItem().getMetadata(), "android_lanvalor_article_key");
        }

        // Default shared preferences supply the text-size settings read in displayArticleBody and
        // displayArticleData.
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        mInflater = inflater;
        mContainer = container;

        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        mRootView = mInflater.inflate(R.layout.fragment_article_content, mContainer, false);

        // The body view is cached here and reused by ad injection, text display and configuration
        // changes, so those steps need onCreateView to have run.
        mBodyTextView =  (FlowTextView) mRootView.findViewById(R.id.article_body);

        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The whole display, including ad requests and share-button lookups, runs again on every
        // resume.
        displayArticle();
    }
}
