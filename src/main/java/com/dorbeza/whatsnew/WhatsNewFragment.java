/*
 * Shows a what's-new dialog built from a fixed layout with four ways out: the continue button
 * reports onContinue to the registered callbacks, while the cancel button, the close view and the
 * back key each report onCancel. None of these handlers dismisses the dialog, so the listener
 * decides what happens next; with no listener set, all four are ignored.
 */
package com.dorbeza.whatsnew;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.dorbeza.R;

public class WhatsNewFragment extends DialogFragment {

    private Button mContinueButton;
    private Button mCancelButton;
    /**
     * Set through setListener and null-checked in every handler before use.
     */
    private WhatsNewDialogCallbacks mCallbacks;

    public WhatsNewFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme set here is passed on through getTheme() when onCreateDialog builds the
        // dialog.
        setStyle(STYLE_NO_FRAME, R.style.WhatsNewDialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), getTheme()) {

            @Override
            public void onBackPressed() {
                // Back is routed to onCancel without calling super, so the default cancel never
                // runs and the dialog stays open until the listener acts.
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
        View rootView = inflater.inflate(R.layout.fragment_whatsnew_dialog, container, false);
        getDialog().setCancelable(true);
        // A transparent window background shows only what the layout itself draws.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setWindowAnimations(R.style.WhatsNewAnimation);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mContinueButton = (Button) view.findViewById(R.id.continueButton);
        mCancelButton = (Button) view.findViewById(R.id.cancelButton);
        View whatsCloseButton = view.findViewById(R.id.whats_new_close);


        mContinueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallbacks != null) {
                    mCallbacks.onContinue();
                }
            }
        });

        // ORs the underline flag into the current paint flags, so flags already set on the button
        // are kept.
        mCancelButton.setPaintFlags(mCancelButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mCancelButton.setOnClickListener(new CancelListener());
        // The close view gets its own CancelListener instance, but both report the same onCancel.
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
     * An inner class, so each click reads the current mCallbacks, including one set after
     * onViewCreated ran.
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
