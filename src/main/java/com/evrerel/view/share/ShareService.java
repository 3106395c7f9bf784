/*
 * Lets an activity share a subject and message through a chooser dialog hosted in a ShareFragment,
 * with separate text per destination type. The constructor builds the candidate send intents
 * first, then finds or adds the fragment and attaches its listeners. Callers pass a map from
 * ShareType to ShareModel to shareText, which stores the map and shows the dialog. When the user
 * picks an app, the selection callback turns that choice into a ShareType, fills the chosen intent
 * from the map and starts it. The map is written to and read back from the fragment's saved state
 * Bundle.
 */
package com.evrerel.view.share;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evrerel.view.R;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ShareService {

    /**
     * The host activity supplies the fragment manager and also starts the chosen intent.
     */
    private final AppCompatActivity context;
    /**
     * The fragment receives this array as its list of candidate intents, and the selection
     * callback treats position 0 as the email intent.
     */
    private Intent[] shareIntents = new Intent[3];
    private ShareFragment shareFragment;
    /**
     * Holds the text for each share type, and ShareType.Other is the fallback when the chosen type
     * has no entry.
     */
    private HashMap<ShareType, ShareModel> shareMap;
    private ShareTypeListener shareTypeListener;

    public ShareService(AppCompatActivity context) {
        this.context = context;
        // The intents must be filled before the fragment is created, because create receives this
        // array.
        initShareIntent();
        initShareFragment();
    }

    private void initShareFragment() {
        FragmentManager fragmentManager = context.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();

        // Reuse the fragment if it was already added.
        shareFragment = (ShareFragment) fragmentManager
                .findFragmentByTag(ShareFragment.SHARE_FRAGMENT_TAG);
        // When a fragment is found by tag, it is kept and not added again, and the listeners below
        // are set on it either way so that its callbacks reach this service.
        if (shareFragment == null) {
            shareFragment = ShareFragment.create(shareIntents, R.style.ShareDialog);
            fragmentTransaction.add(shareFragment, ShareFragment.SHARE_FRAGMENT_TAG);
        }

        shareFragment.setActivitySelectedListener(new ShareFragment.OnActivitySelectedListener() {
            @Override
            public void onActivitySelected(Intent intent, Set<Integer> selectedIntentsPosition) {

                ShareType shareType = ShareType.Generic;
                // Position 0 is the message/rfc822 intent, so selecting it means Email whatever
                // the resolved component is. Otherwise a package name containing "facebook" gives
                // Facebook, and every other choice stays Generic.
                if (selectedIntentsPosition.contains(0)) {
                    shareType = ShareType.Email;
                } else {
                    String packageName = null;
                    ComponentName componentName = intent.getComponent();
                    if (componentName != null) {
                        packageName = intent.getComponent().getPackageName();
                    }
                    if (packageName != null && packageName.contains("facebook")) {
                        shareType = ShareType.Facebook;
                    }
                }

                shareText(intent, shareType);
            }
        });

        shareFragment.setInstanceStateChangeListener(new ShareFragment.InstanceStateChangeListener() {
            @Override
            public void onRestoreInstanceState(Bundle savedInstanceState) {
                if (savedInstanceState != null) {
                    for (ShareType type : ShareType.values()) {
                        // Each ShareType name is used as a bundle key, and values that are not a
                        // ShareModel are skipped. The map is created only when at least one entry
                        // is restored.
                        if (savedInstanceState.containsKey(type.name())) {
                            Serializable shareModelRestored = savedInstanceState.getSerializable(type.name());
                            if (shareModelRestored instanceof ShareModel) {
                                if (shareMap == null) {
                                    shareMap = new HashMap<>();
                                }
                                shareMap.put(type, (ShareModel) shareModelRestored);
                            }
                        }
                    }
                }
            }


            @Override
            public void onSaveInstanceState(Bundle outState) {
                // Nothing is written while no map is set, so a later restore leaves shareMap as it
                // is.
                if (outState != null && shareMap != null && !shareMap.isEmpty()) {
                    for (Map.Entry<ShareType, ShareModel> shareType : shareMap.entrySet()) {
                        outState.putSerializable(shareType.getKey().name(), shareType.getValue());
                    }
                }
            }
        });

        fragmentTransaction.commit();
    }

    private void initShareIntent() {
        shareIntents[0] = new Intent(Intent.ACTION_SEND);
        shareIntents[0].setType("message/rfc822");
        shareIntents[1] = new Intent(Intent.ACTION_SEND);
        shareIntents[1].setType("text/plain");
    }

    private void shareText(Intent intentSelected, ShareType shareType) {
        // For example, if the user picks Facebook and the map only holds Other, Other's subject
        // and message are sent and the type is forced to text/plain.
        ShareModel shareModel = shareMap.get(shareType);
        if (shareModel == null) {
            shareModel = shareMap.get(ShareType.Other);
            intentSelected.setType("text/plain");
        }

        intentSelected.putExtra(Intent.EXTRA_TEXT, shareModel.message);
        intentSelected.putExtra(Intent.EXTRA_SUBJECT, shareModel.subject);

        context.startActivity(intentSelected);
        if (shareTypeListener != null) {
            // The listener gets "Email" for an rfc822 intent, otherwise the string extra stored
            // under SHARE_TYPE, or "" when neither applies.
            shareTypeListener.onChosenType(getShareTypeFromIntent(intentSelected, ShareFragment.SHARE_TYPE));
        }
    }

    private static String getShareTypeFromIntent(Intent intentSelected, String shareTypeTag) {
        String shareType;
        if (intentSelected.getType().contains("message/rfc822")) {
            shareType = ShareType.Email.name();
        } else {
            shareType = intentSelected.getStringExtra(shareTypeTag);
        }

        return shareType != null ? shareType :  "";
    }

    public void setChosenShareTypeListener(ShareTypeListener listener) {
        shareTypeListener = listener;
    }

    public void shareText(String subject, String message) {
        HashMap<ShareType, ShareModel> shareMap = new HashMap<>();
        // Storing the single message under Other lets every destination fall back to it.
        shareMap.put(ShareType.Other, new ShareModel(subject, message));

        shareText(shareMap);
    }

    public void shareText(HashMap<ShareType, ShareModel> shareMap) {
        this.shareMap = shareMap;

        if (shareFragment != null) {
            shareFragment.showDialog();
        }
        // The listener is cleared on every call, so setChosenShareTypeListener has to be called
        // after shareText for the listener to hear the user's choice.
        shareTypeListener = null;
    }

    /**
     * It is Serializable so each model can be put into the fragment's saved state Bundle.
     */
    public static class ShareModel implements Serializable {
        private final String subject;
        private final String message;

        public ShareModel(String subject, String message) {
            this.subject = subject;
            this.message = message;
        }
    }

    public interface ShareTypeListener {
        void onChosenType(String shareType);
    }
}
