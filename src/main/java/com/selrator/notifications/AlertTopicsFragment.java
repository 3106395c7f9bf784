/*
 * Screen listing alert topics, each with a switch, plus a general switch for all alerts. On view
 * creation it gets the AlertsManager from the application, builds the adapter and general switch,
 * and shows a progress dialog on the first fetch when online. It then subscribes to the topic list
 * on the main thread, and results fill the adapter and dismiss the progress dialog. Flipping a
 * topic goes through OnTopicChanged, which also turns alerts on. Any flip made without a
 * connection is reverted with a toast, and the subscription is dropped in onDestroyView.
 */
package com.selrator.notifications;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selrator.GenericDialogFragment;
import com.selrator.IMainApp;
import com.selrator.maincontroller.R;
import com.evrerel.adsinf.util.ReachabilityUtil;
import com.evrerel.flagship.features.notification.AlertsSettings.AlertTopicInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class AlertTopicsFragment extends Fragment {

    /**
     * Progress dialog for the topic fetch. It is never created if the first fetch started offline
     * or a fetch had already begun.
     */
    private DialogFragment dialogFragment;
    private AlertTopicsAdapter adapter;
    private Subscription subscription;
    /**
     * Survives view recreation, so a rebuilt view skips the progress dialog. The subscription
     * itself is renewed on every view creation.
     */
    private boolean topicsFetched;
    /**
     * Kept as a field so OnTopicChanged can tick it after any topic change.
     */
    private SwitchCompat generalSwitcher;


    public AlertTopicsFragment() {
        /*
         * Mandatory empty constructor for the fragment manager to instantiate the
         * fragment (e.g. upon screen orientation changes).
         */
    }


    public static AlertTopicsFragment newInstance() {
        return new AlertTopicsFragment();
    }

    private void setTopicsSubscription(final AlertsManager manager) {
        // Marked before subscribing, so the flag is set even if the fetch later fails.
        topicsFetched = true;
        subscription = manager.getAlertsTopics()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<AlertTopicInfo>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable ex) {
                        // Both outcomes close the progress dialog first. Errors surface only as a
                        // short toast showing the exception message.
                        if (dialogFragment != null) {
                            dialogFragment.dismiss();
                        }
                        Toast.makeText(getContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(List<AlertTopicInfo> alertsTopicInfos) {
                        if (dialogFragment != null) {
                            dialogFragment.dismiss();
                        }
                        // The adapter is built in onViewCreated before this subscription starts,
                        // so it exists when results arrive.
                        adapter.setTopics(alertsTopicInfos);
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_alert_topics, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Null if the view is destroyed before any subscription was made.
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    private void setupGeneralSwitchView(View rootView, final AlertsManager alertsManager) {
        View breakingNewsView = rootView.findViewById(R.id.breaking_news);
        generalSwitcher = breakingNewsView.findViewById(R.id.switcher);
        // The general switch is hidden but still drives state, because OnTopicChanged checks it
        // and that fires the listener below.
        generalSwitcher.setVisibility(View.GONE);

        generalSwitcher.setChecked(alertsManager.isAlertsEnabled());

        // Topic switches start enabled or disabled to match the manager's global flag.
        adapter.setAlertsEnabled(alertsManager.isAlertsEnabled());
        generalSwitcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {


                // Without a connection, the switch is flipped back and neither the manager nor the
                // adapter is updated.
                if (ReachabilityUtil.isConnectedOrConnecting(getContext())) {
                    alertsManager.setAlertsEnabled(isChecked);

                    adapter.setAlertsEnabled(isChecked);

                } else {
                    buttonView.setChecked(!isChecked);
                    Toast.makeText(getContext(), "An internet connection is required for this feature", Toast.LENGTH_SHORT).show();
                }


            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Requires the application class to implement IMainApp.
        AlertsManager manager = ((IMainApp) getContext().getApplicationContext())
                .getMainAppController()
                .getAlertsManager();


        RecyclerView listView = view.findViewById(R.id.topics_view);

        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        listView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        // The adapter must exist before setupGeneralSwitchView, which pushes the enabled flag into
        // it.
        listView.setAdapter(adapter = new AlertTopicsAdapter(new OnTopicChanged(), getContext()));

        setupGeneralSwitchView(view, manager);

        // The progress dialog appears only for the first fetch and only when online. The
        // subscription starts either way.
        if (!topicsFetched && ReachabilityUtil.isConnectedOrConnecting(getContext())) {
            dialogFragment = GenericDialogFragment.newInstance(GenericDialogFragment.MessageType.PROGRESS);
            // Uses the framework fragment manager because the dialogFragment field holds a
            // framework DialogFragment.
            dialogFragment.show(getActivity().getFragmentManager(), "");
        }
        setTopicsSubscription(manager);
    }

    /**
     * Keeps its own copy of the topic list and a global enabled flag. Every bind re-applies that
     * flag to the row's switch.
     */
    private static class AlertTopicsAdapter extends RecyclerView.Adapter<AlertTopicHolder> {

        private final TopicChangeListener topicChangeListener;
        private Context context;
        private LayoutInflater layoutInflater;
        private List<AlertTopicInfo> topics = new ArrayList<>();
        private boolean alertsEnabled;

        private AlertTopicsAdapter(TopicChangeListener topicChangeListener, Context context) {
            this.topicChangeListener = topicChangeListener;
            this.context = context;
        }

        interface TopicChangeListener {
            void onTopicChanged(AlertTopicInfo data);
        }

        /**
         * Created from the first parent's context and reused for later rows.
         */
        private LayoutInflater getInflater(Context context) {
            if (layoutInflater == null) {
                layoutInflater = LayoutInflater.from(context);
            }

            return layoutInflater;
        }

        @Override
        public int getItemCount() {
            return topics.size();
        }

        @Override
        public void onBindViewHolder(final AlertTopicHolder holder,
                                     int position) {
            final AlertTopicInfo currentTopic = topics.get(position);
            holder.switcher.setText(currentTopic.getTopic().getDisplayName());
            // The old listener is removed before setChecked, so rebinding a recycled holder does
            // not report a change to the new topic.
            holder.switcher.setOnCheckedChangeListener(null);
            holder.switcher.setChecked(currentTopic.isEnabled());

            holder.switcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (ReachabilityUtil.isConnectedOrConnecting(context)) {
                        // The row's entry is replaced with a new AlertTopicInfo at the holder's
                        // current adapter position, and the listener is then notified.
                        AlertTopicInfo newTopic = new AlertTopicInfo(currentTopic.getTopic(), isChecked);
                        topics.set(holder.getAdapterPosition(), newTopic);
                        topicChangeListener.onTopicChanged(newTopic);
                    } else {
                        buttonView.setChecked(!isChecked);
                        Toast.makeText(context, "An internet connection is required for this feature", Toast.LENGTH_SHORT).show();
                    }


                }
            });
            // Rows are disabled while the global flag is off. setAlertsEnabled calls
            // notifyDataSetChanged, so every row rebinds with the new state.
            holder.switcher.setEnabled(alertsEnabled);
        }


        @Override
        public AlertTopicHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
            View view = getInflater(parent.getContext()).inflate(R.layout.alert_topic, parent, false);
            return new AlertTopicHolder(view);
        }

        public void setAlertsEnabled(boolean alertsEnabled) {
            this.alertsEnabled = alertsEnabled;
            notifyDataSetChanged();
        }

        /**
         * A null collection is ignored and the current list is kept.
         */
        public void setTopics(Collection<AlertTopicInfo> topics){
            if(topics != null){
                this.topics.clear();
                this.topics.addAll(topics);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Any topic change, on or off, also forces the global alerts flag on and ticks the general
     * switch. If that switch was off, its listener then re-enables the adapter rows when online.
     */
    private class OnTopicChanged implements AlertTopicsAdapter.TopicChangeListener {
        @Override
        public void onTopicChanged(AlertTopicInfo data) {
            AlertsManager alertsManager = ((IMainApp) getContext().getApplicationContext())
                    .getMainAppController().getAlertsManager();
            alertsManager.enableAlertsTopic(data.getTopic().getTopicKey(), data.isEnabled());
            alertsManager.setAlertsEnabled(true);
            generalSwitcher.setChecked(true);
        }
    }

    private static class AlertTopicHolder extends RecyclerView.ViewHolder {
        final CompoundButton switcher;

        public AlertTopicHolder(View itemView) {
            super(itemView);
            switcher = itemView.findViewById(R.id.switcher);
        }
    }
}
