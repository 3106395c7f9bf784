/*
 * Builds every dialog from its arguments Bundle rather than from fields, so a recreated fragment
 * can rebuild the same dialog in onCreateDialog. The type-only factory stores the MessageType and
 * makes a progress dialog non-cancelable. The confirmation factory calls it first and then adds
 * the title, message, button labels and request code to the same Bundle. onCreateDialog reads
 * these back: a progress type yields an AlertDialog whose only view is a ProgressBar, and any
 * other type yields a titled confirmation whose button clicks go through tell to the host
 * activity.
 */
package com.selrator;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ProgressBar;

/**
 * A dialog of the framework's screens: a progress spinner, or a confirmation with a title, a
 * message and up to two buttons. A button tells its activity (when it is an Interaction) its label
 * and the dialog's request code.
 */
public class GenericDialogFragment extends DialogFragment {

    public enum MessageType { PROGRESS, CONFIRMATION }

    /**
     * Hears which button of a confirmation was pressed: its label and the dialog's request code.
     */
    public interface Interaction {
        void onDialogFragmentConfirmationEvent(String msgTag, int requestCode);
    }

    private static final String ARG_TYPE = "type";
    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_POSITIVE = "positive";
    private static final String ARG_NEGATIVE = "negative";
    private static final String ARG_REQUEST_CODE = "requestCode";

    /**
     * The type is kept in the arguments, not in a field, so onCreateDialog still finds it after
     * the fragment is recreated. A PROGRESS dialog is set non-cancelable here, so back presses and
     * outside taps leave it open until code dismisses it.
     */
    public static GenericDialogFragment newInstance(MessageType type) {
        GenericDialogFragment fragment = new GenericDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_TYPE, type);
        fragment.setArguments(args);
        if (type == MessageType.PROGRESS) {
            fragment.setCancelable(false);
        }
        return fragment;
    }

    public static GenericDialogFragment newInstance(String title, String message, String positive, String negative,
                                                    int requestCode) {
        // Builds on the type-only factory, so the confirmation keeps that factory's Bundle and its
        // cancelability. A null positive or negative label leaves that button out.
        GenericDialogFragment fragment = newInstance(MessageType.CONFIRMATION);
        Bundle args = fragment.getArguments();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putString(ARG_POSITIVE, positive);
        args.putString(ARG_NEGATIVE, negative);
        args.putInt(ARG_REQUEST_CODE, requestCode);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (args.getSerializable(ARG_TYPE) == MessageType.PROGRESS) {
            return builder.setView(new ProgressBar(getActivity())).create();
        }
        // A confirmation made through the type-only factory has no stored code, so its clicks
        // report -1.
        final int requestCode = args.getInt(ARG_REQUEST_CODE, -1);
        // A null or empty title is skipped, so the dialog has no title.
        if (!TextUtils.isEmpty(args.getString(ARG_TITLE))) {
            builder.setTitle(args.getString(ARG_TITLE));
        }
        builder.setMessage(args.getString(ARG_MESSAGE));
        final String positive = args.getString(ARG_POSITIVE);
        final String negative = args.getString(ARG_NEGATIVE);
        // Each button is added only when its label is non-null, so a confirmation can have two,
        // one or no buttons.
        if (positive != null) {
            builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    tell(positive, requestCode);
                }
            });
        }
        if (negative != null) {
            builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    tell(negative, requestCode);
                }
            });
        }
        return builder.create();
    }

    /**
     * The label, not the button's index, identifies the choice. For example, positive "OK" with
     * request code 7 reports ("OK", 7). Two buttons with equal labels can't be told apart. Nothing
     * is reported when the activity is null or isn't an Interaction.
     */
    private void tell(String label, int requestCode) {
        Activity activity = getActivity();
        if (activity instanceof Interaction) {
            ((Interaction) activity).onDialogFragmentConfirmationEvent(label, requestCode);
        }
    }
}
