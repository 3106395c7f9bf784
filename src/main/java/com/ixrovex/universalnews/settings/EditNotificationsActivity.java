/*
 * Hosts the notification settings fragment and passes it the optional "source" extra for
 * analytics. Both back and toolbar navigation close the screen when only that fragment remains on
 * the back stack. Lifecycle data is reported to Adobe Mobile on each resume.
 */
package com.ixrovex.universalnews.settings;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.adobe.mobile.Config;
import com.cyvarix.next.ct.R;
import com.ixrovex.universalnews.BaseActivity;

public class EditNotificationsActivity extends BaseActivity
{

    @Override
    protected int getLayoutResource()
    {
        return R.layout.edit_notifications_activity;
    }

    @Override
    public void onBackPressed()
    {
        popFragment();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);


        EditNotificationsFragment fragment = new EditNotificationsFragment();

        Bundle bundle = getIntent().getExtras();
        if(bundle != null && bundle.getString("source") != null){
            fragment.setSource(bundle.getString("source"));
        }

        // The fragment is added only on first creation. After recreation the restored fragment is
        // kept and the one built above is unused. Adding it to the back stack makes the entry
        // count start at 1.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.segments_container,fragment)
                    .addToBackStack(null).commit();
        }

        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popFragment();
            }
        });

    }

    private void popFragment()
    {
        // A count of 1 means only the initial fragment is left, and popping it would leave the
        // container empty, so the activity finishes instead.
        if(getFragmentManager().getBackStackEntryCount() == 1)
        {
            finish();
        } else {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Config.collectLifecycleData();
    }
}
