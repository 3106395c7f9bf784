package com.sollario.reader_sdk.component.viewholders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.object.content.ContentException;

/**
 * The card a reader page shows in place of its content when loading failed: a message (the
 * error's text for the user), a button to try again and one to close the card.
 * <p>
 * The card is built on first use, not in the constructor, so a subclass's own fields are set
 * before {@link #setupErrorCard()} runs. It is added to the parent it was made for.
 */
public class ErrorCardVH {

    private static final String TAG = "ErrorCardVH";

    protected final ViewGroup mParentView;
    protected final View.OnClickListener mOnRefreshClicked;
    protected final View.OnClickListener mOnDismissClicked;

    protected View mRootView;
    protected TextView mTextView;
    protected View mRefreshButton;
    protected View mDismissButton;

    public ErrorCardVH(ViewGroup parentView, View.OnClickListener onRefreshClicked,
                       View.OnClickListener onDismissClicked) {
        mParentView = parentView;
        mOnRefreshClicked = onRefreshClicked;
        mOnDismissClicked = onDismissClicked;
    }

    /**
     * The layout of the card; it has the message text, the try-again and the close button.
     */
    protected int getErrorCardLayout() {
        return R.layout.ps_item_errorcard;
    }

    /**
     * Finds the card's views and wires its buttons: try again hides the card then calls the
     * refresh listener; close hides the card then calls the dismiss listener.
     */
    protected void setupErrorCard() {
        if (mRootView == null) return;
        mTextView = mRootView.findViewById(R.id.ps_errorcard_text);
        mRefreshButton = mRootView.findViewById(R.id.ps_errorcard_refresh);
        mDismissButton = mRootView.findViewById(R.id.ps_errorcard_dismiss);
        if (mRefreshButton != null) {
            mRefreshButton.setVisibility(mOnRefreshClicked != null ? View.VISIBLE : View.GONE);
            mRefreshButton.setOnClickListener(v -> {
                hide();
                if (mOnRefreshClicked != null) mOnRefreshClicked.onClick(v);
            });
        }
        if (mDismissButton != null) {
            mDismissButton.setOnClickListener(v -> {
                hide();
                if (mOnDismissClicked != null) mOnDismissClicked.onClick(v);
            });
        }
    }

    /**
     * The card's view, built (and added to the parent) the first time it is asked for; null
     * when there is no parent to build it in.
     */
    public View getRootView() {
        if (mRootView == null && mParentView != null) {
            try {
                mRootView = LayoutInflater.from(mParentView.getContext())
                        .inflate(getErrorCardLayout(), mParentView, false);
                mRootView.setVisibility(View.GONE);
                mParentView.addView(mRootView);
                setupErrorCard();
            } catch (Throwable t) {
                ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
            }
        }
        return mRootView;
    }

    /**
     * Shows the card with the error's message for the user (a general message when there is
     * no error).
     */
    public void show(ContentException ce) {
        View root = getRootView();
        if (root == null) return;
        if (mTextView != null) {
            String msg = null;
            if (ce != null && ce.getError() != null) {
                msg = ce.getError().getUserMsg(root.getContext());
            }
            if (msg == null || msg.isEmpty()) {
                msg = root.getContext().getString(R.string.ps_errorcard_message);
            }
            mTextView.setText(msg);
        }
        root.bringToFront();
        root.setVisibility(View.VISIBLE);
    }

    public void hide() {
        if (mRootView != null) mRootView.setVisibility(View.GONE);
    }

    public boolean isShowing() {
        return mRootView != null && mRootView.getVisibility() == View.VISIBLE;
    }
}
