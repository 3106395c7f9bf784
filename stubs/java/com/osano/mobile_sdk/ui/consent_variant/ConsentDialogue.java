/*
 * Stand-in (part A) for the consent SDK's dialog: lists the consent categories with the current choice ticked;
 * "Save" keeps the ticked ones, "Deny" keeps only the essential one, and the listener hears which.
 */
package com.osano.mobile_sdk.ui.consent_variant;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.osano.mobile_sdk.ConsentManager;
import com.osano.mobile_sdk.data.model.Category;

import java.util.ArrayList;
import java.util.List;

public class ConsentDialogue {

    public interface OnConsentResultListener {
        void onAccept(List<Category> categories);

        void onDeny();
    }

    private final ConsentManager consentManager;
    private OnConsentResultListener listener;
    private String policyLink;

    private ConsentDialogue(ConsentManager consentManager) {
        this.consentManager = consentManager;
    }

    public static final class Builder {
        private final ConsentDialogue dialogue;

        public Builder(Context context, ConsentManager consentManager) {
            dialogue = new ConsentDialogue(consentManager);
        }

        public Builder setOnConsentResultListener(OnConsentResultListener listener) {
            dialogue.listener = listener;
            return this;
        }

        /**
         * The link is kept but this stub's dialog never shows it, unlike the SDK's dialogue, which
         * offers the policy link to the user.
         */
        public Builder setDataStoragePolicyLink(String link) {
            dialogue.policyLink = link;
            return this;
        }

        public void showAsDialog(FragmentManager fragmentManager) {
            ConsentFragment fragment = new ConsentFragment();
            fragment.dialogue = dialogue;
            fragment.show(fragmentManager, "consent-dialogue");
        }
    }

    /** The dialog itself. */
    public static class ConsentFragment extends DialogFragment {
        ConsentDialogue dialogue;

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final List<String> keys = ConsentManager.CATEGORIES;
            final boolean[] checked = new boolean[keys.size()];
            List<Category> consented = dialogue.consentManager.getConsentedCategories();
            for (int i = 0; i < keys.size(); i++) {
                for (Category category : consented) {
                    checked[i] |= category.getKey().equals(keys.get(i));
                }
            }
            return new AlertDialog.Builder(requireContext())
                    .setTitle("Privacy choices")
                    .setMultiChoiceItems(keys.toArray(new String[0]), checked, (d, which, isChecked) -> checked[which] = isChecked)
                    .setPositiveButton("Save", (d, which) -> {
                        List<Category> chosen = new ArrayList<>();
                        for (int i = 0; i < keys.size(); i++) {
                            if (checked[i]) {
                                chosen.add(new Category(keys.get(i)));
                            }
                        }
                        dialogue.consentManager.setConsentedCategories(chosen);
                        if (dialogue.listener != null) {
                            dialogue.listener.onAccept(dialogue.consentManager.getConsentedCategories());
                        }
                    })
                    .setNegativeButton("Deny", (d, which) -> {
                        dialogue.consentManager.setConsentedCategories(new ArrayList<Category>());
                        if (dialogue.listener != null) {
                            dialogue.listener.onDeny();
                        }
                    })
                    .create();
        }
    }
}
