/*
 * Shows a gallery of child content items in a pager, with a page counter and a caption overlay
 * that fades in, stays for a set time and then fades out. The arguments carry the front page,
 * content and parent items. Child items handed in before the fragment is added are kept until
 * onCreateView, which then builds the MixedMediaPagerAdapter. Each page selection stores the
 * position, redraws the counter and caption, stops videos on the neighbouring pages, starts one on
 * the new page and logs the view to analytics. The caption fade runs through fadeInCaption, then
 * fadeOutCaption, then the delayed dofadeOutCaption, and ends in hideCaption.
 */
package com.ixrovex.universalnews.contentdisplay;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.cyvarix.next.ct.R;
import com.cyvarix.next.data.dataobjects.ContentItem;
import com.cyvarix.next.data.dataobjects.FrontPageItem;
import com.ixrovex.authentication.management.AuthManager;
import com.ixrovex.tracking.OmnitureAnalytics;
import com.ixrovex.universalnews.customviews.SelectivelyBoundedViewPager;
import com.ixrovex.universalnews.customviews.TouchImageView;
import com.ixrovex.universalnews.util.UIUtilities;

import java.util.ArrayList;

public class MediaGalleryFragment extends Fragment {

    String TAG = MediaGalleryFragment.class.getSimpleName();

    private View mParentContainer;
    private NestedScrollView mCaptionScrollView;
    private TextView mPageIndicator, mCaptionTextView;
    private MixedMediaPagerAdapter mMixedMediaPagerAdapter;
    private SelectivelyBoundedViewPager mMixedMediaPager;

    /**
     * Pager index of the selected page, set by onPageSelected and used for stopping playback, for
     * the image view lookup and for deferred autoplay.
     */
    private int mCurrentPosition = 0;
    private boolean mIsFullScreen = false;
    /**
     * Set when setSelected runs before the adapter exists, so that the new adapter is told to
     * autoplay mCurrentPosition.
     */
    private boolean mAutoPlay = false;
    /**
     * mWaitForAttach marks that child items arrived before the fragment was added, so onCreateView
     * builds the adapter. mLoadFullScreen asks for the gallery to be enlarged once the adapter is
     * set.
     */
    private boolean mWaitForAttach = false, mLoadFullScreen = false;
    /**
     * When false, showCaption hides the caption text instead of revealing the caption area.
     */
    private boolean mEnableCaption = true;

    /**
     * Created in onCreate, so it runs posted callbacks on the thread that created the fragment. It
     * holds the delayed fade-out.
     */
    private Handler mHandler;
    private ContentItem mContentItem;

    private ContentItem mParentItem;
    /**
     * Points to this fragment and is used for the isAdded checks and for resource lookups.
     */
    private MediaGalleryFragment mFragment;

    /**
     * Created lazily and reused. Their hasEnded state lets showCaptionIfNotAlreadyShown tell
     * whether a fade is running.
     */
    private Animation mFadeInCaptionAnimation, mFadeOutCaptionAnimation;

    private ArrayList<ContentItem> mChildPhotoItems;

    private PageChangeListener mContentLoadListener;

    /**
     * Callers must pass a non-null parent item, because building the adapter reads its alternate
     * thumbnail URL. The front page item is read back only when the adapter is built.
     */
    public static MediaGalleryFragment newInstance(FrontPageItem fpi, ContentItem item, ContentItem parentItem) {

        MediaGalleryFragment f = new MediaGalleryFragment();

        Bundle args = new Bundle();
        args.putParcelable("k_front_page_item", fpi);
        args.putParcelable("k_content_item", item);
        args.putParcelable("k_parent_item", parentItem);
        f.setArguments(args);

        return f;

    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragment = this;
        mHandler = new Handler();

        // Only the content and parent items are kept in fields; the front page item stays in the
        // arguments.
        mContentItem = getArguments().getParcelable("k_content_item");
        mParentItem = getArguments().getParcelable("k_parent_item");
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_media_pager, container, false);

        // Parent container relative layout for the overall view
        mParentContainer = v.findViewById(R.id.rlPhotoVideoContainer);

        // Text view for page indicator
        mPageIndicator = (TextView) v.findViewById(R.id.tvPageIndicator);
        mCaptionTextView = (TextView) v.findViewById(R.id.tvMediaCaption);
        mCaptionScrollView = (NestedScrollView) v.findViewById(R.id.tvMediaCaptionSCrollView);

        // View pager for the images/videos
        mMixedMediaPager = (SelectivelyBoundedViewPager) v.findViewById(R.id.vpPhotoVideoPager);

        // Applies the items handed to setupAndApplyAdapterWithChildItems before the fragment was
        // added, now that the pager view exists.
        if (mWaitForAttach) {
            mWaitForAttach = false;
            setupAndApplyAdapterWithChildItems(mChildPhotoItems);
        }

        return v;
    }

    /**
     * When the adapter shows an interstitial, position 9 is the ad page and later positions are
     * shifted back past it. For example, with 12 items and the ad, getCount is 13, so displayCount
     * is 12: position 11 shows 11/12 and position 0 shows 1/12. With 9 items the ad is the last of
     * 10 pages, and the counter goes up to 9/9.
     */
    private void managePageIndicator(int position) {
        if (position == 9 && mMixedMediaPagerAdapter.getShowIntersticial()){
            mPageIndicator.setText(mFragment.getActivity().getResources().getString(R.string.advertisement_label));
        } else {
            // Get the counts...
            int itemCount = mMixedMediaPagerAdapter.getCount();
            int itemPosition = position;
            int displayCount = itemCount;

            if (itemPosition > 9 && mMixedMediaPagerAdapter.getShowIntersticial()){
                itemPosition = position - 1;
            }

            // The ad adds a page only when there are 9 or more items, so a count of 10 or more
            // with the flag set means one page is the ad.
            if (itemCount >= 10 && mMixedMediaPagerAdapter.getShowIntersticial()){
                displayCount = itemCount - 1;
            }

            mPageIndicator.setText(itemPosition + 1 + "/" + displayCount);
        }
    }

    /**
     * getItemData returns null for the ad page and for positions past the list, which clears the
     * caption. Otherwise brief and credit come from the same item.
     */
    private void manageCaption(int position) {
        if (mMixedMediaPagerAdapter.getItemData(position) != null) {
            String caption = mMixedMediaPagerAdapter.getItemData(position).get_brief();
            ContentItem item = mMixedMediaPagerAdapter.getItemData(position);
            if (item != null)
                setCaption(caption, item.get_credit());
        } else {
            setCaption("", "");
        }
    }

    private void refreshOverlayStates(int position) {
        // With a single page the indicator text is left unchanged.
        if (mMixedMediaPagerAdapter.getCount() > 1) {
            // Handle page indicator
           managePageIndicator(position);
        }
        // Handle caption redraw
        manageCaption(position);
    }

    public boolean isFullScreen() {
        return mIsFullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        setFullScreen(fullScreen, true);
    }

    /**
     * Records the state and, when asked, passes the same flag to setBlockNestedPaging. The
     * single-argument form always does both.
     */
    public void setFullScreen(boolean fullScreen, boolean blockNestedSlidingFromParent) {
        mIsFullScreen = fullScreen;

        if (blockNestedSlidingFromParent) {
            setBlockNestedPaging(fullScreen);
        }
    }

    /**
     * Does nothing before the adapter is built, and stops only a video at the page last reported
     * as selected.
     */
    public void stopPlayback() {
        if (mMixedMediaPagerAdapter != null) {
            mMixedMediaPagerAdapter.stopPlayback(mCurrentPosition);
        }
    }

    /**
     * Runs only while the fragment is added, since it needs its resources and the caption views
     * from onCreateView. A null or empty caption or credit becomes an empty string before the span
     * is built.
     */
    public void setCaption(String caption, String credit) {

        if (mFragment.isAdded()) {

            // check for valid caption
            if (TextUtils.isEmpty(caption))
                caption = "";

            // check for valid credit
            if (TextUtils.isEmpty(credit))
                credit = "";

            SpannableStringBuilder captionStyle = UIUtilities.buildCaptionSpan(mFragment.getResources(), caption, credit);

            mCaptionTextView.setText(captionStyle);

            // scroll back to top
            mCaptionScrollView.scrollTo(0, 0);

            mCaptionTextView.requestFocus();

            // On API 23 and later, any scroll of the caption cancels the pending fade-out and
            // restarts the on-screen timer, so the caption stays while it is being read. Older
            // versions fade on the fixed timer. The listener is replaced on each call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mCaptionScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                    @Override
                    public void onScrollChange(View view, int i, int i1, int i2, int i3) {
                        mHandler.removeCallbacks(mDelayedFadeOutRunnable);
                        fadeOutCaption();
                    }
                });
            }
        }
    }

    /**
     * Cancels any pending fade-out and any running animation before hiding, so dofadeOutCaption
     * cannot run later on a caption that is already hidden.
     */
    public void hideCaption() {
        mHandler.removeCallbacks(mDelayedFadeOutRunnable);
        mCaptionScrollView.clearAnimation();
        mCaptionScrollView.setVisibility(View.GONE);
    }

    public void enableCaption(boolean enable) {
        mEnableCaption = enable;
    }

    /**
     * When captions are disabled only the text view is hidden. An empty caption hides the whole
     * scroll area instead of showing it.
     */
    public void showCaption() {
        if (!mEnableCaption) {
            mCaptionTextView.setVisibility(View.GONE);
            return;
        }

        if (mCaptionTextView != null) {
            if (mCaptionTextView.getText().length() <= 0) {
                hideCaption();
            } else {
                mCaptionScrollView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Kept as one instance so that removeCallbacks can cancel the posted fade-out by reference.
     */
    private Runnable mDelayedFadeOutRunnable = new Runnable() {
        @Override
        public void run() {
            dofadeOutCaption();
        }
    };

    /**
     * Starts the caption cycle: fade in, then, when the animation ends, fadeOutCaption schedules
     * the fade-out after the on-screen time. An empty caption is hidden instead.
     */
    public void fadeInCaption() {

        // this runnble needs to be removed if it exists, to avoid multiple fade out
        if (mHandler != null) mHandler.removeCallbacks(mDelayedFadeOutRunnable);

        if (mFragment.isAdded()) {

            // If no captions, ensure GONE value.
            if (mCaptionTextView.getText().length() <= 0) {
                hideCaption();
            } else {
                if (mFadeInCaptionAnimation == null) {
                    mFadeInCaptionAnimation = new AlphaAnimation(0.0f, 1.0f);

                }

                showCaption();
                // The reused animation gets its duration and listener again on each call, which
                // keeps the chain from fade-in to fade-out.
                mFadeInCaptionAnimation.setDuration(getResources().getInteger(R.integer.caption_text_fade_time_milliseconds));
                mFadeInCaptionAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        fadeOutCaption();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                mCaptionScrollView.startAnimation(mFadeInCaptionAnimation);
            }
        }
    }

    /**
     * Does not fade right away. It replaces any pending fade-out with one posted after the
     * on-screen time, so repeated calls push the fade back.
     */
    public void fadeOutCaption() {
        mHandler.removeCallbacks(mDelayedFadeOutRunnable);

        if (mFragment.isAdded()) {
            mHandler.postDelayed(mDelayedFadeOutRunnable, getResources().getInteger(R.integer.caption_text_on_screen_time_milliseconds));
        }
    }

    /**
     * Fades from full to zero opacity, then hideCaption sets GONE. Without that step the view
     * would return to full opacity when the animation ends, because AlphaAnimation does not keep
     * its end state by default.
     */
    private void dofadeOutCaption() {
        if (mFragment.isAdded()) {
            if (mFadeOutCaptionAnimation == null) {
                mFadeOutCaptionAnimation = new AlphaAnimation(1.0f, 0.0f);
            }

            mFadeOutCaptionAnimation.setDuration(getResources().getInteger(R.integer.caption_text_fade_time_milliseconds));
            mFadeOutCaptionAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    hideCaption();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            mCaptionScrollView.startAnimation(mFadeOutCaptionAnimation);
        }
    }

    /**
     * Toggles the caption only while no fade is running. A hidden caption fades in; a visible one
     * starts fading out at once, without waiting for the on-screen time.
     */
    public void showCaptionIfNotAlreadyShown() {
        if ((mFadeInCaptionAnimation == null || mFadeInCaptionAnimation.hasEnded()) &&
                (mFadeOutCaptionAnimation == null || mFadeOutCaptionAnimation.hasEnded())) {

            if (mCaptionScrollView.getVisibility() == View.GONE) {
                fadeInCaption();
            } else {
                dofadeOutCaption();
            }
        }
    }

    /**
     * Hides the page indicator while nested paging is blocked and shows it again when paging is
     * released.
     */
    public void setBlockNestedPaging(boolean block) {
        mMixedMediaPager.setConsumeEdgeScroll(block);
        suppressPageIndicator(block);
    }

    public void suppressPageIndicator(boolean suppress) {
        if (suppress) {
            mPageIndicator.setVisibility(View.GONE);
        } else {
            mPageIndicator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * May be called before the fragment is added. In that case the items are stored and
     * onCreateView builds the adapter later.
     */
    public void setupAndApplyAdapterWithChildItems(ArrayList<ContentItem> images) {

        // store our images just in case we aren't ready to create our adapter
        mChildPhotoItems = images;

        // Create our adapter
        if (!isAdded()) {
            mWaitForAttach = true;
        } else {
            boolean showInetersticial = false;
            // The interstitial ad is turned on when the first child item has type 5, which the
            // adapter shows as an image, or type 6.
            if (images != null && images.size() > 0 && (images.get(0).get_type() == 6 || images.get(0).get_type() == 5)) {
                showInetersticial = true;
            }
            // Needs a non-null mParentItem and the front page item from the arguments. The child
            // fragment manager makes the pages belong to this fragment.
            mMixedMediaPagerAdapter = new MixedMediaPagerAdapter(getChildFragmentManager(), images,(FrontPageItem) getArguments().getParcelable("k_front_page_item"),
                                        mParentItem.getAlternate_thumbnail_url(), showInetersticial);
            // Forwards a setSelected call that arrived before the adapter existed.
            if (mAutoPlay) mMixedMediaPagerAdapter.setSelected(mCurrentPosition);
            mMixedMediaPager.setAdapter(mMixedMediaPagerAdapter);
            mMixedMediaPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Stored first, so that stopPlayback and getImageView use the new page.
                    mCurrentPosition = position;
                    refreshOverlayStates(position);
                    // In full screen, each page change restarts the caption fade and notifies
                    // mContentLoadListener, which must be set by then.
                    if (mIsFullScreen) {
                        fadeInCaption();
                        mContentLoadListener.onPageChanged();

                    }
                    String masterId = AuthManager.Instance.getMasterId(getActivity());
                    // The ad page has no item data, so it neither stops nor starts videos and is
                    // not tracked.
                    if (mMixedMediaPagerAdapter.getItemData(position) != null) {
                        // Stops videos on both neighbours and attempts autoplay on this page.
                        mMixedMediaPagerAdapter.configureAtIndex(position);
                        manageCaption(position);
                        OmnitureAnalytics.getSingleInstance().trackGalleryView(getActivity(), mContentItem, mParentItem,
                                position, mMixedMediaPagerAdapter.getItemData(position).get_content_id(),
                                mIsFullScreen, AuthManager.Instance.isLoggedIn(), masterId);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });

            // The pager does not report the first page through onPageSelected, so the overlay is
            // set up for position 0 here.
            refreshOverlayStates(0);
            // Requires the parent fragment to be an ArticleDetailFragment. Posted, so the pager has
            // made its first page (the image view that the enlarged gallery refits) in its layout.
            if (mLoadFullScreen) mMixedMediaPager.post(new Runnable() {
                @Override
                public void run() {
                    (( ArticleDetailFragment)getParentFragment()).enlargeGallery(true);
                }
            });
        }

    }

    /**
     * Before the adapter exists, the request is remembered and applied in
     * setupAndApplyAdapterWithChildItems.
     */
    public void setSelected() {
        if (mMixedMediaPagerAdapter != null) {
            mMixedMediaPagerAdapter.setSelected(mCurrentPosition);
        } else {
            mAutoPlay = true;
        }
    }

    /**
     * Must be set before the adapter is built to take effect.
     */
    public void setLoadFullScreen(boolean b) {
        this.mLoadFullScreen = b;
    }

    public void startNextVideo(){
        if (hasAnotherVideo()){
            mMixedMediaPager.setCurrentItem( mMixedMediaPager.getCurrentItem() + 1);
        }

    }

    /**
     * Checks only that a later page exists, whatever its kind, including the ad page.
     */
    public boolean hasAnotherVideo(){
        return mMixedMediaPager.getCurrentItem() + 1 < mMixedMediaPagerAdapter.getCount();
    }

    /**
     * Returns whatever fragment is tracked at the pager's current page, which may be an image or
     * ad fragment, or null.
     */
    public Fragment getActiveVideoFragment(){
        return mMixedMediaPagerAdapter == null ? null : mMixedMediaPagerAdapter.getVideoPlayerFragment(mMixedMediaPager.getCurrentItem());
    }

    /**
     * Uses mCurrentPosition and needs the adapter to be built. Returns null when that page is not
     * an image fragment.
     */
    public TouchImageView getImageView(){
        return mMixedMediaPagerAdapter.getImageView(mCurrentPosition);
    }


    public void setContentLoadListener(PageChangeListener listener) {
        this.mContentLoadListener =  listener;
    }

    public SelectivelyBoundedViewPager getMixedMediaPager() {
        return mMixedMediaPager;
    }

    public MixedMediaPagerAdapter getMixedMediaPagerAdapter() {
        return mMixedMediaPagerAdapter;
    }
}
