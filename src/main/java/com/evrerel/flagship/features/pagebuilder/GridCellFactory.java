package com.evrerel.flagship.features.pagebuilder;

import com.evrerel.flagship.features.sections.model.Item;

/** Makes the cells of the grid: it measures each at its width and gives its rectangle. */
public interface GridCellFactory {

    SectionLayoutView.CellInfo createCell(Item data, int x, int y, int width, String id);

    SectionLayoutView.CellInfo createLabel(Item label, int x, int y, int width, String id);

    SectionLayoutView.CellInfo createBottomBorder(Item border, int x, int y, int width, String id);

    SectionLayoutView.CellInfo createVerticalBorder(Item border, int x, int y, int width, int height, String id);

    int getVerticalBorderWidth();
}
