/*
 * Hosts an in-app web page. The launching intent's "type" and "uri" extras are passed to a web
 * fragment placed in the about-us container, and each resume reports lifecycle data to Adobe
 * Mobile analytics.
 */
package com.ixrovex.universalnews.settings;

import android.os.Bundle;

import com.adobe.mobile.Config;
import com.cyvarix.next.ct.R;
import com.ixrovex.universalnews.BaseActivity;

// Adobe Analytics
public class AboutUsActivity extends BaseActivity {
    @Override
    protected int getLayoutResource() {
        return R.layout.activity_about_us;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing "type" extra defaults to 1, which the fragment treats as a remote page rather
        // than a bundled asset.
        getFragmentManager().beginTransaction()
                .replace(R.id.about_us_content, InAppWebFragment.newInstance(
                        getIntent().getIntExtra("type", 1),
                        getIntent().getStringExtra("uri")))
                .commit();
    }

    @Override
    public void onResume(){
        super.onResume();
        Config.collectLifecycleData();
    }
}
