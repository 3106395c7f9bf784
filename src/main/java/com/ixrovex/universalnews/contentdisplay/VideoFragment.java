/*
 * Shows a preview image and play button for one content item and plays its video, either inline
 * through a child BrightcoveVideoViewFragment placed in the brightcove_container view or by
 * launching another activity. onCreate reads the item from the arguments, onCreateView inflates
 * the layout and loads the preview, and attemptPlay picks the playback path. When an attempt comes
 * too early, because there is no view, the fragment is not added, or there is no item, it sets
 * mAutoPlay so that onResume tries again as a muted autoplay. The nearest ArticleDetailFragment
 * ancestor configures dragging, receives video tracking setup and starts the next video. Callers
 * can shrink the video container to a 16:9 mini-player width while it animates.
 */
package com.ixrovex.universalnews.contentdisplay;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.tribune.ImageLoader;
import com.android.volley.toolbox.tribune.NetworkImageView;
import com.cyvarix.next.ct.R;
import com.cyvarix.next.data.DSCacheAccessHelper;
import com.cyvarix.next.data.dataobjects.ContentItem;
import com.cyvarix.next.data.dataobjects.FrontPageItem;
import com.cyvarix.next.util.NetworkUtilities;
import com.ixrovex.authentication.management.AuthManager;
import com.ixrovex.universalnews.MainCallbacks;
import com.ixrovex.universalnews.util.GenericBooleanCallback;
import com.ixrovex.universalnews.util.VolleySingleton;

public class VideoFragment extends Fragment {

    String TAG = VideoFragment.class.getSimpleName();

    private ContentItem mContentItem;
    private FrontPageItem mFrontPageItem;
    private String mParentAltThumbUrl;
    private View mRootView;
    private ImageButton mPlayButton;

    private BrightcoveVideoViewFragment mBrightcoveVideoViewFragment;
    private Activity mActivity;
    /**
     * Holds this fragment so anonymous listeners can reach its context and parent chain.
     */
    private Fragment mFragment;
    private ImageLoader mImageLoader;
    /**
     * Pending-autoplay flag. It is set when an attempt cannot run yet and after every
     * stopPlayback, and cleared when inline playback starts. onResume acts on it.
     */
    private boolean mAutoPlay = false;

    /**
     * While true, each layout change of the video container resizes its width (see onCreateView).
     */
    boolean mIsAnimating = false;
    private View mVideoContainer;

    private void addNewPlayerBrightcoveFragment(final boolean pIsMute)
    {

        mBrightcoveVideoViewFragment = new BrightcoveVideoViewFragment();

        // The ad zone comes from the front page item's section when every link in that chain is
        // non-null, otherwise from the global "Default Ad Zone" preference.
        String adZone = mFrontPageItem != null && mFrontPageItem.getSectionItem() != null && mFrontPageItem.getSectionItem().getAdzone() != null ? mFrontPageItem.getSectionItem().getAdzone() : DSCacheAccessHelper.getGlobalPrefValue( mActivity, "Default Ad Zone" );

        // The reference id is everything after the first "-" of a content id containing "p2p-".
        // For example, "p2p-48213" gives "48213". Any other id gives an empty string.
        mBrightcoveVideoViewFragment.setValues( mContentItem.get_content_id().contains("p2p-") ? mContentItem.get_content_id().substring( mContentItem.get_content_id().indexOf("-") + 1 ) : "", adZone);
        mBrightcoveVideoViewFragment.setMute( pIsMute );
        // The player is attached, given a callback and reported for tracking only while this
        // fragment is added to an activity.
        if( isAdded() )
        {
            getChildFragmentManager().beginTransaction().add(R.id.brightcove_container, mBrightcoveVideoViewFragment).commitAllowingStateLoss();

            mBrightcoveVideoViewFragment.addVideoPlayCallback( new VideoPlayCallback() {

                @Override
                public void start() {}

                @Override
                public void finished(int pDummy) {

                    mRootView.findViewById( R.id.brightcove_container).setVisibility( View.GONE );
                    getChildFragmentManager().beginTransaction().remove(mBrightcoveVideoViewFragment).addToBackStack(null).commitAllowingStateLoss();
                    mBrightcoveVideoViewFragment = null;

                    if( NetworkUtilities.isOnline( mActivity ) )
                    {
                        getParentArticleDetailFragment().startNextVideo( );
                    }
                }

                @Override
                public void play() {}

                @Override
                public void adFinished() {}

                @Override
                public void pause() {}
            });

            getParentArticleDetailFragment().setUpVideoTracking( pIsMute );
        }
    }

    /**
     * Walks up the parent-fragment chain and returns the first ArticleDetailFragment, or null if
     * there is none. Callers use the result directly, so this fragment is expected to sit inside
     * one.
     */
    private ArticleDetailFragment getParentArticleDetailFragment() {

        ArticleDetailFragment rFragment = null;

        Fragment iFragment = mFragment.getParentFragment();
        while( iFragment != null ) {

            if( iFragment instanceof ArticleDetailFragment ) {

                rFragment = (ArticleDetailFragment) iFragment;
                break;
            }

            iFragment = iFragment.getParentFragment();
        }

        return rFragment;
    }

    /**
     * A null item or source type counts as not embedded. The match is a case-insensitive substring
     * test.
     */
    private static boolean isEmbedded( final ContentItem pContentItem )
    {
        return pContentItem != null && pContentItem.getSource_type() != null && pContentItem.getSource_type().toLowerCase().contains("embeddedvideo");
    }

    /**
     * Loads the URL into the preview NetworkImageView through the shared loader. The play button
     * becomes visible only when a response arrives; errors leave it unchanged.
     */
    private void loadPreviewImage(String pUrl)
    {
        NetworkImageView iNetworkImageView = (NetworkImageView) mRootView.findViewById(R.id.preview_image);
        iNetworkImageView.setImageUrl( pUrl, mImageLoader,
                                       new ImageLoader.ImageListener() {

                                           @Override
                                           public void onErrorResponse(VolleyError error) {

                                           }

                                           @Override
                                           public boolean onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {

                                               mPlayButton.setVisibility( View.VISIBLE );

                                               return false;
                                           }
                                       });
    }

    /**
     * Embedded items open their URL with a generic VIEW intent. All other items open
     * BrightcoveContainerActivity with a reference id and an ad zone.
     */
    public static void playVideo(final Activity pActivity, final ContentItem pContentItem, final FrontPageItem pFrontPageItem)
    {
        if( isEmbedded( pContentItem ) )
        {
            String iUrl = pContentItem.get_url();
            // The item's URL is used only when it is non-null and at least 5 characters long;
            // otherwise the web URL is used.
            if( iUrl == null || iUrl.length() < 5 ) iUrl = pContentItem.getWeb_url();

            pActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(iUrl)));
        }
        else {

            Intent launchIntent = new Intent( pActivity, BrightcoveContainerActivity.class );
            launchIntent.putExtra( "reference_id", pContentItem.get_content_id().contains("p2p-") ? pContentItem.get_content_id().substring( pContentItem.get_content_id().indexOf("-") + 1 ) : "" );

            // The front page item's ad zone is used when that item exists, else the global default
            // ad zone preference.
            if( pFrontPageItem != null ) {
                launchIntent.putExtra("ad_zone_id", pFrontPageItem.getAdZone());
            }
            else
            {
                launchIntent.putExtra("ad_zone_id", DSCacheAccessHelper.getGlobalPrefValue(pActivity, "Default Ad Zone"));
            }

            launchIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
            pActivity.startActivity( launchIntent );
        }
    }

    /**
     * Takes the image loader from the process-wide Volley singleton. onCreateView calls this
     * before any preview load.
     */
    private void setupImageLoadingTools() {

        VolleySingleton mVolleySingleton = VolleySingleton.getInstance( mActivity );
        mImageLoader = mVolleySingleton.getImageLoader();
    }

    /**
     * Automatic attempts are always muted, which is how attemptPlay tells them apart from button
     * presses.
     */
    public void attemptAutoPlay() {

        attemptPlay( true );
    }

    /**
     * The pIsMute argument also means "automatic". When pIsMute is false, the call came from the
     * play button and ignores the autoplay preference.
     */
    public void attemptPlay(final boolean pIsMute)
    {
        // If the view, the attachment or the item is missing, the attempt is only recorded in
        // mAutoPlay for onResume.
        if( mRootView != null && isAdded() && mContentItem != null ) {

            // Inline playback runs only for non-embedded items, and only when AuthManager's video
            // autoplay flag is set.
            if( !isEmbedded( mContentItem ) && AuthManager.Instance.getVideoAutoPlay() )
            {
                // Autoplay turned off in the preferences: ignore automatic attempts
                if( !PreferenceManager.getDefaultSharedPreferences( mFragment.getContext() ).getBoolean( mFragment.getContext().getResources().getString( R.string.pref_key_video_autoplay ), true ) && pIsMute ) {

                    return;
                }

                // The attempt is proceeding, so any pending autoplay is cleared.
                mAutoPlay = false;

                ((MainCallbacks) mActivity).onShowEnableVideoAutoPlay( new GenericBooleanCallback() {
                    @Override
                    public void postResult( boolean pDoAutoplay ) {

                        if (!pDoAutoplay && mBrightcoveVideoViewFragment != null) {

                            stopPlayback();
                        }
                    }
                });

                final View videoContainer = mRootView.findViewById(R.id.brightcove_container);
                videoContainer.setVisibility( View.VISIBLE );

                // Player creation is posted to the container's queue so it runs after the
                // container has been made visible. An existing player is resumed instead of being
                // recreated.
                videoContainer.post( new Runnable() {
                    @Override
                    public void run() {

                        if (mBrightcoveVideoViewFragment == null) {

                            addNewPlayerBrightcoveFragment( pIsMute );
                        } else {
                            mBrightcoveVideoViewFragment.resumeVideo();
                        }
                    }
                });
            }
            else
            {
                // Outside inline playback the container stays hidden. Only a manual attempt
                // launches the external player, and automatic attempts do nothing.
                mRootView.findViewById( R.id.brightcove_container ).setVisibility( View.GONE );
                if( !pIsMute ) playVideo();
            }
        }
        else {

            mAutoPlay = true;
        }
    }

    public View findViewById(int id) {
        return mRootView.findViewById(id);
    }

    public int getCurrentMiniPlayerVideoViewWidth() {

        return mVideoContainer.getWidth();
    }

    public int getMiniPlayerVideoViewWidth() {

        // Width for a 16:9 frame at the container's current height. For example, a height of 180
        // gives 180 × 1.7777778 = 320.
        return (int) ( mVideoContainer.getHeight() * 1.7777778f );
    }

    public Fragment getVideoPlayerFragment() {
        return mBrightcoveVideoViewFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mActivity holds this instance's activity; static playVideo uses the activity passed to
        // it.
        mActivity = getActivity();
        mFragment = this;

        // The arguments bundle must be present. The keys read here are the ones this fragment
        // expects from its creator.
        mContentItem = getArguments().getParcelable("k_content_item");
        mFrontPageItem = getArguments().getParcelable("k_front_page_item");
        mParentAltThumbUrl = getArguments().getString("k_parent_alt_thumb");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setupImageLoadingTools();

        mRootView = inflater.inflate(R.layout.fragment_video, container, false);

        mVideoContainer = mRootView.findViewById( R.id.video_container );

        // Registers the video player view with the parent article so it can be dragged.
        getParentArticleDetailFragment().configureVideoDragOperations( mRootView.findViewById( R.id.video_player ) );

        mVideoContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {

                if( mIsAnimating ) refreshVideoContainerBounds(  );
            }
        });

        mPlayButton = ( (ImageButton) mRootView.findViewById( R.id.bPlayVideo ) );
        mPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                attemptPlay(false);
            }
        });

        // The item's own alternate thumbnail is preferred. If it is missing or empty, the parent's
        // alternate thumbnail is used. With neither, no preview is loaded.
        String iAltUrl = mContentItem != null ? mContentItem.getAlternate_thumbnail_url() : null;
        if( mContentItem != null && iAltUrl != null && iAltUrl.length() > 0 )
        {
            loadPreviewImage( iAltUrl );
        }
        else if( mParentAltThumbUrl != null && mParentAltThumbUrl.length() > 0 )
        {
            loadPreviewImage( mParentAltThumbUrl );
        }

        return mRootView;
    }

    @Override
    public void onResume() {

        super.onResume();

        // Retries an attempt deferred earlier, as a muted autoplay.
        if( mAutoPlay ) attemptAutoPlay();
    }

    public void playVideo() {

        playVideo(mActivity, mContentItem, mFrontPageItem);
    }

    /**
     * Resizes the container to the 16:9 width for its current height.
     */
    public void refreshVideoContainerBounds() {

        refreshVideoContainerBounds( getMiniPlayerVideoViewWidth() );
    }

    /**
     * Writes the width straight into the existing layout params and requests a new layout.
     * Combined with the layout listener, this keeps the width following the height while
     * mIsAnimating is set.
     */
    public void refreshVideoContainerBounds( final int pWidth ) {

        //MINI PLAYER
        mVideoContainer.getLayoutParams().width = pWidth;

        mVideoContainer.requestLayout();
    }

    public void setIsAnimating(boolean pIsAnimating) {
        this.mIsAnimating = pIsAnimating;
    }


    public void stopPlayback() {

        // Stops only when a view, a fragment manager and a player exist. The player is paused,
        // removed without a back-stack entry, hidden and dropped.
        if( mRootView != null && getFragmentManager() != null && mBrightcoveVideoViewFragment != null ) {

            mBrightcoveVideoViewFragment.pauseVideo();
            getChildFragmentManager().beginTransaction().remove(mBrightcoveVideoViewFragment).commitAllowingStateLoss();

            mRootView.findViewById( R.id.brightcove_container ).setVisibility( View.GONE );
            mBrightcoveVideoViewFragment = null;
        }

        // Set even when nothing was stopped, so the next onResume tries autoplay again.
        mAutoPlay = true;
    }
}
