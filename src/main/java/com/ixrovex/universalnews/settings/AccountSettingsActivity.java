/*
 * Shows the account settings fragment and holds an in-app billing helper that arrives through the
 * helper-initialized callback. Purchase results with request code 10001 go to that helper. Toolbar
 * navigation closes the screen, and the helper is disposed and cleared when the activity is
 * destroyed. Each resume reports lifecycle data to Adobe Mobile analytics.
 */
package com.ixrovex.universalnews.settings;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;

import com.adobe.mobile.Config;
import com.cyvarix.next.ct.R;
import com.ixrovex.authentication.inapppurchases.IabHelperCallbacks;
import com.ixrovex.subscription.util.IabHelper;
import com.ixrovex.universalnews.BaseActivity;

public class AccountSettingsActivity extends BaseActivity implements IabHelperCallbacks
{
    String TAG = "ACCOUNT";
    /**
     * Stays null until onIabHelperInitialized runs. Each use checks for null, so a result that
     * arrives before initialization is never passed to billing.
     */
    IabHelper iabHelper = null;

    @Override
    protected int getLayoutResource()
    {
        return R.layout.account_settings;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 10001 is inspected; every other code gets only the base-class handling
        // from the call above.
        switch (requestCode)
        {
            // In-app billing purchase request
            case 10001:
            {
                Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

                if (iabHelper != null)
                {
                    if (iabHelper.handleActivityResult(requestCode, resultCode, data))
                    {
                        Log.d(TAG, "onActivityResult handled by IABUtil.");
                    }
                    else
                    {
                        super.onActivityResult(requestCode, resultCode, data);
                    }
                }
            }
            break;
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AccountSettingsFragment settingsFrag = new AccountSettingsFragment();
        getFragmentManager().beginTransaction().replace(R.id.details_container, settingsFrag).commit();


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        hideToolbarLogo();
        // Installed each time the options menu is created. Tapping the navigation icon finishes
        // this activity instead of navigating up.
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view)
            {
                finish();
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if (iabHelper != null)
        {
            try
            {
                // dispose throws while an asynchronous billing operation is still running. The
                // exception is only logged, and the reference is dropped anyway.
                iabHelper.dispose();
            }
            catch (IabHelper.IabAsyncInProgressException e)
            {
                e.printStackTrace();
            }

            iabHelper = null;
        }
    }

    @Override
    public void onIabHelperInitialized(IabHelper helper)
    {
        iabHelper = helper;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Config.collectLifecycleData();
    }
}
