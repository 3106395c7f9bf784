/*
 * Shows a user's articles of one status type in a swipeable list, with subclasses supplying the
 * type and the empty-state text. onCreateView builds the RecyclerView, the adapter and the swipe
 * handler. Each onResume loads the list through the ArticleManager observable and subscribes to
 * night mode, and onPause cancels those subscriptions along with any pending-removal timer. A
 * swipe hides the row and starts a five-second timer with an undo snackbar. When that timer's
 * subscription ends without being blocked, every hidden article has its status cleared through the
 * ArticleManager. Two flags, shared by the swipe, undo and timer callbacks, decide whether ending
 * the timer dismisses the snackbar and whether it writes the removal.
 */
package com.evrerel.flagship.features.articles.mypost;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.evrerel.flagship.features.articles.ArticleManager;
import com.evrerel.flagship.features.articles.ArticleManagerProvider;
import com.evrerel.flagship.features.articles.BaseArticleFragment;
import com.evrerel.flagship.features.articles.Utils;
import com.evrerel.flagship.features.articles.models.UserArticleStatus;
import com.evrerel.flagship.features.nightmode.NightModeProvider;
import com.lorvalor.android.articles.R;
import com.lorvalor.android.volley.toolbox.ImageLoaderProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;

public abstract class UserArticleStatusRecyclerFragment extends BaseArticleFragment {

    private static final String TAG = UserArticleStatusRecyclerFragment.class.getName();
    private Subscription nightModeSub;
    private Subscription dataSub;
    private Subscription snackbarSub;
    /**
     * When true, the timer's unsubscribe step writes nothing. Undo sets it, and so does a new
     * swipe while it replaces the running timer.
     */
    private boolean shouldBlockRemoval;
    /**
     * When true, the timer's unsubscribe step leaves the snackbar on screen. A new swipe sets it
     * so the snackbar survives replacing the old timer.
     */
    private boolean shouldBlockDismiss;


    private RecyclerView rv;
    private UserArticleStatusAdapter adapter;
    private Snackbar snackbar;
    /**
     * Article URLs in the same order as the adapter items, so a clicked position indexes the
     * matching URL. Hidden rows stay in this list because they stay in the adapter.
     */
    private ArrayList<String> urls;
    private View root;
    private View emptyListView;
    private TextView emptyListTitle;
    private TextView emptyListDescription;

    /**
     * Keeps the input order. It builds the URL list sent when pending removals are written.
     */
    public static List<String> getArticleUrls(List<UserArticleStatus> userArticleStatusList) {
        List<String> urls = new ArrayList<>();
        for (UserArticleStatus uas : userArticleStatusList) {
            urls.add(uas.getArticleUrl());
        }
        return urls;
    }

    @Nullable
    private UserArticleStatusAdapter initAdapter() {
        // With no live activity it returns null, and the RecyclerView is left without an adapter.
        if (getActivity() == null || getActivity().isFinishing()) {
            return null;
        }
        // This cast relies on onAttach, which throws for any activity that doesn't implement
        // ImageLoaderProvider.
        ImageLoaderProvider imageLoaderProvider = (ImageLoaderProvider) getActivity();
        adapter = new UserArticleStatusAdapter(imageLoaderProvider.getImageLoader(), getActivity());
        adapter.setClickListener(new UserArticleStatusAdapter.ClickListener() {
            @Override
            public void onClick(int position) {
                // The clicked position is the start index into the full URL list. The list is
                // empty until the first load arrives.
                if (!urls.isEmpty()) {
                    articleManagerProvider.openArticles(getSectionName(), urls, position);
                } else {
                    Log.d(TAG, "No urls are present.");
                }
            }
        });
        return adapter;
    }


    /**
     * Waits for the first non-null ArticleManager and loads its list for this status type once. An
     * error is logged and replaced by an empty list, so the empty view shows instead of the stream
     * failing. The result is handled on the main thread.
     */
    private void initData() {
        dataSub = getArticleManager()
                .filter(new Func1<ArticleManager, Boolean>() {
                    @Override
                    public Boolean call(ArticleManager articleManager) {
                        return articleManager != null;
                    }
                })
                .take(1)
                .flatMap(new Func1<ArticleManager, Observable<List<UserArticleStatus>>>() {
                    @Override
                    public Observable<List<UserArticleStatus>>
                    call(ArticleManager articleManager) {
                        return articleManager.getUserArticlesByStatusType(getUserArticleStatusType());
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends List<UserArticleStatus>>>() {
                    @Override
                    public Observable<? extends List<UserArticleStatus>>
                    call(Throwable throwable) {
                        Log.e(TAG, "Data initialization error", throwable);
                        return Observable.just(Collections.<UserArticleStatus>emptyList());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<UserArticleStatus>>() {
                    @Override
                    public void call(List<UserArticleStatus> userArticleStatusList) {
                        // Drops the result if the fragment is no longer attached.
                        if (getActivity() == null) {
                            return;
                        }
                        // Rebuilt in item order so click positions line up with URLs.
                        urls.clear();
                        for (UserArticleStatus uas : userArticleStatusList) {
                            urls.add(uas.getArticleUrl());
                        }
                        // setItems clears the pending set and does not notify, so a full refresh
                        // follows.
                        adapter.setItems(userArticleStatusList);
                        adapter.notifyDataSetChanged();
                        toggleEmptyListView();
                    }
                });
    }

    private void initOnTouchHelper() {
        // No drag directions (0), and swipes either left or right. onMove returns false, so rows
        // can't be reordered.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(
                0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView,
                                  RecyclerView.ViewHolder viewHolder,
                                  RecyclerView.ViewHolder viewHolder1) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
                // NO_POSITION means the holder is no longer tied to an adapter row.
                int position = viewHolder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                // The row is hidden, not removed. Each swipe restarts the snackbar timer, and the
                // empty view appears once every item is hidden.
                adapter.pendingRemoval(position);
                if (adapter.getNumPendingRemoval() > 0) {
                    notifyUserPendingRemoval();
                    toggleEmptyListView();
                }
            }
        }).attachToRecyclerView(rv);
    }

    private void initSnackbar() {
        // Only one snackbar exists at a time. A later swipe reuses it while it is still shown.
        if (snackbar != null || getActivity() == null || getActivity().isFinishing())
            return;
        View parent = null;
        // The snackbar attaches to the parent of the fragment's view. The layout params cast below
        // expects that parent to be a CoordinatorLayout.
        if (getView() != null && getView().getParent() instanceof View) {
            parent = (View) getView().getParent();
        }
        if (parent == null) {
            Log.wtf(TAG, "View parent is null");
            return;
        }
        // Indefinite duration. The timer's unsubscribe step is what dismisses it.
        snackbar = Snackbar.make(parent, "", Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(R.string.undo), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Blocking removal makes the unsubscribe below write nothing. Allowing
                        // dismiss closes the snackbar. Then the hidden rows are shown again.
                        shouldBlockRemoval = true;
                        shouldBlockDismiss = false;
                        Utils.unsubscribe(snackbarSub);
                        adapter.restoreAllPending();
                        toggleEmptyListView();
                    }
                }).addCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        super.onDismissed(snackbar, event);
                        // Clearing the reference makes the next swipe build a fresh snackbar
                        // through initSnackbar.
                        UserArticleStatusRecyclerFragment.this.snackbar = null;
                    }
                });
        View snackBarView = snackbar.getView();
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) snackBarView.getLayoutParams();
        // Full width, pinned to the bottom center.
        params.width = CoordinatorLayout.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        snackBarView.setLayoutParams(params);
        snackBarView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.dialog_blue_bg));
        snackbar.setActionTextColor(ContextCompat.getColor(getContext(), R.color.white));
    }

    abstract String getEmptyListDescription();

    abstract String getEmptyListTitle();

    abstract String getSectionName();

    abstract UserArticleStatus.Type getUserArticleStatusType();

    /**
     * notifies the user that the item has been swiped and will soon be removed
     */
    private void notifyUserPendingRemoval() {
        // Both flags are set before the previous timer is cancelled, so its unsubscribe step
        // neither writes nor dismisses. Example: swipe A, then swipe B two seconds later. A's
        // timer ends silently, the text becomes "2 Removed", and both are written together five
        // seconds after B.
        initSnackbar();
        shouldBlockRemoval = true;
        shouldBlockDismiss = true;
        Utils.unsubscribe(snackbarSub);
        snackbarSub = Observable.timer(5, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        // After the five seconds the timer completes and its subscription ends,
                        // which runs the unsubscribe step below with both flags cleared.
                        Utils.unsubscribe(snackbarSub);
                    }
                })
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // Shows the count of all pending items, not just the latest swipe.
                        snackbar.setText(
                                String.format(Locale.US, "%d Removed", adapter.getNumPendingRemoval()));
                        if (!snackbar.isShown()) {
                            snackbar.show();
                        }
                        // From here on, any end of this subscription dismisses the snackbar and
                        // writes the removals, whether the timer completes or onPause cancels it.
                        shouldBlockRemoval = false;
                        shouldBlockDismiss = false;
                    }
                })
                .doOnUnsubscribe(new Action0() {
                    @Override
                    public void call() {
                        if (!shouldBlockDismiss && snackbar != null && snackbar.isShown()) {
                            snackbar.dismiss();
                        }
                        // Sets the status to false for this type on the URLs of all hidden items
                        // in one call. The outcome is only logged.
                        if (!shouldBlockRemoval && adapter.getNumPendingRemoval() > 0) {
                            getArticleManager()
                                    .filter(new Func1<ArticleManager, Boolean>() {
                                        @Override
                                        public Boolean call(ArticleManager articleManager) {
                                            return articleManager != null;
                                        }
                                    })
                                    .take(1)
                                    .flatMap(new Func1<ArticleManager, Observable<Void>>() {
                                        @Override
                                        public Observable<Void> call(
                                                ArticleManager articleManager) {
                                            return articleManager.setUserArticleStatus(false,
                                                    getArticleUrls(adapter.getRemovedItems()),
                                                    getUserArticleStatusType());
                                        }
                                    })
                                    .take(1)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Subscriber<Void>() {
                                        @Override
                                        public void onCompleted() {
                                            Log.d(TAG, "onCompleted() called");
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            Log.d(TAG, "onError() called");
                                        }

                                        @Override
                                        public void onNext(Void aVoid) {
                                            Log.d(TAG, "onNext() called");
                                        }
                                    });
                        }
                    }
                }).subscribe();
    }

    /**
     * Example: 3 items give a count of 4 with the footer. With all 3 pending, 4 - 1 - 3 = 0, so
     * the empty view shows even though the adapter still holds the rows.
     */
    private void toggleEmptyListView() {
        // the item count includes a footer row whenever the list is not empty
        int itemCount = adapter.getItemCount();
        boolean shouldDisplayEmptyView = itemCount == 0
                || itemCount - 1 - adapter.getNumPendingRemoval() == 0;
        emptyListView.setVisibility(shouldDisplayEmptyView ? View.VISIBLE : View.GONE);
        rv.setVisibility(shouldDisplayEmptyView ? View.GONE : View.VISIBLE);
        // When nothing is visible, the host's toolbars are shown as well.
        if (shouldDisplayEmptyView && getActivity() instanceof ArticleManagerProvider
                && !getActivity().isFinishing()) {
            ((ArticleManagerProvider) getActivity()).showToolbars();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Failing at attach time keeps initAdapter's ImageLoaderProvider cast from failing later.
        if (!(activity instanceof ImageLoaderProvider)) {
            throw new IllegalStateException(String.format(Locale.US,
                    "Activity %s must implement %s interface to host this fragment",
                    activity.getClass(), ImageLoaderProvider.class));
        }
    }

    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_abstract_recycler, container, false);
        rv = (RecyclerView) root.findViewById(R.id.recycler_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        rv.setLayoutManager(layoutManager);
        rv.setAdapter(initAdapter());
        emptyListView = root.findViewById(R.id.empty_list_container);
        emptyListTitle = (TextView) root.findViewById(R.id.empty_list_title);
        emptyListTitle.setText(getEmptyListTitle());
        emptyListDescription = (TextView) root.findViewById(R.id.empty_list_text);
        emptyListDescription.setText(getEmptyListDescription());
        // Created here so the click handler and initData have a list before the first load
        // arrives.
        urls = new ArrayList<>();
        initOnTouchHelper();
        return root;
    }

    @Override
    public void onPause() {
        // Cancelling snackbarSub runs the timer's unsubscribe step. Leaving the screen while the
        // snackbar is up therefore writes the pending removals right away.
        Utils.unsubscribe(nightModeSub, dataSub, snackbarSub);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, and setItems also resets the pending set.
        initData();
        try {
            // The NightModeProvider cast sits inside the try, so a host without it only logs and
            // keeps the day colors.
            nightModeSub = ((NightModeProvider) getActivity()).getNightModeManager().getNightModeStatus()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean nightModeOn) {
                            // Night mode sets the row colors, the root background and the
                            // empty-state text colors.
                            adapter.setNightMode(nightModeOn);
                            int backgroundColor = nightModeOn
                                    ? R.color.background_black
                                    : R.color.section_front_background;
                            root.setBackgroundColor(ContextCompat.getColor(getContext(), backgroundColor));
                            int labelColor = (nightModeOn
                                    ? R.color.saved_articles_label_color_night
                                    : R.color.black);
                            emptyListTitle.setTextColor(ContextCompat.getColor(
                                    getContext(), labelColor));
                            emptyListDescription.setTextColor(ContextCompat.getColor(
                                    getContext(), labelColor));
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            Log.e(TAG, "Night mode error", throwable);
                        }
                    });
        } catch (Exception e) {
            Log.e(TAG, "Night mode provider error", e);
        }
    }
}
