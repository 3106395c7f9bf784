/*
 * Runs one article's detail page: the article body as a child fragment (a web fragment for HTML
 * stories, a content fragment otherwise), an optional media gallery above it, a top ad, and a
 * meter-wall slot that is filled or cleared by the AuthListener callbacks. A scroll listener on
 * the custom scroll view drives most runtime behaviour: it sets the pinch hit band, positions the
 * video container by hand, and flips a playing video between lead-art and mini-player sizes. Pinch
 * gestures enlarge or shrink the photo gallery to full screen, and orientation changes flip a
 * playing video to or from full screen. The options menu shares a shortened link to the current
 * item and toggles the saved state, and the scroll offset is kept per content id in
 * SharedPreferences. The lifecycle sets things up in order: onAttach stores the activity and
 * callbacks, onCreate reads the arguments, onCreateView binds the views, and onActivityCreated
 * injects the children and starts the authorization check.
 */
package com.ixrovex.universalnews.contentdisplay;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ShareActionProvider;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.cyvarix.next.UniversalNewsApplication;
import com.cyvarix.next.ct.R;
import com.cyvarix.next.data.DSCacheAccessHelper;
import com.cyvarix.next.data.DSWebCacheInterface;
import com.cyvarix.next.data.dataobjects.ContentItem;
import com.cyvarix.next.data.dataobjects.FrontPageItem;
import com.cyvarix.next.util.NetworkUtilities;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.ixrovex.authentication.management.AuthListener;
import com.ixrovex.authentication.management.AuthManager;
import com.ixrovex.tracking.OmnitureAnalytics;
import com.ixrovex.universalnews.BaseActivity;
import com.ixrovex.universalnews.MainCallbacks;
import com.ixrovex.universalnews.animations.RepositionYAnimation;
import com.ixrovex.universalnews.animations.ResizeHeightAnimation;
import com.ixrovex.universalnews.animations.ScaleBounceAnimation;
import com.ixrovex.universalnews.customviews.AdMobDFP;
import com.ixrovex.universalnews.customviews.ProportionalAutoScaledMaskView;
import com.ixrovex.universalnews.customviews.ScrollChangedScrollView;
import com.ixrovex.universalnews.customviews.ScrollViewListener;
import com.ixrovex.universalnews.util.AlreadyReadManager;
import com.ixrovex.universalnews.util.BitlyClient;
import com.ixrovex.universalnews.util.ContentUtilities;
import com.ixrovex.universalnews.util.IsAuthorizedCallback;
import com.ixrovex.universalnews.util.UIUtilities;
import com.ixrovex.universalnews.util.VolleySingleton;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AuthListener because checkAuthorization passes this fragment to AuthManager, and the
 * result comes back through onAuthSuccess, onAuthFailure or onAuthDismiss.
 */
public class ArticleDetailFragment extends Fragment implements AuthListener {

    private String TAG = ArticleDetailFragment.class.getSimpleName();
    /**
     * Created in onCreate and registered for the save-article deep-link action. Its only job is to
     * invalidate the options menu so that onPrepareOptionsMenu reads the saved state again.
     * onDestroy unregisters it.
     */
    private BroadcastReceiver mSaveBroadcastReceiver;
    /**
     * Set in onPrepareOptionsMenu and read by the save handler, which sets the icon level to 1
     * when the article is saved and 0 when it is not.
     */
    private MenuItem mSaveMenuItem;
    private ArticleDetailContentFragment mArticleDetailContentFragment;
    private ScrollChangedScrollView mScrollView;
    private SharedPreferences mSharedPreferences;
    private MediaGalleryFragment mMediaGalleryFragment;
    private ContentItem mContentItem;
    /**
     * The application object, used only to reach the save manager. It is assigned in onAttach.
     */
    private UniversalNewsApplication App;
    private View mRootView;
    /**
     * Holds the photo gallery. It stays in the normal layout flow and is resized by the enlarge
     * and shrink animations.
     */
    private ProportionalAutoScaledMaskView mGalleryContainer;
    /**
     * Holds the video gallery. Unlike the photo container, its Y is set by hand on every scroll so
     * that it can pin to the top as a mini player. setLayoutProportion gives both containers the
     * same ratio.
     */
    private ProportionalAutoScaledMaskView mVideoGalleryContainer;
    /**
     * The top ad slot. Its measured height is the offset at which the gallery starts, so it feeds
     * every gallery Y calculation. It is hidden while a gallery or video is full screen.
     */
    private View mAdContainerView;
    private MainCallbacks mCallbacks;
    /**
     * Stored by onAuthFailure through setAuthFailType.
     */
    private AuthManager.AuthType mAuthFailType;
    /**
     * Set to this in onCreate. It gives a context for window size, tracking and the background
     * loader, and is null before onCreate runs.
     */
    private Fragment mFragment;
    private FrontPageItem mFrontPageItem;
    private Activity mActivity;
    /**
     * Kept so that isFullScreenAnimating can ask hasEnded. resetFullscreenAnimations nulls it at
     * the start of each pinch.
     */
    private ResizeHeightAnimation mEnlargeAnimation;
    private ResizeHeightAnimation mShrinkAnimation;
    /**
     * The display height in pixels from getDisplayMetrics. It goes stale after rotation until
     * getDisplayMetrics runs again.
     */
    private float mScreenHeight;
    private float mDensity;
    /**
     * Set true when the user closes the mini player, which stops flipToMiniPlayer and the top
     * pinning in handleVideoGalleryPosition. It is cleared when playback resumes or when the page
     * is scrolled back within 5 px of the top.
     */
    private boolean mMiniPlayerClosed = false;
    /**
     * True while the video container is shrunk to mini-player height. It is set before the shrink
     * animation starts so that later scroll events do not start a second one.
     */
    private boolean mIsInMiniPlayerMode = false;
    /**
     * True while a finger drags the mini player. handleVideoGalleryPosition skips its updates
     * during a drag so that scroll positioning does not fight the finger.
     */
    private boolean mIsInDragMode = false;
    /**
     * Portrait height and Y captured by flipFullScreen and restored by flipBackFromFullScreen.
     * Both stay at -1 until the first flip to full screen.
     */
    private int mPortraitVideoHeight = -1;
    private float mPortraitY = -1;
    /**
     * The last orientation the flip methods handled. It starts at 0, so the first real orientation
     * always differs. Because both flip methods act only when the current orientation differs,
     * calling them again for the same orientation does nothing.
     */
    private int mLastOrient = 0;
    /**
     * The Y the gallery would have if it scrolled with the content: ad height minus scroll offset.
     * For example, a 150 px ad with scrollY 400 gives -250.
     */
    private float mRegularGalleryPos = 0;
    /**
     * Re-entry guard that stops the save action from running twice at once.
     */
    private boolean isSaving = false;
    /**
     * mIsDestroyed makes a late gallery load result get dropped. mIsMeterShown keeps setSelected
     * from starting the gallery behind the meter wall. mIsAtive is true only between onResume and
     * onPause. mStartGalleryFull asks for the gallery to open full screen.
     */
    private boolean mIsDestroyed,
            mIsMeterShown = false,
            mIsAtive = false,
            mStartGalleryFull = false;
    /**
     * Set by setSelected and cleared by stopPlayback. onConfigurationChanged reacts to rotation
     * only while this is true.
     */
    private boolean mIsSelected = false;
    private boolean mAutoPlayed = false;
    private boolean mIsAuthReturned = false;
    /**
     * Remembers a setSelected call that arrived before the gallery fragment existed.
     * injectGalleryFragment applies it once the gallery is created.
     */
    private boolean mPendingSetSelected = false;
    /**
     * Armed by onScaleBegin and cleared after the first full-screen toggle, so one pinch toggles
     * at most once.
     */
    private boolean mScaleTripped = false;
    /**
     * Set true when an enlarge or shrink animation ends, and false when a pinch starts a toggle.
     * onScaleEnd uses it to choose between toggling again and refitting.
     */
    private boolean mScaleFinished = false;
    /**
     * refitImage animates the zoom back to 1 only when this is set, and clears it as it does so.
     */
    private boolean mPendingScreenFit = false;
    private boolean mFullScreenToggled = false;

    /**
     * Taken from the share menu item. setShareIntent skips applying the intent while this is null.
     */
    private ShareActionProvider mShareActionProvider;

    /**
     * Event time recorded at pinch start.
     */
    private long mPinchEventStartTime = 0;

    /**
     * Chooses the photo ratio in getScaleRatio. It is kept so that the no-argument
     * setLayoutProportion reuses the last choice.
     */
    boolean mIsPhotoGallery = false;

    /**
     * Lead-art label sent to tracking. It is null until a gallery is injected or initChildren
     * finds no lead art, and onAuthDismiss uses that null to decide between tracking now and
     * deferring.
     */
    String mLeadArtType = null;

    /**
     * One-shot listener: each auth outcome informs it once and then clears it.
     */
    private IsAuthorizedCallback mIsAuthorizedCallback;

    private GoogleApiClient mGoogleApiClient;
    private Uri mGoogleApiPageWebURL;
    private Uri mGoogleApiPageAppURI;
    private String mGoogleApiPageTitle;
    /**
     * Set when the meter is dismissed before the lead-art label is known. Gallery injection then
     * sends the deferred click-through event once the label exists.
     */
    private boolean mPendingFirstLoadedMeterTrack = false;


    /**
     * Fragments need a public no-argument constructor because the framework uses it to recreate
     * them. newInstance passes the data through arguments instead.
     */
    public ArticleDetailFragment() {
    }

    /**
     * Puts all inputs in the argument bundle, which survives recreation. onCreate and the inject
     * methods read them back under the same keys.
     */
    public static ArticleDetailFragment newInstance(FrontPageItem frontPageItem, ContentItem contentItem, String nextArticleTitle) {
        ArticleDetailFragment fragment = new ArticleDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable("k_front_page_item", frontPageItem);
        args.putParcelable("k_content_item", contentItem);
        args.putString("k_next_article_title", nextArticleTitle);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Treats the close as a user request with no finger travel.
     */
    private void closeVideoPlayer() {
        closeVideoPlayer(true);
    }

    private void closeVideoPlayer(boolean userDismissed) {
        closeVideoPlayer(userDismissed, 0);
    }

    /**
     * Does nothing while the scroll view is still scrolling. Only a user request sets
     * mMiniPlayerClosed, so an automatic close at the end of playback lets the mini player open
     * again later. After 200 ms it pauses the video and runs, together, a vertical move and a
     * resize back to lead-art height. The move offset is regular position minus current Y plus
     * finger travel; for example, -300 - (-40) + (-40) gives -300.
     */
    private void closeVideoPlayer(final boolean isUserRequest, final float fingerTravel) {

        if (!mScrollView.isScrolling()) {
            mMiniPlayerClosed = isUserRequest;
            mIsInDragMode = false;

            mCallbacks.onLockPortrait(true);
            mVideoGalleryContainer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    final BrightcoveVideoViewFragment vf = (BrightcoveVideoViewFragment) ((VideoFragment) mMediaGalleryFragment.getActiveVideoFragment()).getVideoPlayerFragment();

                    if (vf != null) {
                        vf.pauseVideo();
                    }

                    // The fragment may have detached during the delay, and getResources needs an
                    // attached fragment.
                    if (ArticleDetailFragment.this.isAdded()) {

                        RepositionYAnimation rya = new RepositionYAnimation(mVideoGalleryContainer, mRegularGalleryPos - mVideoGalleryContainer.getY() + fingerTravel);
                        rya.setDuration(getResources().getInteger(R.integer.gallery_transition_time));

                        AnimationSet as = new AnimationSet(false);
                        as.addAnimation(rya);

                        // Mini mode is cleared before the lead-art animation is built. Passing
                        // false keeps that animation from recording a resize, so only the callers
                        // that need one record it.
                        mIsInMiniPlayerMode = false;
                        Animation a2 = getLeadArtPlayerAnimation(false);
                        as.addAnimation(a2);

                        mVideoGalleryContainer.startAnimation(as);
                    }
                }
            }, 200);
        }
    }

    /**
     * Wires the mini-player controls of the given video fragment: its title, an ad-loading
     * placeholder, playback callbacks, the close button and the mute button. flipToMiniPlayer and
     * startNextVideo call it. It does nothing when the fragment has no player.
     */
    private void configureVideoFragment(final VideoFragment vf) {
        //Grab the miniplayer fragment we created
        final BrightcoveVideoViewFragment vff = (BrightcoveVideoViewFragment) vf.getVideoPlayerFragment();
        if (vff != null) {

            final TextView tref = (TextView) vf.findViewById(R.id.video_title);

            // The title comes from the gallery page shown in the pager, not from the article, so
            // it follows the video being played.
            String vttl = mMediaGalleryFragment.getMixedMediaPagerAdapter().getItemData(mMediaGalleryFragment.getMixedMediaPager().getCurrentItem()).get_title();
            tref.setText(Html.fromHtml(vttl));

            // While the feature video is not yet playing, the title area shows the loading text.
            // adFinished later puts the HTML title back.
            if (!vff.isFeatureVideoPlaying()) {
                tref.setText(R.string.miniplayer_ad_loading);
            }
            final String sttl = vttl;
            vff.addVideoPlayCallback(new VideoPlayCallback() {
                @Override
                public void start() {
                }

                @Override
                public void adFinished() {
                    tref.setText(Html.fromHtml(sttl));
                }

                @Override
                public void play() {
                    mMiniPlayerClosed = false;
                }

                @Override
                public void pause() {

                }

                @Override
                public void finished(int progress) {

                    // Closes on its own only when minimized or full screen and either no further
                    // video exists or the device is offline. Passing false leaves
                    // mMiniPlayerClosed unset.
                    if (mIsInMiniPlayerMode || mMediaGalleryFragment.isFullScreen()) {
                        if (!mMediaGalleryFragment.hasAnotherVideo() || !NetworkUtilities.isOnline(mActivity)) {
                            closeVideoPlayer(false);
                        }
                    }
                }
            });


            // A close tap is a user request, so the resize is recorded as user-generated.
            vf.findViewById(com.urbanairship.R.id.close_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Close the player & the button itself and pause the video.
                    closeVideoPlayer();
                    trackResize(true);
                }
            });

            final ImageButton muteUnMuteButton = (ImageButton) vf.findViewById(R.id.mute_unmute_mini);
            // The icon shows the opposite action: a muted player shows the unmute icon.
            muteUnMuteButton.setImageResource(vff.getMute() ? R.drawable.unmute_mini : R.drawable.mute_mini);
            muteUnMuteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The current state is read first, and the icon and the player are both set
                    // from its inverse, so they stay in step.
                    boolean muteState = vff.getMute();
                    muteUnMuteButton.setImageResource(!muteState ? R.drawable.unmute_mini : R.drawable.mute_mini);
                    vff.setMute(!muteState);
                }
            });
        }
    }

    /**
     * The lead art is chosen first and then the body. A source type containing "htmlstory" in any
     * letter case gets the web body.
     */
    private void displayArticle() {

        initChildren();
        if (mContentItem.getSource_type().toLowerCase().contains("htmlstory")) {
            injectHTMLContentFragment();
        } else {
            injectContentFragment();
        }
        showContentScroller();
    }

    /**
     * Type 3, or type 4 whose first child is type 3, goes to the video container. Every other case
     * goes to the photo container. The transactions allow state loss because this may run from the
     * background loader's completion after state has been saved.
     */
    private void doInjectOfGallery(ContentItem parentContentItem,
                                   ArrayList<ContentItem> childContentItems) {

        if (parentContentItem.get_type() == 3 ||
                (parentContentItem.get_type() == 4 &&
                        childContentItems.size() > 0 &&
                        childContentItems.get(0).get_type() == 3)) {
            //Inject video gallery
            mVideoGalleryContainer.setVisibility(View.VISIBLE);
            mGalleryContainer.setVisibility(View.VISIBLE);
            mMediaGalleryFragment.enableCaption(false);
            mRootView.findViewById(R.id.gallery_loading).setVisibility(View.GONE);
            FragmentManager fm = getChildFragmentManager();
            fm.beginTransaction().replace(R.id.video_gallery_container, mMediaGalleryFragment).commitAllowingStateLoss();
            // The ad is not measured yet, so the position is set on the next layout pass. That
            // flag also lets the call run before any video fragment is active.
            handleVideoGalleryPosition(0, true);
        } else {
            mGalleryContainer.setVisibility(View.VISIBLE);
            FragmentManager fm = getChildFragmentManager();
            fm.beginTransaction().replace(R.id.gallery_container, mMediaGalleryFragment).commitAllowingStateLoss();
        }


        // The label is computed only outside ArticleActivity. Two or more children give the type 9
        // label when the first child is type 3 and the type 8 label otherwise. One child gives
        // that child's label, and none gives the parent's. For example, three children with a type
        // 3 first child give the type 9 label.
        if (!(getActivity() instanceof ArticleActivity)) {
            mLeadArtType = ContentItem.getStringForType(4);
            if (childContentItems.size() > 1) {
                if (childContentItems.get(0).get_type() == 3) {
                    mLeadArtType = ContentItem.getStringForType(9);
                } else {
                    mLeadArtType = ContentItem.getStringForType(8);
                }
            } else if (childContentItems.size() > 0) {
                mLeadArtType = ContentItem.getStringForType(childContentItems.get(0).get_type());
            } else {
                mLeadArtType = ContentItem.getStringForType(parentContentItem.get_type());
            }

            // Sends the deferred meter click-through now that the label exists. It requires an
            // auth result, a selected page and the pending flag.
            if (mIsAuthReturned && mIsSelected && mPendingFirstLoadedMeterTrack) {
                trackAuthClickThrough();
            }
        }

        if (parentContentItem.get_type() == 4 && childContentItems.size() > 0 && (childContentItems.get(0).get_type() == 6 || childContentItems.get(0).get_type() == 5)) {
            //no video, so gallery must expand
            setLayoutProportion(true);
        }
    }

    private void enlargeGallery() {
        enlargeGallery(false);
    }

    /**
     * Refreshes the metrics first because it runs after rotation. On the next frame it sets the
     * height to the screen height minus the toolbar minus 24 dp and pins the top. For example,
     * 1920 - (168 + 24 × 3) gives 1680.
     */
    private void fitFullScreenImage() {

        getDisplayMetrics();
        if (mGalleryContainer != null) {
            mGalleryContainer.post(new Runnable() {
                @Override
                public void run() {
                    mGalleryContainer.getLayoutParams().height = (int) mScreenHeight -
                            (((BaseActivity) getActivity()).getToolbar().getHeight() + (int) (24 * mDensity));

                    mGalleryContainer.setY(0);
                    mGalleryContainer.requestLayout();
                }
            });
        }
    }

    /**
     * Restores the portrait layout only when the orientation has changed since the last flip and a
     * video fragment is active. It shows the bars and the ad, clears full screen, and puts back
     * the saved height and Y. Whether or not a flip happened, it reapplies the proportion and
     * shows the scroller.
     */
    private void flipBackFromFullScreen() {

        final VideoFragment current = (VideoFragment) mMediaGalleryFragment.getActiveVideoFragment();

        if (mLastOrient != getResources().getConfiguration().orientation && current != null) {
            mLastOrient = getResources().getConfiguration().orientation;
            ((AppCompatActivity) getActivity()).getSupportActionBar().show();
            ((BaseActivity) getActivity()).showToolbar();

            mAdContainerView.setVisibility(View.VISIBLE);

            mMediaGalleryFragment.setFullScreen(false);
            // The page indicator stays hidden if the video was minimized before going full screen.
            mMediaGalleryFragment.suppressPageIndicator(mIsInMiniPlayerMode);

            mVideoGalleryContainer.setOverrideProportion(true);


            mVideoGalleryContainer.post(new Runnable() {
                @Override
                public void run() {
                    TypedValue tv = new TypedValue();
                    int actionBarHeight = 0;

                    // If the theme lacks the action bar size attribute, 0 is subtracted.
                    if (getActivity().getTheme().resolveAttribute(android.support.design.R.attr.actionBarSize, tv, true))
                        actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());

                    mVideoGalleryContainer.setY(mPortraitY - actionBarHeight);
                    mVideoGalleryContainer.getLayoutParams().height = mPortraitVideoHeight;
                    mVideoGalleryContainer.requestLayout();
                    // After 200 ms, the video bounds are refreshed from the restored container and
                    // the resize is recorded.
                    mVideoGalleryContainer.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            current.refreshVideoContainerBounds();
                            trackResize();
                        }
                    }, 200);
                }
            });
        }
        setLayoutProportion();
        showContentScroller();
    }

    /**
     * Acts once per orientation change when a video fragment is active. It saves the portrait
     * geometry, hides the ad and the toolbar, marks the gallery full screen, and on the next frame
     * sizes the container to the screen height at Y 0.
     */
    private void flipFullScreen() {

        getDisplayMetrics();
        final VideoFragment current = (VideoFragment) mMediaGalleryFragment.getActiveVideoFragment();
        if (mLastOrient != getResources().getConfiguration().orientation && current != null) {
            mLastOrient = getResources().getConfiguration().orientation;


            // These must be captured before anything changes, because flipBackFromFullScreen
            // restores exactly these values.
            mPortraitVideoHeight = mVideoGalleryContainer.getHeight();
            mPortraitY = mVideoGalleryContainer.getY();

            mAdContainerView.setVisibility(View.GONE);

            ((BaseActivity) getActivity()).hideToolbar();


            // Asks the activity's content root to lay out again after the toolbar is hidden.
            ViewGroup parent = (ViewGroup) ((BaseActivity) getActivity()).findViewById(android.R.id.content);
            ViewGroup mContent = (ViewGroup) parent.getChildAt(0);
            mContent.requestLayout();

            mMediaGalleryFragment.setFullScreen(true);
            mVideoGalleryContainer.setOverrideProportion(true);

            mVideoGalleryContainer.post(new Runnable() {
                @Override
                public void run() {

                    mVideoGalleryContainer.getLayoutParams().height = (int) mScreenHeight;
                    mVideoGalleryContainer.setY(0);
                    mVideoGalleryContainer.requestLayout();

                    // Passes the rotated window width, because the video bounds would otherwise
                    // still use the portrait width.
                    current.refreshVideoContainerBounds((int) getWindowWidth());
                    trackResize();
                }
            });
        }
    }

    /**
     * Grows the mini player back to its normal height. The animation it uses also scrolls the page
     * up so the restored player stays in view.
     */
    private void flipToLargeMiniPlayer() {
        if (mIsInMiniPlayerMode && isAdded()) {
            ResizeHeightAnimation a = getLargePlayerAnimation();
            mVideoGalleryContainer.startAnimation(a);
        }
    }


    /**
     * Mode and drag flags are cleared first so that further scroll events do not restart the
     * animation. Passing true records the resize once it ends.
     */
    private void flipToLeadArtPlayer() {

        if (mIsInMiniPlayerMode) {
            mIsInMiniPlayerMode = false;
            mIsInDragMode = false;

            if (isAdded()) {
                Animation a2 = getLeadArtPlayerAnimation(true);
                mVideoGalleryContainer.startAnimation(a2);
            }
        }
    }

    /**
     * Minimizes only when all of these hold: not full screen, not already mini, an active video
     * fragment, mini player enabled in AuthManager, not closed by the user, and playing. The
     * container shrinks to the mini-player dimension. Nested paging stays blocked from here until
     * the large or lead-art animation ends.
     */
    private void flipToMiniPlayer() {

        if (!mMediaGalleryFragment.isFullScreen() && !mIsInMiniPlayerMode && mMediaGalleryFragment.getActiveVideoFragment() instanceof VideoFragment) {

            if (AuthManager.Instance.getShowVideoMiniPlayer()) {
                final VideoFragment vf = (VideoFragment) mMediaGalleryFragment.getActiveVideoFragment();
                final BrightcoveVideoViewFragment vff = (BrightcoveVideoViewFragment) vf.getVideoPlayerFragment();

                if (!mMiniPlayerClosed && vff.isPlaying() && !mIsInMiniPlayerMode && vf != null) {

                    mIsInMiniPlayerMode = true;

                    if (isAdded()) {
                        final int animTime = getResources().getInteger(R.integer.gallery_transition_time);

                        mVideoGalleryContainer.setOverrideProportion(true);
                        //block nested paging in mediagallery during transition
                        mMediaGalleryFragment.setBlockNestedPaging(true);

                        ResizeHeightAnimation a = new ResizeHeightAnimation(mVideoGalleryContainer, (int) getResources().getDimension(R.dimen.miniplayer_height));
                        a.setDuration(animTime);
                        a.setInterpolator(new AccelerateDecelerateInterpolator());

                        // The animating flag is cleared on the frame after the animation ends,
                        // once the bounds are refreshed from the new height.
                        vf.setIsAnimating(true);


                        a.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {

                                getView().requestFocus();
                                mVideoGalleryContainer.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        vf.refreshVideoContainerBounds();
                                        vf.setIsAnimating(false);
                                        trackResize();
                                    }
                                });
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });

                        if (vff != null) {
                            // The lead-art mute button is hidden because the mini player has its
                            // own, wired by configureVideoFragment.
                            vff.showMuteButton(false);
                        }

                        configureVideoFragment(vf);

                        mVideoGalleryContainer.startAnimation(a);
                    }


                }
            }

        }
    }

    /**
     * Call before reading mScreenHeight or mDensity whenever the orientation may have changed.
     */
    private void getDisplayMetrics() {
        DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
        mDensity = metrics.density;
        mScreenHeight = metrics.heightPixels;
    }

    /**
     * Returns an unstarted animation that grows the video back to its collapsed height. When it
     * ends, it scrolls up by collapsed height minus mini-player height, stopping at 0. For
     * example, 600 - 180 = 420, so scrollY 1000 goes to 580 and scrollY 300 goes to 0. The active
     * fragment must be a VideoFragment.
     */
    private ResizeHeightAnimation getLargePlayerAnimation() {
        final VideoFragment vf = (VideoFragment) mMediaGalleryFragment.getActiveVideoFragment();

        mVideoGalleryContainer.setOverrideProportion(true);

        ResizeHeightAnimation a = new ResizeHeightAnimation(mVideoGalleryContainer, (int) mVideoGalleryContainer.getCollapsedHeight());
        a.setDuration(getResources().getInteger(R.integer.gallery_transition_time));
        a.setInterpolator(new AccelerateDecelerateInterpolator());


        vf.setIsAnimating(true);

        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mVideoGalleryContainer.setOverrideProportion(false);
                mIsInDragMode = false;

                if (mScrollView != null) {
                    int scrollBackBy = (int) (mVideoGalleryContainer.getCollapsedHeight() - getResources().getDimension(R.dimen.miniplayer_height));
                    int scrollTo = mScrollView.getScrollY() - scrollBackBy;

                    if (scrollTo > 0) {
                        mScrollView.smoothScrollTo(0, mScrollView.getScrollY() - scrollBackBy);
                    } else {
                        mScrollView.smoothScrollTo(0, 0);
                    }
                }

                //re-enable nested
                mMediaGalleryFragment.setBlockNestedPaging(false);

                vf.setIsAnimating(false);
                trackResize();
            }


            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        return a;
    }

    /**
     * Returns an unstarted animation back to the collapsed height. When it ends, it releases the
     * forced proportion, refreshes the video bounds to the full window width, shows the mute
     * button, and unblocks nested paging. It records a resize only when isUserClicked is true.
     */
    private ResizeHeightAnimation getLeadArtPlayerAnimation(final boolean isUserClicked) {
        final VideoFragment vf = (VideoFragment) mMediaGalleryFragment.getActiveVideoFragment();
        final BrightcoveVideoViewFragment vff = (BrightcoveVideoViewFragment) vf.getVideoPlayerFragment();
        mVideoGalleryContainer.setOverrideProportion(true);


        ResizeHeightAnimation a2 = new ResizeHeightAnimation(mVideoGalleryContainer, (int) mVideoGalleryContainer.getCollapsedHeight());
        a2.setDuration(getResources().getInteger(R.integer.gallery_transition_time));
        a2.setInterpolator(new AccelerateDecelerateInterpolator());
        vf.setIsAnimating(true);

        a2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mVideoGalleryContainer.setOverrideProportion(false);

                //refresh video bounds
                vf.refreshVideoContainerBounds((int) getWindowWidth());

                if (vff != null) {
                    vff.showMuteButton(true);
                }

                //re-enable nested
                mMediaGalleryFragment.setBlockNestedPaging(false);


                vf.setIsAnimating(false);

                if (isUserClicked) {
                    trackResize();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        return a2;
    }

    /**
     * Returns null when this fragment is not hosted by the pager, and callers check for it.
     */
    private ContentPagerFragment getPagerFragment() {
        return getParentFragment() instanceof ContentPagerFragment ? (ContentPagerFragment) getParentFragment() : null;
    }

    /**
     * Matches substrings of the target's package name in a fixed order: google, then twitter, then
     * facebook. The first match wins, so a name containing both "google" and "twitter" gives
     * GOOGLE. With no match the package name is returned unchanged.
     */
    private String getShareChannelAlias(String channel) {

        String ret = channel;
        if (channel.contains("google")) {
            ret = "GOOGLE";
        } else if (channel.contains("twitter")) {
            ret = "TWITTER";
        } else if (channel.contains("facebook")) {
            ret = "FACEBOOK";
        }

        return ret;
    }

    /**
     * Takes the status bar height as the top of the window's visible display frame.
     */
    private int getStatusBarHeight() {
        Rect r = new Rect();
        mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

        return r.top;
    }

    /**
     * The current display width in pixels, which changes with rotation. It uses mFragment, so it
     * needs onCreate to have run.
     */
    private float getWindowWidth() {
        Display display = ((WindowManager) mFragment.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    /**
     * Installs the scroll view's pinch listener. While a pinch is live, the image view's scale is
     * the gesture factor times its stored zoom. The first pinch step past 1 in normal view
     * enlarges, the first below 1 in full screen shrinks, and the stored zoom is committed at the
     * end.
     */
    private void handleGalleryTouchPassThrough() {

        mScrollView.setScaleListener(new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                Log.i("zl2", "onScale " + detector.getScaleFactor());


                if (!isFullScreenAnimating() && mMediaGalleryFragment != null && mMediaGalleryFragment.getImageView() != null) {


                    // For example, a stored zoom of 1.0 and a gesture factor of 1.2 give 1.2. That
                    // is above 1, so an armed pinch enlarges the gallery.
                    float scaleFactor = detector.getScaleFactor() * mMediaGalleryFragment.getImageView().getExternalCurrentZoom();

                    long diff = detector.getEventTime() - mPinchEventStartTime;

                    // Since diff is the event time minus the start time, this comparison holds
                    // exactly when the recorded start time is above zero.
                    if (mScaleTripped && detector.getEventTime() > diff) {
                        if (!mMediaGalleryFragment.isFullScreen() && scaleFactor > 1) {

                            mFullScreenToggled = true;
                            mScaleFinished = false;
                            enlargeGallery();
                            mScaleTripped = false;


                        } else if (mMediaGalleryFragment.isFullScreen() && scaleFactor < 1) {
                            mFullScreenToggled = true;
                            mScaleFinished = false;
                            shrinkGallery();
                            mScaleTripped = false;
                        }
                    }

                    mMediaGalleryFragment.getImageView().setScaleX(scaleFactor);
                    mMediaGalleryFragment.getImageView().setScaleY(scaleFactor);
                }

                return super.onScale(detector);
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                Log.i("zl2", "onScaleBegin " + detector.getScaleFactor());

                //If we don't have an image
                if (mMediaGalleryFragment.getImageView() == null) {
                    super.onScaleBegin(detector);
                }

                // Arms the once-per-pinch toggle and drops references to earlier animations, so
                // isFullScreenAnimating reports false for the new gesture.
                mPinchEventStartTime = detector.getEventTime();
                mScaleTripped = true;
                resetFullscreenAnimations();
                return super.onScaleBegin(detector);
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {

                if (mMediaGalleryFragment.getImageView() != null) {

                    mScaleTripped = false;
                    // Commits the gesture into the stored zoom. For example, 0.8 × 1.0 gives 0.8,
                    // which counts as zoomed out.
                    mMediaGalleryFragment.getImageView().setExternalCurrentZoom(detector.getScaleFactor() * mMediaGalleryFragment.getImageView().getExternalCurrentZoom());

                    boolean isZoomedOut;

                    if (mMediaGalleryFragment.getImageView().getExternalCurrentZoom() < 1) {
                        isZoomedOut = true;
                    } else {
                        isZoomedOut = false;
                    }

                    // If this pinch toggled full screen, a refit is queued. With no animation
                    // running and none finished, the state is toggled again; if the toggle
                    // animation already finished, the image is refitted instead.
                    if (mFullScreenToggled) {
                        mFullScreenToggled = false;

                        mPendingScreenFit = true;

                        if (!isFullScreenAnimating() && !mScaleFinished) {
                            //This ensures that we don't actually flip state during an animation

                            if (mMediaGalleryFragment.isFullScreen()) {

                                shrinkGallery();

                            } else {

                                enlargeGallery();
                            }
                        } else if (mScaleFinished) { //If we were finished with the animation


                            refitImage();

                        }

                    } else if (isZoomedOut) {
                        mPendingScreenFit = true;
                        refitImage();
                    }


                    super.onScaleEnd(detector);
                }
            }
        });
    }

    /**
     * The threshold is gallery height plus ad height minus mini-player height. For example, 600 +
     * 150 - 180 = 570, so scrollY 571 minimizes a playing or already-mini video. Anything lower
     * returns it to lead art, which does nothing unless it is minimized.
     */
    private void handleMiniPlayerFlip(int scrollY) {
        if (mMediaGalleryFragment.getActiveVideoFragment() instanceof VideoFragment) {
            //Close the miniplayer app bar if we're viewing the leadart
            BrightcoveVideoViewFragment vf = (BrightcoveVideoViewFragment) ((VideoFragment) mMediaGalleryFragment.getActiveVideoFragment()).getVideoPlayerFragment();

            if (scrollY > mGalleryContainer.getHeight() + mAdContainerView.getHeight() - getResources().getDimension(R.dimen.miniplayer_height) &&
                    vf != null && (
                    vf.isPlaying() || mIsInMiniPlayerMode)) {
                flipToMiniPlayer();
            } else {
                flipToLeadArtPlayer();
            }
        }
    }

    private void handleVideoGalleryPosition(final int scrollY) {
        handleVideoGalleryPosition(scrollY, false);
    }

    /**
     * Sets the video container's Y by hand from the scroll offset. With waitForNextPass, it
     * recomputes after layout because the ad height is not measured yet.
     */
    private void handleVideoGalleryPosition(final int scrollY, boolean waitForNextPass) {
        if (!mIsInDragMode &&
                mMediaGalleryFragment != null &&
                !mMediaGalleryFragment.isFullScreen() &&
                (mMediaGalleryFragment.getActiveVideoFragment() instanceof VideoFragment || waitForNextPass)) {

            mRegularGalleryPos = (-scrollY + mAdContainerView.getMeasuredHeight());
            if (waitForNextPass) {
                mAdContainerView.post(new Runnable() {
                    @Override
                    public void run() {
                        mRegularGalleryPos = (-scrollY + mAdContainerView.getMeasuredHeight());
                        mVideoGalleryContainer.setY(mRegularGalleryPos);
                    }
                });
            } else {

                BrightcoveVideoViewFragment vf = (BrightcoveVideoViewFragment) ((VideoFragment) mMediaGalleryFragment.getActiveVideoFragment()).getVideoPlayerFragment();

                // A playing mini player that is enabled and not closed is clamped to 0, so it pins
                // to the top. Otherwise it moves off-screen with the content. For example, ad 150
                // and scrollY 400 give -250, pinned to 0 when minimized.
                if (vf != null && (vf.isPlaying() || mIsInMiniPlayerMode) && !mMiniPlayerClosed && AuthManager.Instance.getShowVideoMiniPlayer()) {
                    mVideoGalleryContainer.setY(mRegularGalleryPos > 0 ? mRegularGalleryPos : 0);
                } else {
                    mVideoGalleryContainer.setY(mRegularGalleryPos);
                }
            }

        }

    }

    /**
     * An item of type 3, 6, 5 or 4 becomes its own gallery. Otherwise a first child with a
     * non-zero type becomes the gallery. Failing both, no gallery is shown and the lead-art label
     * becomes the type 7 label.
     */
    @SuppressLint("NewApi")
    private void initChildren() {

        ContentItem firstChild = ContentUtilities.getFirstChildItem(mContentItem);

        if (mContentItem.get_type() == 3 || mContentItem.get_type() == 6 || mContentItem.get_type() == 5 || mContentItem.get_type() == 4) {
            injectGalleryFragment(mContentItem);
        } else {
            if (firstChild != null && firstChild.get_type() != 0) {
                injectGalleryFragment(firstChild);
            } else {
                mLeadArtType = ContentItem.getStringForType(7);
            }
        }
    }

    private void injectContentFragment() {
        FrontPageItem frontPageItem = getArguments().getParcelable("k_front_page_item");
        ContentItem contentItem = getArguments().getParcelable("k_content_item");
        mArticleDetailContentFragment = ArticleDetailContentFragment.
                newInstance(frontPageItem, contentItem, getArguments().getString("k_next_article_title"));

        // The body fragment is retained across configuration changes. A plain commit is used
        // because this runs from onActivityCreated.
        mArticleDetailContentFragment.setRetainInstance(true);
        FragmentManager fm = getChildFragmentManager();
        fm.beginTransaction().replace(R.id.body_container, mArticleDetailContentFragment).commit();

    }

    /**
     * Since && binds tighter than ||, the test reads: offline AND (not type 5 or 6, OR photo not
     * in the image cache). For example, a type 5 item whose photo is cached still gets a gallery
     * when offline. In the offline branch only the lead-art label is set.
     */
    private void injectGalleryFragment(final ContentItem parentContentItem) {

        if (!NetworkUtilities.isOnline(getActivity()) &&
                (parentContentItem.get_type() != 5 && parentContentItem.get_type() != 6 ||
                        !VolleySingleton.getInstance(mActivity)
                                .getImageLoader().isCached(parentContentItem.getPhotoservice_url(), 0, 0))) {
            //We aren't online and we don't have the image cached
            if (parentContentItem != null) {

                if (!(getActivity() instanceof ArticleActivity)) {
                    mLeadArtType = ContentItem.getStringForType(4);
                    // Same labelling as doInjectOfGallery, worked from the item's own child array.
                    if (parentContentItem.get_childContentItems().length > 1) {
                        if (parentContentItem.get_childContentItems()[0].get_type() == 3) {
                            mLeadArtType = ContentItem.getStringForType(9);
                        } else {
                            mLeadArtType = ContentItem.getStringForType(8);
                        }
                    } else if (parentContentItem.get_childContentItems().length > 0) {
                        mLeadArtType = ContentItem.getStringForType(parentContentItem.get_childContentItems()[0].get_type());
                    } else {
                        mLeadArtType = ContentItem.getStringForType(parentContentItem.get_type());
                    }


                    if (mIsAuthReturned && mIsSelected && mPendingFirstLoadedMeterTrack) {
                        trackAuthClickThrough();
                    }
                }


            } else {
                mLeadArtType = ContentItem.getStringForType(7);
            }
        } else {

            mMediaGalleryFragment =
                    MediaGalleryFragment.newInstance((FrontPageItem) getArguments().getParcelable("k_front_page_item"), parentContentItem, mContentItem);

            // Applies a setSelected call that arrived before the gallery existed.
            if (mPendingSetSelected) {
                mMediaGalleryFragment.setSelected();
            }

            // Each gallery page change rebuilds the share intent, so a full-screen share links to
            // the page being shown.
            mMediaGalleryFragment.setContentLoadListener(new PageChangeListener() {
                @Override
                public void onPageChanged() {
                    setShareIntent();
                }
            });

            // Items other than type 4 are shown at once as a one-item gallery. Type 4 children are
            // fetched in the background, and LoadGalleryChildren injects the gallery when they
            // arrive.
            if (parentContentItem.get_type() != 4) {
                ArrayList<ContentItem> contentItems = new ArrayList<>();
                contentItems.add(parentContentItem);
                mMediaGalleryFragment.setupAndApplyAdapterWithChildItems(contentItems);
                doInjectOfGallery(parentContentItem, contentItems);

            } else {
                new LoadGalleryChildren().execute(parentContentItem);
            }
        }
    }

    private void injectHTMLContentFragment() {

        GenericWebFragment mGenericWebFragment = GenericWebFragment.newInstance(mContentItem);
        FragmentManager fm = getChildFragmentManager();
        fm.beginTransaction().replace(R.id.body_container, mGenericWebFragment).commit();

    }

    /**
     * True while an enlarge or shrink animation exists and has not ended. After
     * resetFullscreenAnimations it is false until the next toggle.
     */
    private boolean isFullScreenAnimating() {
        return ((mEnlargeAnimation != null && !mEnlargeAnimation.hasEnded()) || (mShrinkAnimation != null && !mShrinkAnimation.hasEnded()));
    }

    /**
     * Decides whether the scroll view hands touches to the image view: yes in full screen, or
     * while an enlarge runs.
     */
    private boolean isGaleryFullScreenorFullscreenAnimating() {
        return ((mEnlargeAnimation != null && !mEnlargeAnimation.hasEnded()) || (mMediaGalleryFragment.isFullScreen()));
    }

    /**
     * Records the auth result in this fragment's own arguments and asks the pager to mark this
     * page as read. The page index is read from the arguments, and a Bundle gives 0 when the
     * "page" key is absent.
     */
    private void notifyParentAuthContentDataChanged(String whodunit, boolean counted) {

        if (getPagerFragment() != null) {
            getArguments().putBoolean("isAuth", counted);
            getPagerFragment().markContentItemRead(getArguments().getInt("page"), counted);
        }

    }

    /**
     * When a refit is pending, it bounces the image from its current zoom to 1, resets the stored
     * zoom to 1, and installs the tap listener. It also sets the scroll view's touch override from
     * the full-screen state. Without a pending refit it only redraws the image.
     */
    private void refitImage() {

        if (mPendingScreenFit) {
            mPendingScreenFit = false;

            float startScale = mMediaGalleryFragment.getImageView().getExternalCurrentZoom();

            ScaleBounceAnimation sba = new ScaleBounceAnimation(mMediaGalleryFragment.getImageView(), startScale, 1);

            mGalleryContainer.startAnimation(sba);

            mMediaGalleryFragment.getImageView().setExternalCurrentZoom(1);

            //allow passthrough when zoomed out if in fullscreen
            mScrollView.setOverrideTouchImageView(isGaleryFullScreenorFullscreenAnimating() ? mMediaGalleryFragment.getImageView() : null);

            mMediaGalleryFragment.getImageView().setSimpleOnGestureListener(new TapGesture());
        } else {
            mMediaGalleryFragment.getImageView().postInvalidate();
        }


    }

    /**
     * Only the references are cleared; any running animation keeps going.
     */
    private void resetFullscreenAnimations() {

        if (mEnlargeAnimation != null) {
            mEnlargeAnimation = null;
        }

        if (mShrinkAnimation != null) {
            mShrinkAnimation = null;
        }
    }

    /**
     * Enlarges with zero duration, for a page that should open with the gallery full.
     */
    private void setGalleryFull() {
        enlargeGallery(true);
    }

    private void setLayoutProportion() {
        setLayoutProportion(mIsPhotoGallery);
    }

    /**
     * Stores the photo flag for later calls without an argument, then gives both containers the
     * same ratio from fresh metrics. It is skipped while detached.
     */
    private void setLayoutProportion(boolean isPhotoGallery) {
        mIsPhotoGallery = isPhotoGallery;

        if (getActivity() != null) {
            getDisplayMetrics();

            float ratio = getScaleRatio();

            mGalleryContainer.setScaleRatio(ratio);
            mVideoGalleryContainer.setScaleRatio(ratio);

            mRootView.requestLayout();
        }
    }

    /**
     * In full screen the whole scroll view height counts as the pinch band.
     */
    private void setPinchScrollBounds() {
        setPinchScrollBounds(0, mScrollView.getHeight());
    }

    private void setPinchScrollBounds(float top, float bot) {
        mScrollView.setPhotoGalleryBoundaries(top, bot);
    }

    /**
     * The band runs from the gallery's on-screen top to its bottom. For example, ad 150, scroll 0
     * and gallery 600 give 150 to 750. It also refreshes mRegularGalleryPos, which the video
     * positioning reads.
     */
    private void setPinchScrollBounds(int scrollY) {

        mRegularGalleryPos = (-scrollY + mAdContainerView.getMeasuredHeight());


        setPinchScrollBounds(mRegularGalleryPos,
                mRegularGalleryPos + mGalleryContainer.getHeight());
    }

    /**
     * Runs asynchronously: it asks the shortener for a short link to the current item's web URL
     * and installs a plain-text send intent when the reply arrives. Menu creation, gallery page
     * changes, enlarge and shrink all call it.
     */
    private void setShareIntent() {

        final ContentItem contentItem = getCurrentItem();

        // The user id is captured when the request is made and is used later for share tracking.
        final String ssorId = AuthManager.Instance.getMasterId(mActivity);


        new BitlyClient.Builder(getActivity().getBaseContext(),
                "shorten", contentItem.getWeb_url())
                .withDomain("bit.ly")
                .build(new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        String share_url = contentItem.getWeb_url();

                        // Uses the short link only when status_code is 200. Any other status or a
                        // malformed reply keeps the full web URL.
                        try {
                            int status_code = response.getInt("status_code");
                            if (status_code == 200) {
                                share_url = String.valueOf(response.getJSONObject("data").get("url"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // populate the share intent with data
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");

                        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, contentItem.get_title());
                        // The shared text is the title, a newline, then the link.
                        shareIntent.putExtra(Intent.EXTRA_TEXT, String.valueOf(contentItem.get_title() + "\n" + share_url));

                        // The reply can arrive after detach or before the menu exists, so the
                        // intent is applied only when the fragment is attached and the provider is
                        // set.
                        if (getActivity() != null && isAdded() && mShareActionProvider != null) {
                            mShareActionProvider.setShareIntent(shareIntent);
                            mShareActionProvider.setOnShareTargetSelectedListener(new ShareActionProvider.OnShareTargetSelectedListener() {
                                @Override
                                public boolean onShareTargetSelected(ShareActionProvider shareActionProvider, Intent intent) {

                                    // Online shares are sent to both analytics services, with the
                                    // channel shortened by getShareChannelAlias. Offline, the host
                                    // shows its offline message instead.
                                    if (NetworkUtilities.isOnline(mActivity)) {
                                        OmnitureAnalytics.getSingleInstance().trackStoryShareAction(
                                                mActivity,
                                                contentItem,
                                                AuthManager.Instance.isLoggedIn(),
                                                ssorId);


                                        Answers
                                                .getInstance()
                                                .logCustom((new CustomEvent("Shared"))
                                                        .putCustomAttribute("Share Channel", getShareChannelAlias(intent.getComponent().getPackageName()))
                                                        .putCustomAttribute("What was shared", ContentItem.getStringForType(contentItem.get_type()))
                                                        .putCustomAttribute("What was shared", contentItem.get_content_id()));

                                    } else {
                                        mCallbacks.onShowOfflineMessage();
                                    }

                                    return false;
                                }
                            });
                        }
                    }
                });
    }

    private void showContentScroller() {
        mRootView.findViewById(R.id.article_content_scroll_container).setVisibility(View.VISIBLE);
    }

    /**
     * Reverses enlargeGallery: it locks portrait, unblocks article paging, gives touch back to the
     * scroll view, and animates the gallery to its collapsed height. The full-screen flag is
     * cleared at once rather than at the end, so isFullScreen reads false during the animation and
     * the share intent goes back to the article.
     */
    private void shrinkGallery() {
        mCallbacks.onLockPortrait(true);

        toggleArticlePaging(false);
        mScrollView.setOverrideTouchImageView(null);

        mScrollView.setScrollingEnabled(true);
        if (mMediaGalleryFragment != null && mMediaGalleryFragment.getImageView() != null) {
            mMediaGalleryFragment.getImageView().setSimpleOnGestureListener(null);
        }

        mScrollView.allowScroll(true);
        mGalleryContainer.setOverrideProportion(true);
        mShrinkAnimation = new ResizeHeightAnimation(mGalleryContainer, (int) mGalleryContainer.getCollapsedHeight());
        mShrinkAnimation.setDuration(getResources().getInteger(R.integer.gallery_transition_time));
        mShrinkAnimation.setFillAfter(true);
        mShrinkAnimation.setInterpolator(new AccelerateDecelerateInterpolator());

        mShrinkAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mMediaGalleryFragment.hideCaption();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mGalleryContainer.setOverrideProportion(false);
                mMediaGalleryFragment.hideCaption();
                mAdContainerView.setVisibility(View.VISIBLE);
                trackResize();
                mScaleFinished = true;
                setPinchScrollBounds(0);
                if (mMediaGalleryFragment.getImageView() != null) {
                    mMediaGalleryFragment.getImageView().resetZoom();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Starts one ad height above and slides down, so the ad and gallery drop back into place
        // as the ad reappears.
        TranslateAnimation t = new TranslateAnimation(0, 0, -mAdContainerView.getHeight(), 0);
        t.setDuration(getResources().getInteger(R.integer.gallery_transition_time));
        t.setFillAfter(true);
        t.setInterpolator(new AccelerateDecelerateInterpolator());

        mGalleryContainer.startAnimation(mShrinkAnimation);
        mAdContainerView.startAnimation(t);
        mGalleryContainer.startAnimation(t);
        mGalleryContainer.startAnimation(mShrinkAnimation);
        mMediaGalleryFragment.setFullScreen(false);
        setShareIntent();
    }

    /**
     * true blocks swiping between articles in the parent pager. It does nothing outside a pager.
     */
    private void toggleArticlePaging(boolean block) {
        if (getPagerFragment() != null) {
            getPagerFragment().setBlockNestedPaging(block);
        }
    }

    private void trackAuthClickThrough() {
        String ssorId = AuthManager.Instance.getMasterId(getActivity());

        // A missing subscription type is reported as "free".
        String which = mContentItem.getSubscription_type();
        if (which == null) {
            which = "free";
        }

        OmnitureAnalytics.getSingleInstance().trackArticlePreviewDismissAction(getActivity(),
                mContentItem,
                mLeadArtType,
                1000000,
                AuthManager.Instance.isLoggedIn(),
                AlreadyReadManager.getSingleInstance().isAlreadyRead(mContentItem.get_content_id()),
                ssorId,
                which);
    }

    private void trackResize() {
        trackResize(false);
    }

    /**
     * The location label gives full screen priority over minimized, and falls back to lead art. It
     * records only when the active gallery fragment is a VideoFragment.
     */
    private void trackResize(boolean userGenerated) {

        if (mMediaGalleryFragment != null && mMediaGalleryFragment.getActiveVideoFragment() != null) {
            if (mMediaGalleryFragment.getActiveVideoFragment() instanceof VideoFragment) {

                VideoFragment vf = (VideoFragment) mMediaGalleryFragment.getActiveVideoFragment();


                String location = "lead art";

                if (mMediaGalleryFragment.isFullScreen()) {
                    location = "full screen";
                } else if (mIsInMiniPlayerMode) {
                    location = "minimized";
                }

                OmnitureAnalytics.getSingleInstance().trackVideoResizeAction(mFragment.getActivity(),
                        mContentItem,
                        vf.getCurrentMiniPlayerVideoViewWidth(),
                        location,
                        mAutoPlayed,
                        mAutoPlayed,
                        AuthManager.Instance.isLoggedIn(),
                        userGenerated,
                        AuthManager.Instance.getMasterId(mFragment.getActivity()));
            }
        }
    }

    /**
     * The outcome arrives through this fragment's AuthListener methods.
     */
    public void checkAuthorization() {

        AuthManager.Instance.isAuthorized(getActivity(), mContentItem.get_content_id(), mContentItem.getWeb_url(), mContentItem.getSubscription_type(), mContentItem.getSource_type(), this);
    }

    /**
     * The touch handling on the given view works only in mini mode outside full screen. It always
     * returns false, so the touch events still reach other handlers.
     */
    public void configureVideoDragOperations(final View v) {

        if (v != null) {
            v.setOnTouchListener(new View.OnTouchListener() {
                private float pointY;
                private int tolerance = 10;
                // The dimension is cut to whole pixels, then kept as a float.
                private float miniplayerHeight = (int) getResources().getDimension(R.dimen.miniplayer_height);
                private long downTime;
                private long TAP_TOLERANCE = 300;


                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (mIsInMiniPlayerMode && !mMediaGalleryFragment.isFullScreen()) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                mIsInDragMode = true;
                                pointY = event.getRawY();
                                downTime = Calendar.getInstance().getTimeInMillis();
                                break;
                            case MotionEvent.ACTION_UP:

                                // A vertical move under 10 px counts as a tap. For example, down
                                // at 500 and up at 505 is a tap; up at 430 is an upward swipe of
                                // -70.
                                boolean isTap = tolerance > Math.abs(event.getRawY() - pointY);
                                float finalDelta;
                                if (isTap) {
                                    finalDelta = 0;
                                } else {
                                    finalDelta = event.getRawY() - pointY;
                                }

                                if (!isTap) {
                                    if (finalDelta < 0) {
                                        //Swipe up
                                        closeVideoPlayer(true, finalDelta);
                                        trackResize(true);
                                    } else {
                                        //Swipe down
                                        flipToLargeMiniPlayer();
                                    }
                                } else {
                                    // Time left in the 300 ms tap window. For example, a 120 ms
                                    // press leaves 180, so it counts.
                                    long dur = TAP_TOLERANCE - (Calendar.getInstance().getTimeInMillis() - downTime);
                                    if (dur > 0) {
                                        //It's a tap
                                        if (event.getX() > ((VideoFragment) mMediaGalleryFragment.getActiveVideoFragment()).getMiniPlayerVideoViewWidth()) {
                                            flipToLargeMiniPlayer();
                                        }
                                    }
                                }

                                mIsInDragMode = false;
                                break;
                            case MotionEvent.ACTION_CANCEL:
                                mIsInDragMode = false;
                                break;
                            case MotionEvent.ACTION_MOVE:
                                mIsInDragMode = true;
                                // Dragging up keeps the mini height and moves the container up by
                                // the drag. Dragging down pins the top and grows the height by the
                                // drag.
                                float positionalDelta = event.getRawY() - pointY;

                                if (positionalDelta < 0) {
                                    mVideoGalleryContainer.getLayoutParams().height = (int) miniplayerHeight;
                                    mVideoGalleryContainer.setY(positionalDelta);
                                } else {
                                    mVideoGalleryContainer.setY(0);
                                    mVideoGalleryContainer.getLayoutParams().height = (int) (miniplayerHeight + positionalDelta);
                                }

                                break;
                        }
                    }

                    return false;
                }
            });
        }
    }

    /**
     * Shows the caption by default.
     */
    public void enlargeGallery(boolean immediate) {
        enlargeGallery(immediate, true);
    }

    /**
     * Does nothing until the gallery exists. It scrolls to the top, disables scrolling, unlocks
     * rotation, blocks article paging, and grows the gallery to screen height minus toolbar minus
     * status bar. For example, 1920 - 168 - 72 gives 1680. The full-screen flag is set before the
     * animation ends, so the share intent refers to the gallery page.
     */
    public void enlargeGallery(boolean immediate, final boolean showCaption) {

        if (mMediaGalleryFragment != null) {

            mScrollView.setScrollY(0);
            mScrollView.setScrollingEnabled(false);
            mCallbacks.onLockPortrait(false);
            toggleArticlePaging(true);
            mScrollView.allowScroll(false);
            mScrollView.smoothScrollTo(0, 0);
            int animTime = getResources().getInteger(R.integer.gallery_transition_time);
            // Also animates the scroll to 0 over 1000 ms, alongside the immediate jump and the
            // smooth scroll above.
            ObjectAnimator scrollAnim = ObjectAnimator.ofInt(mScrollView, "scrollY", 0);
            scrollAnim.setDuration(1000);
            scrollAnim.start();

            if (showCaption) {
                mMediaGalleryFragment.fadeInCaption();
            }

            // With immediate set, the duration is zero.
            animTime = immediate ? 0 : animTime;

            mGalleryContainer.setOverrideProportion(true);


            mEnlargeAnimation = new ResizeHeightAnimation(mGalleryContainer, (int) mScreenHeight - ((BaseActivity) getActivity()).getToolbar().getHeight() - getStatusBarHeight());
            mEnlargeAnimation.setDuration(animTime);
            mEnlargeAnimation.setInterpolator(new AccelerateDecelerateInterpolator());

            mEnlargeAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // The ad is hidden as soon as the enlarge starts, because the gallery size
                    // excludes it.
                    mAdContainerView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    getView().requestFocus();
                    trackResize();
                    mScaleFinished = true;

                    // Once the animation ends, this applies any refit queued by the pinch and
                    // makes the whole scroll view height the pinch band.
                    refitImage();

                    setPinchScrollBounds();
                    showCaptionIfNotAlreadyShown();


                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            mGalleryContainer.startAnimation(mEnlargeAnimation);

            mMediaGalleryFragment.setFullScreen(true, false);
            setShareIntent();
        }
    }

    /**
     * In full screen, returns the gallery item on the current page. It falls back to the article
     * when the adapter is missing, the item is null, or the gallery is not full screen.
     */
    public ContentItem getCurrentItem() {

        ContentItem contentItem = mContentItem;

        if (mMediaGalleryFragment != null && mMediaGalleryFragment.isFullScreen()) {
            if (mMediaGalleryFragment.getMixedMediaPagerAdapter() == null) {
                return mContentItem;
            }

            ContentItem c = mMediaGalleryFragment.getMixedMediaPagerAdapter().getItemData(mMediaGalleryFragment.getMixedMediaPager().getCurrentItem());

            contentItem = (c != null) ? c : contentItem;
        }

        return contentItem;
    }

    /**
     * Landscape uses a fixed ratio, and so does a photo gallery. A portrait video uses 0.5625 ×
     * width ÷ height; for example, 0.5625 × 1080 ÷ 1920 gives 0.31640625.
     */
    public float getScaleRatio() {

        float ratio;

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ratio = 0.43333334F;
        } else if (mIsPhotoGallery) {
            ratio = 0.42857143F;

        } else {
            Display display = ((WindowManager) mFragment.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            ratio = .5625f * size.x / size.y;
        }
        return ratio;
    }

    public boolean isAuthReturned() {
        return mIsAuthReturned;
    }

    public boolean isIsMeterShown() {
        return mIsMeterShown;
    }

    /**
     * Runs after the views exist, so the children can be injected into their containers. Any
     * exception from the auth check is caught and dropped, and the article still shows.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((BaseActivity) getActivity()).hideToolbarLogo();

        displayArticle();

        try {
            checkAuthorization();
        } catch (Exception e) {
        }
    }

    /**
     * The earliest callback, so mActivity, App and mCallbacks are set before any other method uses
     * them. A host that is not a MainCallbacks fails with a ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;


        App = (UniversalNewsApplication) mActivity.getApplication();

        try {
            mCallbacks = (MainCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    /**
     * For a logged-out user, it tracks the click-through now if the label is known outside
     * ArticleActivity, and otherwise defers it. Then it hides the meter, informs the one-shot
     * callback or selects the page, and removes any meter fragment, marking the page read.
     */
    @Override
    public void onAuthDismiss() {

        if (!AuthManager.Instance.isLoggedIn()) {
            if (mLeadArtType != null && !(getActivity() instanceof ArticleActivity)) {
                trackAuthClickThrough();
            } else {
                mPendingFirstLoadedMeterTrack = true;
            }
        }

        mIsMeterShown = false;

        if (mIsAuthorizedCallback != null) {
            mIsAuthorizedCallback.informIsAuthorized(true);
            mIsAuthorizedCallback = null;
        } else {
            setSelected();
        }

        ((RelativeLayout) mRootView.findViewById(R.id.article_detail_meterwall_container)).setVisibility(View.GONE);

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment f = fm.findFragmentById(R.id.article_detail_meterwall_container);

        if (f != null && mRootView.findViewById(R.id.article_detail_meterwall_container) != null) {

            ft.remove(f);
            ft.commitAllowingStateLoss();

            notifyParentAuthContentDataChanged("onAuthDismiss()", true);
        }

    }

    /**
     * Records that auth has answered and informs the one-shot callback with false. It shows the
     * supplied meter fragment only when this fragment is not detached and the meter container
     * exists. mIsMeterShown then keeps setSelected from starting the gallery.
     */
    @SuppressLint("InflateParams")
    @Override
    public void onAuthFailure(AuthManager.AuthType authType, Fragment f) {

        mIsAuthReturned = true;


        setAuthFailType(authType);


        if (mIsAuthorizedCallback != null) {
            mIsAuthorizedCallback.informIsAuthorized(false);
            mIsAuthorizedCallback = null;
        }

        if (f != null) {

            if (mFragment != null && !mFragment.isDetached() && mRootView.findViewById(R.id.article_detail_meterwall_container) != null) {

                FragmentManager fm = getChildFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.article_detail_meterwall_container, f);
                ft.commitAllowingStateLoss();
                mIsMeterShown = true;
            }
        }
    }

    /**
     * Marks the page read in the pager and informs any one-shot callback with true.
     */
    @Override
    public void onAuthSuccess() {

        mIsAuthReturned = true;

        mIsMeterShown = false;
        notifyParentAuthContentDataChanged("onAuthSuccess()", true);

        if (mIsAuthorizedCallback != null) {
            mIsAuthorizedCallback.informIsAuthorized(true);
            mIsAuthorizedCallback = null;
        }

    }

    /**
     * Acts only when the fragment is attached, has a gallery, and is selected. With a video
     * active, landscape blocks article paging and goes full screen only if playing. Portrait
     * restores the layout and locks portrait again unless playing. With no video but an image, it
     * refits the image to the new screen.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (isAdded() && mMediaGalleryFragment != null && mIsSelected) {

            if (mMediaGalleryFragment.getActiveVideoFragment() instanceof VideoFragment) {

                BrightcoveVideoViewFragment f = (BrightcoveVideoViewFragment) ((VideoFragment) mMediaGalleryFragment.getActiveVideoFragment()).getVideoPlayerFragment();

                boolean isPlaying = f != null && f.isPlaying();

                if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

                    toggleArticlePaging(true);
                    if (isPlaying) {
                        flipFullScreen();
                    }
                } else {
                    toggleArticlePaging(false);
                    flipBackFromFullScreen();

                    if (mMediaGalleryFragment.getImageView() != null) {
                        refitImage();
                    }

                    if (f == null || !f.isPlaying()) {
                        mCallbacks.onLockPortrait(true);
                    }
                }
            } else if (mMediaGalleryFragment.getImageView() != null) {
                fitFullScreenImage();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        getDisplayMetrics();
        mSharedPreferences = getActivity().getApplicationContext().getSharedPreferences("secure_preferences", Context.MODE_PRIVATE);

        mFragment = this;

        mContentItem = (ContentItem) getArguments().getParcelable("k_content_item");
        mFrontPageItem = (FrontPageItem) getArguments().getParcelable("k_front_page_item");
        mSaveBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                /// Refresh article detail View, so updte the menu here
                mActivity.invalidateOptionsMenu();
            }
        };


        // Registered on the activity, so it must be unregistered in onDestroy or the receiver
        // would outlive the fragment.
        getActivity().registerReceiver(mSaveBroadcastReceiver, new IntentFilter(getResources().getString(R.string.deep_link_save_article_action)));
        mGoogleApiClient = new GoogleApiClient.Builder(mActivity).addApi(AppIndex.API).build();


        mGoogleApiPageTitle = mContentItem.get_title();
        mGoogleApiPageWebURL = Uri.parse(mContentItem.getWeb_url());
        mGoogleApiPageAppURI = Uri.parse("android-app://" + mActivity.getApplicationContext()
                .getPackageName() + "/" + mContentItem.getWeb_url().replaceAll("://", "/"));


    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // The menu is cleared first, so only this page's items are shown.
        menu.clear();
        inflater.inflate(R.menu.content_displayed, menu);
        MenuItem shareMenuItem = menu.findItem(R.id.action_share);
        mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(shareMenuItem);
        setShareIntent();

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Binds the containers and scroll view, installs the scroll and pinch listeners, and applies a
     * full-screen start request. It loads the ad only when online, using the section's ad zone or
     * the global default.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.fragment_article_detail, container, false);

        mGalleryContainer = (ProportionalAutoScaledMaskView) mRootView.findViewById(R.id.gallery_container_container);
        mVideoGalleryContainer = (ProportionalAutoScaledMaskView) mRootView.findViewById(R.id.video_gallery_container_container);
        mAdContainerView = mRootView.findViewById(R.id.dfp_adtop_container_container);


        mScrollView = (ScrollChangedScrollView) mRootView.findViewById(R.id.article_content_scroll_container);
        mScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);


        mScrollView.setScrollViewListener(new ScrollViewListener() {
            @Override
            public void onScrollChanged(ScrollChangedScrollView scrollView, int x, int y, int oldx, int oldy) {

                setPinchScrollBounds(y);

                if (mMediaGalleryFragment != null && !mMediaGalleryFragment.isFullScreen()) {

                    if (mGalleryContainer != null) {
                        handleVideoGalleryPosition(y);
                        if (y < 5) {
                            mMiniPlayerClosed = false;
                        }
                    }

                    resetScrollPosition();
                    handleMiniPlayerFlip(y);
                }
            }
        });

        handleGalleryTouchPassThrough();
        // Set by startGalleryFull, which must be called before the view is created to take effect
        // here.
        if (mStartGalleryFull) {
            setGalleryFull();
        }

        String zone = mFrontPageItem != null && mFrontPageItem.getSectionItem() != null ?
                mFrontPageItem.getSectionItem().getAdzone() :
                DSCacheAccessHelper.getGlobalPrefValue(getActivity(), "Default Ad Zone");


        if (NetworkUtilities.isOnline(mActivity)) {
            AdMobDFP.Ad.INSTANCE.initAdBannerHardCode(getActivity(), R.id.dfp_adtop_container, zone, mRootView, new AdResponseCallbacks() {
                @Override
                public void onReceiveAd(View v) {

                }

                @Override
                public void onReceiveAd(Bitmap b) {

                }

                @Override
                public void onFailedReceivingAd(String error) {

                }
            });
        }
        return mRootView;
    }

    /**
     * Ends the app-index view that onResume started and disconnects the client. mIsDestroyed makes
     * a late gallery load do nothing. Unregistering an absent receiver throws
     * IllegalArgumentException, which is ignored.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();


        Action viewAction = Action.newAction(
                "http://schema.org/ViewAction",
                mGoogleApiPageTitle,
                mGoogleApiPageWebURL,
                mGoogleApiPageAppURI
        );
        AppIndex.AppIndexApi.end(mGoogleApiClient, viewAction);
        mGoogleApiClient.disconnect();

        mIsDestroyed = true;
        try {
            getActivity().unregisterReceiver(mSaveBroadcastReceiver);
        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * Every page in the pager gets menu events, so only the page the pager reports as selected,
     * matched by hashCode, handles them. Save toggles the state: saving records analytics, and
     * unsaving counts as saved only if the unsave fails. The icon, the saved list and a snackbar
     * are then refreshed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        ContentPagerFragment cpf = (ContentPagerFragment) getParentFragment();

        if (cpf == null || cpf != null && cpf.isSelectedFragment(hashCode())) {
            switch (item.getItemId()) {
                case R.id.action_save:
                    if (!isSaving) {

                        isSaving = true;

                        boolean isSaved;

                        if (!App.getSaveManager().isSaved(mContentItem.get_content_id())) {
                            isSaved = App.getSaveManager().save(mContentItem);

                            String ssorId = AuthManager.Instance.getMasterId(mActivity);
                            OmnitureAnalytics.getSingleInstance()
                                    .trackStorySaveAction(mActivity,
                                            mContentItem,
                                            AuthManager.Instance.isLoggedIn(),
                                            ssorId);

                        } else {
                            boolean result = App.getSaveManager().unsave(mContentItem.get_content_id());
                            isSaved = !result;


                        }


                        Drawable icon = mSaveMenuItem.getIcon();

                        if (icon != null) {
                            icon.setLevel(isSaved ? 1 : 0);
                        }


                        UIUtilities.sendSavedRefreshIntent(mActivity, null);

                        String text = isSaved ? "Article Saved" : "Article Unsaved";
                        Snackbar bar = Snackbar.make(mRootView, text, Snackbar.LENGTH_LONG);
                        UIUtilities.centerSnackBarText(bar);
                        bar.show();

                        isSaving = false;
                    }

                    break;

                default:
                    break;
            }
            // The result is the superclass's, not whether the save ran.
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override
    public void onPause() {
        mIsAtive = false;
        super.onPause();
    }

    /**
     * Re-reads the saved state each time the menu is prepared, which the save receiver forces by
     * invalidating the menu.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        boolean isSaved = App.getSaveManager().isSaved(mContentItem.get_content_id());
        mSaveMenuItem = menu.findItem(R.id.action_save);
        if (mSaveMenuItem != null)
            mSaveMenuItem.getIcon().setLevel(isSaved ? 1 : 0);

    }

    /**
     * Restores the saved scroll offset, marks the fragment active, reapplies proportions, and
     * starts the app-index view that onDestroy ends. The back-key listener shrinks a full-screen
     * gallery on key up and consumes both down and up; otherwise back passes through.
     */
    @Override
    public void onResume() {
        super.onResume();
        mCallbacks.onLockPortrait(true);
        setToSavedScrollPosition(mScrollView, mContentItem, mSharedPreferences);
        mIsDestroyed = false;
        mIsAtive = true;

        setLayoutProportion();

        mGoogleApiClient.connect();
        Action viewAction = Action.newAction(
                "http://schema.org/ViewAction",
                mGoogleApiPageTitle,
                mGoogleApiPageWebURL,
                mGoogleApiPageAppURI
        );
        AppIndex.AppIndexApi.start(mGoogleApiClient, viewAction);

        final View v = getView();


        if (v != null) {

            v.setFocusableInTouchMode(true);
            v.requestFocus();
            v.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && mMediaGalleryFragment != null && mMediaGalleryFragment.isFullScreen()) {
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            shrinkGallery();
                        }

                        return true;
                    }
                    return false;
                }
            });
        }
    }

    public void pauseVideo() {

        // Does nothing unless a video fragment with a player is active.
        if (mMediaGalleryFragment != null && mMediaGalleryFragment.getActiveVideoFragment() instanceof VideoFragment) {
            BrightcoveVideoViewFragment vf = (BrightcoveVideoViewFragment) ((VideoFragment) mMediaGalleryFragment.getActiveVideoFragment()).getVideoPlayerFragment();

            if (vf != null) {
                vf.pauseVideo();
            }
        }
    }

    /**
     * Once the page scrolls while resumed, any non-zero saved offset is zeroed both in preferences
     * and in the scroll view's pending scroll, so it is not restored again.
     */
    public void resetScrollPosition() {
        String preferenceName = "prefs_last_scroll_position_" + mContentItem.get_content_id();

        int lastScrollPos = mSharedPreferences.getInt(preferenceName, 0);

        if (lastScrollPos != 0) {
            if (mIsAtive) {
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.putInt(preferenceName, 0);
                editor.apply();
                mScrollView.setPendingScroll(0);
            }
        }
    }

    /**
     * Stores the current scroll offset under the same per-content key that
     * setToSavedScrollPosition reads. The write is asynchronous.
     */
    public void saveScrollPosiiton(ScrollChangedScrollView scrollChangeDetectorScrollView, ContentItem contentItem, SharedPreferences sharedPreferences) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("prefs_last_scroll_position_" + contentItem.get_content_id(), scrollChangeDetectorScrollView.getScrollY());
        editor.apply();
    }

    public void saveScrollPosition() {
        saveScrollPosiiton(mScrollView, mContentItem, mSharedPreferences);
    }

    public void setAuthFailType(AuthManager.AuthType authFailType) {
        mAuthFailType = authFailType;
    }

    public void setIsAuthorizedCallback(IsAuthorizedCallback isAuthorized) {
        mIsAuthorizedCallback = isAuthorized;
    }


    public void setPendingFirstLoadedMeterTrack(boolean pendingFirstLoadedMeterTrack) {
        this.mPendingFirstLoadedMeterTrack = pendingFirstLoadedMeterTrack;
    }

    /**
     * Starts the gallery unless the meter wall is showing. When the gallery does not exist yet,
     * the request is kept in mPendingSetSelected.
     */
    public void setSelected() {


        mIsSelected = true;

        if (mMediaGalleryFragment != null) {
            if (!mIsMeterShown) {
                mMediaGalleryFragment.setSelected();
            }
        } else {
            mPendingSetSelected = true;
        }

        setLayoutProportion();
    }

    /**
     * The parameters shadow the fields of the same name. Only a positive saved offset becomes a
     * pending scroll.
     */
    public void setToSavedScrollPosition(ScrollChangedScrollView mScrollView, ContentItem mContentItem, SharedPreferences mSharedPreferences) {
        int lastScrollPos = 0;

        if (mScrollView != null) {

            lastScrollPos = mSharedPreferences.getInt("prefs_last_scroll_position_" + mContentItem.get_content_id(), 0);

            if (lastScrollPos > 0) {
                mScrollView.setPendingScroll(lastScrollPos);
            }
        }
    }

    /**
     * Adds tracking callbacks to the active video's player. Unlike trackResize, the location here
     * puts minimized before full screen. When playback ends while minimized or full screen and no
     * further video exists, the player closes without the offline check that
     * configureVideoFragment makes.
     */
    public void setUpVideoTracking(final boolean autoPlayed) {

        mAutoPlayed = autoPlayed;

        if (mMediaGalleryFragment.getActiveVideoFragment() instanceof VideoFragment) {

            final VideoFragment vf = (VideoFragment) mMediaGalleryFragment.getActiveVideoFragment();
            BrightcoveVideoViewFragment vff = (BrightcoveVideoViewFragment) vf.getVideoPlayerFragment();

            if (vff != null) {
                vff.addVideoPlayCallback(new VideoPlayCallback() {
                    @Override
                    public void start() {
                        String location = "lead art";
                        if (mIsInMiniPlayerMode) {
                            location = "minimized";
                        } else if (mMediaGalleryFragment.isFullScreen()) {
                            location = "full screen";
                        }


                        //Omniture
                        OmnitureAnalytics.getSingleInstance()
                                .trackVideoAction(mFragment.getActivity()
                                        , mContentItem
                                        , "Video Start"
                                        , vf.getCurrentMiniPlayerVideoViewWidth()
                                        , 0
                                        , location
                                        , autoPlayed
                                        , autoPlayed
                                        , AuthManager.Instance.isLoggedIn()
                                        , AuthManager.Instance.getMasterId(mFragment.getActivity()));

                    }

                    @Override
                    public void adFinished() {

                    }

                    @Override
                    public void finished(int progress) {
                        String location = "lead art";

                        if (mIsInMiniPlayerMode) {
                            location = "minimized";
                        } else if (mMediaGalleryFragment.isFullScreen()) {
                            location = "full screen";
                        }

                        //Omniture
                        OmnitureAnalytics.getSingleInstance()
                                .trackVideoAction(mFragment.getActivity()
                                        , mContentItem
                                        , "Video Complete"
                                        , vf.getCurrentMiniPlayerVideoViewWidth()
                                        , progress
                                        , location
                                        , autoPlayed
                                        , autoPlayed
                                        , AuthManager.Instance.isLoggedIn()
                                        , AuthManager.Instance.getMasterId(mFragment.getActivity()));


                        if (mIsInMiniPlayerMode || mMediaGalleryFragment.isFullScreen()) {
                            if (!mMediaGalleryFragment.hasAnotherVideo()) {
                                closeVideoPlayer(false);
                            }
                        }
                    }

                    @Override
                    public void play() {
                        mMiniPlayerClosed = false;
                    }

                    @Override
                    public void pause() {

                    }
                });
            }
        }
    }

    /**
     * Requires the gallery to exist.
     */
    public void showCaptionIfNotAlreadyShown() {
        mMediaGalleryFragment.showCaptionIfNotAlreadyShown();
    }

    /**
     * Only takes effect if called before the view is created or before the gallery children finish
     * loading.
     */
    public void startGalleryFull() {
        mStartGalleryFull = true;
    }

    /**
     * Offline, it shows the host's offline message. Otherwise, after the next video starts it
     * waits a frame so the new fragment has a view, refreshes its bounds if minimized, and wires
     * the mini-player controls to it.
     */
    public void startNextVideo() {
        if (NetworkUtilities.isOnline(mActivity)) {
            if (mMediaGalleryFragment != null && mMediaGalleryFragment.hasAnotherVideo()) {
                mMediaGalleryFragment.startNextVideo();
                final VideoFragment v = (VideoFragment) mMediaGalleryFragment.getActiveVideoFragment();

                v.getView().post(new Runnable() {
                    @Override
                    public void run() {

                        if (mIsInMiniPlayerMode) {
                            v.refreshVideoContainerBounds();
                        }
                        configureVideoFragment(v);
                    }
                });
            }
        } else {
            mCallbacks.onShowOfflineMessage();
        }
    }

    /**
     * Deselecting first stops onConfigurationChanged from reacting to rotation for this page.
     */
    public void stopPlayback() {

        mIsSelected = false;
        if (mMediaGalleryFragment != null)
            mMediaGalleryFragment.stopPlayback();
    }

    /**
     * Installed on the image view by refitImage. A double tap is consumed with no action, and a
     * single tap shows the caption.
     */
    class TapGesture extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            showCaptionIfNotAlreadyShown();
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            showCaptionIfNotAlreadyShown();
            return super.onSingleTapUp(e);
        }
    }

    /**
     * Fetches the children of a type 4 gallery item off the main thread, then injects the gallery
     * on the main thread.
     */
    private class LoadGalleryChildren extends AsyncTask<ContentItem, Void, ArrayList<ContentItem>> {

        ContentItem parent;

        @Override
        protected ArrayList<ContentItem> doInBackground(ContentItem... params) {

            // Kept so that onPostExecute can pass the parent to doInjectOfGallery.
            parent = params[0];

            // If the fragment has lost its activity, the result is null.
            if (mFragment.getActivity() == null) {
                return null;
            }

            ContentItem galleries = null;

            if (mFragment.getActivity() != null) {
                galleries = DSWebCacheInterface.PullSingleContentItem(
                        mFragment.getActivity(),
                        parent.get_content_id(),
                        parent.getParent_id(),
                        0,
                        100,
                        "full",
                        "Gallery",
                        true,
                        null,
                        false);
            }

            ArrayList<ContentItem> contentItems = new ArrayList<>();

            // A failed fetch or missing children gives an empty list rather than null.
            if (galleries == null || galleries.get_childContentItems() == null || galleries.get_childContentItems().length < 0 || galleries.get_childContentItems() == null) {
                return contentItems;
            }

            for (ContentItem i : galleries.get_childContentItems()) {
                contentItems.add(i);
            }

            return contentItems;
        }

        @Override
        protected void onPostExecute(final ArrayList<ContentItem> contentItems) {
            // Skips the result if the fragment was destroyed while the fetch ran. Otherwise it
            // fills the adapter, injects the gallery, and forwards a pending full-screen start to
            // the gallery.
            if (!mIsDestroyed) {

                mMediaGalleryFragment.setupAndApplyAdapterWithChildItems(contentItems);

                doInjectOfGallery(parent, contentItems);

                if (mStartGalleryFull) {
                    mMediaGalleryFragment.setLoadFullScreen(true);
                }

            }
        }
    }
}
