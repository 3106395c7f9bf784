package com.dorbeza.specialsection;

import java.util.ArrayList;

/**
 * Implemented by the activity hosting the special section: opens the item pager on a chosen item.
 */
public interface MainCallbacks {
    void onSpecialSectionItemSelected(ArrayList<SpecialSectionItem> dataList, String pageTitle);
}
