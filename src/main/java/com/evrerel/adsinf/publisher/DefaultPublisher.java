/*
 * Reads the ad key, the mobile and tablet root paths, the ad unit id and the publisher id from
 * string resources, looking each one up again on every call.
 */
package com.evrerel.adsinf.publisher;

import android.content.Context;

import com.evrerel.adsinf.R;

/** The publisher of the app's resources (ad key, root paths, ad unit, publisher id). */
public class DefaultPublisher implements IPublisher {

    private final Context context;

    public DefaultPublisher(Context context) {
        // Keeps the application context when there is one, so holding the publisher does not keep
        // a passed activity alive.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public String getAdKey() {
        return context.getString(R.string.ad_key);
    }

    @Override
    public String getAdKeyRootPathForMob() {
        return context.getString(R.string.ad_key_mob_root_path);
    }

    @Override
    public String getAdKeyRootPathForTab() {
        return context.getString(R.string.ad_key_tab_root_path);
    }

    @Override
    public String getAdUnitId() {
        return context.getString(R.string.ad_unit_id);
    }

    @Override
    public String getPublisherId() {
        return context.getString(R.string.ad_publisher_id);
    }
}
