package com.dorbeza.specialsection;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.text.Html;
import android.view.Gravity;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.R;
import com.google.android.material.snackbar.Snackbar;
import com.dorbeza.activities.RestaurantsActivity;
import com.dorbeza.config.AppConfig;
import com.selrator.IMainApp;
import com.selrator.config.DefaultConfigManager;
import com.evrerel.adsinf.AdsConfig;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

/**
 * Helpers shared by the special section screens. They cover the location permission, distance
 * text, fragment swaps, the ad key and the favorites set stored in SharedPreferences.
 */
public class UIUtilities {

    /**
     * Preference key of the favorites set. Changing it makes favorites saved earlier unreachable
     * through this class.
     */
    private static final String SPECIAL_SECTION_PREF_FAV_ITEMS = "prefs_special_section_fav_items_2017";

    /**
     * This needs the snack bar view to contain the Material text view id. A layout without it
     * gives null here and throws.
     */
    static void centerSnackBarText(Snackbar snackbar) {
        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
    }

    /**
     * Requests user to grant location access and shows a rationale when needed.
     *
     * @param fragment        used to access permissions
     * @param coordinatorView which is used for snack bar is not essential can pass null.
     * @return true if the location is enabled already and false if requested for enabling it.
     */
    static boolean checkLocationPermission(final Activity fragment, View coordinatorView) {

        if (fragment == null || fragment.getApplicationContext() == null) return false;

        final int coarseLocationPermission = ContextCompat.checkSelfPermission(fragment.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
        final int fineLocationPermission = ContextCompat.checkSelfPermission(fragment.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);

        // Either coarse or fine access counts as granted. The prompt is raised only when both are
        // missing.
        if (coarseLocationPermission != PackageManager.PERMISSION_GRANTED && fineLocationPermission != PackageManager.PERMISSION_GRANTED) {
            // Only the fine permission decides whether a rationale is shown before asking.
            if (ActivityCompat.shouldShowRequestPermissionRationale(fragment, Manifest.permission.ACCESS_FINE_LOCATION)) {
                try {
                    // A null coordinatorView throws here and ends in the catch below. No rationale
                    // appears, and false is still returned.
                    if (coordinatorView.getParent() == null) {
                        // The view is not attached, so no snack bar can be shown.
                        return false;
                    }
                    Snackbar snackbar = Snackbar.make(coordinatorView,
                            "We need your permission to show your location on map ",
                            Snackbar.LENGTH_LONG).setAction("ALLOW", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The activity's permission result callback receives the request code
                            // 13. Keep it the same as the one in the else branch.
                            ActivityCompat.requestPermissions(fragment,
                                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                                    13
                            );
                        }
                    });
                    UIUtilities.centerSnackBarText(snackbar);
                    snackbar.show();
                } catch (NullPointerException npe) {
                    // a missing view means the rationale is simply not shown
                }
            } else {
                ActivityCompat.requestPermissions(fragment,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                        13
                );
            }
            // The request is asynchronous, so false is returned whether a prompt or a rationale
            // was shown. The grant arrives later through the result callback.
            return false;
        }
        return true;
    }


    /**
     * distInMiles holds a distance in meters. Example: 5000 × 0.000621371 = 3.106855, formatted as
     * "3.11" with at most two fraction digits and locale grouping.
     */
    static String convertMetersToMiles(float distInMiles) {
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        float meterToMile = 0.000621371f;
        return df.format(distInMiles * meterToMile);
    }

    /**
     * @param containerViewId is the container view id.
     * @param fragment        is the fragment to be replaced.
     * @param fragmentManager transaction used to replace the fragment.
     * @param addCurrent      true to add the transaction to the back stack.
     */
    private static void doReplaceFragment(int containerViewId, Fragment fragment,
                                          FragmentTransaction fragmentManager, boolean addCurrent) {
        fragmentManager.replace(containerViewId, fragment);
        if (addCurrent) {
            // The entry has no name. Pressing back pops this replacement and restores the previous
            // fragment.
            fragmentManager.addToBackStack(null);
        }
        // This commits even after the activity has saved its state, without throwing. Such a
        // change can be lost if the activity is later restored.
        fragmentManager.commitAllowingStateLoss();
    }

    /**
     * Builds the ad key from the configured ad unit id and the special section ad zone.
     *
     * @param context context used to access the config and resources.
     * @return adKey used for ads service, or an empty string if no ad unit id is configured.
     */
    @NonNull
    public static String getAdKey(Context context) {
        // The application must implement IMainApp with a DefaultConfigManager holding an
        // AppConfig, or these casts throw ClassCastException.
        DefaultConfigManager cm = (DefaultConfigManager) ((IMainApp) context.getApplicationContext()).getConfigManager();
        AdsConfig ads = ((AppConfig) cm.getAppConfig()).getAds();
        if (ads != null && ads.getAdUnitId() != null) {
            // The zone string is appended with no separator, so any delimiter must be part of the
            // resource.
            return ads.getAdUnitId() + context.getString(com.dorbeza.R.string.special_section_ad_zone);
        }
        return "";
    }

    /**
     * @param items          populated list of all items.
     * @param favoriteNames  only the names of the items are stored need to look up in items.
     * @return favorite items from all items.
     */
    static ArrayList<SpecialSectionItem> getSavedItems(ArrayList<SpecialSectionItem> items, Set<String> favoriteNames) {
        ArrayList<SpecialSectionItem> favItems = new ArrayList<>();
        // Order follows the set's iteration. A name with no matching item adds null, so the list
        // may hold null entries.
        for (String name : favoriteNames) {
            favItems.add(getSpecialSectionItemFromName(items, name));
        }
        return favItems;
    }

    /**
     * @param items items list that can contain name.
     * @param name  name to be searched in item.
     * @return the matching item, or null if not found.
     */
    @Nullable
    private static SpecialSectionItem getSpecialSectionItemFromName(ArrayList<SpecialSectionItem> items, String name) {

        // Normalize the right single quotation mark to a plain apostrophe before comparing.
        String encoding = "’";
        String decoding = "'";

        // Both sides are HTML-decoded before comparing, so "A&amp;B" matches "A&B".
        String cleanedName = Html.fromHtml(name, Html.FROM_HTML_MODE_LEGACY).toString().replace(encoding, decoding);
        for (SpecialSectionItem item : items) {
            // The match ignores case, and the first matching item wins when names repeat.
            if (Html.fromHtml(item.getName(), Html.FROM_HTML_MODE_LEGACY).toString().replace(encoding, decoding).equalsIgnoreCase(cleanedName)) {
                return item;
            }
        }
        return null;
    }

    public static Calendar getStartOfDayCalendar() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int date = calendar.get(Calendar.DATE);
        // Sets hour, minute and second to midnight of the current day in the default time zone.
        calendar.set(year, month, date, 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * Checks whether the item is in the fav list.
     *
     * @param context     used for shared preference reading.
     * @param pref        singleton instance of shared preference.
     * @param sectionItem whose presence is checked.
     * @return true if fav or false if not.
     */
    static boolean isItemFavorited(Context context, SharedPreferences pref, SpecialSectionItem sectionItem) {
        // A null toggle makes this a read: nothing is written and no broadcast goes out.
        Set<String> items = syncSpecialSectionFavItems(context, pref, null);
        // The stored names come back normalized, so the item name is normalized the same way.
        return items.contains(Html.fromHtml(sectionItem.getName(), Html.FROM_HTML_MODE_LEGACY).toString().replace("’", "'"));

    }

    private static void replaceFragment(int containerViewId, Fragment fragment,
                                        AppCompatActivity activity, boolean addCurrent) {
        // A null activity or fragment is ignored without any effect.
        if (activity == null || fragment == null) {
            return;
        }
        doReplaceFragment(containerViewId, fragment, activity.getSupportFragmentManager().beginTransaction(), addCurrent);
    }

    /**
     * @param containerViewId is the container view id.
     * @param fragment        is the fragment to replace the other fragment.
     */
    public static void replaceFragment(int containerViewId, Fragment fragment, WeakReference<RestaurantsActivity> restRef) {
        RestaurantsActivity activity = restRef == null ? null : restRef.get();
        if (activity == null || fragment == null) {
            return;
        }
        // This path always adds the transaction to the back stack.
        doReplaceFragment(containerViewId, fragment, activity.getSupportFragmentManager().beginTransaction(), true);
    }


    /**
     * removes if the item exists and add if not exists and resync.
     *
     * @param context          application context to send the broadcast.
     * @param pref             singleton instance of shared preference.
     * @param itemToBeToggeled items that can be added or removed from fav list.
     * @return the fav list of strings.
     */
    static Set<String> syncSpecialSectionFavItems(Context context, SharedPreferences pref, String itemToBeToggeled) {
        return syncSpecialSectionFavItems(context, pref, itemToBeToggeled, true);
    }

    /**
     * removes if the item exists and add if not exists and resync.
     *
     * @param context          application context to send the broadcast.
     * @param pref             singleton instance of shared preference.
     * @param itemToBeToggeled items that can be added or removed from fav list.
     * @param share            true if the change should be broadcast.
     * @return the fav list of strings.
     */
    static Set<String> syncSpecialSectionFavItems(Context context, SharedPreferences pref, String itemToBeToggeled, boolean share) {
        // Copy, since the set returned by SharedPreferences must not be modified.
        Set<String> selectedItems = new HashSet<>(pref.getStringSet(SPECIAL_SECTION_PREF_FAV_ITEMS, new HashSet<String>()));
        // Stored names are HTML-decoded, and the curly apostrophe becomes a plain one. For
        // example, "Cafe&#8217;s" and "Cafe’s" both become "Cafe's", and duplicates collapse into
        // one entry.
        Set<String> selectedItemCopy = new HashSet<>();

        String encoding = "’";
        String decoding = "'";

        for (String selectedItem : selectedItems) {
            selectedItemCopy.add(Html.fromHtml(selectedItem, Html.FROM_HTML_MODE_LEGACY).toString().replace(encoding, decoding));
        }
        selectedItems.clear();
        selectedItems.addAll(selectedItemCopy);

        if (itemToBeToggeled != null) {
            // The toggle value is not normalized. It must already be in decoded form to remove an
            // existing entry.
            if (!selectedItems.contains(itemToBeToggeled)) {
                selectedItems.add(itemToBeToggeled);
            } else {
                selectedItems.remove(itemToBeToggeled);
            }

            SharedPreferences.Editor editor = pref.edit();
            editor.putStringSet(SPECIAL_SECTION_PREF_FAV_ITEMS, selectedItems);
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background.
            editor.apply();
            if (share) {
                // The broadcast carries only the action, so receivers must re-read the preference
                // to get the new set.
                Intent intent = new Intent(context.getResources().getString(com.dorbeza.R.string.deep_link_fav_special_section_item_action));
                context.sendBroadcast(intent);
            }
        }

        // Returns the normalized working copy. When nothing was toggled, the stored set keeps its
        // original form.
        return selectedItems;
    }

    /**
     * @param v view to which the delegate to be applied.
     */
    static void applyLargerTouchDeligateToButton(final View v) {
        // v must be attached to a parent that is a View, or this cast or the post call fails.
        final View parent = (View) v.getParent();
        parent.post(new Runnable() {
            @Override
            public void run() {
                // Post in the parent's message queue to make sure the parent
                // lays out its children before we call getHitRect()
                Rect rect = new Rect();
                v.getHitRect(rect);
                // The margin is 50 raw pixels on each side, not dp, so a 40×40 px button gets a
                // 140×140 px touch area.
                rect.top -= 50;    // increase top hit area
                rect.left -= 50;   // increase left hit area
                rect.bottom += 50; // increase bottom hit area
                rect.right += 50;  // increase right hit area
                // A parent holds a single TouchDelegate. Applying this to a second child of the
                // same parent replaces the first.
                parent.setTouchDelegate(new TouchDelegate(rect, v));
            }
        });
    }
}
