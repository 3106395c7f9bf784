/*
 * Stand-in (part A) for the consent SDK's manager. There is no consent service here: the user's choice is kept on the
 * device (preferences "osano_consent"); until the user chooses, only the essential category is consented.
 */
package com.osano.mobile_sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.osano.mobile_sdk.data.model.Category;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ConsentManager {

    public static final List<String> CATEGORIES = Collections.unmodifiableList(
            Arrays.asList("ESSENTIAL", "ANALYTICS", "MARKETING", "PERSONALIZATION"));
    private static final String PREFS = "osano_consent";
    private static final String KEY_CONSENTED = "consented";

    private final Context context;

    private ConsentManager(Context context) {
        this.context = context.getApplicationContext();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public List<Category> getConsentedCategories() {
        Set<String> keys = prefs().getStringSet(KEY_CONSENTED, Collections.singleton("ESSENTIAL"));
        List<Category> categories = new ArrayList<>();
        for (String key : CATEGORIES) {
            if (keys.contains(key)) {
                categories.add(new Category(key));
            }
        }
        return categories;
    }

    /** Keeps the user's choice; the essential category is always consented. */
    public void setConsentedCategories(List<Category> categories) {
        Set<String> keys = new HashSet<>();
        keys.add("ESSENTIAL");
        for (Category category : categories) {
            keys.add(category.getKey());
        }
        prefs().edit().putStringSet(KEY_CONSENTED, keys).apply();
    }

    public static final class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The config id, customer id and country code setters ignore their arguments in this stub,
         * unlike the SDK's builder, which uses them to configure the manager.
         */
        public Builder setConfigId(String configId) {
            return this;
        }

        public Builder setCustomerId(String customerId) {
            return this;
        }

        public Builder setCountryCode(String countryCode) {
            return this;
        }

        public ConsentManager build() {
            return new ConsentManager(context);
        }
    }
}
