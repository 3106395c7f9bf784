/*
 * Builds the fragment arguments from a copy of the intent's extras and decodes the content options
 * from the "content_options" string. It then picks the fragment class and places a new instance in
 * R.id.reader_fragment_target. Any failure along the way is reported and the activity finishes.
 * Subclasses change only the fallback choice, by overriding defaultFragmentClass.
 */
package com.sollario.reader_sdk.activity.reader;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.db.Converters;
import com.sollario.reader_sdk.fragment.withtoolbar.PSReaderWithToolbarFragment;

/**
 * The reader's activity: shows the reader fragment (the options' fragment class, else the class
 * manager's reader class) for the edition of the intent, in R.id.reader_fragment_target.
 */
public class PSReaderContainerActivity extends AppCompatActivity {

    private static final String TAG = "PS_ReaderContainer";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ps_activity_reader_container);
        // After recreation the fragment manager already holds the restored fragment, so nothing is
        // added again.
        if (savedInstanceState != null) return;
        try {
            Bundle args = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
            // The options travel in the extras as a string and are decoded by Converters.
            // readerFragmentClass accepts null options.
            ContentOptions options = Converters.fromStringToContentOptions(args.getString("content_options"));
            // newInstance needs a public no-argument constructor. A class that is not a Fragment
            // fails the cast and ends in the catch.
            Fragment fragment = (Fragment) readerFragmentClass(options).newInstance();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.reader_fragment_target, fragment).commit();
        } catch (Throwable t) {
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
            finish();
        }
    }

    /** The device's back goes to a reader with toolbars, which closes what it shows over the pages first. */
    @Override
    public void onBackPressed() {
        // Looks up the fragment currently in the container. Any other fragment, or no fragment,
        // gets the activity's default back handling.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.reader_fragment_target);
        if (fragment instanceof PSReaderWithToolbarFragment) {
            ((PSReaderWithToolbarFragment) fragment).onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    protected Class<?> readerFragmentClass(ContentOptions options) {
        // A fragment class set in the options is used. Null options, or options without a fragment
        // class, fall back to defaultFragmentClass.
        return options != null && options.fragmentClass != null ? options.fragmentClass : defaultFragmentClass();
    }

    protected Class<?> defaultFragmentClass() {
        ReaderManager readerManager = ReaderManagerInstance.getInstance();
        // With no reader manager, the PDF reader fragment is the fallback.
        return readerManager != null ? readerManager.getClassManager().getReaderClass() : com.sollario.reader_sdk.fragment.reader.PSPdfReader.class;
    }
}
