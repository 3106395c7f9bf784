package com.dorbeza.generated.callback;

/**
 * A click listener of a bound layout: hands the click to the binding with the id of its source.
 */
public final class OnClickListener implements android.view.View.OnClickListener {

    /**
     * The binding that handles the clicks.
     */
    public interface Listener {
        void _internalCallbackOnClick(int sourceId, android.view.View callbackArg_0);
    }

    final Listener mListener;
    final int mSourceId;

    public OnClickListener(Listener listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }

    @Override
    public void onClick(android.view.View callbackArg_0) {
        mListener._internalCallbackOnClick(mSourceId, callbackArg_0);
    }
}
