/*
 * Fragment that holds a video URL, title, subtitle URL and start position in its arguments bundle,
 * inflates the video layout and keeps a reference to its container view. It must be built through
 * newInstance, because onCreate and the getters read the arguments bundle it sets.
 */
package com.selrator.video;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.selrator.maincontroller.R;

public class WpVideoFragment extends Fragment {

  public static final String ARG_VIDEO_URL = "ARG_VIDEO_URL";
  private static final String ARG_TITLE = "ARG_TITLE";
  /**
   * Subtitle url if any
   */
  private static final String ARG_SUBTITLE = "ARG_SUBTITLE";
  private static final String ARG_PLAYED_TIME = "ARG_PLAYED_TIME";

  private String videoUrl;
  private ViewGroup videoContainer;


  private String getSubtitlesUrl() {
    return getArguments().getString(ARG_SUBTITLE);
  }

  private String getTitle() {
    return getArguments().getString(ARG_TITLE);
  }


  /**
   * The arguments bundle is kept by the fragment manager, so these values survive recreation of
   * the fragment.
   */
  public static WpVideoFragment newInstance(String url, String title,
                                            String subtitleUrl, int playedTime) {
    WpVideoFragment fragment = new WpVideoFragment();
    Bundle args = new Bundle();
    args.putString(ARG_VIDEO_URL, url);
    args.putString(ARG_TITLE, title);
    args.putString(ARG_SUBTITLE, subtitleUrl);
    args.putInt(ARG_PLAYED_TIME, playedTime);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Read in onCreate, so a restored fragment gets the URL back from its saved arguments.
    videoUrl = getArguments().getString(ARG_VIDEO_URL);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_video, container, false);
  }

  @Override
  public void onResume() {
    super.onResume();
    getActivity();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Looked up only after the view is inflated; it stays null before onViewCreated.
    videoContainer = (ViewGroup) view.findViewById(R.id.video_layout_container);
  }
}
