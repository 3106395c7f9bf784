/*
 * Shows a metered paywall for one piece of content. The message reports how many premium items
 * have been used against the limit, and the visible button group changes once that limit is
 * reached. Reading now, or a matching local broadcast, calls dismissMeterwall. That method
 * notifies the AuthListener parent, updates AuthManager's meter and approved content, then
 * unregisters the receiver. Subscribing starts OffersActivity, and the receiver registered in
 * onCreate decides from each broadcast's type and value whether to dismiss or refresh the message.
 * Instances must come from newInstance so that onCreate finds its arguments.
 */
package com.ixrovex.authentication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cyvarix.next.util.NetworkUtilities;
import com.ixrovex.authentication.inapppurchases.OffersActivity;
import com.ixrovex.authentication.management.AuthListener;
import com.ixrovex.authentication.management.AuthManager;

import java.util.UUID;

public class SubscriptionFragment extends Fragment {

	private View view = null;
	private String content_id = null;
	/**
	 * Random per-instance id used to address broadcasts to this fragment. It is created on every
	 * construction and isn't stored in the arguments, so a recreated fragment gets a different
	 * one.
	 */
	private String uuid = UUID.randomUUID().toString();

	private View.OnClickListener buttonReadNowListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			dismissMeterwall(view.getContext());
		}
	};

	private View.OnClickListener buttonSubscribeListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Offline, only a toast is shown. Online, OffersActivity is started with target
			// "k_all_targets" and source "PaywallClick", which OffersActivity passes to its
			// offers-page analytics call.
			if (NetworkUtilities.isOnline(SubscriptionFragment.this.getActivity())) {
				Intent i = new Intent(view.getContext(), OffersActivity.class);
				i.putExtra("k_target_id", "k_all_targets");
				i.putExtra("k_subscription_source", "PaywallClick");

				// With cart abandon enabled, the offers screen is asked to show the ad offer and
				// is given this fragment's uuid, and the same receiver is also registered for the
				// "k_cart_abandon" action, so either action reaches it.
				if (getActivity().getResources().getBoolean(R.bool.is_cart_abandon_enabled)) {
					i.putExtra("ShowCartAbandonOffer", true);
					i.putExtra("k_target_id_cart_abandon", uuid);
					LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMeterChangedReceiver, new IntentFilter("k_cart_abandon"));
				}
				startActivityForResult(i, 101);
			} else {
				AuthManager.Instance.getOfflineToast().show();
			}
		}

	};

	private BroadcastReceiver mMeterChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (context == null) {
				return;
			}

			// Broadcasts are ignored unless one of the two target extras names this fragment's
			// uuid or "k_all_targets".
			if (isIntendedTarget(intent.getStringExtra("k_target_id"))
					|| isIntendedTarget(intent.getStringExtra("k_target_id_cart_abandon"))) {

				// A missing k_type reads as -1 and matches no case.
				switch (intent.getIntExtra("k_type", -1)) {

					// Type 0 dismisses when the user is subscribed or k_value is 1; an absent
					// k_value reads as 0 and does not dismiss.
					case 0:
						if (AuthManager.Instance.isSubscribed()) {
							dismissMeterwall(context);
						} else if (intent.getIntExtra("k_value", 0) == 1) {
							dismissMeterwall(context);
						}
						break;
					// Type 1 lets subscribers through and otherwise refreshes the count, which may
					// switch to the single-button layout.
					case 1:
						if (AuthManager.Instance.isSubscribed()) {
							dismissMeterwall(context);
						} else {
							updateMessage(context);
						}
						break;
					// Type 2 dismisses only on k_value 1, whatever the subscription state.
					case 2:
						if (intent.getIntExtra("k_value", 0) == 1) {
							dismissMeterwall(context);
						}
						break;
				}
			}
		}
	};

	private class Attrs {
		AuthManager.AuthType action;
		String msg;
	}

	private Attrs generateAttributes(Context context) {
		Attrs attrs = new Attrs();
		attrs.action = AuthManager.AuthType.Success;

		int premCnt = AuthManager.Instance.getPremCnt();
		int premMax = AuthManager.Instance.getPremMax();
		attrs.msg = context.getString(R.string.paywall_msg, String.valueOf(premCnt),
				String.valueOf(premMax));

		// The shown count is clamped to the maximum. For example, premCnt 12 with premMax 10 gives
		// "10","10" and NeedSubscribe, while premCnt 3 gives "3","10" and Success.
		if (premCnt >= premMax) {
			attrs.msg = context.getString(R.string.paywall_msg,
					String.valueOf(premMax), String.valueOf(premMax));
			attrs.action = AuthManager.AuthType.NeedSubscribe;
		}

		return attrs;
	}

	private boolean isIntendedTarget(String targetId) {
		// Null or empty ids never match.
		return (!TextUtils.isEmpty(targetId)) && (targetId.equals(uuid) || targetId.equals("k_all_targets"));
	}

	/**
	 * The content id travels in the arguments so that onCreate can read it back.
	 */
	public static SubscriptionFragment newInstance(String contentId) {
		SubscriptionFragment fragment = new SubscriptionFragment();
		Bundle args = new Bundle();
		args.putString("k_content_id", contentId);
		fragment.setArguments(args);
		return fragment;
	}

	private void unregisterBroadcastReceiver() {
		FragmentActivity activity = getActivity();
		// Nulling the field makes later calls no-ops, so dismissMeterwall followed by onDestroy
		// unregisters only once. LocalBroadcastManager drops every filter the receiver was
		// registered with.
		if ((mMeterChangedReceiver != null) && (activity != null)) {
			LocalBroadcastManager.getInstance(activity).unregisterReceiver(mMeterChangedReceiver);
			mMeterChangedReceiver = null;
		}
	}

	private void updateMessage(Context context) {
		// Does nothing until onCreateView has inflated the layout, for example when a broadcast
		// arrives first.
		if (view != null) {
			Attrs attrs = generateAttributes(context);

			// Set message
			((TextView) view.findViewById(R.id.subscription_meter_message)).setText(attrs.msg);

			// Display one or two buttons depending on whether we have reached max free articles
			if (attrs.action == AuthManager.AuthType.NeedSubscribe) {
				view.findViewById(R.id.subscription_meter_buttons).setVisibility(View.GONE);
				view.findViewById(R.id.subscription_meter_button).setVisibility(View.VISIBLE);
			} else {
				view.findViewById(R.id.subscription_meter_button).setVisibility(View.GONE);
				view.findViewById(R.id.subscription_meter_buttons).setVisibility(View.VISIBLE);
			}

		}
	}

	public void dismissMeterwall(Context context) {
		// The parent fragment is tried first and the hosting activity second. If neither is an
		// AuthListener, a ClassCastException with a clearer message is thrown.
		try {
			((AuthListener) getParentFragment()).onAuthDismiss();
		} catch (ClassCastException e) {
			try {
				((AuthListener) getActivity()).onAuthDismiss();
			} catch (ClassCastException castException) {
				throw new ClassCastException("Parent must implement AuthListener");
			}
		}

		// Runs after the listener is told, recording the dismissal against this fragment's content
		// id.
		AuthManager.Instance.onMeterChanged(context);
		AuthManager.Instance.addApprovedContent(content_id);
		unregisterBroadcastReceiver();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires arguments set by newInstance; content_id can still be null if null was passed
		// there.
		content_id = this.getArguments().getString("k_content_id");

		// Registered here rather than in onCreateView, so meter changes are heard until onDestroy
		// or a dismissal.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMeterChangedReceiver, new IntentFilter("k_meter_change"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_subscription, container, false);

		// Buttons
		((Button) view.findViewById(R.id.subscription_meter_button)).setOnClickListener(buttonSubscribeListener);
		((Button) view.findViewById(R.id.subscribe_button)).setOnClickListener(buttonSubscribeListener);
		((Button) view.findViewById(R.id.read_now_button)).setOnClickListener(buttonReadNowListener);

		// Sets the initial message and buttons now that view is non-null.
		updateMessage(inflater.getContext());

		return view;
	}

	@Override
	public void onDestroy() {
		unregisterBroadcastReceiver();
		super.onDestroy();
	}
}
