package com.evrerel.flagship.features.pagebuilder.holders;

import android.view.View;

import com.evrerel.flagship.features.pagebuilder.CellBorderView;
import com.evrerel.flagship.features.pagebuilder.SectionLayoutView;
import com.evrerel.flagship.features.sections.model.Item;

/** A border between cells: below an item, in its border style, or a vertical rule between columns. */
public class BorderViewHolder extends SectionLayoutView.VH implements StyleHolder {

    private final boolean horizontal;

    public BorderViewHolder(View itemView, boolean horizontal) {
        super(itemView);
        this.horizontal = horizontal;
    }

    @Override
    protected void bind(Item item, int position) {
        super.bind(item, position);
        ((CellBorderView) itemView).setup(item == null ? null : item.getBorderBottomStyle(), horizontal);
    }
}
