/*
 * Hosts a swipeable pager of content items that opens at the item whose id is passed in, and
 * reacts to each page change. On each selection it stops media playback on the neighbouring pages,
 * counts the swipe toward an interstitial ad, reports the item as recently viewed, marks it read
 * when authorized, and sends analytics once the item's data is complete. When the data is not
 * complete, the analytics wait on the adapter's pending-load tasks. The swipe count and its
 * one-hour window are loaded from shared preferences in onCreateView and written back in onStop. A
 * null adapter marks teardown for callbacks that arrive late.
 */
package com.ixrovex.universalnews.contentdisplay;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.support.design.R;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyvarix.next.UniversalNewsApplication;
import com.cyvarix.next.data.DSWebCacheInterface;
import com.cyvarix.next.data.dataobjects.ContentItem;
import com.cyvarix.next.data.dataobjects.FrontPageItem;
import com.cyvarix.next.data.dataobjects.SectionItem;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.ixrovex.authentication.management.AuthManager;
import com.ixrovex.tracking.KruxAnalytics;
import com.ixrovex.tracking.OmnitureAnalytics;
import com.ixrovex.universalnews.BaseActivity;
import com.ixrovex.universalnews.MainCallbacks;
import com.ixrovex.universalnews.customviews.AdMobDFP;
import com.ixrovex.universalnews.customviews.FlowTextView;
import com.ixrovex.universalnews.customviews.SelectivelyBoundedViewPager;
import com.ixrovex.universalnews.notifications.UAUtils;
import com.ixrovex.universalnews.util.AlreadyReadManager;
import com.ixrovex.universalnews.util.GenericCallback;
import com.ixrovex.universalnews.util.IsAuthorizedCallback;

import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ContentPagerFragment extends Fragment {
    private ContentItemPagerAdapter mContentItemPagerAdapter;
    private BaseActivity mBaseActivity;
    private SelectivelyBoundedViewPager mContentItemViewPager;
    private FrontPageItem mFrontPageItem;
    private String mSelectedContentId;

    private MainCallbacks mCallbacks;
    /**
     * Counts page selections within the current one-hour window. onCreateView replaces it with the
     * saved value, whose default is this start value minus one, so 0 on first run.
     */
    private int mArticleSwipeCount = 1;
    /**
     * Start of the current one-hour window in epoch milliseconds; also replaced by the saved value
     * when the view is created.
     */
    private long mStartTime = System.currentTimeMillis();
    /**
     * Read from a boolean resource in onCreate; when true, a configuration change tears down any
     * showing interstitial.
     */
    private boolean isFullScreenAd;
    private SharedPreferences preferences;
    private RelativeLayout mInterstitialAdContainer;
    /**
     * Items paged by the adapter. newInstance sets it, and a fragment recreated without
     * newInstance takes sLatestContentItems instead.
     */
    private ArrayList<ContentItem> mContentItems;
    /**
     * Shared by all instances, and each newInstance call overwrites it. A recreated fragment
     * therefore gets the list of whichever fragment was created last, not necessarily its own.
     */
    private static ArrayList<ContentItem> sLatestContentItems;

    /**
     * Slides the ad container down by its own height in pixels over one second. The toolbar and
     * pager are shown as the slide starts, so the content is back behind the ad, and the ad view
     * is destroyed only when the slide ends.
     */
    private void animateDownInterstitialAd() {
        TranslateAnimation animDown = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, mInterstitialAdContainer.getHeight());
        animDown.setDuration(1000);

        animDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mBaseActivity.showToolbar(R.id.container);
                mContentItemViewPager.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                destroyInterstitialAdView();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Clearing first drops any slide-up still attached, so the two animations are not both set
        // on the container.
        mInterstitialAdContainer.clearAnimation();
        mInterstitialAdContainer.setAnimation(animDown);
        animDown.start();
    }

    /**
     * Slides the ad container up over one second, from one parent height below its place to its
     * resting position. It runs only while the adapter exists, so nothing starts after onDestroy,
     * and only when no earlier animation on the container is still running, so a second ad
     * response during a slide does nothing.
     */
    private void animateUpInterstitialAd(View adView) {
        if (mContentItemPagerAdapter != null && (mInterstitialAdContainer == null || mInterstitialAdContainer.getAnimation() == null || mInterstitialAdContainer.getAnimation().hasEnded())) {
            mInterstitialAdContainer.setVisibility(View.VISIBLE);
            TranslateAnimation animUp = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_PARENT, 0);
            animUp.setDuration(1000);

            animUp.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Hides the toolbar over 800 ms, which finishes before the one-second slide
                    // does.
                    mBaseActivity.hideToolbar(R.id.container, 800);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The pager leaves the layout only once the ad covers it;
                    // destroyInterstitialAdView makes it visible again.
                    mContentItemViewPager.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            mInterstitialAdContainer.clearAnimation();
            mInterstitialAdContainer.setAnimation(animUp);
            animUp.start();
        }
    }

    /**
     * Stops playback in the fragments on either side of the focused page, skipping neighbours
     * outside 0..count-1. For example, focus at 0 in a 3-page pager stops only page 1. Fragments
     * that are not ArticleDetailFragment are left alone.
     */
    private void cancelOffScreenPlays(int indexInFocus) {
        if(indexInFocus - 1 >= 0) {
            Fragment fragment = mContentItemPagerAdapter.getItem(indexInFocus - 1);
            if (fragment != null && fragment instanceof ArticleDetailFragment) {
                ArticleDetailFragment articleDetailFragment = (ArticleDetailFragment) fragment;
                articleDetailFragment.stopPlayback();
            }
        }

        if(indexInFocus + 1 < mContentItemPagerAdapter.getCount()) {
            Fragment fragment = mContentItemPagerAdapter.getItem(indexInFocus + 1);
            if (fragment != null && fragment instanceof ArticleDetailFragment) {
                ArticleDetailFragment articleDetailFragment = (ArticleDetailFragment) fragment;
                articleDetailFragment.stopPlayback();
            }
        }
    }

    /**
     * Tears down the ad. The view tagged "adView" in the container is destroyed if present, then
     * the container is hidden and the pager and toolbar are shown. It runs when the slide-down
     * ends, and on a configuration change in full-screen mode.
     */
    private void destroyInterstitialAdView() {
        mContentItemViewPager.setVisibility(View.VISIBLE);

        PublisherAdView adView = (PublisherAdView) mInterstitialAdContainer.findViewWithTag("adView");
        if (adView != null)
            adView.destroy();
        mInterstitialAdContainer.setVisibility(View.GONE);
        mBaseActivity.showToolbar(R.id.container);
    }

    /**
     * Sends the story view to OmnitureAnalytics with login state, already-read state and master
     * id. The subscription type comes from the adapter's item data at itemPosition, and a null
     * value is reported as "free".
     */
    private void doTrackStory(ContentItem contentItem, String storyType, int itemPosition, OmnitureAnalytics.ArticleViewType articleViewType){
        String master_id = AuthManager.Instance.getMasterId(getActivity());
        String subscriptionStatus = mContentItemPagerAdapter.getItemData(itemPosition).getSubscription_type();

        if (subscriptionStatus == null) subscriptionStatus = "free";

        OmnitureAnalytics.getSingleInstance().trackStoryView(getActivity(),
                contentItem, storyType, 1000000, AuthManager.Instance.isLoggedIn(),
                AlreadyReadManager.getSingleInstance().isAlreadyRead(contentItem.get_content_id()),
                master_id,subscriptionStatus, articleViewType);
    }

    /**
     * Requests an interstitial for the front page item's ad zone into the container. A failure
     * only hides the container, a received view starts the slide-up, and the bitmap variant is
     * ignored.
     */
    private void fetchInterstitialAd() {
        AdMobDFP.Ad.INSTANCE.initInterstitialAd(getActivity(), true, mFrontPageItem.getAdZone(), mInterstitialAdContainer, new AdResponseCallbacks() {
            @Override
            public void onFailedReceivingAd(String errorMessage) {
                mInterstitialAdContainer.setVisibility(View.GONE);
            }

            @Override
            public void onReceiveAd(View view) {
                animateUpInterstitialAd(view);
            }

            @Override
            public void onReceiveAd(Bitmap iconImage) {

            }
        });
    }

    /**
     * Finds the position of contentId in mContentItems, comparing case-insensitively under US
     * locale rules, so "ABC" matches "abc". It returns 0 when the list is null or no id matches,
     * and the pager then opens at the first page. contentId must be non-null whenever the list has
     * items.
     */
    private int getIndexForContentId(String contentId) {
        int index = 0;

        if (mContentItems != null) {
            for (ContentItem contentItem : mContentItems) {
                if (contentItem.get_content_id().toLowerCase(Locale.US).equals(contentId.toLowerCase(Locale.US))) {
                    return index;
                } else {
                    index++;
                }
            }
        }

        return 0;
    }

    /**
     * The item list is kept on the instance, not in the Bundle. A fragment recreated by the
     * system falls back to the list from the latest newInstance call.
     */
    public static ContentPagerFragment newInstance(FrontPageItem frontPageItem, String contentId, ArrayList<ContentItem> contentItems) {
        ContentPagerFragment f = new ContentPagerFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable("k_front_page_item", frontPageItem);
        bundle.putString("k_content_item_id", contentId);
        f.mContentItems = contentItems;
        sLatestContentItems = contentItems;
        f.setArguments(bundle);

        return f;
    }

    /**
     * Pages a single item. The section goes under "k_section_item", which onCreate does not read,
     * so mFrontPageItem stays null for these fragments. tickStoryForSection then returns early and
     * onDestroyView skips the recently-viewed callback.
     */
    public static ContentPagerFragment newInstance(SectionItem sectionItem, ContentItem contentItem) {
        ContentPagerFragment f = new ContentPagerFragment();
        ArrayList<ContentItem> contentItems = new ArrayList<>();
        contentItems.add(contentItem);
        Bundle bundle = new Bundle();
        bundle.putParcelable("k_section_item", sectionItem);
        bundle.putString("k_content_item_id", contentItem.get_content_id());
        f.mContentItems = contentItems;
        sLatestContentItems = contentItems;
        f.setArguments(bundle);

        return f;
    }

    /**
     * Creates a throwaway FlowTextView only to call clearBackgroundThread when the fragment
     * pauses.
     */
    private void resetFowTextViewBackgroundThread() {
        FlowTextView textView = new FlowTextView(getContext());
        textView.clearBackgroundThread();
    }

    /**
     * Decides whether this swipe fetches an interstitial. Once 3,600,000 ms (60 × 60 × 1000) have
     * passed since mStartTime, the window restarts with the count at 1. A fetch happens when the
     * count is 5 or exceeds 5 by a multiple of 25: counts 5, 30 and 55 fetch, count 6 does not.
     */
    private void showInterstitialAd() {
        if ((System.currentTimeMillis() - mStartTime) >= (60 * 60 * 1000)) {
            mStartTime = System.currentTimeMillis();
            mArticleSwipeCount = 1;
        }

        if (mArticleSwipeCount == 5 || ((mArticleSwipeCount - 5) % 25 == 0)) {
            fetchInterstitialAd();
        }
    }

    /**
     * Counts a viewed story for the front page item's section. The name comes from the section
     * item, else from the taxonomy item; with neither, nothing is counted. The auto-enrol tag is
     * added and notification tracking refreshed only when the callback returns exactly 10, so the
     * tenth view triggers it and later views do not.
     */
    private void tickStoryForSection(int index) {
        String section_name;

        if(mFrontPageItem != null) {
            if (mFrontPageItem.getSectionItem() != null) {
                section_name = mFrontPageItem.getSectionItem().getName();
            } else if (mFrontPageItem.getTaxonomyItem() != null) {
                section_name = mFrontPageItem.getTaxonomyItem().getName();
            } else {
                return;
            }

            int numberOfStoriesViewedForHomeSection = mCallbacks.onTickStoryViewedInSection(mFrontPageItem.getName(), mContentItems.get(index).get_content_id());

            if (numberOfStoriesViewedForHomeSection == 10) {
                UAUtils.addTag(UAUtils.AUTO_ENROL_PREFIX + section_name, section_name);

                ((UniversalNewsApplication) getActivity().getApplication()).setNotificationTrackingState();
            }
        }
    }

    /**
     * Reports the story at index to analytics and ignores indexes past the adapter's count. The
     * story type string comes from the item's type code and, for type 0 and type 4 items, from
     * their children. Type codes without a case send no Omniture event, but Krux and Answers still
     * log them.
     */
    private void trackStory(final int index, OmnitureAnalytics.ArticleViewType articleViewType) {
        if (mContentItemPagerAdapter != null && index < mContentItemPagerAdapter.getCount()) {
            tickStoryForSection(index);

            final ContentItem contentItem = mContentItems.get(index);

            switch (contentItem.get_type()) {
                case 0:
                    if (contentItem.get_childContentItems().length > 0) { // Track story with multimedia child
                        // When the first child is a type 4 group, the group's own first child
                        // decides the reported type: 9 if that grandchild is type 3, otherwise 8.
                        // Any other first child reports its own type.
                        if (contentItem.get_childContentItems()[0].get_type() == 4) {
                            if (contentItem.get_childContentItems()[0].get_childContentItems().length > 0) {
                                final String story_type = (contentItem.get_childContentItems()[0].get_childContentItems()[0].get_type() == 3) ? ContentItem.getStringForType(9) : ContentItem.getStringForType(8);
                                doTrackStory(contentItem, story_type, index, articleViewType);
                            } else {
                                // Child items are not loaded yet, fetch them before tracking
                                new AsyncTask<ContentItem, Void, ContentItem[]>() {
                                    @Override
                                    protected ContentItem[] doInBackground(ContentItem... items) {
                                        // Loads the group on a background thread. Only a non-empty
                                        // child array counts as a result, so a null item and
                                        // missing children both lead to the fallback in
                                        // onPostExecute.
                                        ContentItem contentItem = DSWebCacheInterface.PullSingleContentItem(mBaseActivity, items[0].get_content_id(), items[0].getParent_id(), 0, 2, "full", "Gallery", true, null, false);

                                        if (contentItem != null && contentItem.get_childContentItems() != null && contentItem.get_childContentItems().length > 0)
                                            return contentItem.get_childContentItems();

                                        return null;
                                    }

                                    @Override
                                    protected void onPostExecute(ContentItem[] contentItems) {
                                        // onDestroy clears the adapter, so nothing is tracked
                                        // after teardown.
                                        if (mContentItemPagerAdapter == null) return;
                                        // No children falls back to type 4. With more than one
                                        // child, the first child picks 9 or 8; with exactly one
                                        // child, type 4 is reported. This event fires after Krux
                                        // and Answers below have already logged.
                                        if (contentItems == null) {
                                            doTrackStory(contentItem, ContentItem.getStringForType(4), index, articleViewType);
                                        } else {
                                            final String story_type = (contentItems.length > 1 ? (contentItems[0].get_type() == 3 ? ContentItem.getStringForType(9) : ContentItem.getStringForType(8)) : ContentItem.getStringForType(4));
                                            doTrackStory(contentItem, story_type, index, articleViewType);
                                        }
                                    }
                                }.execute(contentItem.get_childContentItems()[0]);
                            }

                        } else {
                            doTrackStory(contentItem, ContentItem.getStringForType(contentItem.get_childContentItems()[0].get_type()), index, articleViewType);
                        }
                    } else {
                        // A type 0 item with no children is reported as type 7.
                        doTrackStory(contentItem, ContentItem.getStringForType(7), index, articleViewType);
                    }
                    break;
                case 3:
                    doTrackStory(contentItem, ContentItem.getStringForType(3), index, articleViewType);
                    break;
                case 4:
                    // A group with no children sends no Omniture event. With two or more children,
                    // the first child picks 9 (when it is type 3) or 8; with one child, that
                    // child's own type is reported.
                    if (contentItem.get_childContentItems().length > 0) {
                        final String group_type = (contentItem.get_childContentItems().length > 1 ? (contentItem.get_childContentItems()[0].get_type() == 3 ? ContentItem.getStringForType(9) : ContentItem.getStringForType(8)) : ContentItem.getStringForType(contentItem.get_childContentItems()[0].get_type()));
                        doTrackStory(contentItem, group_type, index, articleViewType);
                    }
                    break;
                case 5:
                    doTrackStory(contentItem, ContentItem.getStringForType(5), index, articleViewType);
                    break;
                case 6:
                    doTrackStory(contentItem, ContentItem.getStringForType(6), index, articleViewType);
                    break;
            }

            // These two run for every tracked index whatever its type, even while the background
            // fetch above is still pending.
            KruxAnalytics.getSingleInstance().trackPageView(contentItem);

            Answers.getInstance().logContentView(new ContentViewEvent()
                    .putContentName(mContentItems.get(index).get_title())
                    .putContentType(ContentItem.getStringForType(mContentItems.get(index).get_type()))
                    .putContentId(mContentItems.get(index).get_content_id()));
        }
    }

    /**
     * EventBus calls this only while the fragment is registered, between onStart and onStop. It
     * moves one page forward, setting the adapter's link-in index before the pager moves and its
     * current item after, the same order used for the first page in onCreateView.
     */
    @Subscribe
    public void handleAdvanceArticleEvent(AdvanceArticleEvent event) {
        int index = mContentItemViewPager.getCurrentItem() + 1;
        mContentItemPagerAdapter.setLinkInIndex(index);
        mContentItemViewPager.setCurrentItem(index);
        mContentItemPagerAdapter.setCurrentItem(index);
    }

    /**
     * True when hashCode matches the fragment on the current page. It is false once onDestroy has
     * cleared the adapter, or when the adapter has no fragment at that page.
     */
    public boolean isSelectedFragment(int hashCode) {
        return mContentItemPagerAdapter != null && mContentItemPagerAdapter.getItem(mContentItemViewPager.getCurrentItem()) != null && (hashCode == mContentItemPagerAdapter.getItem(mContentItemViewPager.getCurrentItem()).hashCode());
    }

    /**
     * Marks a content item read if it is visible
     * @param indexPos index position of the content item to be marked read
     * @param isAuthorized If user is authorized
     */
    protected void markContentItemRead(int indexPos, boolean isAuthorized) {
        // Only the page in view is marked, so a neighbour set up off-screen is not counted as
        // read.
        if (indexPos == mContentItemViewPager.getCurrentItem() && isAuthorized) {
            mCallbacks.onMarkContentItemRead(mContentItems.get(indexPos).get_content_id());
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // Both casts must succeed; if the activity is not both a MainCallbacks and a
            // BaseActivity, attaching fails with the same message either way.
            mCallbacks = (MainCallbacks) activity;
            mBaseActivity = (BaseActivity) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement MainCallbacks.");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // In full-screen mode, any interstitial is torn down on a configuration change.
        if (isFullScreenAd)
            destroyInterstitialAdView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fragment rebuilt by the system has no instance list, so it takes the shared static
        // one.
        if (mContentItems == null) mContentItems = sLatestContentItems;

        Bundle bundle = getArguments();
        try {
            mFrontPageItem = bundle.getParcelable("k_front_page_item");
            mSelectedContentId = bundle.getString("k_content_item_id");
        } catch (BadParcelableException ex) {
            // If the arguments cannot be unparcelled, the fragment removes itself. The rest of
            // onCreate still runs, with mFrontPageItem and mSelectedContentId left null.
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        }

        // The same preferences file that onStop writes the interstitial counters to.
        preferences = getActivity().getSharedPreferences("secure_preferences", Context.MODE_PRIVATE);

        isFullScreenAd = getActivity().getResources().getBoolean(com.cyvarix.next.ct.R.bool.is_full_screen_interstitial_ad);

        // Enables the onCreateOptionsMenu call, which hides the toolbar logo.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        mBaseActivity.hideToolbarLogo();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restore preferences
        mStartTime = preferences.getLong("prefs_interstitial_ad_start_time", mStartTime);
        // The default is one below the field's start value, because the first swipe increments
        // before checking; that brings a fresh install to 1. This key's spelling must match the
        // one in onStop.
        mArticleSwipeCount = preferences.getInt("prefs_interstital_ad_swipe_count", mArticleSwipeCount-1);

        View view = inflater.inflate(com.cyvarix.next.ct.R.layout.fragment_content_pager, container, false);
        mInterstitialAdContainer = (RelativeLayout) view.findViewById(com.cyvarix.next.ct.R.id.interstitial_ad_container);
        ImageView adCloseBtn = (ImageView) mInterstitialAdContainer.findViewById(com.cyvarix.next.ct.R.id.ad_close_btn);

        // The close button starts the slide-down, whose end destroys the ad.
        adCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateDownInterstitialAd();
            }
        });

        mContentItemViewPager = (SelectivelyBoundedViewPager) view.findViewById(com.cyvarix.next.ct.R.id.vpPager);
        // The adapter reads the front page item from the arguments again, not from mFrontPageItem.
        mContentItemPagerAdapter = new ContentItemPagerAdapter(getChildFragmentManager(),
                mContentItems, (FrontPageItem) getArguments().getParcelable("k_front_page_item"), mCallbacks, getActivity());
        mContentItemViewPager.setAdapter(mContentItemPagerAdapter);
        mContentItemViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // do nothing
            }

            @Override
            public void onPageSelected(final int position) {
                // Incremented before showInterstitialAd so that this swipe counts toward the
                // threshold.
                mArticleSwipeCount++;
                /**
                 * Send force cancellation for possible player running on the other paged fragment.
                 */
                cancelOffScreenPlays(position);

                showInterstitialAd();

                // Reported as "<front page id>/<content id>"; mFrontPageItem must be non-null
                // here.
                mCallbacks.onRecentlyViewedArticleId(mFrontPageItem.getId() + "/" + mContentItemPagerAdapter.getItemData(position).get_content_id());

                Fragment fragment = mContentItemPagerAdapter.getItem(position);
                if(fragment instanceof ArticleDetailFragment) {
                    final ArticleDetailFragment articleDetailPageFragment = (ArticleDetailFragment) fragment;
                    // The fragment's own "page" argument serves as its index, and "isAuth"
                    // defaults to false.
                    markContentItemRead(articleDetailPageFragment.getArguments().getInt("page"), articleDetailPageFragment.getArguments().getBoolean("isAuth", false));
                    // If authorization has already answered and no meter is shown, the page is
                    // selected now. Otherwise selection waits for the authorization callback and
                    // happens only if it reports true.
                    if (articleDetailPageFragment.isAuthReturned() && !articleDetailPageFragment.isIsMeterShown()) {
                        articleDetailPageFragment.setSelected();
                        cancelOffScreenPlays(position);
                    } else {
                        articleDetailPageFragment.setIsAuthorizedCallback(new IsAuthorizedCallback() {
                            @Override
                            public void informIsAuthorized(boolean authorized) {
                                if (authorized)
                                    articleDetailPageFragment.setSelected();
                            }
                        });
                    }

                    // Captured now, so tracking deferred until the item loads still reports
                    // whether the meter was shown at swipe time.
                    final boolean isMeterShown = articleDetailPageFragment.isIsMeterShown();
                    if (!mContentItemPagerAdapter.getItemData(position).isIncomplete()) {
                        trackStory(position, isMeterShown ? OmnitureAnalytics.ArticleViewType.ArticlePreviewThroughSwipe : OmnitureAnalytics.ArticleViewType.ArticleViewThroughSwipe);
                    } else {
                        // An incomplete item is tracked when the adapter runs the task queued
                        // under its content id after loading.
                        mContentItemPagerAdapter.addPendingLoadedTask(mContentItemPagerAdapter.getItemData(position).get_content_id(), new GenericCallback() {
                            @Override
                            public void run() {
                                trackStory(position, isMeterShown ? OmnitureAnalytics.ArticleViewType.ArticlePreviewThroughSwipe : OmnitureAnalytics.ArticleViewType.ArticleViewThroughSwipe);
                            }
                        });
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // do nothing
            }
        });

        // Opens at the requested item, or at 0 when it is not in the list.
        final int index = getIndexForContentId(mSelectedContentId);

        mContentItemPagerAdapter.setLinkInIndex(index);
        mContentItemViewPager.setCurrentItem(index);
        mContentItemPagerAdapter.setCurrentItem(index);

        // The first page is set up differently from swiped pages. It is flagged for a meter track
        // on first load, its neighbours' playback is stopped after the authorization answer even
        // when unauthorized, and its views are reported as coming from home.
        final Fragment articleDetailFragment = mContentItemPagerAdapter.getItem(index);
        if (articleDetailFragment instanceof ArticleDetailFragment) {
            ((ArticleDetailFragment) mContentItemPagerAdapter.getItem(index)).setPendingFirstLoadedMeterTrack(true);
            final ArticleDetailFragment articleDetailPageFragment = (ArticleDetailFragment) articleDetailFragment;

            articleDetailPageFragment.setIsAuthorizedCallback(new IsAuthorizedCallback() {
                @Override
                public void informIsAuthorized(boolean authorized) {
                    if (authorized)
                        articleDetailPageFragment.setSelected();

                    cancelOffScreenPlays(index);
                }
            });

            markContentItemRead(articleDetailPageFragment.getArguments().getInt("page"), articleDetailPageFragment.getArguments().getBoolean("isAuth", false));

            // An incomplete first page is not tracked from here.
            if (!mContentItemPagerAdapter.getItemData(index).isIncomplete()) {
                trackStory(index, articleDetailPageFragment.isIsMeterShown() ? OmnitureAnalytics.ArticleViewType.ArticlePreviewFromHome : OmnitureAnalytics.ArticleViewType.ArticleViewFromHome);
            }
        } else {
            // When the fragment for the first page does not exist yet, the same setup is queued to
            // run once that item's content has loaded.
            if (mContentItemPagerAdapter != null && mContentItemPagerAdapter.getItemData(index) != null) {
                mContentItemPagerAdapter.addPendingLoadedTask(mContentItemPagerAdapter.getItemData(index).get_content_id(), new GenericCallback() {
                    @Override
                    public void run() {
                        if(mContentItemPagerAdapter != null) { //This just confirms that the fragment has not yet been purged
                            Fragment fragment = mContentItemPagerAdapter.getItem(index);
                            if (fragment instanceof ArticleDetailFragment) {
                                final ArticleDetailFragment articleDetailPageFragment = (ArticleDetailFragment) fragment;

                                articleDetailPageFragment.setPendingFirstLoadedMeterTrack(true);

                                articleDetailPageFragment.setIsAuthorizedCallback(new IsAuthorizedCallback() {
                                    @Override
                                    public void informIsAuthorized(boolean authorized) {
                                        if (authorized)
                                            articleDetailPageFragment.setSelected();

                                        cancelOffScreenPlays(index);
                                    }
                                });

                                markContentItemRead(articleDetailPageFragment.getArguments().getInt("page"), articleDetailPageFragment.getArguments().getBoolean("isAuth", false));

                                if (!mContentItemPagerAdapter.getItemData(index).isIncomplete()) {
                                    trackStory(index, articleDetailPageFragment.isIsMeterShown() ? OmnitureAnalytics.ArticleViewType.ArticlePreviewFromHome : OmnitureAnalytics.ArticleViewType.ArticleViewFromHome);
                                }
                            }
                        }
                    }
                });
            }
        }

        return view;
    }

    @Override
    public void onDestroy() {
        // Clearing the adapter is the signal that late callbacks check before acting, including
        // the background fetch in trackStory and the pending-load task queued in onCreateView.
        mContentItemPagerAdapter = null;

        // Restores the toolbar in case an interstitial hid it.
        mBaseActivity.showToolbar(R.id.container);

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Records the page in view as the view goes away. It skips the report when the front page
        // item is null or the index is past the end of the list.
        int savedItemIndex = mContentItemViewPager.getCurrentItem();
        if ((mFrontPageItem != null) && (mContentItems != null) && (savedItemIndex < mContentItems.size())) {
            mCallbacks.onRecentlyViewedArticleId(mFrontPageItem.getId() + "/" + mContentItems.get(savedItemIndex).get_content_id());
        }
    }

    @Override
    public void onPause() {
        // Runs on every pause, before the superclass call.
        resetFowTextViewBackgroundThread();
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so handleAdvanceArticleEvent receives events only
        // while the fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Save preferences
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("prefs_interstitial_ad_start_time", mStartTime);
        editor.putInt("prefs_interstital_ad_swipe_count", mArticleSwipeCount);
        editor.apply();

        EventBus.getDefault().unregister(this);
    }

    /**
     * Makes the pager consume edge scrolls when blockPaging is true; it does nothing before the
     * view is created.
     */
    public void setBlockNestedPaging(boolean blockPaging) {
        if (mContentItemViewPager != null) {
            mContentItemViewPager.setConsumeEdgeScroll(blockPaging);
        }
    }
}
