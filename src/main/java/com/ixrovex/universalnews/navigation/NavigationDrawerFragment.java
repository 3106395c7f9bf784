/*
 * Runs the app's navigation drawer list and reacts to taps on its rows by opening settings
 * screens, swapping in a section editor, starting an offline download or showing prompts. The host
 * activity must call setupDrawerToggle before any other drawer method, because that call is the
 * only place the DrawerLayout and toggle are stored. The back-stack listener it registers and the
 * toggle's close callback then keep the drawer's lock mode and hamburger icon in step with the
 * fragment back stack. Download progress arrives as broadcasts caught by a receiver that lives
 * from onCreateView to onDestroyView. That receiver rewrites one adapter field and redraws just
 * the download row, so the row's label shows a percentage while the download runs.
 */
package com.ixrovex.universalnews.navigation;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvarix.next.UniversalNewsApplication;
import com.cyvarix.next.ct.R;
import com.cyvarix.next.managers.NewsletterManager;
import com.cyvarix.next.util.IsSucceededCallback;
import com.cyvarix.next.util.NetworkUtilities;
import com.comscore.utils.Utils;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.analytics.HitBuilders;
import com.ixrovex.authentication.management.AuthManager;
import com.ixrovex.tracking.OmnitureAnalytics;
import com.ixrovex.universalnews.BaseActivity;
import com.ixrovex.universalnews.MainActivity;
import com.ixrovex.universalnews.settings.AccountSettingsActivity;
import com.ixrovex.universalnews.settings.EditNotificationsActivity;
import com.ixrovex.universalnews.settings.SettingsActivity;
import com.ixrovex.universalnews.util.Constants;
import com.ixrovex.universalnews.util.UIUtilities;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends ListFragment {

    /**
     * Fully qualified class name, usable as a log or fragment tag.
     */
    public static final String TAG = NavigationDrawerFragment.class.getName();
    /**
     * Set only in setupDrawerToggle; lock, unlock, row clicks and the dialog's subscribe action
     * all dereference it, so they need that call to have happened first.
     */
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private NavigationDrawerListViewAdapter mNavDrawerListAdapter;
    /**
     * Adapter position of a row to redraw on the next onResume, or null for none; only the Account
     * row sets it, so the name shown there is refreshed after returning from account settings.
     */
    private Integer mRowToRedraw = null;


    /**
     * Registered in onCreateView and unregistered in onDestroyView, so updates are only applied
     * while the list view exists.
     */
    private BroadcastReceiver mDownloadProgressReceiver;

    /**
     * Both action strings are prefixed with the application package name, so only broadcasts
     * carrying these exact package-scoped actions reach the receiver.
     */
    private String downloadUpdateAction;
    private String downloadCancelAction;

    /**
     *  Shows the download progress as a percentage of progress over the section count,
     *  or the row's default title once the download is done or cancelled.
     */
    private void updateStatus(float progress, int numSlavePlaylists)
    {
        // Progress is compared against the section count, so the row shows a percentage until
        // progress reaches the count; e.g. progress 3 of 12 sections gives 3 / 12 * 100 = 25,
        // shown through the progress_pref_title format. The -1/-1 passed on cancel, or sent when
        // both extras are missing, fails this test and restores the title.
        if (progress < numSlavePlaylists) {
            String progressString = String.valueOf((int) (progress / numSlavePlaylists * 100));
            mNavDrawerListAdapter.downloadUpdateString =
                    getActivity().getResources().getString(R.string.progress_pref_title, progressString);
        } else {
            // The list item itself is never changed, so getItem still returns the original title
            // and row clicks keep matching while progress is shown.
            mNavDrawerListAdapter.downloadUpdateString = mNavDrawerListAdapter.mNavDrawerListItems.get(mNavDrawerListAdapter.downloadRowIndex);
        }

        // Uses the same resource index the adapter was built with, so this redraws the same row as
        // downloadRowIndex.
        updateRow(getResources().getInteger(R.integer.download_row_index));
    }

    private void cancelOfflineDownload()
    {
        // Passing -1 for both values makes progress equal the count, which forces the branch that
        // restores the row's normal title.
        updateStatus(-1, -1);
        // Also removes the system notification with id 13001 from the status bar.
        NotificationManager notifyManager= (NotificationManager)getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        notifyManager.cancel(13001);
    }

    /**
     * Keeps the drawer closed and stops the user from swiping it open until unlockNavigationDrawer
     * is called.
     */
    public void lockNavigationDrawer() {
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void unlockNavigationDrawer() {
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // One receiver handles both the progress and the cancel actions, told apart in onReceive
        // by comparing action strings without regard to case.
        IntentFilter filter = new IntentFilter();
        downloadUpdateAction = getActivity().getApplicationContext().getPackageName() + ".download.update.action";
        downloadCancelAction = getActivity().getApplicationContext().getPackageName() + ".download.cancel.action";
        filter.addAction(downloadUpdateAction);
        filter.addAction(downloadCancelAction);
        mDownloadProgressReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent.getAction().equalsIgnoreCase(downloadUpdateAction)){
                    // Missing extras default to -1, which updateStatus treats like a cancel and
                    // answers by showing the plain title.
                    updateStatus(intent.getFloatExtra(Constants.DOWNLOAD_UPDATE_ACTION_PROGRESS_EXTRA, -1),
                    intent.getIntExtra(Constants.DOWNLOAD_UPDATE_ACTION_SECTION_COUNT_EXTRA, -1));
                }
                else if(intent.getAction().equalsIgnoreCase(downloadCancelAction)){
                    cancelOfflineDownload();
                }
            }
        };
        getActivity().registerReceiver(mDownloadProgressReceiver, filter);
        final View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        // The adapter gets the download row index from resources so that refresh can store that
        // row's default label right away.
        mNavDrawerListAdapter = new NavigationDrawerListViewAdapter(getActivity().getBaseContext(), getResources().getInteger(R.integer.download_row_index));
        setListAdapter(mNavDrawerListAdapter);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView; without it the activity would keep a
        // receiver that points into a destroyed view.
        getActivity().unregisterReceiver(mDownloadProgressReceiver);
        super.onDestroyView();
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {

        // Only the Offline Reading row clears this, so the drawer stays open and the progress
        // written into that row stays in view.
        boolean doCloseDrawer = true;

        super.onListItemClick(listView, view, position, id);

        // Cleared on every click so that a stale Account redraw is not repeated after other
        // screens return.
        mRowToRedraw = null;

        // Matches on the adapter's stored item text, not on the label on screen, so the Account
        // row still matches when it shows the user's name and the download row still matches while
        // it shows a percentage. Unknown labels fall through to default and only close the drawer.
        switch (mNavDrawerListAdapter.getItem(position)) {
            case "Edit Notifications":
                {
                    Answers.getInstance().logCustom(new CustomEvent("Notifications Modal")
                            .putCustomAttribute("Launch", "Settings"));
                    UniversalNewsApplication.getGoogleAnalyticsTracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Notifications Setup")
                            .setAction("Notifications Modal Launch")
                            .setLabel("Settings")
                            .build());
                    Intent i = new Intent(getActivity(), EditNotificationsActivity.class);
                    Bundle b = new Bundle();
                    // The source extra marks the notifications screen as opened from the drawer;
                    // the same value is passed to the Omniture tracking call below.
                    b.putString("source", "nav menu");
                    i.putExtras(b);

                    startActivity(i);

                    OmnitureAnalytics.getSingleInstance().trackNotificationPanelOpenAction(getActivity().getApplication(), "nav menu", AuthManager.Instance.isLoggedIn(), AuthManager.Instance.getMasterId(getActivity().getApplication()));
                    break;
                }
            case "Edit Sections":
                // Swaps the fragment in the container, which can change the back stack and so
                // trigger the listener that locks the drawer and shows the back arrow.
                UIUtilities.replaceFragment(
                        android.support.design.R.id.container,
                        EditSectionsFragment.newInstance(),
                        (AppCompatActivity) getActivity());
                break;
            case "Account":
                // Remembered so onResume can rebind this row once the account screen closes, since
                // the login state or display name may have changed there.
                mRowToRedraw = position;

                startActivity(new Intent(getActivity(), AccountSettingsActivity.class));
                break;
            case "Settings":
                Intent i = new Intent(getActivity(), SettingsActivity.class);
                Bundle b = new Bundle();
                // The fragment_key extra tells SettingsActivity which page to open: 1 for Settings
                // here and 2 for Support below.
                b.putInt("fragment_key", 1);
                i.putExtras(b);
                startActivity(i);

                break;
            case "Support":
                Intent supportItent = new Intent(getActivity(), SettingsActivity.class);
                Bundle supportBundle = new Bundle();
                supportBundle.putInt("fragment_key", 2);
                supportItent.putExtras(supportBundle);
                startActivity(supportItent);

                break;
            case "Offline Reading":
                doCloseDrawer = false;
                // The download service is only started when the device is online; otherwise the
                // user just sees the offline toast and no progress broadcasts follow.
                if(NetworkUtilities.isOnline(getActivity()))
                {
                    OfflineDownloadService.startActionDownloadOffline(getActivity());
                }
                else
                {
                    NetworkUtilities.showOfflineToast(getActivity());
                }
                break;
            case "eNewspaper":
                if(NetworkUtilities.isOnline(getActivity()))
                {
                    Intent newspaperIntent = new Intent(Intent.ACTION_VIEW);
                    // Opens the eNewspaper URL from resources in whatever app handles ACTION_VIEW
                    // for it; the row only exists when refresh found that URL set.
                    newspaperIntent.setData(Uri.parse(getResources().getString(R.string.e_newspaper_url)));
                    startActivity(newspaperIntent);
                }
                else
                {
                    NetworkUtilities.showOfflineToast(getActivity());
                }
                break;
            case "Newsletter":
                newsletterSignupPrompt(getActivity());
                break;
            // The cast requires the host to be a MainActivity whenever the list contains this row.
            case "Notification Inbox":
                ((MainActivity) getActivity()).onShowNotificationCenter();
                break;
            default:
                break;
        }

        // The drawer is closed on the left edge after the chosen action has started, whichever row
        // was tapped.
        if (doCloseDrawer) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        }
    }

    /**
     * Shows a yes/no dialog; the yes button calls NewsletterManager through the drawer's
     * application context, and the no button only dismisses the dialog.
     */
    private void newsletterSignupPrompt(Context context)
    {
        new AlertDialog.Builder(context)
                .setTitle("Newsletter")
                .setMessage("Sign up?")

                // Specifying a listener allows you to take an action before dismissing the dialog.
                // The dialog is automatically dismissed when a dialog button is clicked.
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        NewsletterManager.getInstance(mDrawerLayout.getContext().getApplicationContext()).subscribeNewsletter("subscriber@example.com", "cm", "2089102425", "2089072006", "Test Subscriber",
                                new IsSucceededCallback() {
                                    @Override
                                    public void informIsSuccessful(boolean isSuccessful) {

                                    }
                                });
                    }
                })

                .setNegativeButton(android. R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only the Account row sets mRowToRedraw, so this rebinds it to show the current display
        // name after the user comes back.
        if(mRowToRedraw != null) {
            updateRow(mRowToRedraw);
        }
    }

    private void updateRow(int rowToUpdate)
    {
        // getChildAt indexes the list's current child views, so the adapter position is offset by
        // the first visible position. If the row is off screen it returns null, getView inflates a
        // new row that is thrown away, and the row is bound when it scrolls into view.
        final View v = getListView().getChildAt(rowToUpdate - getListView().getFirstVisiblePosition());
        mNavDrawerListAdapter.getView(rowToUpdate, v, getListView());
    }

    /* Used to set the correct back and toogle buttons depending on the state of the back stack */
    private void setDrawerIndicatorStateDependingOnFragmentsBackStack(){

        // Check if there are fragments on the back stack. If there are none, unlock
        // the drawer and show the hamburguer button. If there are, hide the
        // hamburguer and lock the drawer closed
        int backStackCount = getActivity().getSupportFragmentManager().getBackStackEntryCount();
        // Any back-stack entry counts: with one or more, the drawer is locked closed and the
        // toggle shows the up arrow in place of the hamburger.
        boolean hasBackStack = backStackCount != 0;
        mDrawerLayout.setDrawerLockMode(hasBackStack ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
        mDrawerToggle.setDrawerIndicatorEnabled(!hasBackStack);

        // Go back when the toolbar navigation button is pressed while
        // there is a fragment in the backstack
        if(hasBackStack){

            // A new listener is installed each time the back stack is non-empty; one click pops a
            // single entry, which fires the back-stack listener again and may unlock the drawer.
            mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener()  {
                @Override
                public void onClick(View view) {
                    // Checks to see if the current fragment is attached to
                    // the activity before going back
                    if (isAdded() && !isRemoving() && !isDetached() &&
                            getActivity() != null) {
                        getActivity().
                                getSupportFragmentManager().
                                popBackStack();

                    }
                }
            });
        }
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     */
    public void setupDrawerToggle(DrawerLayout drawerLayout) {
        // Both mDrawerLayout and mDrawerToggle are assigned here and nowhere else, so this call is
        // needed before the back-stack callbacks or any drawer method run.
        mDrawerLayout = drawerLayout;
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        Toolbar toolbar = ((BaseActivity)getActivity()).getToolbar();
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);

                // Restore the lock mode and indicator according to the back stack
               if(isAdded()) {

                    // Reapplies the lock and indicator that onDrawerOpened overrode, so with a
                    // back stack the up arrow returns once the drawer shuts.
                    setDrawerIndicatorStateDependingOnFragmentsBackStack();

                    getActivity().supportInvalidateOptionsMenu();
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (isAdded()) {

                        // The hamburger indicator is forced on while the drawer is open, even when
                        // fragments are on the back stack.
                        mDrawerToggle.setDrawerIndicatorEnabled(true);
                        getActivity().supportInvalidateOptionsMenu();
                }
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                ((BaseActivity) getActivity()).setToolbarLogoTransparency(1 - slideOffset);
            }
        };

        // syncState is posted so it runs after the DrawerLayout has laid out and restored its open
        // or closed state, keeping the toggle icon in line with it.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });

        // Keeps the lock mode and indicator tied to the back stack each time fragments are added
        // or popped, not only when the drawer closes.
        getActivity().
                getSupportFragmentManager().
                addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                    @Override
                    public void onBackStackChanged() {
                        setDrawerIndicatorStateDependingOnFragmentsBackStack();
                    }
                });

        // The toggle needs the drawer's open, close and slide events for the callbacks above to
        // run.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    /**
     * Holds the drawer labels and renders each row as one TextView, with two rows whose shown text
     * can differ from the stored item: Account and the download row.
     */
    private static class NavigationDrawerListViewAdapter extends BaseAdapter {
        private Context mContext;
        private ArrayList<String> mNavDrawerListItems;
        private int downloadRowIndex;
        /**
         * Text shown in the download row; it starts as that row's title and is overwritten by
         * updateStatus while progress broadcasts arrive.
         */
        private String downloadUpdateString;

        public NavigationDrawerListViewAdapter(Context c, int roi) {
            mContext = c;
            downloadRowIndex = roi;
            refresh();
        }

        /**
         * Rebuilds the drawer items from resources, adding the eNewspaper entry first when its URL is set.
         */
        public void refresh() {
            // A new list is built from the resource array on every refresh; any labels added
            // before are dropped.
            mNavDrawerListItems = new ArrayList<>(Arrays.asList(mContext.getResources().getStringArray(R.array.navigation_drawer_item_list)));
           // When the URL is set, the eNewspaper label goes in at position 0 and shifts every
           // other row down by one. downloadRowIndex is then used against this shifted list.
           if(!Utils.isEmpty(mContext.getString(R.string.e_newspaper_url)))
           {
               mNavDrawerListItems.add(0, mContext.getString(R.string.e_newspaper));
           }

            // Resets the download row's label to its plain title, dropping any progress text.
            downloadUpdateString = mNavDrawerListItems.get(downloadRowIndex);
        }

        @Override
        public int getCount() {
            return mNavDrawerListItems.size();
        }

        @Override
        public String getItem(int position) {
            return mNavDrawerListItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, as the list is only replaced as a whole.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final ViewHolder holder;

            // A null convertView means inflating a new row and caching its TextView in a
            // ViewHolder tag; a recycled view reuses its holder and skips findViewById.
            if (convertView == null) {
                holder = new ViewHolder();

                LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.navigation_drawer_list_item_row, parent, false);

                holder.listItem = (TextView) convertView.findViewById(R.id.lbl_list_item);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.listItem.setText(mNavDrawerListItems.get(position));

            if (mNavDrawerListItems.get(position).equals("Account")) {

                // For a logged-in user the Account row shows the display name, unless that name is
                // empty, in which case the label stays Account.
                if (AuthManager.Instance.isLoggedIn()) {
                    String userFirstName = AuthManager.Instance.getDisplayName(mContext);
                    if (!userFirstName.isEmpty()) {
                        holder.listItem.setText(userFirstName);
                    }
                }
            }

            // Applied last, so the download row's progress or title replaces any text set above
            // for that position.
            if (position == downloadRowIndex) {

                holder.listItem.setText(downloadUpdateString);
            }

            return convertView;
        }

        private static class ViewHolder {
            public TextView listItem;
        }
    }
}
