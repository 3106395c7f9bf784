/*
 * Binds a popup cell by wiring its close view, when the layout has one, to tell the environment
 * which item was closed.
 */
package com.evrerel.flagship.features.pagebuilder.holders;

import android.view.View;

import com.evrerel.flagship.features.pagebuilder.SectionLayoutView;
import com.evrerel.flagship.features.sections.model.Item;
import com.lorvalor.android.sections.R;

/** A popup pinned over the page (breaking news): its close button closes it. */
public class PopupHolder extends SectionLayoutView.VH {

    public PopupHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void bind(final Item item, int position) {
        super.bind(item, position);
        // Looked up on each bind; a layout without popup_close leaves the popup with no close
        // action.
        View close = itemView.findViewById(R.id.popup_close);
        if (close != null) {
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at tap time; with no environment the tap does nothing.
                    SectionLayoutView.Environment environment = getEnvironment();
                    if (environment != null) {
                        environment.onPopupClicked(item);
                    }
                }
            });
        }
    }
}
