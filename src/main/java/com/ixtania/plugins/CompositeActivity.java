/*
 * Activity base that forwards its lifecycle, menu, back-press and content-view callbacks to
 * registered ActivityPlugin objects. Each override calls the AppCompatActivity implementation
 * first and then every plugin in registration order. A plugin only receives callbacks that fire
 * after it is registered, so one added after onCreate misses that call. getPlugins lets subclasses
 * fetch the plugins of one type.
 */
package com.ixtania.plugins;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public class CompositeActivity extends AppCompatActivity {
    /**
     * Kept in registration order, and a plugin registered twice is called twice for each callback.
     */
    private final List<ActivityPlugin> plugins = new ArrayList<ActivityPlugin>();

    /**
     * This is an unchecked cast, and getPlugins only calls it after cls.isInstance has succeeded.
     */
    private <T> T safeCast(Object object) {
        return (T) object;
    }

    /**
     * Returns a new list, so callers can change it without affecting registration. Instances of
     * subclasses of cls match as well.
     */
    protected <T extends ActivityPlugin> List<T> getPlugins(Class<T> cls) {
        final List<T> subset = new ArrayList<T>();
        for (ActivityPlugin plugin : plugins) {
            if (cls.isInstance(plugin)) {
                subset.add(safeCast(plugin));
            }
        }
        return subset;
    }

    @Override
    public void onBackPressed() {
        // Plugins are told after super has handled the back press, which may already have finished
        // the activity.
        super.onBackPressed();
        for (ActivityPlugin plugin : plugins) {
            plugin.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        for (ActivityPlugin plugin : plugins) {
            plugin.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (ActivityPlugin plugin : plugins) {
            plugin.onCreate(savedInstanceState);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The plugin call comes before ||, so every plugin runs even after one has returned true.
        // The result from super is ignored, so with no plugins this returns false.
        boolean result = false;
        for (ActivityPlugin plugin : plugins) {
            result = plugin.onCreateOptionsMenu(menu) || result;
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (ActivityPlugin plugin : plugins) {
            plugin.onDestroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The result from super is discarded here as well. This returns true only if some plugin
        // returns true.
        super.onOptionsItemSelected(item);
        boolean result = false;
        for (ActivityPlugin plugin : plugins) {
            result = plugin.onOptionsItemSelected(item) || result;
        }
        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (ActivityPlugin plugin : plugins) {
            plugin.onPause();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Unlike the two methods above, the result from super counts here. The method returns true
        // if super or any plugin returns true.
        boolean result = super.onPrepareOptionsMenu(menu);
        for (ActivityPlugin plugin : plugins) {
            result = plugin.onPrepareOptionsMenu(menu) || result;
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (ActivityPlugin plugin : plugins) {
            plugin.onResume();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (ActivityPlugin plugin : plugins) {
            plugin.onStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (ActivityPlugin plugin : plugins) {
            plugin.onStop();
        }
    }

    /**
     * Appends without checking for duplicates.
     */
    public void registerPlugin(ActivityPlugin plugin) {
        this.plugins.add(plugin);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Plugins get the layout id only after super has set the content, so they can look up its
        // views.
        super.setContentView(layoutResID);
        for (ActivityPlugin plugin : plugins) {
            plugin.setContentView(layoutResID);
        }
    }
}
