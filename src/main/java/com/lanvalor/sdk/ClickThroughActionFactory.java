package com.lanvalor.sdk;

import android.content.Context;
import android.support.annotation.NonNull;
import android.webkit.URLUtil;

/**
 * This class is responsible for generating objects which extend ClickThroughAction.
 */
public class ClickThroughActionFactory {

    private Context context;

    /**
     * Private constructor; instances come from getFactory.
     */
    private ClickThroughActionFactory(@NonNull Context context) {
        this.context = context;
    }

    /**
     * Get an instance of this factory class.
     *
     * @param context context to be used by the generated objects.
     * @return An instance of this factory object.
     */
    public static ClickThroughActionFactory getFactory(Context context) {
        // Returns a new factory on every call; nothing is cached.
        return new ClickThroughActionFactory(context);
    }

    /**
     * Generate an object with details for opening a website on click through.
     *
     * @param websiteUrl URL for the website which should be opened when this click through action is executed.
     * @return An object prepared for showing a click through website.
     * @throws IllegalArgumentException Thrown if the given website url is invalid.
     */
    public OpenWebsiteAction buildOpenWebsiteAction(@NonNull final String websiteUrl) {
        // A malformed URL throws here instead of producing an action. MRAIDController catches this
        // and reports no click.
        if (!URLUtil.isValidUrl(websiteUrl)) {
            throw new IllegalArgumentException("Invalid website url specified");
        }
        return new OpenWebsiteAction(context, websiteUrl);
    }
}
