/*
 * Dialog that asks the user to turn alerts on or off, in a recurring or a one-time variant. After
 * the choice it either opens the alerts topics screen or just closes. The static show method
 * passes the variant as an argument and avoids showing the dialog twice or after state is saved.
 * onAttach requires an AlertsActivity host because both buttons cast to it. The chosen state is
 * written to the AlertsManager singleton.
 */
package com.selrator.notifications;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.selrator.BaseMainActivity;
import com.selrator.maincontroller.R;
import com.evrerel.flagship.features.notification.AlertsActivity;

public class AlertSettingsFragment extends DialogFragment {

    private static final String TAG = "alerts-app-dialog";
    public static final String PARAM_SCREEN_TYPE = "param_screenType";

    public static final int SCREEN_RECURRING = 0;
    public static final int SCREEN_ONE_TIME = 1;

    /**
     * Stays SCREEN_RECURRING (0) when no arguments were set.
     */
    int screenType;

    public AlertSettingsFragment() {
    }

    /**
     * Does nothing if the activity is not a FragmentActivity, if its state is already saved
     * (showing would then throw), or if a dialog with this tag is already visible. A screenType
     * other than the two constants is not stored, so the dialog behaves as recurring.
     */
    public static void show(Activity activity, int screenType) {
        if (activity instanceof FragmentActivity) {
            FragmentManager frManager = ((FragmentActivity) activity).getSupportFragmentManager();
            Fragment appDialog = frManager.findFragmentByTag(TAG);
            boolean isVisible = (appDialog == null) ? false : appDialog.isVisible();
            if (frManager != null && !frManager.isStateSaved() && !isVisible) {
                AlertSettingsFragment alertSettingsFragment = new AlertSettingsFragment();
                if (screenType == SCREEN_RECURRING || screenType == SCREEN_ONE_TIME) {
                    Bundle bundle = new Bundle();
                    bundle.putInt(PARAM_SCREEN_TYPE, screenType);
                    alertSettingsFragment.setArguments(bundle);
                }
                alertSettingsFragment.show(frManager, TAG);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        // Rejecting other hosts at attach time keeps the AlertsActivity casts in the click
        // listeners from failing later.
        if (!(context instanceof AlertsActivity)) {
            throw new IllegalArgumentException("activity of type ${AlertsActivity::class.java.name} is expected");
        }

        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View customDialogView = inflater.inflate(R.layout.fragment_alert_settings, null);


        Bundle bundle = getArguments();
        if (bundle != null)
            screenType = bundle.getInt(PARAM_SCREEN_TYPE, SCREEN_RECURRING);

        customDialogView.findViewById(R.id.enableAlerts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On before the topics open, so their switches are usable. The one-time screen
                // also needs a BaseMainActivity. Cast or navigation failures are caught.
                AlertsManager.getInstance().setAlertsEnabled(true);
                if (screenType == SCREEN_ONE_TIME) {
                    try {
                        ((BaseMainActivity) getActivity()).getNavPanel().setActiveTabId(BaseMainActivity.TAB_ALERTS);
                        ((AlertsActivity) getActivity()).openAlertsTopics(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (screenType == SCREEN_RECURRING) {
                    ((AlertsActivity) getActivity()).openAlertsTopics(true);
                }

                // Allowing state loss lets the dismissal go through even if the click arrives
                // after the host has saved its state.
                dismissAllowingStateLoss();
            }
        });

        customDialogView.findViewById(R.id.disableAlerts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the recurring variant opens the topics screen on decline, passing false.
                // The global flag is switched off afterwards in both variants.
                if (screenType == SCREEN_RECURRING) {
                    ((AlertsActivity) getActivity()).openAlertsTopics(false);
                }
                AlertsManager.getInstance().setAlertsEnabled(false);
                dismissAllowingStateLoss();
            }
        });

        return customDialogView;
    }

}
