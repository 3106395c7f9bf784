/*
 * Shows the stored notification history as a list, with an empty-state view when there are no
 * items. onCreateView inflates the layout, wires the edit-notifications button, finds the
 * RecyclerView and calls refreshData, which reloads the history from NotificationHistoryManager,
 * sorts it and installs a new adapter. While the fragment is resumed, two broadcast receivers keep
 * the list current: a refresh broadcast reloads the data, and an article-read broadcast only
 * redraws the existing rows. The host activity must implement OnListFragmentInteractionListener,
 * and that listener is handed to every adapter the fragment builds.
 */
package com.ixrovex.universalnews.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvarix.next.UniversalNewsApplication;
import com.cyvarix.next.ct.R;
import com.cyvarix.next.data.dataobjects.NotificationHistoryItem;
import com.cyvarix.next.managers.NotificationHistoryManager;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.analytics.HitBuilders;
import com.ixrovex.authentication.management.AuthManager;
import com.ixrovex.tracking.OmnitureAnalytics;
import com.ixrovex.universalnews.settings.EditNotificationsActivity;

import java.util.ArrayList;
import java.util.Collections;

public class NotifcationCenterFragment extends Fragment {

    /**
     * Read from the "column-count" argument in onCreate: a value of 1 or less selects a vertical
     * list, and a larger value selects a grid with that many columns.
     */
    private int mColumnCount = 1;
    private OnListFragmentInteractionListener mListener;
    private RecyclerView mRecyclerView;
    private View mRootView;
    /**
     * Replaced as a whole by each refreshData call; showHideEmptyScreen reads its size, so it must
     * be loaded before that method runs.
     */
    private ArrayList<NotificationHistoryItem> notificationHistoryItems;
    /**
     * Both receivers are created anew in every onResume and registered on the activity; onPause
     * and onDestroy unregister them.
     */
    private BroadcastReceiver mRefreshBroadcastReceiver;
    private BroadcastReceiver mReadBroadcastReceiver;
    /**
     * Set by newInstance to the most recently created instance.
     */
    private static NotifcationCenterFragment mFragment;

    /**
     * Stores a column count of 1 in the arguments, so onCreate restores it even after the
     * framework re-creates the fragment.
     */
    public static NotifcationCenterFragment newInstance() {
        NotifcationCenterFragment fragment = new NotifcationCenterFragment();
        Bundle args = new Bundle();
        args.putInt("column-count", 1);
        fragment.setArguments(args);
        mFragment = fragment;
        return fragment;
    }

    /**
     * Does nothing until onCreateView has set mRecyclerView. Each call resets the layout manager,
     * loads the history, sorts it and builds a new adapter instead of updating the old one, then
     * toggles the empty view.
     */
    private void refreshData() {
        if (mRecyclerView != null) {
            if (mRecyclerView instanceof RecyclerView) {
                Context context = mRecyclerView.getContext();
                if (mColumnCount <= 1) {
                    mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
                } else {
                    mRecyclerView.setLayoutManager(new GridLayoutManager(context, mColumnCount));
                }
                if (context != null) {
                    notificationHistoryItems = NotificationHistoryManager.getInstance(context).getHistoryArrayList();
                    // Sorts the returned list in place using NotificationHistoryItem's own
                    // compareTo, so the display order is whatever that ordering defines.
                    Collections.sort(notificationHistoryItems);
                    RecyclerView.Adapter adapter = new InboxNotifcationRecyclerViewAdapter(notificationHistoryItems, mListener);
                    mRecyclerView.setAdapter(adapter);
                    showHideEmptyScreen();
                }
            }
        }
    }

    /**
     * Uses mRootView from onCreateView. With 0 items the notif_empty view is VISIBLE; with 3 items
     * it is GONE.
     */
    private void showHideEmptyScreen() {
        mRootView.findViewById(R.id.notif_empty).setVisibility(notificationHistoryItems.size() > 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them;
     * arguments travel through setArguments instead.
     */
    public NotifcationCenterFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time if the host does not implement the listener, because every adapter
        // is given mListener.
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments is null when the fragment is built without newInstance; the field default
        // of 1 then remains.
        if (getArguments() != null) {
            mColumnCount = getArguments().getInt("column-count");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inbox_notifcation_list, container, false);
        mRootView = view;
        // Logs the launch to Answers and Google Analytics, opens EditNotificationsActivity with
        // source "bell icon", then records an Omniture panel-open event with the login state and
        // master id.
        mRootView.findViewById(R.id.edit_notifications).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Answers.getInstance().logCustom(new CustomEvent("Notifications Modal")
                        .putCustomAttribute("Launch", "Menu Icon"));

                UniversalNewsApplication.getGoogleAnalyticsTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Notifications Setup")
                        .setAction("Notifications Modal Launch")
                        .setLabel("Menu Icon")
                        .build());

                Intent intent = new Intent(getActivity(), EditNotificationsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("source", "bell icon");
                intent.putExtras(bundle);
                startActivity(intent);
                OmnitureAnalytics.getSingleInstance().trackNotificationPanelOpenAction(getActivity().getApplication(),
                        "bell icon", AuthManager.Instance.isLoggedIn(),
                        AuthManager.Instance.getMasterId(getActivity().getApplication()));
            }
        });
        // Set the adapter
        View list = mRootView.findViewById(R.id.list);
        // The list gets data only when the view is a RecyclerView, because refreshData works
        // through mRecyclerView.
        if (list instanceof RecyclerView) {
            mRecyclerView = (RecyclerView) list;

            refreshData();
        }
        return view;
    }

    @Override
    public void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, for example one already removed in onPause, so the exception is swallowed
        // here.
        try {
            getActivity().unregisterReceiver(mRefreshBroadcastReceiver);
        } catch (IllegalArgumentException e) {
        }
        try {
            getActivity().unregisterReceiver(mReadBroadcastReceiver);
        } catch (IllegalArgumentException e) {
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Paired with the registrations in onResume, so the receivers are active only while the
        // fragment is resumed.
        getActivity().unregisterReceiver(mRefreshBroadcastReceiver);
        getActivity().unregisterReceiver(mReadBroadcastReceiver);
        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment no longer refers to the host activity.
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads everything through refreshData, which picks up new history items such as the one
        // CustomNotificationFactory stores before it sends this broadcast.
        mRefreshBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshData();
            }
        };

        // Keeps the same list and only rebinds the rows, so changes to the state of existing items
        // show without reloading.
        mReadBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mRecyclerView.getAdapter().notifyDataSetChanged();
            }
        };

        // Register the receivers for refresh and article-read broadcasts.
        getActivity().registerReceiver(mRefreshBroadcastReceiver,
                new IntentFilter(getResources().getString(R.string.refresh_notification_center)));

        getActivity().registerReceiver(mReadBroadcastReceiver,
                new IntentFilter(getResources().getString(R.string.article_read_action)));

        // Rebinds the existing rows on every resume, because read broadcasts sent while the
        // fragment was paused were not received; this does not reload the list.
        mRecyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(NotificationHistoryItem item);
    }
}
