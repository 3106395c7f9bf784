/*
 * Settings screen built on the billing base activity. onCreate applies the preference theme, opens
 * SettingsFragment and creates the analytics helpers, and each onResume resets the toolbar to the
 * text title and sends a page-view event. SettingsFragment calls back through FragmentInteraction
 * to open the offline preferences screen, show dialogs or progress, or open the subscription
 * purchase fragment, which swaps the toolbar to the logo. After a purchase, the superclass hooks
 * launch ThankYouActivity and may close this screen.
 */
package com.dorbeza.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dorbeza.R;
import com.dorbeza.fragments.SettingsFragment;
import com.main.paywall.PaywallHelper;
import com.main.paywall.database.DataHelper;
import com.main.paywall.database.model.User;
import com.main.paywall.ui.BillingBaseActivity;
import com.main.paywall.ui.BuySubscriptionFragment;
import com.main.paywall.ui.ThankYouActivity;
import com.selrator.settings.SettingsOfflineFragmentV1;
import com.ixtania.android_google_analytics.AnalyticsUtils;
import com.ixtania.android_google_analytics.ElriFenUtils;
import com.evrerel.android.commons.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class SettingsActivity extends BillingBaseActivity implements SettingsFragment.FragmentInteraction {

    /**
     * Set only when buySubscription opens the purchase fragment;
     * updateUIPromptingLoginPostPurchase checks it to decide whether to finish.
     */
    BuySubscriptionFragment buySubscriptionFragment = null;
    /**
     * Stays null until onCreate creates it, together with elriFenUtils.
     */
    AnalyticsUtils analyticsUtils = null;
    ElriFenUtils elriFenUtils = null;
    private final String TAG = "SettingsActivity";

    /**
     * Uses analyticsUtils and elriFenUtils, which are created in onCreate, so it must run after
     * onCreate. User id and uuid are attached only when isUserLoggedIn() is true.
     */
    private void trackElriFenPageView( ) {
        User user = DataHelper.getLoggedInUser();
        Map<String, Object> properties = new HashMap<>(  );

        // When neither login is active the map stays empty and the page view is sent with no user
        // properties.
        if(isUserLoggedIn()){
            properties.put( elriFenUtils.getElriFenEmailPropertyId( ), user.getUserId() );
            properties.put( elriFenUtils.getElriFenAuth0IdProperty( ), user.getUuid());
        }
        analyticsUtils.sendElriFenPageViewEvent( TAG, this, properties );
    }
    @Override
    protected int getFragmentContainerViewId( )
    {
        return R.id.fragment_container;
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        // The theme is set before setContentView so the inflated layout picks up the preference
        // style.
        setTheme( R.style.PreferenceStyle );
        setContentView( R.layout.activity_settings );
        initToolbar( getString(R.string.settings_toolbar_title) );
        logoToolbar( false );
        openFragment( SettingsFragment.newInstance(), false );

        Utils.disablePhoneLandscape( this );
        // Both helpers exist before the first onResume, which calls trackElriFenPageView and would
        // otherwise hit null fields.
        analyticsUtils = new AnalyticsUtils( this );
        elriFenUtils = new ElriFenUtils();
    }

    @Override
    public void onBackPressed( )
    {
        super.onBackPressed( );
        // Restores the text title after going back, since buySubscription switches the toolbar to
        // the logo.
        logoToolbar( false );
    }

    protected void logoToolbar( boolean showLogo )
    {
        ImageView titleImage = ( ImageView ) findViewById( com.selrator.maincontroller.R.id.title_image );
        TextView titleText = ( TextView ) findViewById( com.selrator.maincontroller.R.id.title_text );
        if( getSupportActionBar( ) != null )
        {
            // Hides the action bar's own title so only the custom image or text view shows.
            getSupportActionBar( ).setDisplayShowTitleEnabled( false );
        }

        // true shows the logo image and hides the text; false shows the settings title text in the
        // toolbar text colour.
        if( showLogo )
        {
            titleImage.setVisibility( View.VISIBLE );
            titleText.setVisibility( View.GONE );
        }
        else
        {
            titleImage.setVisibility( View.GONE );
            titleText.setVisibility( View.VISIBLE );
            titleText.setTextColor( ContextCompat.getColor( this, R.color.Toolbar_Text_Primary ) );
            titleText.setText( getResources( ).getString( R.string.settings_toolbar_title) );
        }
    }

    @Override
    public void onResume( )
    {
        super.onResume( );
        logoToolbar( false );
        trackElriFenPageView();
    }

    @Override
    public void openOfflinePreferencesScreen( )
    {
        openFragment( SettingsOfflineFragmentV1.newInstance(), true );
    }

    @Override
    public void complain( String message )
    {
        openConfirmationDialogFragment( "Error", message, "OK", null );
    }

    @Override
    public void alert( String message )
    {
        openConfirmationDialogFragment( "Alert", message, "OK", null );
    }

    @Override
    public void setWaitScreen( boolean set )
    {
        // setWaitScreen and showProgress both drive the same progress dialog.
        openProgressDialogFragment( set );
    }

    @Override
    public void showProgress( boolean show )
    {
        openProgressDialogFragment( show );
    }

    @Override
    public void buySubscription(String callback ) {
        // Only the "prefBuySubscription" callback opens the purchase screen; null or any other
        // value is ignored.
        if(callback != null && callback.equals( "prefBuySubscription" )) {
            buySubscriptionFragment = buySubscriptionFragment();
            openFragment( buySubscriptionFragment, false );
            logoToolbar( true );
        }
    }

    @Override
    public void showMessage( String message )
    {
        String okButton = getString( com.selrator.maincontroller.R.string.thankq_ok );
        openConfirmationDialogFragment( null, message, okButton, null );
    }

    protected Boolean isUserLoggedIn() {
        PaywallHelper paywallHelper = PaywallHelper.getInstance();
        // Counts the user as logged in when either the paywall login or the Auth0 login is active.
        return paywallHelper.isUserLoggedIn( ) || paywallHelper.isAuth0Login( );
    }

    @Override
    protected void updateUIPromptingLoginPostPurchase( ) {
        Log.d( "thankyouScreenCheck", TAG + "- updateUIPromptingLoginPostPurchase" );
        startActivity( ThankYouActivity.getLauncherIntent( this, 2, true, null));
        // Finishes only if the purchase fragment was opened from this screen; otherwise settings
        // stays open beneath ThankYouActivity.
        if( buySubscriptionFragment != null) {
            finish( );
        }
    }

    @Override
    protected void updateUIWithThankYou( )
    {
        Log.d( "thankyouScreenCheck", TAG + "- updateUIWithThankYou" );
        startActivity( ThankYouActivity.getLauncherIntent( this, 1, true, null ) );
        // Unlike the login-prompt path, this path always closes settings after launching the
        // thank-you screen.
        finish( );
    }
}
