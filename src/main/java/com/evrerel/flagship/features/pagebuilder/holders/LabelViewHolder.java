/*
 * Binds a label cell: after the base bind, it hands the item's label, the item's alignment from
 * ModelHelper and the night-mode flag to the CellLabelView that is its itemView.
 */
package com.evrerel.flagship.features.pagebuilder.holders;

import android.view.View;

import com.evrerel.flagship.features.pagebuilder.CellLabelView;
import com.evrerel.flagship.features.pagebuilder.ModelHelper;
import com.evrerel.flagship.features.pagebuilder.SectionLayoutView;
import com.evrerel.flagship.features.sections.model.Item;

/** The label cell above an item. */
public class LabelViewHolder extends SectionLayoutView.VH {

    public LabelViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void bind(Item item, int position) {
        super.bind(item, position);
        // A null item leaves the view as the base bind left it, still showing whatever label it
        // had before.
        if (item == null) {
            return;
        }
        // With no environment the label is drawn in day mode.
        SectionLayoutView.Environment environment = getEnvironment();
        ((CellLabelView) itemView).setLabel(item.getLabel(), ModelHelper.getItemAlignment(item),
                environment != null && environment.isNightModeEnabled());
    }
}
