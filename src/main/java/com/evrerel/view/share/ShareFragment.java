/*
 * Lets the reader pick one app for a share among several alternative intents. create keeps the
 * intents and a dialog theme in the fragment's arguments. showDialog asks the package manager
 * which activities take each intent, groups the intent positions by activity, and lists the
 * activities by label. Choosing one copies the lowest-numbered intent that activity takes, aims it
 * at that activity, and hands it with all its positions to the activity-selected listener; nothing
 * here starts it. Both listeners are plain fields, so they are lost on recreation and must be set
 * before onCreate for the restore callback to run.
 */
package com.evrerel.view.share;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The share chooser: a dialog listing the apps that take any of the share intents. The app chosen gets the first
 * of those intents it takes, with the app's package in {@link #SHARE_TYPE}; the listener learns which intents the
 * app takes.
 */
public class ShareFragment extends Fragment {

    public static final String SHARE_FRAGMENT_TAG = "ShareFragment";
    /** Extra of the chosen intent: the package of the app chosen. */
    public static final String SHARE_TYPE = "share_type";

    private static final String ARG_INTENTS = "intents";
    private static final String ARG_STYLE = "style";

    public interface OnActivitySelectedListener {
        void onActivitySelected(Intent intent, Set<Integer> selectedIntentsPosition);
    }

    public interface InstanceStateChangeListener {
        void onRestoreInstanceState(Bundle savedInstanceState);

        void onSaveInstanceState(Bundle outState);
    }

    private OnActivitySelectedListener activitySelectedListener;
    private InstanceStateChangeListener instanceStateChangeListener;
    private AlertDialog dialog;

    public static ShareFragment create(Intent[] intents, int style) {
        ShareFragment fragment = new ShareFragment();
        Bundle args = new Bundle();
        // Arguments survive the fragment being recreated, unlike the listener fields.
        args.putParcelableArray(ARG_INTENTS, intents);
        args.putInt(ARG_STYLE, style);
        fragment.setArguments(args);
        return fragment;
    }

    public void setActivitySelectedListener(OnActivitySelectedListener listener) {
        this.activitySelectedListener = listener;
    }

    public void setInstanceStateChangeListener(InstanceStateChangeListener listener) {
        this.instanceStateChangeListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (instanceStateChangeListener != null && savedInstanceState != null) {
            instanceStateChangeListener.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (instanceStateChangeListener != null) {
            instanceStateChangeListener.onSaveInstanceState(outState);
        }
    }

    private Intent[] intents() {
        Parcelable[] parcelables = requireArguments().getParcelableArray(ARG_INTENTS);
        // A missing array gives no intents and so an empty chooser. Every element is cast, so each
        // must be an Intent.
        Intent[] intents = new Intent[parcelables == null ? 0 : parcelables.length];
        for (int i = 0; i < intents.length; i++) {
            intents[i] = (Intent) parcelables[i];
        }
        return intents;
    }

    /** The apps that take the intents, each with the positions of the intents it takes. */
    Map<ComponentName, Set<Integer>> targets() {
        // Insertion order keeps activities in the order they were first found and each position
        // set in ascending order. If one app takes intents 0 and 1 and another takes only 1, the
        // map is {first: [0, 1], second: [1]}.
        Map<ComponentName, Set<Integer>> targets = new LinkedHashMap<>();
        PackageManager pm = requireContext().getPackageManager();
        Intent[] intents = intents();
        for (int i = 0; i < intents.length; i++) {
            if (intents[i] == null) {
                // A null entry is skipped but still uses up its index, so positions stay aligned
                // with the arguments' array.
                continue;
            }
            for (ResolveInfo info : pm.queryIntentActivities(intents[i], 0)) {
                ComponentName name = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
                Set<Integer> positions = targets.get(name);
                if (positions == null) {
                    positions = new LinkedHashSet<>();
                    targets.put(name, positions);
                }
                positions.add(i);
            }
        }
        return targets;
    }

    /** Shows the chooser (once the fragment is added to its activity). */
    public void showDialog() {
        // Before the fragment is attached there is no context to query, so the call does nothing.
        if (!isAdded()) {
            return;
        }
        final Map<ComponentName, Set<Integer>> targets = targets();
        final List<ComponentName> names = new ArrayList<>(targets.keySet());
        PackageManager pm = requireContext().getPackageManager();
        CharSequence[] labels = new CharSequence[names.size()];
        for (int i = 0; i < labels.length; i++) {
            CharSequence label;
            try {
                label = pm.getActivityInfo(names.get(i), 0).loadLabel(pm);
            } catch (PackageManager.NameNotFoundException e) {
                // An activity that can no longer be looked up is listed by its package name.
                label = names.get(i).getPackageName();
            }
            labels[i] = label;
        }
        // The style is passed to the builder as the dialog's theme resource.
        int style = requireArguments().getInt(ARG_STYLE);
        dialog = new AlertDialog.Builder(requireContext(), style)
                .setTitle(com.evrerel.view.R.string.share_title)
                .setItems(labels, (d, which) -> choose(names.get(which), targets.get(names.get(which))))
                .create();
        dialog.show();
    }

    private void choose(ComponentName name, Set<Integer> positions) {
        Intent[] intents = intents();
        // The first element of the ordered set is the lowest index. Copying leaves the intent in
        // the arguments unchanged.
        Intent intent = new Intent(intents[positions.iterator().next()]);
        intent.setComponent(name);
        intent.putExtra(SHARE_TYPE, name.getPackageName());
        if (activitySelectedListener != null) {
            activitySelectedListener.onActivitySelected(intent, positions);
        }
    }

    @Override
    public void onDestroy() {
        // Dismissed here so the dialog window does not outlive the fragment.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }
}
