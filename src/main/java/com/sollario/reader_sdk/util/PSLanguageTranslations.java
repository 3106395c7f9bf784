/*
 * Holds the reader's UI texts in one shared object. getInstance lazily makes a default set with
 * the built-in English texts, and setInstance on any other object makes that object the one later
 * getInstance calls return. Both take the class lock, so a swap and a lazy creation cannot
 * interleave.
 */
package com.sollario.reader_sdk.util;

/**
 * The reader's UI texts, replaceable by the config's translations (JSON of these fields).
 */
public class PSLanguageTranslations {

    /**
     * Null until the first getInstance or setInstance call. setInstance replaces it as a whole, so
     * a caller that kept an older reference goes on seeing the older texts.
     */
    private static PSLanguageTranslations sInstance;

    public String article = "Article";
    public String of = "of";
    public String page = "Page";
    public String frontPage = "Front page";
    public String backPage = "Back page";
    public String firstArticle = "First article";
    public String lastArticle = "Last article";
    public String close = "Close";
    public String pageBrowser = "Pages";
    public String textSizeTitle = "Text size";
    public String textSizeDesc = "Drag the slider to change the size of the text";
    public String save = "Save";
    public String downloadEditionTitle = "Download this edition?";
    public String downloadEditionDesc = "Download the whole edition to read it offline";
    public String yesPlease = "Yes please";
    public String noThanks = "No thanks";
    public String rememberDecision = "Remember my decision";
    /** Replace the bookmark prompts' built-in texts when set. */
    public String dpsDescriptionBookmark;
    /**
     * Unlike the texts above, it has no built-in value and stays null unless a translation sets
     * it.
     */
    public String dpsDescriptionRemoveBookmark;

    /**
     * static synchronized locks the class object, which is the same lock setInstance takes, so the
     * null check and the assignment act as one step.
     */
    public static synchronized PSLanguageTranslations getInstance() {
        if (sInstance == null) sInstance = new PSLanguageTranslations();
        return sInstance;
    }

    /**
     * Makes this the active set of texts.
     */
    public void setInstance() {
        synchronized (PSLanguageTranslations.class) {
            sInstance = this;
        }
    }
}
