package com.evrerel.flagship.features.articles.recycler.holders;

import android.view.View;

import com.evrerel.flagship.features.articles.recycler.RecyclerAdapterHelper;
import com.lorvalor.android.sections.R;

/** A video's still in the body: a tap plays the video. */
public class PlayableMediaViewHolder extends PlayableMediaHolder {

    public PlayableMediaViewHolder(View itemView) {
        super(itemView);
    }

    /** Back to the state of a holder not yet bound: no play sign until the new still loads. */
    public void resetPlayableMediaState(RecyclerAdapterHelper helper) {
        View overlay = itemView.findViewById(R.id.video_overlay);
        if (overlay != null) {
            overlay.setVisibility(View.GONE);
        }
    }
}
