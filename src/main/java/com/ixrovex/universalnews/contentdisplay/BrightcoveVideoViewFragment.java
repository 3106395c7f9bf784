/*
 * Plays one catalog video, found by reference id, in a Brightcove player preceded by a Google IMA
 * pre-roll ad, and reports playback to registered VideoPlayCallbacks. onCreateView inflates the
 * views and waits for the first window attach. setupBrightcoveVideoPlayer then registers the
 * emitter listeners, hooks the ad MediaPlayer and looks up the video, which is added and started.
 * Player events drive shared state: mBetweenAdAndVid marks the gaps between source, ad and video,
 * during which isPlaying still reports true. A chosen mute setting is reapplied as ad and video
 * players start, and lockPortrait is switched on pause or completion and off during playback.
 * setValues must run before the view attaches, because the ad URL and the lookup read its fields.
 */
package com.ixrovex.universalnews.contentdisplay;

import android.app.Activity;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.adobe.mobile.Config;
import com.cyvarix.next.ct.R;
import com.cyvarix.next.util.NetworkUtilities;
import com.brightcove.ima.GoogleIMAComponent;
import com.brightcove.ima.GoogleIMAVideoAdPlayer;
import com.brightcove.player.appcompat.BrightcovePlayerFragment;
import com.brightcove.player.edge.Catalog;
import com.brightcove.player.edge.VideoListener;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.mediacontroller.BrightcoveMediaController;
import com.brightcove.player.model.CuePoint;
import com.brightcove.player.model.Video;
import com.brightcove.player.view.BaseVideoView;
import com.brightcove.player.view.BrightcoveExoPlayerVideoView;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.ixrovex.universalnews.MainCallbacks;
import com.ixrovex.universalnews.customviews.AdMobDFP;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrightcoveVideoViewFragment extends BrightcovePlayerFragment {

    private final String TAG = getClass().getSimpleName();
    /**
     * Started on each didSetSource and cancelled in onDestroy.
     */
    private AdTimeout mAdTimeout;
    private EventEmitter mEventEmitter;
    private Catalog catalog;
    private BrightcoveExoPlayerVideoView mBrightcoveVideoView;
    private boolean mResume;
    private GoogleIMAComponent mGoogleIMAComponent;
    private GoogleIMAVideoAdPlayer mVideoAdPlayer;
    private ImageButton mMuteUnMuteButton;
    private MainCallbacks mCallbacks;
    private View mRootView;
    private String mReferenceId, mAdZone;
    /**
     * Set by adStarted and never reset; once true, the timeout no longer reports an error.
     */
    private boolean didStartAd = false;
    private ArrayList<VideoPlayCallback> mVideoPlayCallbacks = new ArrayList<>();
    /**
     * The chosen mute state; it is only applied to players after mDoMute becomes true.
     */
    private boolean mMute;
    /**
     * Becomes true on the first setMute call. From then on each prepare, play and ad event
     * reapplies mMute.
     */
    private boolean mDoMute = false;
    /**
     * Controls whether setMute makes the button visible; setMute never hides it.
     */
    private boolean mShowMute = true;
    /**
     * Holds the ad's MediaPlayer from prepare until completion or error, so setMute can change its
     * volume directly.
     */
    private MediaPlayer adsPlayer = null;
    /**
     * Set in onCreate; getParentMediaGalleryFragment reads it, so it is only valid after creation.
     */
    private Fragment mFragment;
    /**
     * True from source set or ad request until an ad or the video actually plays or pauses, so
     * isPlaying counts loading gaps as playing.
     */
    private boolean mBetweenAdAndVid = false;
    private final String CUE_POINT_TYPE = "ad";
    private final String CUE_POINT_AD_URL = "ad_url";

    public BrightcoveVideoViewFragment() {
    }

    /**
     * Builds a VAST url.
     */
    private String buildAdUrl() {
        // The ad unit id comes from mAdZone, and mReferenceId is appended as the clip value, so
        // both must be set by setValues before cue points are built.
        String adUrl = "http://pubads.g.doubleclick.net/gampad/ads?iu="
                + AdMobDFP.Ad.INSTANCE.getAdUnitId(mAdZone, AdMobDFP.AdType.STANDARD)
                + "&&sz=3x3&cust_params=pos%3Dpre&impl=s&gdfp_req=1&env=vp&output=xml_vast2&unviewed_position_start=1&clip="
                + mReferenceId;
        Log.d(TAG, "Pre-roll ad url: " + adUrl);
        return adUrl;
    }

    /**
     * Each callPlaybacks helper notifies callbacks in the order they were added; a callback added
     * twice is called twice.
     */
    private void callPlaybacksAdFinished() {
        for (VideoPlayCallback callback : mVideoPlayCallbacks) {
            callback.adFinished();
        }
    }

    private void callPlaybacksFinished(int duration) {
        for (VideoPlayCallback callback : mVideoPlayCallbacks) {
            callback.finished(duration);
        }
    }

    private void callPlaybacksPause() {
        for (VideoPlayCallback callback : mVideoPlayCallbacks) {
            callback.pause();
        }
    }

    private void callPlaybacksPlay() {
        for (VideoPlayCallback callback : mVideoPlayCallbacks) {
            callback.play();
        }
    }

    private void callPlaybacksStart() {
        for (VideoPlayCallback callback : mVideoPlayCallbacks) {
            callback.start();
        }
    }

    /**
     * Forwards the ad player's prepared, completion and error callbacks to the GoogleIMAVideoAdPlayer so the SDK tracks the ad's playback state.
     */
    private void initAdsPlayer (){
        // Each listener forwards to mVideoAdPlayer first, so the IMA side still sees every state
        // change, and then records or clears the MediaPlayer used by setMute.
        mVideoAdPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mVideoAdPlayer.onPrepared(mediaPlayer);
                adsPlayer = mediaPlayer;
                // A new ad MediaPlayer does not carry the earlier volume, so a mute chosen before
                // the ad was prepared is applied to it here.
                if (mDoMute) setMute(mMute);
            }
        });

        mVideoAdPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mVideoAdPlayer.onCompletion(mediaPlayer);
                adsPlayer = null;
            }
        });

        mVideoAdPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                mVideoAdPlayer.onError(mediaPlayer, what, extra);
                adsPlayer = null;
                // Returning true marks the error as handled, which by the Android MediaPlayer
                // contract keeps the completion listener from also firing.
                return true;
            }
        });
    }

    /**
     * Does nothing unless the host activity implements MainCallbacks. Unlocking is always
     * forwarded. Locking happens only when there is no enclosing MediaGalleryFragment or it has
     * no further video.
     */
    private void lockPortrait(boolean lock) {
        if (mCallbacks != null) {
            if (lock) {
                MediaGalleryFragment gallery = getParentMediaGalleryFragment();
                if (gallery == null || !gallery.hasAnotherVideo()) mCallbacks.onLockPortrait(true);
            }
            else mCallbacks.onLockPortrait(false);
        }
    }

    /**
     * Walks up the parent chain and returns the nearest MediaGalleryFragment, or null when none
     * encloses this one.
     */
    private MediaGalleryFragment getParentMediaGalleryFragment() {
        for (Fragment parent = mFragment.getParentFragment(); parent != null; parent = parent.getParentFragment()) {
            if (parent instanceof MediaGalleryFragment) {
                return (MediaGalleryFragment) parent;
            }
        }
        return null;
    }

    private void setupCuePoints() {

        // Builds a single BEFORE cue point, which makes the ad a pre-roll. Its ad_url property is
        // what adsRequestForVideo later reads into the AdsRequest.
        List<CuePoint> cuePoints = new ArrayList<>();
        Map<String, Object> cpProperties = new HashMap<>();
        cpProperties.put(CUE_POINT_AD_URL, buildAdUrl());
        cuePoints.add(new CuePoint(CuePoint.PositionType.BEFORE, CUE_POINT_TYPE, cpProperties));
        Map<String, Object> cuePointsProperties = new HashMap<>();
        cuePointsProperties.put("cue_points", cuePoints);

        //Emit the 'setCuePoints' event and pass in the cue points.
        mEventEmitter.emit("setCuePoints", cuePointsProperties);
    }

    private void setupEventListeners() {
        // Set up a listener to setup cue points when a video is set.
        mEventEmitter.on("didSetSource", new EventListener() {
            @Override
            public void processEvent(Event event) {
                // A source was just set, so loading counts as playing. A 15000 ms timer ticking
                // every 1000 ms then starts: if the feature video is not playing and no ad has
                // started by the end, the error path runs and reports finished(0).
                mBetweenAdAndVid = true;

                lockPortrait(false);

                mAdTimeout = new AdTimeout(15000, 1000);
                mAdTimeout.start();

                setupCuePoints();
            }
        });

        // No-op listener for the 'setCuePoints' event.
        mEventEmitter.on("setCuePoints", new EventListener() {
            @Override
            public void processEvent(Event event) {
            }
        });

        // Re-locks portrait and reports the feature video's full duration to the callbacks.
        mEventEmitter.on("completed", new EventListener() {
            @Override
            public void processEvent(Event event) {
                lockPortrait(true);
                mBetweenAdAndVid = false;
                callPlaybacksFinished(baseVideoView.getDuration());
            }
        });

        // The feature video is now actually playing, so the transition flag is cleared, the
        // spinner is hidden and any chosen mute is applied.
        mEventEmitter.on("didPlay", new EventListener() {
            @Override
            public void processEvent(Event event) {
                lockPortrait(false);
                mBetweenAdAndVid = false;
                callPlaybacksPlay();
                mRootView.findViewById(R.id.progressbar).setVisibility(View.GONE);
                if (mDoMute) setMute(mMute);
            }
        });

        // Add a listener that listens for Google IMA ads requests for a video to be played and sets a displayContainer on the ads request:
        final com.google.ads.interactivemedia.v3.api.ImaSdkFactory sdkFactory = com.google.ads.interactivemedia.v3.api.ImaSdkFactory.getInstance();
        // Builds one AdsRequest per cue point, each with its own display container that renders
        // through mVideoAdPlayer over baseVideoView. respond(event) hands the list back; when
        // there are no cue_points, nothing is responded.
        mEventEmitter.on("adsRequestForVideo", new EventListener() {
            @Override
            public void processEvent(Event event) {
                mBetweenAdAndVid = true;

                Log.d(TAG, event.getType());

                if (mDoMute) setMute(mMute);

                List<CuePoint> cuePoints = (List<CuePoint>) event.properties.get("cue_points");
                if (cuePoints != null) {
                    List<AdsRequest> adsRequests = new ArrayList<AdsRequest>(cuePoints.size());
                    for (CuePoint cuePoint : cuePoints) {
                        // The AdDisplayContainer object defines where your ads will render.
                        AdDisplayContainer adDisplayContainer = sdkFactory.createAdDisplayContainer();
                        adDisplayContainer.setPlayer(mVideoAdPlayer);
                        adDisplayContainer.setAdContainer(baseVideoView);
                        AdsRequest adsRequest = sdkFactory.createAdsRequest();

                        adsRequest.setAdTagUrl(cuePoint.getStringProperty(CUE_POINT_AD_URL));
                        adsRequest.setAdWillAutoPlay(true);

                        // Pass the AdDisplayContainer object you defined to the AdsRequest object.
                        adsRequest.setAdDisplayContainer(adDisplayContainer);
                        adsRequests.add(adsRequest);
                    }

                    event.properties.put("adsRequests", adsRequests);
                    mEventEmitter.respond(event);
                }
            }
        });

        // Handle events emitted by the IMA plugin.
        mEventEmitter.on("adStarted", new EventListener() {
            @Override

            public void processEvent(Event event) {
                lockPortrait(false);
                mBetweenAdAndVid = false;
                callPlaybacksPlay();
                Log.v(TAG, event.getType());
                didStartAd = true;
                mRootView.findViewById(R.id.progressbar).setVisibility(View.GONE);
                if (mDoMute) setMute(mMute);
            }
        });
        mEventEmitter.on("didFailToPlayAd", new EventListener() {
            @Override

            public void processEvent(Event event) {
                // The flag stays true so isPlaying holds through the gap until the feature video's
                // didPlay clears it.
                mBetweenAdAndVid = true;
                Log.v(TAG, event.getType());
                mRootView.findViewById(R.id.progressbar).setVisibility(View.GONE);
                callPlaybacksAdFinished();
            }
        });
        mEventEmitter.on("adCompleted", new EventListener() {
            @Override

            public void processEvent(Event event) {
                mBetweenAdAndVid = true;
                Log.v(TAG, event.getType());
                if (mDoMute) setMute(mMute);
                // The spinner is shown for the gap after the ad; didPlay hides it again once the
                // feature video plays.
                mRootView.findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
                callPlaybacksAdFinished();
            }
        });
        mEventEmitter.on("adPaused", new EventListener() {
            @Override
            public void processEvent(Event event) {
                // Portrait is locked on ad pause only when the device is already in portrait.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                    lockPortrait(true);
                mBetweenAdAndVid = false;
                callPlaybacksPause();
                Log.v(TAG, event.getType());
            }
        });
        mEventEmitter.on("pause", new EventListener() {
            @Override
            public void processEvent(Event event) {
                lockPortrait(true);
                mBetweenAdAndVid = false;
                callPlaybacksPause();
                Log.v(TAG, event.getType());
            }
        });

        // The IMA component is created after the listeners are registered. The mVideoAdPlayer
        // obtained here is what initAdsPlayer hooks and ad requests render into, so initAdsPlayer
        // must run after this method.
        mGoogleIMAComponent = new GoogleIMAComponent(baseVideoView, mEventEmitter);
        mVideoAdPlayer = mGoogleIMAComponent.getVideoAdPlayer();
    }

    /**
     * Reports finished(0), which lets a host such as BrightcoveContainerActivity close after
     * showing the offline toast.
     */
    private void showErrorMessage() {
        NetworkUtilities.showOfflineToast(getActivity());
        callPlaybacksFinished(0);
    }

    public void addVideoPlayCallback(VideoPlayCallback callback) {
        mVideoPlayCallbacks.add(callback);
    }

    public boolean getMute() {
        return mMute;
    }

    /**
     * A player in a state where isPlaying throws IllegalStateException is treated as not playing.
     */
    public boolean isAdVideoPlaying() {
        try {
            if (mVideoAdPlayer != null && mVideoAdPlayer.isPlaying()) return true;
        }
        catch (IllegalStateException e) {}
        return false;
    }

    public boolean isFeatureVideoPlaying() {
        try {
            if (baseVideoView != null && baseVideoView.isPlaying()) return true;
        }
        catch (IllegalStateException e) {}
        return false;
    }

    public boolean isPlaying() {
        // Also true during ad-to-video transitions, so a tap or pause during loading is not taken
        // as an idle player.
        return isFeatureVideoPlaying() || isAdVideoPlaying() || mBetweenAdAndVid;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // When the activity does not implement MainCallbacks, mCallbacks stays null and
        // lockPortrait does nothing.
        if (activity instanceof MainCallbacks) {
            mCallbacks = (MainCallbacks) activity;
        } else mCallbacks = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragment = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout
        mRootView = inflater.inflate(R.layout.bc_videoview, container, false);

        // Construct Video View
        mBrightcoveVideoView = (BrightcoveExoPlayerVideoView) mRootView.findViewById(R.id.brightcove_video_view);

        // Use the Brightcove media controller with a custom layout
        BrightcoveMediaController mediaController = new BrightcoveMediaController(mBrightcoveVideoView, R.layout.custom_media_controller);
        mBrightcoveVideoView.setMediaController(mediaController);
        // The same view as mBrightcoveVideoView, stored in the inherited baseVideoView field that
        // the rest of the class uses.
        baseVideoView = (BaseVideoView) mRootView.findViewById(R.id.brightcove_video_view);

        baseVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap resumes only when no ad or video is playing and no transition is pending.
                if (!isPlaying()) resumeVideo();
            }
        });

        mMuteUnMuteButton = (ImageButton) mRootView.findViewById(R.id.mute_unmute);
        mMuteUnMuteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMute(!mMute);
            }
        });

        super.onCreateView(inflater, container, savedInstanceState);

        // Player setup waits until the root view is attached to a window. It runs on the first
        // attach only.
        mRootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Removing the listener inside its own callback keeps a later reattach from
                // running the player setup again.
                v.removeOnAttachStateChangeListener(this);
                setupBrightcoveVideoPlayer();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });

        return mRootView;
    }

    @Override
    public void onDestroy() {
        // Removes all emitter listeners and cancels the timer, so no handler or timeout fires on a
        // destroyed fragment.
        if (mEventEmitter != null) mEventEmitter.off();
        if (mAdTimeout != null) mAdTimeout.cancel();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        pauseVideo();
        super.onPause();
    }

    @Override
    public void onResume() {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        Config.collectLifecycleData();
        // mResume was recorded by pauseVideo in onPause, so playback resumes only if something was
        // playing when the fragment paused.
        if (mResume) resumeVideo();
        super.onResume();
    }

    /**
     * mResume becomes true when an ad or the feature video is playing. onResume then calls
     * resumeVideo.
     */
    public void pauseVideo() {
        mResume = false;
        if (baseVideoView != null) {
            if (mVideoAdPlayer != null) {
                if (isAdVideoPlaying()) mResume = true;
                // pauseAd is called whenever the ad player exists, even when no ad is playing.
                mVideoAdPlayer.pauseAd();
            }
            if (baseVideoView.isPlaying()) {
                // Emitting pause also reaches this fragment's own pause listener, which re-locks
                // portrait and notifies callbacks.
                mEventEmitter.emit("pause");
                mResume = true;
            }
        }
    }

    public void resumeVideo() {
        if (baseVideoView != null) {
            Map<String, Object> properties = new HashMap<String, Object>();
            // Both play and resumeAd are sent regardless of which one was paused, so whichever
            // player was active continues.
            baseVideoView.getEventEmitter().emit("play", properties);
            mVideoAdPlayer.resumeAd();
        }
    }

    public void setMute(boolean mute) {
        mMute = mute;
        // From here on, ad and video events keep reapplying this state to players that start
        // later.
        mDoMute = true;
        if (mMuteUnMuteButton != null) {
            if (mShowMute) mMuteUnMuteButton.setVisibility(View.VISIBLE);
            // When muted the button shows the unmute icon, and the mute icon otherwise.
            int resId = mMute ? R.drawable.unmute_large : R.drawable.mute_large;
            mMuteUnMuteButton.setImageResource(resId);
        }
        if (baseVideoView != null) {
            // Volume is all or nothing: 0.0 when muted and 1.0 otherwise, sent to the feature
            // video as a setVolume event.
            float volume = mMute ? 0.0f : 1.0f;
            Map<String, Object> properties = new HashMap<>();
            properties.put("volume", volume);
            properties.put("leftVolume", volume);
            properties.put("rightVolume", volume);
            baseVideoView.getEventEmitter().emit("setVolume", properties);
        }
        if (adsPlayer != null) {
            float volume = mMute ? 0.0f : 1.0f;
            // The ad player may already be released or not ready, and the exception from that
            // state is ignored.
            try {adsPlayer.setVolume(volume, volume); }
            catch (IllegalStateException e) {}
        }
    }

    public void setValues(String referenceId, String adzone) {
        mReferenceId = referenceId;
        mAdZone = adzone;
    }

    public void setupBrightcoveVideoPlayer() {
        // Needs baseVideoView from onCreateView; listeners and ad hooks must be registered before
        // the catalog lookup can start playback.
        mEventEmitter = baseVideoView.getEventEmitter();

        setupEventListeners();
        initAdsPlayer();

        String account = getString(R.string.account);
        String policy = getString(R.string.policy);
        // The catalog account and policy come from string resources.
        catalog = new Catalog(mEventEmitter, account, policy);
        catalog.findVideoByReferenceID(mReferenceId, new VideoListener() {
            @Override
            public void onVideo(Video video) {
                // Adding and starting the video opens the loading gap, which the flag marks as
                // playing until didPlay or an ad event clears it.
                mBetweenAdAndVid = true;
                lockPortrait(false);
                baseVideoView.add(video);
                baseVideoView.start();
                callPlaybacksStart();
            }

            @Override
            public void onError(String error) {
                Log.e(TAG, error);
                // A failed lookup ends playback through the same path as an ad timeout, reporting
                // finished(0).
                showErrorMessage();
            }
        });
    }

    public void showMuteButton(boolean show) {
        mShowMute = show;
        // Needs onCreateView to have run first, because mMuteUnMuteButton is only set there.
        mMuteUnMuteButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }


    private class AdTimeout extends CountDownTimer {

        public AdTimeout(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            Log.d(TAG, "Time out!");
            // Reports an error only when no ad has started. Reaching onFinish means no tick saw
            // the feature video playing during the 15 seconds.
            if (!didStartAd) showErrorMessage();
        }

        @Override
        public void onTick(long milliSecondsUntilDone) {
            // Polled once per second; as soon as the feature video plays, the timer is cancelled
            // and onFinish never runs.
            if (baseVideoView.isPlaying()) cancel();
        }
    }


}
