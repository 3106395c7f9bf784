/*
 * Adapts the legacy video view holder to the app's VideoPlayer contract. playVideo copies the
 * video's id, headline, share url and ad flag into fields, creates or reuses the holder, puts its
 * view into the listener's player frame and then hands it the ad settings. The holder reports back
 * through the communicator methods, which mostly forward tracking events to the listener. The
 * context is cast to PostTvApplication to reach the current activity, so it must be that
 * application type. playVideo has to run before onActivityResume, because the holder only exists
 * after it.
 */
package com.evrerel.flagship.features.posttv.players.legacy;

import android.app.Activity;
import android.content.Context;

import com.evrerel.flagship.features.posttv.listeners.PostTvActivity;
import com.evrerel.flagship.features.posttv.listeners.PostTvApplication;
import com.evrerel.flagship.features.posttv.listeners.VideoListener;
import com.evrerel.flagship.features.posttv.listeners.VideoPlayer;
import com.evrerel.flagship.features.posttv.model.TrackingType;
import com.evrerel.flagship.features.posttv.model.Video;
import com.evrerel.flagship.features.posttv.players.legacy.view.WapoVideoViewHolder;

public class PostTvLegacyPlayerImpl
  implements VideoPlayer, WapoVideoViewHolder.WapoVideoViewCommunicator {

  private final Context mAppContext;
  private final VideoListener mListener;

  /*
   * Video objects
   */
  private Video mVideo;
  private String mVideoId;
  private String mHeadline;
  private String mShareUrl;

  // UI and Media components
  private WapoVideoViewHolder videoView;

  /*
   * Ads object
   */
  private boolean shouldPlayAds;

  public PostTvLegacyPlayerImpl(Context context, VideoListener listener) {
    this.mAppContext = context;
    this.mListener = listener;
  }

  /**
   * Create the view for this player
   */
  private void loadView() {

    // Clearing the frame first means a second playVideo replaces the old view instead of adding
    // another beside it.
    mListener.getPlayerFrame().removeAllViews();

    // The holder is built once and reused for later videos; release does not null it.
    if (videoView == null) {
      videoView = new WapoVideoViewHolder(this);
    }

    mListener.addVideoView(videoView.getView(mAppContext));

    videoView.setHeadline(mHeadline);
    // The controls overlay starts hidden for every video loaded.
    videoView.toggleHUDVisibility(false);
  }

  @Override
  public Activity getActivity() {
    return ((PostTvApplication)mAppContext).getCurrentActivity();
  }

  @Override
  public String getId() {
    return mVideoId;
  }

  @Override
  public Video getVideo() {
    return mVideo;
  }

  @Override
  public void onActivityResume() {
    videoView.resumeContent();
  }

  @Override
  public void onAdPlaybackCompleted() {
    mListener.onTrackingEvent(TrackingType.AD_PLAY_COMPLETED, null);
  }

  @Override
  public void onAdPlaybackStarted() {
    mListener.onTrackingEvent(TrackingType.AD_PLAY_STARTED, null);
  }

  @Override
  public void onMute(boolean mute) {
    // This event goes to the current activity instead of the listener, and the cast throws if that
    // activity is not a PostTvActivity.
    PostTvActivity activity =
      (PostTvActivity) ((PostTvApplication) mAppContext).getCurrentActivity();
    activity.onTrackingEvent(TrackingType.ON_MUTE, mVideo, true);
  }

  @Override
  public void onOpenFullScreen() {
    mListener.onTrackingEvent(TrackingType.ON_OPEN_FULL_SCREEN, null);
  }

  @Override
  public void onPlaybackCompleted() {
    mListener.onTrackingEvent(TrackingType.ON_PLAY_COMPLETED, null);
  }

  @Override
  public void onPlaybackPercentageComplete(int progress) {
    Logger.d("onPlaybackPercentageComplete %d", progress);
    // Progress is sent as the event payload, whereas the other playback events carry null.
    mListener.onTrackingEvent(TrackingType.VIDEO_PERCENTAGE_WATCHED, progress);
  }

  @Override
  public void onPlaybackStarted() {
    mListener.onTrackingEvent(TrackingType.ON_PLAY_STARTED, null);
  }

  @Override
  public void onShare() {
    mListener.onTrackingEvent(TrackingType.ON_SHARE, mVideo);
    Activity activity = ((PostTvApplication) mAppContext).getCurrentActivity();
    // Sharing is skipped when the current activity is not a PostTvActivity, although the share
    // tracking event above has already been sent.
    if (activity instanceof PostTvActivity) {
      ((PostTvActivity) activity).shareVideo(mHeadline, mShareUrl);
    }
  }

  @Override
  public void onStickyPlayerStateChanged(boolean show) {
    Logger.i("onStickyPlayerStateChanged %b", show);
  }

  @Override
  public void playVideo(Video video) {
    Logger.i("playVideo");

    // Loading is shown before setup starts and is cleared later through setLoading.
    mListener.setIsLoading(true);

    mVideo = video;
    // video must be non-null; its fields are kept so later callbacks such as onShare can use the
    // headline and share url.
    mVideoId = mVideo.id;
    mHeadline = mVideo.headline;
    mShareUrl = mVideo.shareUrl;
    shouldPlayAds = video.shouldPlayAds;

    // The holder has to exist before setData gives it the ad flag, video id and ad tag url.
    loadView();

    videoView.setData(shouldPlayAds, mVideoId, mVideo.adTagUrl);
  }

  @Override
  public void release() {
    Logger.i("release");
    // Covers release being called before any playVideo created the holder.
    if (videoView != null) {
      videoView.release();
    }
  }

  @Override
  public void setLoading(boolean isLoading) {
    mListener.setIsLoading(isLoading);
  }
}
