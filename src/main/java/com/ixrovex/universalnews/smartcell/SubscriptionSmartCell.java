/*
 * Front-page cell that invites users who are not subscribed to subscribe while the paywall is on.
 * isCandidate limits how often the cell is offered with a counter kept in shared preferences.
 * Binding fills the title, description, button text and a density-specific image URL from the
 * subscription smart-cell configuration that AuthManager provides, fetching it again for each
 * value. The button shows a toast to subscribed users, opens the offers screen when online and
 * shows the offline toast otherwise.
 */
package com.ixrovex.universalnews.smartcell;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.tribune.NetworkImageView;
import com.cyvarix.next.ct.R;
import com.cyvarix.next.util.JSONUtilities;
import com.cyvarix.next.util.NetworkUtilities;
import com.ixrovex.authentication.inapppurchases.OffersActivity;
import com.ixrovex.authentication.management.AuthManager;
import com.ixrovex.universalnews.frontpages.FrontPageContentItemAdapter;
import com.ixrovex.universalnews.util.VolleySingleton;

import org.json.JSONObject;

public class SubscriptionSmartCell extends SmartCell {

	Activity mActivity;
	SharedPreferences mSharedPreferences;

	private class ViewHolder extends FrontPageContentItemAdapter.ViewHolder {

		public ViewHolder(View itemView, int viewType) {
			super(itemView, viewType);

			vTitle = (TextView) itemView
					.findViewById(R.id.smart_cell_subscription_header);

			vDescription = (TextView) itemView
					.findViewById(R.id.smart_cell_subscription_desc);

			vSubcribeButton = (Button) itemView
					.findViewById(R.id.smart_cell_subscription_button);

			vImage = (NetworkImageView) itemView
					.findViewById(R.id.smart_cell_subscription_image);
		
			vSubcribeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					// Checked at click time because the user may have subscribed after the cell
					// was bound.
					if (AuthManager.Instance.isSubscribed()) {

						Toast toast = Toast.makeText(mActivity.getApplicationContext(),
								"You already subscribed",
								Toast.LENGTH_SHORT);

						toast.show();

					} else {

						if (NetworkUtilities.isOnline(mActivity)) {
						 displayOffers();
						} else {

							NetworkUtilities.showOfflineToast(mActivity);
						}
					}
				}
			});
		}

		private TextView vTitle;

		private TextView vDescription;

		private Button vSubcribeButton;

		private NetworkImageView vImage;

	}

	private void displayOffers() {

		Intent offersIntent = new Intent(
				mActivity,
				OffersActivity.class);
		// Marks the offers screen as opened from this cell.
		offersIntent.putExtra("k_subscription_source", "SmartCellClick");
		mActivity.startActivity(offersIntent);
	}

	// Shows the cell on every fifth call for users who are not subscribed
	public static boolean isCandidate(Context context,Bundle item) {
		boolean isCandidate = false;

		// Both conditions must hold; when either fails, the counter is left untouched.
		if (!AuthManager.Instance.isSubscribed() && context.getResources().getBoolean(R.bool.is_paywall_enabled)) {
			
				SharedPreferences sharedPreferences = PreferenceManager
						.getDefaultSharedPreferences(context);

				String keyName = "SubSmartCellKey";
				// The counter cycles from 0 to 4. A stored 0, or a missing key, makes this call a
				// candidate and stores 1. A stored 4 becomes 5 and wraps to 0, so the next call is
				// a candidate again.
				long countfromPref = sharedPreferences.getLong(keyName, 0);

				if (countfromPref == 0) {
					isCandidate = true;
				}

				countfromPref++;

				if (countfromPref >= 5) {
					countfromPref = 0;
				}

				// The count advances on every qualifying call, whether or not the manager finally
				// shows this cell.
				sharedPreferences.edit()
						.putLong(keyName, countfromPref).commit();
			
		}

		return isCandidate;
	}

	public SubscriptionSmartCell(Activity activity, Bundle item) {
		mActivity = activity;
		mSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mActivity);

	}

	@Override
	public int getPriority() {
		return 2;
	}

	private void setImageUrlForDensity(NetworkImageView networkImageView) {
		DisplayMetrics metrics = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		String keyToUse;
		// Low density and any density not listed fall back to the mdpi key.
		switch (metrics.densityDpi) {
		case DisplayMetrics.DENSITY_LOW:
			keyToUse = "backgrounnd_image_mdpi";
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			keyToUse = "backgrounnd_image_mdpi";
			break;
		case DisplayMetrics.DENSITY_HIGH:
			keyToUse = "backgrounnd_image_hdpi";
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			keyToUse = "backgrounnd_image_xhdpi";
			break;
		case DisplayMetrics.DENSITY_XXHIGH:
			keyToUse = "backgrounnd_image_xxhdpi";
			break;
		case DisplayMetrics.DENSITY_XXXHIGH:
			keyToUse = "backgrounnd_image_xxxhdpi";
			break;
		default:
			keyToUse = "backgrounnd_image_mdpi";
			break;
		}


		networkImageView.setImageUrl(getStringConfigValue(keyToUse),
				VolleySingleton.getInstance(mActivity)
						.getImageLoader());

		// The bundled subscription thumbnail is shown while the configured URL loads or if loading
		// fails.
		networkImageView.setDefaultImageResId(R.drawable.subscription_thumb);
		networkImageView.setErrorImageResId(R.drawable.subscription_thumb);
	}

	/**
	 * Each config getter fetches the configuration again from AuthManager and reads one key
	 * through JSONUtilities.
	 */
	public Boolean getBooleanConfigValue(String key) {

		JSONObject subscriptionSmartCellInfo = AuthManager.Instance
				.getSubscriptionSmartCellInfo(mActivity);

		return JSONUtilities.getBooleanElement(subscriptionSmartCellInfo, key);
	}

	public boolean hasStringConfigValue(String key) {
		JSONObject subscriptionSmartCellInfo = AuthManager.Instance
				.getSubscriptionSmartCellInfo(mActivity);

		return JSONUtilities.hasStringElement(subscriptionSmartCellInfo, key);
	}

	public String getStringConfigValue(String key) {

		JSONObject subscriptionSmartCellInfo = AuthManager.Instance
				.getSubscriptionSmartCellInfo(mActivity);

		return JSONUtilities.getStringElement(subscriptionSmartCellInfo, key);
	}

	@Override
	public FrontPageContentItemAdapter.ViewHolder getViewHolder(
			ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View fragview = inflater.inflate(R.layout.smart_cell_subscription,
				parent, false);

		return new ViewHolder(fragview, viewType);
	}

	@Override
	public void onBindViewHolder(
			FrontPageContentItemAdapter.ViewHolder holder, int position) {

		ViewHolder vh = (ViewHolder) holder;

		// Without a configuration, the views keep whatever text and image they already hold.
		if (AuthManager.Instance.getSubscriptionSmartCellInfo(mActivity) != null) {
			vh.vTitle.setText(getStringConfigValue("title"));
			vh.vDescription.setText( getStringConfigValue("description"));
			vh.vSubcribeButton.setText( getStringConfigValue("button_text"));
			setImageUrlForDensity(vh.vImage);
		}
	}
}
