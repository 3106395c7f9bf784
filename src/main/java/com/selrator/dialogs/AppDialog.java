/*
 * Shows a dialog that cannot be cancelled and has no title. An int argument picks one of two
 * screens: a prompt to rate the app or a prompt to update it. The positive button opens the app's
 * store listing through a market: URI built from the package name, and both buttons dismiss the
 * dialog. On the review screen, if a preferences file name was supplied, a checkbox lets the user
 * stop future prompts by writing the inverse flag through AppDialogPrefs.
 */
package com.selrator.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.selrator.maincontroller.R;

import java.io.UnsupportedEncodingException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.URLEncoder;

public class AppDialog extends DialogFragment {

    public static final String PARAM_SCREEN_TYPE = "param_screenType";
    public static final String PARAM_PREF_FILE_NAME = "param_pref_file_name";

    public static final int REVIEW_APP = 0;
    public static final int UPDATE_APP = 1;

    private final static String TAG = "AppDialog";
    private static final String PLAYSTORE_URL_TEMPLATE = "market://details?id=%s";
    /**
     * Read from the arguments in onCreateView and kept so the positive-button listener can decide
     * whether to add task flags.
     */
    int screenType;

    public AppDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside taps do not close the dialog, so only the two buttons call
        // dismiss.
        setCancelable(false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A window feature must be requested before content is set, so it is done here, before the
        // view from onCreateView is attached.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View customDialogView = inflater.inflate(R.layout.fragment_update_app_dialog, container, false);

        TextView mRateItNowButton = customDialogView.findViewById(R.id.not_now_button);
        TextView mUpdateButton = customDialogView.findViewById(R.id.yes_button);
        TextView mMessageTextView = customDialogView.findViewById(R.id.message);
        CheckBox mDontAskAgainCheckBox = customDialogView.findViewById(R.id.dont_ask_again_checkbox);

        // Arguments must be set before the dialog is shown. A missing screen type reads as 0,
        // which is REVIEW_APP.
        Bundle bundle = getArguments();
        screenType = bundle.getInt(PARAM_SCREEN_TYPE);
        // Any other value keeps the layout's own texts and checkbox visibility.
        switch (screenType) {
            case REVIEW_APP: {
                final String pref_file_name = bundle.getString(PARAM_PREF_FILE_NAME);
                // Without a preferences file there is nowhere to store the choice, so the checkbox
                // is hidden.
                if (pref_file_name != null) {
                    mDontAskAgainCheckBox.setVisibility(View.VISIBLE);
                    mDontAskAgainCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // A checked box means "don't ask again", so the stored show flag is
                            // the inverse. Unchecking writes true back.
                            AppDialogPrefs.updateShowReviewApp(getActivity(), !isChecked, pref_file_name);
                        }
                    });
                } else {
                    mDontAskAgainCheckBox.setVisibility(View.GONE);
                }
                mMessageTextView.setText(getString(R.string.rate_app_msg));
                mRateItNowButton.setText(getString(R.string.rate_app_no_thanks));
                mUpdateButton.setText(getString(R.string.rate_app_rateit));
                break;
            }
            case UPDATE_APP: {
                mDontAskAgainCheckBox.setVisibility(View.GONE);
                mMessageTextView.setText(getString(R.string.update_app_dialog_message_text));
                mRateItNowButton.setText(getString(R.string.update_app_dialog_not_now));
                mUpdateButton.setText(getString(R.string.update_app_dialog_download));
                break;
            }
        }

        mUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = getAppStoreUrl();
                // Uri.EMPTY means building the store URI failed. In that case nothing is launched,
                // but the dialog still closes.
                if (!uri.equals(Uri.EMPTY)) {
                    Intent appStoreIntent = new Intent(Intent.ACTION_VIEW, uri);
                    // For updates, the store activity starts in a fresh task that replaces the
                    // existing one.
                    if (screenType == UPDATE_APP)
                        appStoreIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(appStoreIntent);
                }
                dismiss();
            }
        });

        // Despite the variable name, this is the negative button, and it only closes the dialog.
        mRateItNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return customDialogView;
    }

    private Uri getAppStoreUrl() {
        try {
            String packageName = getActivity().getPackageName();
            // Percent-encodes the package name for use as a query value. For example,
            // com.example.app contains only letters and dots and passes through unchanged.
            packageName = URLEncoder.encode(packageName, "UTF-8");
            return Uri.parse(String.format(PLAYSTORE_URL_TEMPLATE, packageName));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 support is guaranteed by Java, but the checked exception must be caught. The
            // fallback result is Uri.EMPTY.
            Log.w(TAG, Log.getStackTraceString(e));
            return Uri.EMPTY;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    /**
     * Source-only annotation that limits int screen-type values to the two constants for lint
     * checks.
     */
    @IntDef({REVIEW_APP, UPDATE_APP})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ScreenType {
    }
}
