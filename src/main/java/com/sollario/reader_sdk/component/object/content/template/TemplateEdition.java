/*
 * Models a templated edition as a ReaderEdition that also carries section, pullout and
 * page-browser data, plus edition-level settings such as flow, modes, cache and publish time.
 * addContent first lets ReaderEdition merge, then folds in another TemplateEdition field by field,
 * and finally rebuilds the single-page and double-page groups. Equality, hashing and parcelling go
 * only through ReaderEdition, so the fields declared here take part in none of them.
 */
package com.sollario.reader_sdk.component.object.content.template;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.listener.IBrowsable;
import com.sollario.reader_sdk.component.object.config.PSConfigEditionRules;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.IContent;
import com.sollario.reader_sdk.component.object.content.PageGroups;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.util.DpsManipUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class TemplateEdition extends ReaderEdition implements IBrowsable {

    /**
     * Names this class as the source in errors that addContent reports.
     */
    private static final String TAG = TemplateEdition.class.getName();

    private String image;
    private String dateMode;
    private String articleMode;
    private String applicationGuid;
    private String cache;
    private long epochPubDate;
    private String flow;
    private List<TemplateSection> templateSections;
    private long lastProcessed;
    private List<TemplatePullout> mTemplatePullouts;
    private SparseArray<String> mPageBrowserSections;
    private PSConfigEditionRules editionRules;
    private boolean isLive;
    /**
     * Starts false, with finishedProcessing starting true; addContent overwrites both, along with
     * isLive, from the other edition whenever it adopted anything.
     */
    private boolean silentPushSent = false;
    private boolean finishedProcessing = true;

    public TemplateEdition() {

    }

    public TemplateEdition(Parcel in) {
        super(in);
    }

    /**
     * Passes the source to ReaderEdition's copy constructor; nothing in this body copies the
     * fields declared here.
     */
    public TemplateEdition(TemplateEdition aTemplateEdition) {
        super(aTemplateEdition);
    }

    /**
     * The result starts from ReaderEdition's merge and becomes true when anything here is adopted.
     * Lists and the sparse array are taken by reference only when this edition has none, so they
     * never replace existing ones. Strings are overwritten when the incoming value is non-empty
     * and different, longs when positive and different, and the rules when non-null and unequal.
     * For example, flow x merged with flow y becomes y and returns true, while an empty incoming
     * flow leaves x. Any exception is reported through ReaderManager, and the flag as it stood is
     * returned.
     */
    @Override
    public boolean addContent(IContent aIContent) {
        boolean addedContent = super.addContent(aIContent);
        try {
            if (aIContent instanceof TemplateEdition) {

                TemplateEdition otherEdition = (TemplateEdition) aIContent;

                // Here and in the next two checks, a change is flagged even when the other
                // edition's value is also null, because only this side is tested.
                if (getTemplateSections() == null) {
                    setTemplateSections(otherEdition.templateSections);
                    addedContent = true;
                }

                if (getTemplatePullouts() == null) {
                    setTemplatePullouts(otherEdition.mTemplatePullouts);
                    addedContent = true;
                }

                if (getPageBrowserSections() == null) {
                    setPageBrowserSections(otherEdition.mPageBrowserSections);
                    addedContent = true;
                }

                String flow = otherEdition.getFlow();
                if (!TextUtils.isEmpty(flow) && !flow.equals(getFlow())) {
                    addedContent = true;
                    setFlow(flow);
                }

                String image = otherEdition.getImage();
                if (!TextUtils.isEmpty(image) && !image.equals(getImage())) {
                    addedContent = true;
                    setImage(image);
                }

                String dateMode = otherEdition.getDateMode();
                if (!TextUtils.isEmpty(dateMode) && !dateMode.equals(getDateMode())) {
                    addedContent = true;
                    setDateMode(dateMode);
                }

                String articleMode = otherEdition.getArticleMode();
                if (!TextUtils.isEmpty(articleMode) && !articleMode.equals(getArticleMode())) {
                    addedContent = true;
                    setArticleMode(articleMode);
                }

                long tempProcessed = otherEdition.getLastProcessed();
                // Zero counts as unset, so a merge can never clear a processed time, or the
                // publish time below, back to 0.
                if (tempProcessed > 0 && tempProcessed != getLastProcessed()) {
                    addedContent = true;
                    setLastProcessed(tempProcessed);
                }

                String applicationGuid = otherEdition.getApplicationGuid();
                if (!TextUtils.isEmpty(applicationGuid) && !applicationGuid.equals(getApplicationGuid())) {
                    addedContent = true;
                    setApplicationGuid(applicationGuid);
                }

                String cache = otherEdition.getCache();
                if (!TextUtils.isEmpty(cache) && !cache.equals(getCache())) {
                    addedContent = true;
                    setCache(cache);
                }

                long tempPubDate = otherEdition.getEpochPubDate();
                if (tempPubDate > 0 && tempPubDate != getEpochPubDate()) {
                    addedContent = true;
                    setEpochPubDate(tempPubDate);
                }

                PSConfigEditionRules tempEditionRules = otherEdition.getEditionRules();
                // Compared with equals, so an equal but distinct rules object leaves the existing
                // one in place.
                if (tempEditionRules != null && !tempEditionRules.equals(getEditionRules())) {
                    addedContent = true;
                    setEditionRules(tempEditionRules);
                }

                // These flags are copied as they are, false values included, but only when some
                // content was adopted, which counts changes reported by ReaderEdition's own merge.
                if (addedContent) {
                    setLive(otherEdition.isLive());
                    setSilentPushSent(otherEdition.isSilentPushSent());
                    setFinishedProcessing(otherEdition.isFinishedProcessing());
                }

                // Runs after every merge with a TemplateEdition, whether or not anything changed.
                updatePageGroups();
            }
        } catch (Exception e) {
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(e);
            ReaderManager.reportError(contentException);
        }

        return addedContent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Delegates to ReaderEdition after an exact-class check, so two editions that differ only in
     * the fields declared here are equal.
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        final TemplateEdition other = (TemplateEdition) obj;
        return new EqualsBuilder()
                .appendSuper(super.equals(obj))
                .isEquals();
    }

    public String getApplicationGuid() {
        return applicationGuid;
    }

    public String getArticleMode() {
        return articleMode;
    }

    public String getCache() {
        return cache;
    }

    public String getDateMode() {
        return dateMode;
    }

    public PSConfigEditionRules getEditionRules() {
        return editionRules;
    }

    public long getEpochPubDate() {
        return epochPubDate;
    }

    public String getFlow() {
        return flow;
    }

    @Override
    public String getImage() {
        return image;
    }

    @Override
    public String getIosPid() {
        return null;
    }

    public long getLastProcessed() {
        return lastProcessed;
    }

    public SparseArray<String> getPageBrowserSections() {
        return mPageBrowserSections;
    }

    @Override
    public String getPageId() {
        return null;
    }

    @Override
    public int getPageNum() {
        return 0;
    }

    /**
     * The publication GUID is the inherited publication id.
     */
    @Override
    public String getPubGuid() {
        return getPublicationId();
    }

    public List<TemplatePullout> getTemplatePullouts() {
        return mTemplatePullouts;
    }

    public List<TemplateSection> getTemplateSections() {
        return templateSections;
    }

    /**
     * Uses only ReaderEdition's hash, matching equals.
     */
    @Override
    public int hashCode() {
        int result = 17;
        return new HashCodeBuilder(result, 37)
                .appendSuper(super.hashCode())
                .toHashCode();
    }

    public boolean isFinishedProcessing() {
        return finishedProcessing;
    }

    public boolean isLive() {
        return isLive;
    }

    public boolean isSilentPushSent() {
        return silentPushSent;
    }

    public void setApplicationGuid(String aApplicationGuid) {
        applicationGuid = aApplicationGuid;
    }

    public void setArticleMode(String aArticleMode) {
        articleMode = aArticleMode;
    }

    public void setCache(String aCache) {
        cache = aCache;
    }

    public void setDateMode(String aDateMode) {
        dateMode = aDateMode;
    }

    public void setEditionRules(PSConfigEditionRules aEditionRules) {
        editionRules = aEditionRules;
    }

    public void setEpochPubDate(long aEpochPubDate) {
        epochPubDate = aEpochPubDate;
    }

    public void setFinishedProcessing(boolean aFinishedProcessing) {
        finishedProcessing = aFinishedProcessing;
    }

    public void setFlow(String aFlow) {
        flow = aFlow;
    }

    public void setImage(String aImage) {
        image = aImage;
    }

    public void setLastProcessed(long aLastProcessed) {
        lastProcessed = aLastProcessed;
    }

    public void setLive(boolean aLive) {
        isLive = aLive;
    }

    public void setPageBrowserSections(SparseArray<String> aSections) {
        mPageBrowserSections = aSections;
    }

    public void setSilentPushSent(boolean silentPushSent) {
        this.silentPushSent = silentPushSent;
    }

    public void setTemplatePullouts(List<TemplatePullout> aTemplatePullouts) {
        mTemplatePullouts = aTemplatePullouts;
    }

    public void setTemplateSections(List<TemplateSection> aTemplateSections) {
        templateSections = aTemplateSections;
    }

    @Override
    public boolean shouldUseCustomName() {
        return false;
    }

    /**
     * After ReaderEdition builds the groups, a non-empty PageGroups gets a copy of itself as
     * single pages, and double pages built by DpsManipUtils from getPages(). Any Throwable is
     * printed and swallowed, leaving the groups as ReaderEdition built them or partly updated.
     */
    @Override
    protected void updatePageGroups() {
        super.updatePageGroups();

        try {
            PageGroups pageGroups = getPageGroups();
            if (pageGroups != null && pageGroups.size() > 0) {
                pageGroups.setSinglePages(new ArrayList<>(pageGroups));
                pageGroups.setDoublePages(DpsManipUtils.buildDoublePages(getPages()));
            }
        } catch (Throwable aThrowable) {
            aThrowable.printStackTrace();
        }
    }

    /**
     * Writes only ReaderEdition's state, which the Parcel constructor reads back through
     * super(in); the fields declared here do not survive parcelling.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    /**
     * Required by Parcelable; each edition it creates comes from the Parcel constructor.
     */
    public static final Parcelable.Creator<TemplateEdition> CREATOR = new Parcelable.Creator<TemplateEdition>() {
        @Override
        public TemplateEdition createFromParcel(Parcel in) {
            return new TemplateEdition(in);
        }

        @Override
        public TemplateEdition[] newArray(int size) {
            return new TemplateEdition[size];
        }
    };
}
