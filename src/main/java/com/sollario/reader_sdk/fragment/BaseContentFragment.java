package com.sollario.reader_sdk.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.IContent;

/**
 * A fragment that shows one piece of content (a page group, an image, a video): the content comes
 * in the arguments (key "arg_content") or through update, and is shown by loadContent (after
 * decrypt) when the fragment is usable.
 */
public abstract class BaseContentFragment<T> extends BaseFragment {

    public static final String ARG_CONTENT = "arg_content";

    protected T mContent;
    protected ViewGroup mParentContainer;

    @Override
    @SuppressWarnings("unchecked")
    protected void setupArguments(Bundle args) {
        super.setupArguments(args);
        if (args != null && mContent == null) {
            Parcelable content = args.getParcelable(ARG_CONTENT);
            if (content != null) {
                try {
                    mContent = (T) content;
                } catch (ClassCastException e) {
                    onContentException(new ContentException(ContentException.Reason.EXCEPTION, getClass().getSimpleName(), e));
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mParentContainer = container;
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ReaderManager readerManager = ReaderManagerInstance.getInstance();
        doPostOnCreateView(readerManager != null && readerManager.isInitialized());
        return view;
    }

    @Override
    protected void setupComponents() {
        super.setupComponents();
        if (mContent != null && usable()) {
            decrypt();
            loadContent();
        }
    }

    /**
     * Called at the end of onCreateView, after the views and arguments are set.
     */
    protected void doPostOnCreateView(boolean isInitialized) {
    }

    /**
     * Readies encrypted content before it is shown; answers whether there was any to decrypt.
     */
    public boolean decrypt() {
        return true;
    }

    protected boolean usable() {
        return isAdded() && getActivity() != null && mRootView != null;
    }

    protected void loadContent() {
    }

    public void onContentException(ContentException exception) {
        ReaderManager.reportError(exception);
    }

    public T getContent() {
        return mContent;
    }

    public String getContentId() {
        if (mContent instanceof IContent) return ((IContent) mContent).getId();
        return mContent != null ? String.valueOf(mContent.hashCode()) : null;
    }

    /**
     * Shows new content in this fragment.
     */
    @SuppressWarnings("unchecked")
    public void update(Object content) {
        mContent = (T) content;
        if (mContent != null && usable()) {
            decrypt();
            loadContent();
        }
    }

    protected Action createPageViewedAction() {
        Action action = super.createPageViewedAction();
        if (mContent != null) action.addParam(Action.ActionParam.CONTENT, mContent);
        return action;
    }

    /**
     * The content became the one in view.
     */
    public void onPageViewed() {
        ReaderManager readerManager = ReaderManagerInstance.getInstance();
        if (readerManager != null && readerManager.getActionManager() != null) {
            readerManager.getActionManager().notify(createPageViewedAction());
        }
    }

    /**
     * The content went out of view.
     */
    public void pageNotVisible() {
    }
}
