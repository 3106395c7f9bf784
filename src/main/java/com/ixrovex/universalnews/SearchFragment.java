/*
 * Runs a search screen: a SearchView in the options menu submits queries, and results show in a
 * card list. onAttach stores the host, which must be a MainActivity, and the application. onCreate
 * makes an empty result list and its adapter and asks for an options menu, whose setup creates
 * mSearchView for performSearch to use. performSearch cancels any pending request and asks the
 * data manager for results; a non-empty reply replaces contentItems and refreshes the adapter,
 * which reads that field directly. Tapping a row opens the article in a pager fragment, and each
 * row's save button toggles the item in the save manager.
 */
package com.ixrovex.universalnews;

import android.app.Activity;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.os.Bundle;
import android.support.design.R;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvarix.next.UniversalNewsApplication;
import com.cyvarix.next.data.dataobjects.ContentItem;
import com.cyvarix.next.interfaces.ContentCompletionListener;
import com.cyvarix.next.managers.DataManager;
import com.ixrovex.authentication.management.AuthManager;
import com.ixrovex.tracking.OmnitureAnalytics;
import com.ixrovex.universalnews.contentdisplay.ContentPagerFragment;
import com.ixrovex.universalnews.util.UIUtilities;

import java.util.ArrayList;

public class SearchFragment extends Fragment
{
    /**
     * Backs both the adapter and the item-click lookup; it is swapped for a new list on non-empty
     * results and kept unchanged on empty ones.
     */
    private ArrayList<ContentItem> contentItems;

    /**
     * Re-entry guard for handleSaveButtonClick; set and cleared within the same call.
     */
    private boolean isSaving = false;
    private TextView messageTextView;
    private ListView resultsListView;
    private ListViewAdapter resultsAdapter;
    private ProgressBar progressSpinner;
    /**
     * Set in onAttach; performSearch uses its own local copy instead.
     */
    private UniversalNewsApplication App;

    // The last submitted query; restored into the search view when the menu is recreated
    private String currentQuery;
    private SearchView mSearchView;
    /**
     * Handle for the search in progress; cancel is called on it before a new search starts and in
     * onDestroy.
     */
    private DataManager.Cancellable cancellable;
    private MainActivity mainActivity;


    /**
     * Replaces whatever fills the activity's container with a pager opened on this item.
     */
    private void displayArticle(ContentItem contentItem)
    {
        ContentPagerFragment contentPager = ContentPagerFragment.newInstance(null, contentItem);
        UIUtilities.replaceFragment(R.id.container, contentPager, (AppCompatActivity)getActivity());
    }

    /**
     * Returns a new instance of the Search Fragment.
     */
    public static SearchFragment newInstance()
    {
        return new SearchFragment();
    }

    /**
     * Switches to the loading state first (spinner shown, list and message hidden, keyboard
     * dismissed). mSearchView must already exist, so this only runs after onCreateOptionsMenu.
     */
    private void performSearch(String query)
    {
        progressSpinner.setVisibility(View.VISIBLE);
        resultsListView.setVisibility(View.GONE);
        messageTextView.setVisibility(View.GONE);
        mSearchView.clearFocus();

        final UniversalNewsApplication App = (UniversalNewsApplication)getActivity().getApplication();
        // Captured by the listener for the no-results message and for search tracking.
        final String query_ = query;

        if (this.cancellable != null)
            this.cancellable.cancel();
        this.cancellable = App.getDataManager().performContentSearch(query,
            new ContentCompletionListener() {
                @Override
                public void onCompletion(ArrayList<ContentItem> contentItems) {
                progressSpinner.setVisibility(View.GONE);
                // An empty reply shows e.g. "No results for 'rain'" but leaves contentItems as it
                // was, so the hidden adapter keeps the earlier results.
                if (contentItems.size() == 0) {
                    messageTextView.setText("No results for '" + query_ + "'");
                    messageTextView.setVisibility(View.VISIBLE);
                    resultsListView.setVisibility(View.GONE);
                } else {
                    SearchFragment.this.contentItems = contentItems;
                    resultsAdapter.notifyDataSetChanged();
                    resultsListView.setVisibility(View.VISIBLE);
                    // Posted so the scroll to the top happens after the list has handled
                    // notifyDataSetChanged.
                    resultsListView.post(new Runnable() {
                        @Override
                        public void run() {
                            resultsListView.setSelection(0);
                        }
                    });
                    // Tracking: inform analytics framework of search event
                    String masterId = AuthManager.Instance.getSignOnConsumer(App) != null
                        ? AuthManager.Instance.getSignOnConsumer(App).getMasterId() : "";
                    // Reported only for non-empty results; masterId is "" when there is no sign-on
                    // consumer.
                    OmnitureAnalytics.getSingleInstance().trackSearchPageView(App,
                        query_,
                        AuthManager.Instance.isLoggedIn(),
                        masterId);
                }
            }
        }
        );
    }

  /**
     * Keeps references to the containing activity and the application.
     *
     * @param activity
     * The activity to which this fragment is to be attached.
     */
    @Override
    public void onAttach (Activity activity) {
        super.onAttach(activity);

        // Throws ClassCastException if the host is not a MainActivity; a null mainActivity makes
        // the adapter skip binding and saving.
        mainActivity = (MainActivity)activity;
        this.App = (UniversalNewsApplication)activity.getApplication();
     }

  /**
     * When the fragment is created, initialize the search state and enable the options menu.
     */
  public void onCreate(Bundle savedInstanceState)
  {
          super.onCreate(savedInstanceState);
          // Nothing is read from savedInstanceState, so a recreated fragment starts with no
          // results and no query.
          this.contentItems = new ArrayList<ContentItem>();
          resultsAdapter = new ListViewAdapter();
          this.currentQuery = null;
          this.cancellable = null;

          // Without this, onCreateOptionsMenu is never called and mSearchView stays null.
          setHasOptionsMenu(true);
    }


    /**
     * Also hides the host's toolbar logo, which requires the host to be a BaseActivity.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        ((BaseActivity)getActivity()).hideToolbarLogo();

        inflater.inflate(com.cyvarix.next.ct.R.menu.search, menu);

        Activity activity = getActivity();
    	if (activity != null)
        {
        	final SearchManager searchManager = (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);
            mSearchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(com.cyvarix.next.ct.R.id.search));
            // Returns before super.onCreateOptionsMenu when the menu item has no SearchView.
            if(mSearchView == null) {
                return;
            }
            SearchableInfo info = searchManager.getSearchableInfo(activity.getComponentName());
        	mSearchView.setSearchableInfo(info);
            // Opens the search field expanded instead of as an icon.
            mSearchView.setIconified(false);
            mSearchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            mSearchView.setOnQueryTextListener(
                new SearchView.OnQueryTextListener()
                {
                    @Override
                    public boolean onQueryTextChange(String newText) {
                        // Nothing to be done
                        return false;
                    }

                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        currentQuery = query;
                        performSearch(currentQuery);
                        // Returning false leaves the SearchView free to do its default submit
                        // handling as well.
                        return false;
                    }
                }
            ); // setOnQueryTextListener

            mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    // If no query was submitted, go back to the previous screen.
                    if (TextUtils.isEmpty(currentQuery))
                        getActivity().getSupportFragmentManager().popBackStack();
                    // Returning false lets the SearchView do its own closing; the back stack is
                    // popped only if no query was ever submitted.
                    return false;
                }
             }); // setOnCloseListener

            // If the current search query string is non-empty, pre-load it into the Search Widget
            if (!TextUtils.isEmpty(this.currentQuery))
            {
                // false sets the text without submitting, so restoring the query does not start
                // another search.
                mSearchView.setQuery(this.currentQuery, false);
                mSearchView.clearFocus();
            }
        } // if non-null activity

        super.onCreateOptionsMenu(menu, inflater);
    } // onCreateOptionsMenu

    /**
     * Take the loaded view hierarchy and prepare it for display.
     *
     */
    @Override
    public View onCreateView(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState
    ) {
        // Runs again whenever the view is rebuilt on the same fragment instance, e.g. on returning
        // from an article, so results kept in contentItems are shown again.
        View rootView = inflater.inflate(com.cyvarix.next.ct.R.layout.fragment_search, container, false);

        // Configure the interior views.
        resultsListView = (ListView)rootView.findViewById(com.cyvarix.next.ct.R.id.search_results_listview);
        progressSpinner = (ProgressBar)rootView.findViewById(com.cyvarix.next.ct.R.id.search_progress);
        messageTextView = (TextView)rootView.findViewById(com.cyvarix.next.ct.R.id.search_msg);

        // Set up the search results listview
        resultsListView.setAdapter(resultsAdapter);

        this.resultsListView.setDividerHeight(0);
        resultsListView.setOnItemClickListener(
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // User clicked result - load in new fragment.
                    ContentItem contentItem = contentItems.get(position);
                    displayArticle(contentItem);
                }
            }
        );

        if (contentItems.size() > 0)
            resultsListView.setVisibility(View.VISIBLE);

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Cancels a pending search so its completion is not left outstanding after the fragment is
        // destroyed.
        if (cancellable != null)
            cancellable.cancel();
        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Dismisses the keyboard when the screen leaves the foreground.
        if (mSearchView != null)
            mSearchView.clearFocus();
    }

    /**
     * Reads the outer contentItems on each call, so replacing the list and calling
     * notifyDataSetChanged is enough to refresh it.
     */
    private class ListViewAdapter extends BaseAdapter
    {
        private class ViewHolder {
            public TextView title;
            public ImageView mediaImage;
            public TextView kicker;
            public TextView date;
            public ImageView saveButton;
        }

        @Override
        public int getCount() {
            return contentItems.size();
        }

        @Override
        public Object getItem(int position) {
            return contentItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids change whenever the result list is replaced.
            return position;
        }

        /**
         *  Save or unsave content item to and from the save stack.
         *
         @param view
         The view containing the save button.
         *
         @param item
         The content item for which save has to be toggled.
         */

        private void handleSaveButtonClick(View view, ContentItem item) {
            // Saving checks the save manager's current state rather than the button image, so a
            // stale row still toggles correctly. Example: an unsaved item is saved, tracked, and
            // its button set to level 1; a saved item whose unsave fails stays at level 1 with
            // "Article Saved".
            if ((mainActivity == null) || (isSaving)) {
                return;
            }
            isSaving = true;
            String contentId = item.get_content_id();
            boolean saved;
            if (!App.getSaveManager().isSaved(contentId)) {
                // Item is not saved - save it.
                saved = App.getSaveManager().save(item);
                // Tracking: inform analytics framework of save event
                String masterId = AuthManager.Instance.getMasterId( mainActivity );
                OmnitureAnalytics.getSingleInstance().trackStorySaveAction(
                    mainActivity, item, AuthManager.Instance.isLoggedIn(), masterId );

            } else {
                // Item is saved - unsave it; it stays saved if that fails.
                saved = !App.getSaveManager().unsave(item.get_content_id());
            }
            // Highlight the save button only while the item is saved.
            ((ImageView)view).setImageLevel(saved ? 1 : 0);
            // Display message saying article saved or unsaved.
            Snackbar snackbar = Snackbar.make(view, saved ? "Article Saved" : "Article Unsaved", Snackbar.LENGTH_LONG);
            // Centres the message text before the Snackbar is shown.
            UIUtilities.centerSnackBarText(snackbar);
            snackbar.show();
            // Cleared after the work finishes so the next click can toggle again.
            isSaving = false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Out-of-range positions, or a fragment without its MainActivity, get back the passed
            // convertView unbound.
            if ((position >= contentItems.size()) || (mainActivity == null)) {
                return convertView;
            }

            ViewHolder viewHolder;
            // A new row inflates the card layout and caches its views in a ViewHolder tag; date,
            // kicker and save button are looked up inside the cell footer. Recycled rows reuse the
            // tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext())
                    .inflate(com.cyvarix.next.ct.R.layout.cardview_row, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.title = (TextView)convertView.findViewById(com.cyvarix.next.ct.R.id.search_title);

                viewHolder.date = (TextView)convertView.findViewById(com.cyvarix.next.ct.R.id.cell_footer)
                                    .findViewById(com.cyvarix.next.ct.R.id.cell_date);

                viewHolder.kicker = (TextView)convertView.findViewById(com.cyvarix.next.ct.R.id.cell_footer)
                                        .findViewById(com.cyvarix.next.ct.R.id.cell_kicker);

                viewHolder.mediaImage = (ImageView)convertView.findViewById(com.cyvarix.next.ct.R.id.cell_media);

                viewHolder.saveButton = (ImageView)convertView.findViewById(com.cyvarix.next.ct.R.id.cell_footer)
                                            .findViewById(com.cyvarix.next.ct.R.id.cell_button_save);

                convertView.setTag(viewHolder);
            }
            else
            {
                viewHolder  = (ViewHolder) convertView.getTag();
            }

            final ContentItem item = contentItems.get(position);

            viewHolder.title.setText(Html.fromHtml(item.get_title()));

            // Search rows never show the media image.
            viewHolder.mediaImage.setVisibility(View.GONE);

            // Populate the article kicker.
            String kickerStr = item.getKicker_text();
            if (TextUtils.isEmpty(kickerStr)) {
                viewHolder.kicker.setVisibility(View.GONE);
            }
            else {
                viewHolder.kicker.setVisibility(View.VISIBLE);
                viewHolder.kicker.setText(kickerStr);
            }

            long dt = item.get_created_on();
            // A creation time of 0 falls back to the last-modified time for the date label.
            if (dt == 0)
                dt = item.get_last_modified();

            viewHolder.date.setText(UIUtilities.dateFormatted(dt));

            // Save button state and color depends on whether the item is already saved.
            boolean isItemSaved = App.getSaveManager().isSaved(item.get_content_id());

            // Level 1 marks a saved item and 0 an unsaved one, the same levels
            // handleSaveButtonClick sets.
            viewHolder.saveButton.setImageLevel((isItemSaved) ? 1 : 0);

            // Save button calls click listener to save the item in stack.
            viewHolder.saveButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handleSaveButtonClick(view, item);
                    }
                }
            );

            return(convertView);
        }
    }
} //  SearchFragment
