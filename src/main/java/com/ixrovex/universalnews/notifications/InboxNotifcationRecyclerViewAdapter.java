/*
 * Binds notification-history entries into list rows that show the message, the received date, a
 * segment header, an optional thumbnail and, for some rows, a save toggle. onBindViewHolder picks
 * the header style and loads the image through the shared Volley image loader. It then sets the
 * title weight and save button from the deep URL, the p2p id and the already-read store. Rows with
 * a p2p id but no http deep URL start a LoadOrphanContentItem task that fetches the content item
 * off the main thread, then wires the save button to handleSaveButtonClick. The application object
 * is cached in a static field by onCreateViewHolder, so binding and saving rely on a holder having
 * been created first.
 */
package com.ixrovex.universalnews.notifications;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.tribune.ImageLoader;
import com.android.volley.toolbox.tribune.NetworkImageView;
import com.cyvarix.next.UniversalNewsApplication;
import com.cyvarix.next.ct.R;
import com.cyvarix.next.data.DSWebCacheInterface;
import com.cyvarix.next.data.dataobjects.ContentItem;
import com.cyvarix.next.data.dataobjects.NotificationHistoryItem;
import com.ixrovex.authentication.management.AuthManager;
import com.ixrovex.tracking.OmnitureAnalytics;
import com.ixrovex.universalnews.util.AlreadyReadManager;
import com.ixrovex.universalnews.util.UIUtilities;
import com.ixrovex.universalnews.util.VolleySingleton;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * {@link RecyclerView.Adapter} that can display a {@link NotificationHistoryItem} and makes a call to the
 * specified {@link NotifcationCenterFragment.OnListFragmentInteractionListener}.
 */
public class InboxNotifcationRecyclerViewAdapter extends RecyclerView.Adapter<InboxNotifcationRecyclerViewAdapter.ViewHolder> {

    /**
     * Held by reference, not copied, so getItemCount and binding always read the caller's current
     * list; a caller that changes it must notify the adapter.
     */
    private final ArrayList<NotificationHistoryItem> mValues;
    /**
     * May be null, in which case row clicks do nothing.
     */
    private final NotifcationCenterFragment.OnListFragmentInteractionListener mListener;
    /**
     * Assigned once from the first parent context seen in onCreateViewHolder and shared by every
     * adapter instance; binding, saving and the background task all read it.
     */
    private static UniversalNewsApplication App;
    /**
     * Set at the start of handleSaveButtonClick and cleared at the end of the same call.
     */
    private boolean isSaving = false;

    public InboxNotifcationRecyclerViewAdapter(ArrayList<NotificationHistoryItem> items, NotifcationCenterFragment.OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
    }

    private String formatPhotoUrl(final ViewHolder holder) {
        // Replaces a trailing "/<n>/<w>x<h>" with "/<size>/<size>x<size>", the size in whole
        // pixels, so "…/600/600x400" with a 120 px size becomes "…/120/120x120". URLs without
        // that ending are returned unchanged.
        int size = holder.mContext.getResources().getDimensionPixelSize(R.dimen.article_row_image_size);
        return holder.mItem.getImageUrl().replaceFirst("/[0-9]+/[0-9]+x[0-9]+$", "/" + size + "/" + size + "x" + size);
    }

    /**
     * Toggles the saved state of the ContentItem that onPostExecute stored in the save button's
     * tag, so the view passed in must be that ImageView. isSaved ends true when a save succeeds or
     * an unsave fails, so the icon and message follow the state actually held: an unsave returning
     * false gives level 1 and "Article Saved".
     */
    private void handleSaveButtonClick(final View view) {
        if (!isSaving) {
            isSaving = true;
            ContentItem item = (ContentItem)view.getTag(R.id.front_page_content_item);
            String title = "";
            boolean isSaved = false;

            // Only a new save is tracked in analytics; unsaving is not.
            if (!App.getSaveManager().isSaved(item.get_content_id())) {
                isSaved = App.getSaveManager().save(item);
                //track the save action
                String masterId = AuthManager.Instance.getMasterId(view.getContext());
                OmnitureAnalytics.getSingleInstance().trackStorySaveAction(view.getContext(), item, AuthManager.Instance.isLoggedIn(), masterId);
            } else {
                if (!App.getSaveManager().unsave(item.get_content_id())) {
                    isSaved = true;
                }
            }


            UIUtilities.sendSavedRefreshIntent(view.getContext());

            ((ImageView) view).setImageLevel(isSaved ? 1 : 0);
            final int contentType = item.get_type();
            // Content type 3 is labelled Video; every other type is labelled Article.
            if (contentType == 3) {
                title = "Video";
            } else {
                title = "Article";
            }

            // The text is the label plus the outcome, e.g. "Video Unsaved".
            Snackbar snackbar = Snackbar.make(view, isSaved ? title + " Saved" : title + " Unsaved", Snackbar.LENGTH_LONG);

            UIUtilities.centerSnackBarText(snackbar);
            snackbar.show();
            isSaving = false;

        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_inbox_notifcation, parent, false);
        // Only the first call assigns the static field; later adapters reuse it.
        if (App == null)
            App = (UniversalNewsApplication) parent.getContext().getApplicationContext();
        // The holder keeps the parent context for resource lookups and the image loader.
        return new ViewHolder(view, parent.getContext());
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // mItem is replaced on every bind; LoadOrphanContentItem compares against it to drop
        // results for a row that has been recycled.
        holder.mItem = mValues.get(position);
        holder.mTitle.setText(holder.mItem.getMessage());
        holder.vDate.setText(UIUtilities.dateFormattedNotificationCenter(holder.mItem.getReceivedTime()));

        // The breaking header is used only when the segment contains "breaking news" in any case
        // and the item arrived less than 3,600,000 ms ago. An item received 59 minutes ago gets
        // the breaking header, while one received 61 minutes ago falls to the standard header
        // showing the segment text.
        final String segment = holder.mItem.getSegment();

        //Set Header/Segment
        if (segment != null && segment.toLowerCase().contains("breaking news") && (Calendar.getInstance().getTimeInMillis() - holder.mItem.getReceivedTime()) < 3600000) { //1h
            holder.vHeaderStandard.setVisibility(View.GONE);
            holder.vHeaderBreaking.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(segment)) {
                holder.vHeaderBreakingText.setVisibility(View.VISIBLE);
                // The breaking label comes from a string resource, not from the segment text.
                holder.vHeaderBreakingText.setText(App.getString(R.string.breaking_news_developing));
            } else {
                holder.vHeaderBreakingText.setVisibility(View.GONE);
            }
        } else {
            holder.vHeaderBreaking.setVisibility(View.GONE);

            // The standard header shows the segment verbatim and is hidden when it is null or
            // empty.
            if (!TextUtils.isEmpty(segment)) {
                holder.vHeaderStandard.setVisibility(View.VISIBLE);
                holder.vHeaderStandard.setText(holder.mItem.getSegment());
            } else {
                holder.vHeaderStandard.setVisibility(View.GONE);
            }
        }

        //Set image
        if (holder.mItem.getImageUrl() != null) {
            // The URL is rewritten to the row image size before loading.
            final String photoUrl = formatPhotoUrl(holder);
            if (holder.vImageView != null) {
                holder.vImageView.setVisibility(View.VISIBLE);
                if (holder.vImageViewContainer != null)
                    holder.vImageViewContainer.setVisibility(View.VISIBLE);

                // A successful response makes the image visible again; an error leaves the view as
                // it is.
                holder.vImageView.setImageUrl(photoUrl, VolleySingleton.getInstance(holder.mContext).getImageLoader(), new ImageLoader.ImageListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }

                    @Override
                    public boolean onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        holder.vImageView.setVisibility(View.VISIBLE);
                        return false;
                    }
                });
            }
        } else {
            holder.vImageView.setVisibility(View.GONE);
            if (holder.vImageViewContainer != null)
                holder.vImageViewContainer.setVisibility(View.GONE);
        }

        //Click row to view article
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title is set to normal weight before the item is handed on, marking the row
                // as read at once. The base typeface is taken from the standard header.
                if (null != mListener) {
                    // Notify the active callbacks interface (the activity, if the
                    // fragment is attached to one) that an item has been selected.
                    holder.mTitle.setTypeface(holder.vHeaderStandard.getTypeface(), Typeface.NORMAL);
                    mListener.onListFragmentInteraction(holder.mItem);
                }
            }
        });

        //Set title typeface and middle cell action
        String deepUriString = holder.mItem.getDeepUrl();

        // Three cases set the title weight and the save button. An http deep URL sets weight by
        // read state keyed on the URL and hides the button. A p2p id alone gives normal weight,
        // shows the button and fetches the item. Otherwise weight follows read state keyed on the
        // message text and the button is hidden.
        if (TextUtils.isEmpty(deepUriString) == false && deepUriString.startsWith("http")) {
            if (AlreadyReadManager.getSingleInstance().isAlreadyRead(deepUriString)) {
                holder.mTitle.setTypeface(holder.mTitle.getTypeface(), Typeface.NORMAL);
            } else {
                holder.mTitle.setTypeface(holder.mTitle.getTypeface(), Typeface.BOLD);
            }
            holder.vSaveButton.setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(holder.mItem.getP2pId())) {
                holder.mTitle.setTypeface(holder.mTitle.getTypeface(), Typeface.NORMAL);
                holder.vSaveButton.setVisibility(View.VISIBLE);
                //load article on background thread so we can add it to the saved article functionality
                LoadOrphanContentItem loadOrphanContentItem = new LoadOrphanContentItem();
                // A new task starts on each bind of such a row, including rebinds while scrolling.
                loadOrphanContentItem.execute(holder);
            } else {
                if (AlreadyReadManager.getSingleInstance().isAlreadyRead(holder.mItem.getMessage())) {
                    holder.mTitle.setTypeface(holder.mTitle.getTypeface(), Typeface.NORMAL);
                } else {
                    holder.mTitle.setTypeface(holder.mTitle.getTypeface(), Typeface.BOLD);
                }
                holder.vSaveButton.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Read article on background thread so we can add it to the saved article functionality
     */
    private class LoadOrphanContentItem extends AsyncTask<ViewHolder,Void,ContentItem> {

        /**
         * These three fields are filled in doInBackground and read in onPostExecute; boundItem is
         * the row's item at the time the task started.
         */
        String contentId;
        ViewHolder holder;
        NotificationHistoryItem boundItem;

        @Override
        protected ContentItem doInBackground(ViewHolder... objects) {
            holder = objects[0];
            boundItem = holder.mItem;
            contentId = boundItem.getP2pId();
            // Every occurrence of "-story" is removed, so "p2p-123-story" becomes "p2p-123".
            contentId = contentId.replace("-story", "");
            // Runs off the main thread with fixed request arguments; the item returned, or null,
            // goes to onPostExecute.
            return DSWebCacheInterface.PullSingleContentItem(App, contentId, String.valueOf(1000001), 0, 0, "full", "Article,BlogPost,Columnist,Column", true, "&tax_include=true&include_related=false", false);
        }

        @Override
        protected void onPostExecute(ContentItem item) {
            // On a null result the button keeps the visibility it got at bind time, with no new
            // tag or listener. A result for a row that has since been rebound is ignored.
            if (item != null && holder.mItem == boundItem) {
                // The read state here is keyed on the fetched content id and can override the
                // normal weight set at bind time.
                if(AlreadyReadManager.getSingleInstance().isAlreadyRead(item.get_content_id())) {
                    holder.mTitle.setTypeface(holder.vHeaderStandard.getTypeface(), Typeface.NORMAL);
                } else {
                    holder.mTitle.setTypeface(holder.mTitle.getTypeface(), Typeface.BOLD);
                }
                holder.vSaveButton.setTag(R.id.front_page_content_item, item);
                // Enlarges the button's touch area before it is shown.
                UIUtilities.applyLargerTouchDeligateToButton(holder.vSaveButton);
                holder.vSaveButton.setVisibility(View.VISIBLE);
                // Level 1 means saved and 0 unsaved, the same mapping handleSaveButtonClick uses.
                holder.vSaveButton.setImageLevel(App.getSaveManager().isSaved(item.get_content_id()) ? 1 : 0);
                holder.vSaveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handleSaveButtonClick(view);
                    }
                });
            }
        }
    }

    /**
     * Looks up each row view once so that binding only sets values.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView vHeaderStandard;
        private View vHeaderBreaking;
        private TextView vHeaderBreakingText;

        private NetworkImageView vImageView;
        private View vImageViewContainer;

        public final View mView;
        public NotificationHistoryItem mItem;
        /**
         * The parent's context, given at creation.
         */
        public Context mContext;

        public final TextView mTitle;
        private TextView vDate;

        private ImageView vSaveButton;

        public ViewHolder(View view, Context context) {
            super(view);
            mContext = context;
            mView = view;

            vHeaderStandard = (TextView)view.findViewById(R.id.header_standard_text);
            vHeaderBreaking = view.findViewById(R.id.header_breaking);
            vHeaderBreakingText = (TextView)view.findViewById(R.id.header_breaking_text);

            mTitle = (TextView)view.findViewById(R.id.cell_title);
            vDate = (TextView)view.findViewById(R.id.cell_date);

            vImageView = (NetworkImageView) view.findViewById(R.id.cell_main_image);
            // The container may be absent from the layout; binding checks it for null before each
            // use.
            vImageViewContainer = view.findViewById(R.id.cell_main_image_container);
            vSaveButton = (ImageView) view.findViewById(R.id.cell_button_save);

        }

        @Override
        public String toString() {
            // Appends the title text in quotes to the base description.
            return super.toString() + " '" + mTitle.getText() + "'";
        }
    }
}
