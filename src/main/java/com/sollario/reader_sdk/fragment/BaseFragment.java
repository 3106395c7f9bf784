package com.sollario.reader_sdk.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.styling.IStylingManager;

/**
 * The base of the reader's fragments. Its steps, in order: setupArguments (onCreate), the layout
 * of getLayout inflated and handed to setupViews (onCreateView), setupComponents (onViewCreated),
 * and on each resume doOnPostResume, after onReaderManagerMissing when the reader SDK is not
 * started.
 */
public abstract class BaseFragment extends Fragment {

    protected View mRootView;
    protected Typeface mPrimaryFont;
    protected Typeface mSecondaryFont;
    /** Posts work to the main thread. */
    protected Handler mUIHandler = new Handler(Looper.getMainLooper());
    /** The container the fragment's view was made for. */
    protected ViewGroup mParentContainer;
    /** Whether the fragment's content is still to be loaded for the first time. */
    protected boolean mIsFirstLoad = true;
    /** The screen's orientation as last seen (onCreate, onConfigurationChanged). */
    protected int mCurrentOrientation;

    protected abstract int getLayout();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCurrentOrientation = getResources().getConfiguration().orientation;
        setupArguments(getArguments());
        doPostOnCreate(isReaderInitialized());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ReaderManager readerManager = ReaderManagerInstance.getInstance();
        IStylingManager stylingManager = readerManager != null ? readerManager.getStylingManager() : null;
        if (stylingManager != null) {
            mPrimaryFont = stylingManager.getPrimaryFont();
            mSecondaryFont = stylingManager.getSecondaryFont();
        }
        mParentContainer = container;
        mRootView = inflater.inflate(getLayout(), container, false);
        setupViews(mRootView);
        doPostOnCreateView(isReaderInitialized());
        return mRootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupComponents();
    }

    @Override
    public void onResume() {
        super.onResume();
        ReaderManager readerManager = ReaderManagerInstance.getInstance();
        boolean initialized = readerManager != null && readerManager.isInitialized();
        if (!initialized) onReaderManagerMissing();
        doOnPostResume(initialized);
    }

    @Override
    public void onConfigurationChanged(@NonNull android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mCurrentOrientation = newConfig.orientation;
    }

    /** Shows or hides the view (on its own thread), unless it is already so. */
    protected void showHideView(final View view, final int visibility) {
        if (view != null && view.getVisibility() != visibility) {
            view.post(() -> view.setVisibility(visibility));
        }
    }

    protected void setupArguments(Bundle args) {
    }

    /** After onCreate, told whether the reader is initialised. */
    protected void doPostOnCreate(boolean isInitialized) {
    }

    /** After the view is made and set up, told whether the reader is initialised. */
    protected void doPostOnCreateView(boolean isInitialized) {
    }

    /** Whether the fragment is attached to a live activity, so its views and context can be used. */
    protected boolean usable() {
        return isAdded() && getActivity() != null && !getActivity().isFinishing() && !isDetached();
    }

    protected boolean usableAndResumed() {
        return usable() && isResumed();
    }

    protected boolean isReaderInitialized() {
        ReaderManager readerManager = ReaderManagerInstance.getInstance();
        return readerManager != null && readerManager.isInitialized();
    }

    protected void setupViews(View root) {
    }

    protected void setupComponents() {
    }

    protected void doOnPostResume(boolean isInitialized) {
    }

    /**
     * Called on resume while the reader SDK is not started.
     */
    /**
     * The action sent when this screen comes into view.
     */
    protected Action createPageViewedAction() {
        return new Action(Action.ActionName.PAGE_VIEWED, getClass().getSimpleName());
    }

    protected void onReaderManagerMissing() {
    }
}
