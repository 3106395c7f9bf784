/*
 * Shows a what's-new dialog whose headline, body and continue-button text come from the app's
 * WhatsNewConfig, each parsed as HTML. The continue button reports onContinue to the registered
 * callbacks, while the close view and the back key report onCancel; none of these handlers
 * dismisses the dialog, so the listener decides what follows. The config is read in onCreateView,
 * so it must hold a what's-new entry by the time the view is built.
 */
package com.dorbeza.whatsnew;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.dorbeza.R;
import com.dorbeza.config.AppConfig;
import com.dorbeza.config.WhatsNewConfig;
import com.selrator.IMainApp;
import com.selrator.config.DefaultConfigManager;

public class AdditionalWhatsNewFragment extends DialogFragment {

    private Button mContinueButton;
    /**
     * Set through setListener; every handler checks it for null first, so with no listener the
     * buttons and back key do nothing.
     */
    private WhatsNewDialogCallbacks mCallbacks;

    public AdditionalWhatsNewFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No-frame style with the WhatsNewDialog theme; onCreateDialog passes getTheme() so this
        // theme reaches the dialog it builds.
        setStyle(STYLE_NO_FRAME, R.style.WhatsNewDialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), getTheme()) {

            @Override
            public void onBackPressed() {
                // Overrides the default back handling without calling super, so back does not
                // cancel the dialog; it only reports onCancel and leaves closing to the listener.
                if (mCallbacks != null) {
                    mCallbacks.onCancel();
                }
            }
        };

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_additional_whatsnew_dialog, container, false);
        getDialog().setCancelable(true);
        // A transparent window background lets only the layout's own drawing show around the
        // content.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setWindowAnimations(R.style.WhatsNewAnimation);

        // The application context must implement IMainApp, and its config manager and config must
        // be DefaultConfigManager and AppConfig, or these casts throw ClassCastException.
        final DefaultConfigManager cm = (DefaultConfigManager) ((IMainApp) getContext().getApplicationContext()).getConfigManager();
        final WhatsNewConfig whatsNewConfig = ((AppConfig) cm.getAppConfig()).getWhatsNew();

        TextView headlineTextView = rootView.findViewById(R.id.headline);
        // Config strings may carry markup or entities, so each is parsed as HTML rather than set
        // as plain text.
        headlineTextView.setText(Html.fromHtml(whatsNewConfig.getTitle(), Html.FROM_HTML_MODE_LEGACY));

        TextView messageTextView = rootView.findViewById(R.id.message);

        messageTextView.setText(Html.fromHtml(whatsNewConfig.getBody(), Html.FROM_HTML_MODE_LEGACY));

        Button continueButton = rootView.findViewById(R.id.continueButton);
        // Only the label is set here; onViewCreated looks up the same button by id to attach its
        // click handler.
        continueButton.setText(Html.fromHtml(whatsNewConfig.getPrimaryButtonText(), Html.FROM_HTML_MODE_LEGACY));

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mContinueButton = (Button) view.findViewById(R.id.continueButton);
        View whatsCloseButton = view.findViewById(R.id.whats_new_close);

        mContinueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallbacks != null) {
                    mCallbacks.onContinue();
                }
            }
        });

        // The close view shares the cancel path with the back key.
        whatsCloseButton.setOnClickListener(new CancelListener());
    }

    public void setListener(WhatsNewDialogCallbacks callbacks) {
        mCallbacks = callbacks;

    }

    public interface WhatsNewDialogCallbacks {
        void onContinue();

        void onCancel();
    }

    /**
     * An inner class, so it reads the fragment's mCallbacks at click time and picks up a listener
     * set after the views were bound.
     */
    class CancelListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (mCallbacks != null) {
                mCallbacks.onCancel();
            }
        }
    }

}
