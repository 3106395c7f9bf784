// Stand-in for the video player SDK's support-library player fragment (the player is a stand-in): it holds the
// baseVideoView field that subclasses fill in.
package com.brightcove.player.appcompat;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brightcove.player.view.BaseVideoView;

public class BrightcovePlayerFragment extends Fragment {
    protected BaseVideoView baseVideoView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        if (baseVideoView != null) {
            baseVideoView.pause();
        }
        super.onDestroyView();
    }
}
