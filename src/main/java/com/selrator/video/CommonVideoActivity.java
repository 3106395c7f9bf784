/*
 * Shows a video in one of three modes chosen by an int extra: a direct stream played in
 * WpVideoFragment, a Vimeo clip whose stream URL is first resolved through a network request, or a
 * YouTube clip played in the YouTube player fragment. The nested IntentBuilder writes the extras
 * that onCreate reads back through the private getters. If a Vimeo or YouTube video cannot be
 * resolved or the player fails to start, fallBack hands the URL to the app's web navigation,
 * records it as an external link and closes the activity. Three views are switched between
 * progress, error and content states.
 */
package com.selrator.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.selrator.IMainApp;
import com.selrator.MainAppController;
import com.selrator.maincontroller.R;
import com.evrerel.flagship.json.VimeoMeta;
import com.lorvalor.android.volley.Response;
import com.lorvalor.android.volley.VolleyError;

public class CommonVideoActivity extends AppCompatActivity {
  public static final String VIDEO_HOST_YOUTUBE = "youtube";
  public static final String VIDEO_HOST_VIMEO = "vimeo";

  private static final String EXTRA_MODE = "EXTRA_MODE";
  /**
   * Values stored under EXTRA_MODE; 0, the default when the extra is absent, matches no case in
   * onCreate, so the views are left as the layout sets them.
   */
  private static final int MODE_YOUTUBE = 1;
  private static final int MODE_PROVIDED = 2;
  private static final int MODE_VIMEO = 3;
  private static final String EXTRA_FORCE_LANDSCAPE = "EXTRA_FORCE_LANDSCAPE";
  private static final String EXTRA_URL = "EXTRA_URL";
  private static final String EXTRA_TITLE = "EXTRA_TITLE";
  private static final String EXTRA_START_POSITION = "EXTRA_START_POSITION";
  private static final String EXTRA_SUBTITLES_URL = "EXTRA_SUBTITLES_URL";
  private View progressView;
  private View errorView;
  private View contentView;
  /**
   * Key passed to the YouTube player fragment on initialization.
   */
  private static final String YOUTUBE_DEVELOPER_KEY = "YOUR_YOUTUBE_DEVELOPER_KEY";


  /**
   * Each getter reads the launching intent, falling back to 0, false or null when the extra is
   * missing.
   */
  private int getMode() {
    return getIntent().getIntExtra(EXTRA_MODE, 0);
  }

  private String getVideoUrl() {
    return getIntent().getStringExtra(EXTRA_URL);
  }

  private boolean isForceLandscape() {
    return getIntent().getBooleanExtra(EXTRA_FORCE_LANDSCAPE, false);
  }

  private String getVideoTitle() {
    return getIntent().getStringExtra(EXTRA_TITLE);
  }

  private int getStartPosition() {
    return getIntent().getIntExtra(EXTRA_START_POSITION, 0);
  }

  private String getSubtitleUrl() {
    return getIntent().getStringExtra(EXTRA_SUBTITLES_URL);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_video_common);
    progressView = findViewById(R.id.progress_view);
    errorView = findViewById(R.id.error_view);
    contentView = findViewById(R.id.content);
    // A null or empty URL shows the error view before any mode is chosen; there is nothing to hand
    // to fallBack.
    if (TextUtils.isEmpty(getVideoUrl())) {
      showError();
      return;
    }
    switch (getMode()) {
      case MODE_VIMEO:
        openVimeo(savedInstanceState);
        break;
      case MODE_PROVIDED:
        openProvided(savedInstanceState);
        break;
      case MODE_YOUTUBE:
        openYouTube(savedInstanceState);
        break;
    }
  }

  private void openProvided(Bundle savedInstanceState) {
    // After recreation the fragment manager restores the existing WpVideoFragment, so a new one is
    // only added on first creation.
    if (savedInstanceState == null) {
      WpVideoFragment wpVideoFragment =
        WpVideoFragment.newInstance(getVideoUrl(), getVideoTitle(),
          getSubtitleUrl(), getStartPosition());
      getSupportFragmentManager()
        .beginTransaction()
        .replace(R.id.content,
          wpVideoFragment)
        .commitNow();
    }
  }

  private void openVimeo(Bundle savedInstanceState) {
    FragmentManager fm = getSupportFragmentManager();
    // A fragment already in the container means it was restored, so the metadata request is not
    // sent again.
    Fragment fragment = fm.findFragmentById(R.id.content);
    if (fragment != null) {
      return;
    }
    showProgress();
    // The URL extra is inserted into two string-resource formats: one for the config request, one
    // for the page opened on fallback.
    String handlerUrl = getString(R.string.vimeo_config_url, getVideoUrl());
    final String videoUrl = getString(R.string.vimeo_video_url, getVideoUrl());
    Response.Listener<VimeoMeta> vimeoMetaListener = new Response.Listener<VimeoMeta>() {
      @Override
      public void onResponse(VimeoMeta response) {
        // VimeoHandler returns null when no non-empty stream URL exists or parsing throws, which
        // sends the user to the web page instead.
        String url = new VimeoHandler().getVideoUrl(response);
        if (url != null) {
          showContent();
          showVimeo(url);
        } else
          fallBack(videoUrl);
      }
    };
    Response.ErrorListener failResponse = new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        fallBack(videoUrl);
      }
    };
    IMainApp app = (IMainApp) getApplication();
    // The request runs on the app's shared queue; until one of the listeners fires, the progress
    // view stays shown.
    app.getMainAppController().getRequestQueue().add(new VimeoRequest(handlerUrl, vimeoMetaListener, failResponse));
  }


  private void openYouTube(Bundle savedInstanceState) {
    final String videoUrl = getVideoUrl();
    // A null id means the URL had neither a v parameter nor an embed path, so the web fallback is
    // used at once.
    String videoId = YouTubeController.getVideoId(videoUrl);
    if (videoId != null) {
      YouTubePlayerFragment wpVideoFragment;
      if (savedInstanceState == null) {
        wpVideoFragment = YouTubePlayerFragment.newInstance();
        // getFragmentManager rather than the support manager is used because YouTubePlayerFragment
        // is a platform Fragment.
        getFragmentManager().beginTransaction().replace(R.id.content, wpVideoFragment).commit();
      } else {
        wpVideoFragment = (YouTubePlayerFragment) getFragmentManager().findFragmentById(R.id.content);
      }
      // The player is initialized on both first creation and recreation; YouTubeController loads
      // or resumes the video on success, and only failure is handled here.
      wpVideoFragment.initialize(YOUTUBE_DEVELOPER_KEY, new YouTubeController(this, videoId) {
        @Override
        public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
          fallBack(videoUrl);
        }
      });
    } else
      fallBack(videoUrl);
  }

  private void showContent() {
    progressView.setVisibility(View.GONE);
    errorView.setVisibility(View.GONE);
    contentView.setVisibility(View.VISIBLE);
  }

  private void showError() {
    errorView.setVisibility(View.VISIBLE);
    progressView.setVisibility(View.GONE);
    contentView.setVisibility(View.GONE);
  }

  private void showProgress() {
    progressView.setVisibility(View.VISIBLE);
    errorView.setVisibility(View.GONE);
    contentView.setVisibility(View.GONE);
  }

  private void showVimeo(String result) {
    // Same as the provided mode, but with the stream URL resolved from Vimeo metadata; commitNow
    // attaches the fragment before this method returns.
    WpVideoFragment wpVideoFragment =
      WpVideoFragment.newInstance(result, getVideoTitle(),
        getSubtitleUrl(), getStartPosition());
    getSupportFragmentManager()
      .beginTransaction()
      .replace(R.id.content,
        wpVideoFragment)
      .commitNow();
  }

  /**
   * Replaces whatever is in container id without a tag; the commit runs asynchronously.
   */
  public void addFragment(int id, Fragment fragment) {
    getSupportFragmentManager()
      .beginTransaction()
      .replace(id,
        fragment, null)
      .commit();
  }

  /**
   * finish removes this activity after the web page is opened, so going back does not return to an
   * empty player.
   */
  public void fallBack(String videoUrl) {
    IMainApp app = (IMainApp) getApplication();
    MainAppController mainAppController = app.getMainAppController();
    mainAppController.getNavigation().openWeb(this, videoUrl);
    mainAppController.getMainTracker().trackExternalLink(videoUrl);
    finish();
  }

  /**
   * A null fragment is ignored.
   */
  public void removeFragment(Fragment fragment) {
    if (fragment != null) {
      getSupportFragmentManager()
        .beginTransaction()
        .remove(fragment)
        .commit();
    }
  }

  /**
   * One of the three open methods must be called first, since the other setters write into the
   * intent it creates; calling an open method again replaces the intent and drops earlier extras.
   */
  public static class IntentBuilder {
    private Intent intent;

    public Intent build() {
      return intent;
    }

    public IntentBuilder forceLandScape(boolean val) {
      intent.putExtra(EXTRA_FORCE_LANDSCAPE, val);
      return this;
    }

    public IntentBuilder openYouTube(Context context, String url) {
      this.intent = makeIntent(context, MODE_YOUTUBE, url);
      return this;
    }

    public IntentBuilder openVimeo(Context context, String url) {
      this.intent = makeIntent(context, MODE_VIMEO, url);
      return this;
    }

    public IntentBuilder openGeneralVideo(Context context, String url) {
      this.intent = makeIntent(context, MODE_PROVIDED, url);
      return this;
    }

    public IntentBuilder withTitle(String title) {
      this.intent.putExtra(EXTRA_TITLE, title);
      return this;
    }

    public IntentBuilder withSubTitles(String url) {
      this.intent.putExtra(EXTRA_SUBTITLES_URL, url);
      return this;
    }

    public IntentBuilder startVideoAt(int startPosition) {
      this.intent.putExtra(EXTRA_START_POSITION, startPosition);
      return this;
    }

    /**
     * Sets only the mode and URL; title, subtitles, start position and landscape are added by the
     * builder's other methods.
     */
    private static Intent makeIntent(Context context, int mode, String videoUrl) {
      Intent intent = new Intent(context, CommonVideoActivity.class);
      intent.putExtra(EXTRA_MODE, mode);
      intent.putExtra(EXTRA_URL, videoUrl);
      return intent;
    }
  }
}
