/*
 * A text-size popup panel: the user picks a size on a seek bar, and each change is broadcast
 * through the reader's action manager. initView registers an action listener, reads the stored
 * size from the "user_preferences" shared preferences, looks up the views, wires the seek bar and
 * save button, and applies translated labels. Each seek bar step adds ten size units to the
 * default size, and each change the user makes is sent as a FONT_RESIZE action. showView moves the
 * bar back to the stored size without broadcasting, using a one-shot flag. Save hides the panel
 * and announces the visibility change, and onDestroy unregisters the listener.
 */
package com.sollario.reader_sdk.component.fontadjuster;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.action.IActionListener;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.util.PSLanguageTranslations;
import com.sollario.reader_sdk.widget.BasicComponentView;

import java.util.ArrayList;

public class FontAdjusterView extends BasicComponentView {
    /**
     * Used as the source of every action this view sends and of every error it reports.
     */
    private static final String TAG = "PS_FontAdjusterView";
    /**
     * Found in the inflated layout during initView and null if the layout lacks the id; only the
     * seek bar and save button are null-checked before use.
     */
    protected TextView mTitleTV, mDescTV, mFirstTV, mLastTV, mSaveBtn;
    protected View mDivider1, mDivider2;
    protected AppCompatSeekBar mSeekBar;

    /**
     * Read from the styling manager during initView.
     */
    protected Typeface mPrimaryFont, mSecondaryFont;
    protected int mDuration;
    /**
     * mOriginalFontSize holds the stored size, mModifiedFontSize follows the seek bar, and
     * mDefaultFontSize is the size that seek bar progress 0 stands for.
     */
    protected int mOriginalFontSize, mModifiedFontSize, mDefaultFontSize;

    /**
     * Kept in a field so that onDestroy can disable and remove the same instance that initView
     * registered.
     */
    protected IActionListener mActionListener;
    /**
     * One-shot flag: while true, the next progressWasChanged updates the size but sends no
     * FONT_RESIZE, then clears the flag.
     */
    protected boolean mDisableCall;

    public FontAdjusterView(final Context context) {
        super(context);
    }

    public FontAdjusterView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public FontAdjusterView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FontAdjusterView(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int getLayout() {
        return R.layout.ps_font_adjuster_view;
    }

    /**
     * UPDATE_SETTING and FONT_RESIZE both go to updateSetting; handled is never set, so the result
     * is false for every action, including null.
     */
    protected boolean handledAction(final Action action) {
        boolean handled = false;
        if (action != null) {
            switch (action.getName()) {
                case UPDATE_SETTING:
                    updateSetting(action);
                    break;
                case FONT_RESIZE:
                    updateSetting(action);
                    break;
            }
        }
        return handled;
    }

    protected void updateSetting(final Action action) {
    }

    @Override
    public void hideView() {
        super.hideView();
    }

    @Override
    protected void initView() {
        // Base initialisation runs first; the block below needs rootView, which is null-checked
        // rather than assumed.
        super.initView();
        try {
            //Setup Observer
            mActionListener = new IActionListener() {
                @Override
                public boolean handleAction(Action action) {
                    return handledAction(action);
                }
            };
            // Registration is add then enable; onDestroy undoes it in reverse order, disable then
            // remove.
            ReaderManagerInstance.getInstance().getActionManager().addObserver(mActionListener);
            ReaderManagerInstance.getInstance().getActionManager().enableObserver(mActionListener);

            if (rootView != null) {
                final SharedPreferences pref = getContext().getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
                mDuration = getResources().getInteger(android.R.integer.config_mediumAnimTime);
                mDefaultFontSize = mContext.getResources().getInteger(R.integer.fontadjuster_fontsize_default);
                // Falls back to the default resource value when no size has been stored; the
                // modified size starts equal to it so that nothing is pending.
                mOriginalFontSize = pref.getInt("popupfontsize", mDefaultFontSize);
                mModifiedFontSize = mOriginalFontSize;

                mTitleTV = rootView.findViewById(R.id.fontadjuster_title);
                mDescTV = rootView.findViewById(R.id.fontadjuster_desc);
                mDivider1 = rootView.findViewById(R.id.fontadjuster_divider1);
                mFirstTV = rootView.findViewById(R.id.fontadjuster_firsta);
                mSeekBar = rootView.findViewById(R.id.fontadjuster_seekBar);
                mPrimaryFont = ReaderManagerInstance.getInstance().getStylingManager().getPrimaryFont();
                mSecondaryFont = ReaderManagerInstance.getInstance().getStylingManager().getSecondaryFont();

                if (mSeekBar != null) {
                    // Each callback delegates and turns any Throwable into a reported
                    // ContentException, so no exception escapes the UI event.
                    mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean b) {
                            try {
                                progressWasChanged(seekBar, progress, b);
                            } catch (final Throwable e) {
                                final ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                                ex.setInternalException(e);
                                ReaderManager.reportError(ex);
                            }
                        }

                        @Override
                        public void onStartTrackingTouch(final SeekBar seekBar) {
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                        }
                    });
                }

                mLastTV = rootView.findViewById(R.id.fontadjuster_lasta);
                mDivider2 = rootView.findViewById(R.id.fontadjuster_divider2);
                mSaveBtn = rootView.findViewById(R.id.fontadjuster_savebtn);

                if (mSaveBtn != null) {
                    mSaveBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            try {
                                onSaveBtnClicked(view);
                            } catch (final Throwable e) {
                                final ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                                ex.setInternalException(e);
                                ReaderManager.reportError(ex);
                            }
                        }
                    });
                }

                // Runs after the lookups because it writes to the title, description and save
                // views.
                setupLanguage();
            }
        } catch (final Throwable e) {
            final ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ex.setInternalException(e);
            ReaderManager.reportError(ex);
        }
    }

    /**
     * A null view is ignored. The modified size becomes the committed size, the panel hides, and a
     * FONT_ADJUSTER_VISIBILITY_CHANGED action carrying VISIBILITY = GONE is sent with the default
     * params.
     */
    protected void onSaveBtnClicked(final View view) {
        if (view != null) {
            try {
                mOriginalFontSize = mModifiedFontSize;
                hideView();
                if (ReaderManagerInstance.getInstance() != null) {
                    final Action action = new Action(Action.ActionName.FONT_ADJUSTER_VISIBILITY_CHANGED, TAG);
                    action.addParam(Action.ActionParam.VISIBILITY, View.GONE);
                    ReaderManagerInstance.getInstance().getActionManager().addDefaultParams(action);
                    ReaderManagerInstance.getInstance().getActionManager().notify(action);
                }
            } catch (final Throwable e) {
                final ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                ex.setInternalException(e);
                ReaderManager.reportError(ex);
            }
        }
    }

    /**
     * Each progress step adds 10: if the default were 100, progress 3 gives 130. The size field is
     * updated even when the broadcast is suppressed, so it always matches the bar.
     */
    protected void progressWasChanged(SeekBar seekBar, final int progress, final boolean b) {
        final int add = (progress * 10);
        try {
            mModifiedFontSize = mDefaultFontSize + add;
            // The flag is consumed here, so only the single change caused by updateProgress's
            // setProgress is kept quiet.
            if (mDisableCall) {
                mDisableCall = false;
                return;
            } else {
                final Action action = new Action(Action.ActionName.FONT_RESIZE, TAG);
                // Default params go on before FONT_SIZE, which carries the new absolute size
                // rather than the step count.
                ReaderManagerInstance.getInstance().getActionManager().addDefaultParams(action);
                action.addParam(Action.ActionParam.FONT_SIZE, mModifiedFontSize);
                ReaderManagerInstance.getInstance().getActionManager().notify(action);
            }
        } catch (final Throwable e) {
            final ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ex.setInternalException(e);
            ReaderManager.reportError(ex);
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Disables before removing, the reverse of initView's registration order.
            ReaderManagerInstance.getInstance().getActionManager().disableObserver(mActionListener);
            ReaderManagerInstance.getInstance().getActionManager().removeObserver(mActionListener);

            try {
                final ArrayList<IActionListener> removeList = new ArrayList<IActionListener>();
                removeList.add(mActionListener);
            } catch (Throwable e) {
                final ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                ex.setInternalException(e);
                ReaderManager.reportError(ex);
            }

            // Drops the reference so that the listener and this view are no longer linked.
            mActionListener = null;
        } catch (Throwable e) {
            final ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ex.setInternalException(e);
            ReaderManager.reportError(ex);
        }

        // Base teardown runs after unregistering, and the context reference is cleared last.
        super.onDestroy();

        if (mContext != null) {
            mContext = null;
        }
    }

    /**
     * Each label is replaced only when its translation is non-empty, otherwise the layout text
     * stays; a missing view throws, and the error is caught and reported, which skips the
     * remaining labels.
     */
    protected void setupLanguage() {
        try {
            final PSLanguageTranslations languages = PSLanguageTranslations.getInstance();
            if (languages != null) {
                if (!TextUtils.isEmpty(languages.textSizeTitle)) {
                    mTitleTV.setText(languages.textSizeTitle);
                }
                if (!TextUtils.isEmpty(languages.textSizeDesc)) {
                    mDescTV.setText(languages.textSizeDesc);
                }

                if (!TextUtils.isEmpty(languages.save)) {
                    mSaveBtn.setText(languages.save);
                }
            }
        } catch (final Throwable e) {
            final ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ex.setInternalException(e);
            ReaderManager.reportError(ex);
        }
    }

    @Override
    public void showView() {
        super.showView();
        // Moves the bar back to the stored size each time the panel is shown, discarding any
        // earlier unsaved dragging.
        updateProgress();
    }

    protected void updateProgress() {
        try {
            final SharedPreferences pref = getContext().getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
            // The stored size is read again here, so a value saved elsewhere since initView is
            // picked up.
            mOriginalFontSize = pref.getInt("popupfontsize", 120);
            final int progressVal = mSeekBar.getProgress();
            // Integer division truncates: if the default were 100, a stored 135 gives step 3, and
            // a size below the default gives a negative step.
            final int savedVal = (mOriginalFontSize - mDefaultFontSize) / 10;
            // The flag is set only when the value really changes, because setProgress with an
            // unchanged value fires no callback, and a leftover flag would silence the user's next
            // move.
            if (progressVal != savedVal) {
                mDisableCall = true;
                mSeekBar.setProgress(savedVal);
            }
        } catch (final Throwable e) {
            final ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ex.setInternalException(e);
            ReaderManager.reportError(ex);
        }
    }
}
