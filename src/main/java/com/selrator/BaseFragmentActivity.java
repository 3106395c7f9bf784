package com.selrator;

import android.app.FragmentManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.selrator.maincontroller.R;

/**
 * Base of the framework's single-container screens (settings, login, web view, ...): a toolbar
 * and one container showing one fragment at a time, either a support fragment or a framework one,
 * with the confirmation and progress dialogs they share.
 */
public abstract class BaseFragmentActivity extends AppCompatActivity implements GenericDialogFragment.Interaction {

    /**
     * A fragment that names the tag it is shown under.
     */
    public interface FragmentInfoProvider {
        String getFragmentTag();
    }

    private static final String PROGRESS_TAG = "progress-dialog";

    protected abstract int getFragmentContainerViewId();

    /**
     * Sets the screen's toolbar (the view with id toolbar) as its action bar, with an up button and
     * the title given (none when null).
     */
    public void initToolbar(String title) {
        View view = findViewById(R.id.toolbar);
        if (view instanceof Toolbar) {
            setSupportActionBar((Toolbar) view);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(title != null);
            getSupportActionBar().setTitle(title);
        }
        View titleText = findViewById(R.id.title_text);
        if (titleText instanceof TextView) {
            ((TextView) titleText).setText(title);
        }
    }

    private static String tagOf(Object fragment) {
        return fragment instanceof FragmentInfoProvider ? ((FragmentInfoProvider) fragment).getFragmentTag()
                : fragment.getClass().getName();
    }

    /** Shows the support fragment in the container, in place of what it shows. */
    public void openFragment(Fragment fragment, boolean addToBackStack) {
        removeAppFragment();
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(getFragmentContainerViewId(), fragment, tagOf(fragment));
        if (addToBackStack) {
            transaction.addToBackStack(tagOf(fragment));
        }
        transaction.commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
    }

    /** Shows the framework fragment in the container, in place of what it shows. */
    public void openFragment(android.app.Fragment fragment, boolean addToBackStack) {
        Fragment current = getCurrentSupportFragment();
        if (current != null) {
            getSupportFragmentManager().beginTransaction().remove(current).commitNowAllowingStateLoss();
        }
        android.app.FragmentTransaction transaction = getFragmentManager().beginTransaction()
                .replace(getFragmentContainerViewId(), fragment, tagOf(fragment));
        if (addToBackStack) {
            transaction.addToBackStack(tagOf(fragment));
        }
        transaction.commitAllowingStateLoss();
        getFragmentManager().executePendingTransactions();
    }

    public Fragment getCurrentSupportFragment() {
        return getSupportFragmentManager().findFragmentById(getFragmentContainerViewId());
    }

    public android.app.Fragment getCurrentAppFragment() {
        return getFragmentManager().findFragmentById(getFragmentContainerViewId());
    }

    private void removeAppFragment() {
        android.app.Fragment current = getCurrentAppFragment();
        if (current != null) {
            getFragmentManager().beginTransaction().remove(current).commitAllowingStateLoss();
            getFragmentManager().executePendingTransactions();
        }
    }

    /** Empties the container. */
    public void removeFragment() {
        removeAppFragment();
        Fragment current = getCurrentSupportFragment();
        if (current != null) {
            getSupportFragmentManager().beginTransaction().remove(current).commitNowAllowingStateLoss();
        }
    }

    public void openConfirmationDialogFragment(String title, String message, String positive, String negative) {
        openConfirmationDialogFragment(title, message, positive, negative, -1);
    }

    public void openConfirmationDialogFragment(String title, String message, String positive, String negative,
                                               int requestCode) {
        if (!isFinishing()) {
            GenericDialogFragment.newInstance(title, message, positive, negative, requestCode)
                    .show(getFragmentManager(), "confirmation-dialog");
        }
    }

    /** Shows or hides the progress dialog. */
    public void openProgressDialogFragment(boolean show) {
        FragmentManager manager = getFragmentManager();
        android.app.Fragment shown = manager.findFragmentByTag(PROGRESS_TAG);
        if (show && shown == null && !isFinishing()) {
            GenericDialogFragment.newInstance(GenericDialogFragment.MessageType.PROGRESS).show(manager, PROGRESS_TAG);
            // added at once: a second call (the form's and its host's, on one tap) finds it and adds no other
            manager.executePendingTransactions();
        } else if (!show && shown instanceof GenericDialogFragment) {
            ((GenericDialogFragment) shown).dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDialogFragmentConfirmationEvent(String msgTag, int requestCode) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
