/*
 * Fans out activity lifecycle, menu and content-view callbacks to a list of registered plugins.
 * Each override runs the superclass implementation first, then calls the same method on every
 * plugin in registration order. The menu callbacks OR the plugin results together, so a single
 * true is enough. A plugin receives only the callbacks that fire after its registerPlugin call, so
 * it must be registered before onCreate to see onCreate.
 */
package com.evrerel.plugins;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * An AppCompatActivity to which different plugins can register callbacks for all of its methods.
 */
public class CompositeActivity extends AppCompatActivity {
    /**
     * Kept in registration order, which sets the order in which every callback reaches the
     * plugins; nothing in the class removes entries.
     */
    private final List<ActivityPlugin> plugins = new ArrayList<>();

    /**
     * Unchecked cast; getPlugins calls it only after clazz.isInstance has confirmed the type, so
     * it cannot fail there.
     */
    @SuppressWarnings("unchecked")
    private <T extends ActivityPlugin> T safeCast(final ActivityPlugin plugin) {
        return (T) plugin;
    }

    /**
     * Returns a copy of all the registered plugins that correspond with the specified class
     */
    @SuppressWarnings("unchecked")
    protected <T extends ActivityPlugin> List<T> getPlugins(final Class<T> clazz) {
        // A new list on each call, so callers can change it without touching the registered
        // plugins; it is empty when no plugin matches.
        final List<T> ofType = new ArrayList<>();
        for (final ActivityPlugin plugin : plugins) {
            // isInstance also matches subclasses, so passing ActivityPlugin.class returns every
            // plugin.
            if (clazz.isInstance(plugin)) {
                ofType.add(safeCast(plugin));
            }
        }
        return ofType;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        for (final ActivityPlugin plugin : plugins) {
            plugin.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        for (final ActivityPlugin plugin : plugins) {
            plugin.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (final ActivityPlugin plugin : plugins) {
            plugin.onCreate(savedInstanceState);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // The superclass result is discarded, so the return value depends on the plugins alone and
        // is false when none are registered.
        super.onCreateOptionsMenu(menu);
        boolean shouldDisplayOptionsMenu = false;
        for (final ActivityPlugin plugin : plugins) {
            // Each plugin is called before the OR check, so later plugins still add their items
            // after an earlier one returned true; results false, true, false give true.
            final boolean pluginResult = plugin.onCreateOptionsMenu(menu);
            if (shouldDisplayOptionsMenu || pluginResult) {
                shouldDisplayOptionsMenu = true;
            }
        }
        return shouldDisplayOptionsMenu;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (final ActivityPlugin plugin : plugins) {
            plugin.onDestroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // As with the options menu, the superclass result is dropped, and the method returns true
        // only if some plugin returns true.
        super.onOptionsItemSelected(item);
        boolean onOptionsItemSelected = false;
        for (final ActivityPlugin plugin : plugins) {
            final boolean pluginResult = plugin.onOptionsItemSelected(item);
            if (onOptionsItemSelected || pluginResult) {
                onOptionsItemSelected = true;
            }
        }
        return onOptionsItemSelected;
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (final ActivityPlugin plugin : plugins) {
            plugin.onPause();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Unlike the two menu methods above, the superclass result seeds the value, so a true from
        // super stays true even when every plugin returns false.
        boolean didPrepareOptionsMenu = super.onPrepareOptionsMenu(menu);
        for (final ActivityPlugin plugin : plugins) {
            final boolean pluginResult = plugin.onPrepareOptionsMenu(menu);
            if (didPrepareOptionsMenu || pluginResult) {
                didPrepareOptionsMenu = true;
            }
        }
        return didPrepareOptionsMenu;
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (final ActivityPlugin plugin : plugins) {
            plugin.onResume();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (final ActivityPlugin plugin : plugins) {
            plugin.onStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (final ActivityPlugin plugin : plugins) {
            plugin.onStop();
        }
    }

    /**
     * Register a plugin to receive callbacks for all of its methods
     */
    public void registerPlugin(final ActivityPlugin activityPlugin) {
        // There is no duplicate check, so a plugin registered twice receives each callback twice.
        plugins.add(activityPlugin);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Plugins run after super has set the layout, so the inflated content is already attached
        // when they are called.
        super.setContentView(layoutResID);
        for (final ActivityPlugin plugin : plugins) {
            plugin.setContentView(layoutResID);
        }
    }
}
