/*
 * Hosts a fragment chosen at run time by class name from the intent, inside the shared reader
 * container layout. The title and the up button are applied on every create, but the fragment is
 * added only on a fresh start.
 */
package com.sollario.reader_sdk.activity;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.object.content.ContentException;

/**
 * Shows one fragment, named by the intent (extra "fragment_class"), with the intent's extras as its
 * arguments and "fragment_title" as the screen's title; "add_back_btn" shows the up button.
 */
public class FragmentHolderActivity extends AppCompatActivity {

    private static final String TAG = "PS_FragmentHolder";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ps_activity_reader_container);
        // A missing extras bundle becomes an empty one, so the lookups below return null or false
        // instead of failing.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        String title = extras.getString("fragment_title");
        if (!TextUtils.isEmpty(title)) setTitle(title);
        if (getSupportActionBar() != null && extras.getBoolean("add_back_btn")) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // On recreation the fragment manager restores the fragment it already holds, and adding
        // another would stack a second copy.
        if (savedInstanceState != null) return;
        try {
            // Reflection needs a public no-argument constructor. A null or unknown class name, or
            // a class that is not a Fragment, throws and ends in the catch, which reports the
            // error and closes the screen.
            Fragment fragment = (Fragment) Class.forName(extras.getString("fragment_class")).newInstance();
            // The fragment receives a new Bundle built from the extras, not the extras object
            // itself.
            fragment.setArguments(new Bundle(extras));
            getSupportFragmentManager().beginTransaction().replace(R.id.reader_fragment_target, fragment).commit();
        } catch (Throwable t) {
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
            finish();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up closes the activity instead of navigating to a parent screen.
        finish();
        return true;
    }
}
