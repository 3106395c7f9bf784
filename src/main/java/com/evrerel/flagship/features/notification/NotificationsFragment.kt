/*
 * Shows the stored recent alerts in a list, reloading whenever the shared received-notification
 * event fires while the view exists. Loading maps each alert to its display model, dropping those
 * without one, then hands the result to the adapter on the main thread. A tap marks the alert read
 * and asks the host activity to open its story. The customize button and the footer go to the
 * host's topics and settings screens.
 */
package com.evrerel.flagship.features.notification

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evrerel.flagship.content.notifications.NotificationModel
import com.evrerel.flagship.features.nightmode.NightModeManager
import com.lorvalor.android.notifications.R
import com.lorvalor.android.volley.toolbox.ImageLoaderProvider
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The alerts received in the last 72 hours, kept while a new one comes in. A tap marks an alert read and opens it
 * through the host; Customize opens the alert topics, the footer the alert settings. The host is an AlertsActivity
 * (whose alert settings are its alert manager too) and an ImageLoaderProvider.
 */
class NotificationsFragment : Fragment(), NotificationClickListener {

    private lateinit var adapter: NotificationsAdapter
    private var subscription: Subscription? = null

    /**
     * The activity is cast on each use; onAttach checks its type first, so a mismatch fails at
     * attach time.
     */
    private val host: AlertsActivity get() = requireActivity() as AlertsActivity
    /**
     * The host's alert settings object must also implement AlertManager, or this cast throws.
     */
    private val alertManager: AlertManager get() = host.alertsSettings as AlertManager

    override fun onAttach(context: Context) {
        // Throws IllegalArgumentException when the activity lacks either interface, before any
        // view is built.
        require(context is AlertsActivity && context is ImageLoaderProvider) { "an AlertsActivity is expected" }
        super.onAttach(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_notifications, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Night mode is read once, so a change while the screen shows does not recolour it.
        val nightMode = NightModeManager(requireContext()).immediateNightModeStatus
        view.setBackgroundColor(ContextCompat.getColor(requireContext(),
            if (nightMode) R.color.notifications_background_night else R.color.notifications_background))
        view.findViewById<TextView>(R.id.notification_header).setText(R.string.alerts_72)
        view.findViewById<View>(R.id.customizeButton).setOnClickListener { host.openAlertsTopics(true) }
        adapter = NotificationsAdapter((requireActivity() as ImageLoaderProvider).imageLoader, this,
            SimpleDateFormat("MMM d, h:mm a", Locale.getDefault())) { host.openAlertsSettings() }
        adapter.nightMode = nightMode
        val list = view.findViewById<RecyclerView>(R.id.notification_view)
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = adapter
        loadNotifications()
        // a notification received while the list shows: the alerts are read again
        NotificationsUtils.notificationRecivedListener.observe(viewLifecycleOwner) { loadNotifications() }
    }

    private fun loadNotifications() {
        // Dropping the previous load first keeps an older, slower result from overwriting a newer
        // one.
        subscription?.unsubscribe()
        subscription = alertManager.getRecentNotifications()
            .map { data -> data.mapNotNull { alertManager.getNotificationModel(it)?.toBlocking()?.first() } }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ adapter.setNotifications(it) }, { host.sendException(it) })
    }

    override fun onDestroyView() {
        // Ends any load still running so its result never reaches an adapter whose view is gone.
        subscription?.unsubscribe()
        super.onDestroyView()
    }

    override fun onNotificationClick(notification: NotificationModel) {
        val data = notification.notificationData
        alertManager.readNotifications(listOf(data)).subscribe({}, { host.sendException(it) })
        // Without a story URL nothing opens, though the alert was already marked read above. A
        // missing type or topic is passed as an empty string.
        host.openNotification(data.storyUrl ?: return, data.type ?: "", data.topic ?: "")
    }
}
