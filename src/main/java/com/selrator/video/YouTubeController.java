/*
 * Extracts a YouTube video id from a URL and, as the player's initialization listener, loads that
 * id or resumes playback when the player restores its state. The class is abstract, so each user
 * supplies its own failure handling.
 */
package com.selrator.video;

import android.util.Log;

import com.google.android.youtube.player.YouTubePlayer;

import java.net.URL;

abstract class YouTubeController implements YouTubePlayer.OnInitializedListener {

  /**
   * A query of v=abc&t=10 yields abc; a later v pair overrides an earlier one. Without a query, an
   * embed URL ending /embed/abc yields abc. A query lacking v gives null; a malformed URL, or a
   * bare v with no =, throws, is logged and returns what was found so far.
   */
  public static String getVideoId(String videoUrl) {
    String result = null;
    try {
      URL url = new URL(videoUrl);
      String query = url.getQuery();
      if (query != null) {
        String[] keyValues = query.split("&");
        for (String keyValue : keyValues) {
          String[] split = keyValue.split("=");
          if (split[0].equals("v"))
            result = split[1];
        }
      } else {
        if (videoUrl.contains("embed")) {
          result = videoUrl.substring(videoUrl.lastIndexOf("/") + 1);
        }
      }
    } catch (Exception e) {
      Log.w(TAG, "bad url: " + videoUrl);
    }

    return result;
  }

  private static final String TAG = "YouTubeListener";
  private final String videoId;
  private CommonVideoActivity commonVideoActivity;

  public YouTubeController(CommonVideoActivity context, String videoId) {
    this.commonVideoActivity = context;
    this.videoId = videoId;
  }


  @Override
  public void onInitializationSuccess(YouTubePlayer.Provider provider,
                                      YouTubePlayer youTubePlayer, boolean wasRestored) {
    // On restore the player already holds the video and position, so playback resumes instead of
    // reloading from the start.
    if (!wasRestored) {
      youTubePlayer.loadVideo(videoId);
    } else {
      youTubePlayer.play();
    }
  }


}
