package com.evrerel.flagship.features.sections;

import androidx.recyclerview.widget.RecyclerView;

/** An activity whose fronts share one pool of cell views. */
public interface ViewPoolActivity {
    RecyclerView.RecycledViewPool getViewPool();
}
