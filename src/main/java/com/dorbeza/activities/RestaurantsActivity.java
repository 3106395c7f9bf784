/*
 * Hosts a special-section page inside R.id.container. onCreate sets the toolbar title and opens a
 * SpecialSectionPageFragment, and onResume reopens that page for premium users when a different
 * fragment is showing. Selecting a section item through the MainCallbacks hook replaces the page
 * with a pager fragment. A result for request code 1000 closes the activity unless it comes back
 * as RESULT_OK.
 */
package com.dorbeza.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.dorbeza.R;
import com.dorbeza.specialsection.FrontPageItem;
import com.dorbeza.specialsection.MainCallbacks;
import com.dorbeza.specialsection.SectionItem;
import com.dorbeza.specialsection.SpecialSectionItem;
import com.dorbeza.specialsection.SpecialSectionItemPagerFragment;
import com.dorbeza.specialsection.SpecialSectionPageFragment;
import com.dorbeza.specialsection.UIUtilities;
import com.main.paywall.PaywallHelper;
import com.selrator.BaseFragmentActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class RestaurantsActivity extends BaseFragmentActivity implements MainCallbacks
{
    @Override
    protected int getFragmentContainerViewId()
    {
        return R.id.container;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch ( requestCode )
        {
            // Only request code 1000 is handled; results for any other code fall through with no
            // effect.
            case 1000:
                switch ( resultCode )
                {
                    case Activity.RESULT_OK:
                        break;

                    // Any result other than RESULT_OK, cancel included, finishes the activity.
                    case Activity.RESULT_CANCELED:
                    default:
                        finish( );
                }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restaurants);
        String enteredTitle = getIntent().getStringExtra("title_param");
        // A missing or empty "title_param" extra falls back to the default feature title string;
        // any non-empty value, such as "Dinner", is used as given.
        String title = enteredTitle == null || TextUtils.isEmpty( enteredTitle ) ? getString(R.string.mc_title_jg_feature) : enteredTitle;
        initToolbar( title );
        // Opened with false as the second argument, the same call onResume makes to restore the
        // page, so it serves as the container's starting page.
        openFragment( SpecialSectionPageFragment.newInstance( new FrontPageItem( new SectionItem( ) ) ), false );

        handleDeepLinkIntent( getIntent( ) );
    }

    private void handleDeepLinkIntent( final Intent intent) {
        final String action = intent.getAction();
        final Uri data = intent.getData();

        // manage deep link to open
        if (Intent.ACTION_VIEW.equals(action)) {

        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume( );

        // Reopen the section page for premium users if it isn't shown
        if(PaywallHelper.getInstance().isPremiumUser() && !( getCurrentSupportFragment() instanceof SpecialSectionPageFragment)){
            openFragment( SpecialSectionPageFragment.newInstance( new FrontPageItem( new SectionItem( ) ) ), false );
        }
    }

    @Override
    public void onSpecialSectionItemSelected(ArrayList<SpecialSectionItem> dataList, String pageTitle) {
        // Ignores selections that arrive after the activity has started finishing, so no fragment
        // replacement is attempted then.
        if( isFinishing( ) )
        {
            return;
        }
        SpecialSectionItemPagerFragment fragment = SpecialSectionItemPagerFragment.newInstance(dataList, pageTitle );
        // The activity is handed over through a WeakReference, so the helper does not keep it
        // strongly reachable.
        UIUtilities.replaceFragment( R.id.container, fragment, new WeakReference<>( this ) );
    }
}
