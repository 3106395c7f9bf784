/*
 * Asks whether an edition should be downloaded, with Yes and No buttons and a switch to remember
 * the answer, and keeps the answer in ReaderPreferences user preferences. initView finds the
 * views, colours them from the styling manager and page browser config, then applies translations
 * and the secondary font. Yes or No records the choice, calls hideView, which stores whether the
 * prompt should appear again, and fires the decision listener's complete or failed. Yes with
 * remember on also stores auto-download as true. Callers use shouldShow and shouldAutoDownload to
 * read these stored answers before showing the dialog.
 */
package com.sollario.reader_sdk.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.object.config.PSConfigGenericView;
import com.sollario.reader_sdk.component.object.config.PSConfigGenericViewSettings;
import com.sollario.reader_sdk.component.preferences.ReaderPreferences;
import com.sollario.reader_sdk.component.styling.IStylingManager;
import com.sollario.reader_sdk.util.PSLanguageTranslations;
import com.sollario.utilities.Listeners;

public class DownloadEditionDialog extends BasicComponentView {

    /**
     * Keys in the user preferences; the show-prompt key can be replaced by subclasses through
     * getUserPrefShowPrompt.
     */
    public final static String USER_PREF_AUTO_DOWNLOAD = "autoDownloadOnRead",
                               USER_PREF_SHOW_PROMPT = "showPrompt";

    protected final static String FILE_DOWNLOADED_PROMPTS = "downloadedPrompts";

    protected String editionGuid;

    protected View mDialogBox;
    protected TextView tvDesc, tvTitle, tvNo, tvYes, tvRememberDecision;
    protected SwitchCompat switchButton;

    protected Listeners.CompleteFailedListener mDecisionListener;

    protected PSConfigGenericView mConfig;
    protected IStylingManager mStylingManager;

    protected boolean shouldDownload = false;
    /**
     * Changed only by the switch listener, so it stays true until the switch is toggled.
     */
    protected boolean shouldRemember = true;

    public DownloadEditionDialog(Context context) {
        super(context);
    }

    public DownloadEditionDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DownloadEditionDialog(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @SuppressLint("NewApi")
    public DownloadEditionDialog(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Only the secondary font is used; the title's style comes from getTitleTypefaceStyle so a
     * subclass can make it bold or italic.
     */
    protected void applyFonts(){
        try {

            //Load ReaderManager
            ReaderManager manager = ReaderManagerInstance.getInstance();
            if (manager != null && manager.getStylingManager() != null && manager.getStylingManager().getSecondaryFont() != null){
                //Get Fonts
                Typeface fontSecondary = manager.getStylingManager().getSecondaryFont();

                //Proceed if valid
                if (fontSecondary != null){
                    if (tvTitle != null) tvTitle.setTypeface(fontSecondary, getTitleTypefaceStyle());
                    if (tvDesc != null) tvDesc.setTypeface(fontSecondary);
                    if (tvYes != null) tvYes.setTypeface(fontSecondary);
                    if (tvNo != null) tvNo.setTypeface(fontSecondary);
                    if (tvRememberDecision != null) tvRememberDecision.setTypeface(fontSecondary);
                }

            }
        } catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * hideView runs first, so the show-prompt preference is already written when failed() fires;
     * No never writes the auto-download key, so an earlier stored true remains.
     */
    protected void clickedNo(){
        //Record response
        try {
            shouldDownload = false;
            //Hide dialog
            hideView();
            //Fire listener
            if (mDecisionListener != null) mDecisionListener.failed();
        } catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * The listener fires before the auto-download preference is written, and that preference is
     * only ever set to true.
     */
    protected void clickedYes(){
        try{
            shouldDownload = true;
            //Hide dialog
            hideView();
            //Fire listener to load edition
            if (mDecisionListener != null) mDecisionListener.complete();
            //If should remember, record users choice
            if (shouldRemember) ReaderPreferences.getUserPrefs().edit().putBoolean(USER_PREF_AUTO_DOWNLOAD, true).apply();
        } catch (Throwable e){
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayout(){
        return R.layout.layout_custom_download_view;
    }

    protected int getTitleTypefaceStyle(){
        return Typeface.NORMAL;
    }

    /**
     * hideView and shouldShow both read this key, so a subclass returning another key keeps its
     * prompt decision separate.
     */
    protected String getUserPrefShowPrompt(){
        return USER_PREF_SHOW_PROMPT;
    }

    @Override
    public void hideView(){
        try {
            //Record whether the prompt should show again
            ReaderPreferences.getUserPrefs().edit().putBoolean(getUserPrefShowPrompt(), !shouldRemember).apply();
        } catch (Throwable e){
            e.printStackTrace();
        }
        super.hideView();
    }

    @Override
    protected void initView(){
        super.initView();

        try {
            //Get reference to config
            mConfig = ReaderManagerInstance.getInstance().getConfigManager().getConfig().getPageBrowser();

            //Get reference to styling manager
            mStylingManager = ReaderManagerInstance.getInstance().getStylingManager();

            if (rootView != null) {
                //Get reference to box layout
                mDialogBox = rootView.findViewById(R.id.linearDownloadDialog);

                //Apply background to dialog box
                if (mConfig != null && mStylingManager != null){
                    //Prepare color
                    PSConfigGenericViewSettings settings = (PSConfigGenericViewSettings) mConfig.settings;
                    int defaultColor = settings.backgroundColor;
                    // The config's background colour is the fallback when the styling manager has
                    // no "reader_primary_dark" colour.
                    int backgroundColor = mStylingManager.getColor("reader_primary_dark", defaultColor);

                    //Apply
                    mDialogBox.setBackgroundColor(backgroundColor);
                }

                //Get reference to title
                tvTitle = rootView.findViewById(R.id.tvTitle);

                //Apply text color to title
                if (tvTitle != null && mStylingManager != null) tvTitle.setTextColor(mStylingManager.getColor("reader_text_primary", tvTitle.getCurrentTextColor()));

                //Get reference to desc
                tvDesc = rootView.findViewById(R.id.tvDesc);

                //Apply text color to desc
                if (tvDesc != null && mStylingManager != null) tvDesc.setTextColor(mStylingManager.getColor("reader_text_primary", tvDesc.getCurrentTextColor()));

                //Get reference to yes
                tvYes = rootView.findViewById(R.id.tvYes);

                //Attach listener to yes
                if (tvYes != null){
                    tvYes.setOnClickListener(view -> clickedYes());

                    //Apply text color to yes
                    if (mStylingManager != null) tvYes.setTextColor(mStylingManager.getColor("reader_text_primary", tvYes.getCurrentTextColor()));
                }

                //Get reference to no
                tvNo = rootView.findViewById(R.id.tvNo);

                //Attach listener to no
                if (tvNo != null) {
                    tvNo.setOnClickListener(view -> clickedNo());

                    //Apply text color to no
                    if (mStylingManager != null) tvNo.setTextColor(mStylingManager.getColor("reader_text_primary", tvNo.getCurrentTextColor()));
                }

                //Get reference to remember
                tvRememberDecision = rootView.findViewById(R.id.tvRememberDecision);

                //Apply text color to remember
                if (tvRememberDecision != null){
                    if (mStylingManager != null) tvRememberDecision.setTextColor(mStylingManager.getColor("reader_text_primary", tvRememberDecision.getCurrentTextColor()));
                }

                //Get reference to switch
                switchButton = rootView.findViewById(R.id.switchButton);

                //Attach listener to switch
                if (switchButton != null){
                    // The switch state is read only when Yes or No is clicked, through
                    // shouldRemember.
                    switchButton.setOnCheckedChangeListener((compoundButton, isChecked) -> shouldRemember = isChecked);

                    //Apply highlight color to switch
                    if (mStylingManager != null) {
                        //Color
                        switchButton.setHighlightColor(mStylingManager.getColor("reader_text_primary", switchButton.getHighlightColor()));
                        //Knob Colour
                        if (ReaderManagerInstance.getInstance().isDarkMode()){
                            Drawable knob = switchButton.getThumbDrawable();
                            // mutate gives this switch its own drawable state, so the white tint
                            // does not spread to other views sharing the thumb drawable.
                            if (knob != null) knob.mutate().setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP));
                        }
                    }
                }
            }

            //Load language translations (if valid)
            setupLanguageTranslations();

            //Apply fonts (if valid)
            applyFonts();
        } catch (Throwable e){
            e.printStackTrace();
        }
    }

    public void setDecisionListener(Listeners.CompleteFailedListener decisionListener){
        mDecisionListener = decisionListener;
    }

    public void setEditionGuid(String guid){
        editionGuid = guid;
    }

    protected void setupLanguageTranslations(){
        try {
            PSLanguageTranslations translations = PSLanguageTranslations.getInstance();
            if (translations != null){
                //Title
                if (tvTitle != null && !TextUtils.isEmpty(translations.downloadEditionTitle)) tvTitle.setText(translations.downloadEditionTitle);
                //Desc
                if (tvDesc != null && !TextUtils.isEmpty(translations.downloadEditionDesc)) tvDesc.setText(translations.downloadEditionDesc);
                //Yes
                if (tvYes != null && !TextUtils.isEmpty(translations.yesPlease)) tvYes.setText(translations.yesPlease);
                //No
                if (tvNo != null && !TextUtils.isEmpty(translations.noThanks)) tvNo.setText(translations.noThanks);
                //Remember
                if (tvRememberDecision != null && !TextUtils.isEmpty(translations.rememberDecision)) tvRememberDecision.setText(translations.rememberDecision);
            }
        } catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * Returns the stored answer only when the key exists; an absent key or any failure gives
     * false.
     */
    public boolean shouldAutoDownload(){
        try {
            //Get reference to user settings
            SharedPreferences userPrefs = ReaderPreferences.getUserPrefs();
            //Proceed if exists
            if (userPrefs.contains(USER_PREF_AUTO_DOWNLOAD)){
                return userPrefs.getBoolean(USER_PREF_AUTO_DOWNLOAD, false);
            }
        } catch (Throwable e){
            e.printStackTrace();
        }
        //Return false by default
        return false;
    }

    /**
     * An empty guid returns true without reading preferences; otherwise the guid is not part of
     * the key, so one stored answer covers every edition. An absent key also gives true.
     */
    public boolean shouldShow(String editionGuid){
        try {
            //Proceed if valid
            if (!TextUtils.isEmpty(editionGuid)){
                //Get reference to user settings
                SharedPreferences userPrefs = ReaderPreferences.getUserPrefs();
                //Proceed if exists
                if (userPrefs.contains(getUserPrefShowPrompt())){
                    return userPrefs.getBoolean(getUserPrefShowPrompt(), true);
                }
            }
        } catch (Throwable e){
            e.printStackTrace();
        }
        //Return true by default
        return true;
    }

}
