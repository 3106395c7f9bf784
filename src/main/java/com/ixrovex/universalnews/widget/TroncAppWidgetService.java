/*
 * Hands the widget host a new list factory for each bound intent, carrying that intent's widget
 * ID.
 */
package com.ixrovex.universalnews.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class TroncAppWidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new TroncAppWidgetFactory(getApplicationContext(), intent);
    }

}
