package com.sollario.reader_sdk.component.object.content;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.sollario.reader_sdk.ReaderManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Base collection representation containing a collection of {@link BaseReaderPage} representing
 * some type of document (i.e. edition)
 *
 */
public class PageCollection extends BaseContent implements Comparable<PageCollection>{
    private static final String TAG = "PS_PageCollection";
    public static final String DATE_PATTERN = "dd/MM/yyyy";

    private String mName;
    private int mPageCount;
    private String mPublicationId;
    private String mZipUrl;
    private String mDate;
    private List<ReaderSection> mSections;

    private PageGroups mPages;

    /**
     * Transient, so each instance builds its own formatter and it is not carried through
     * serialization.
     */
    private final transient SimpleDateFormat mDateFormatter = new SimpleDateFormat(DATE_PATTERN, Locale.getDefault());

    public PageCollection(){
    }

    public PageCollection(PageCollection another){
        super(another);
        this.mName = another.getName();
        this.mPageCount = another.getPageCount();
        this.mPublicationId = another.getPublicationId();
        this.mZipUrl = another.getZipUrl();
        this.mDate = another.mDate;
        // Page groups are shared with the source, while sections are copied one by one below.
        this.mPages = another.getPageGroups();

        //Sections should be deep copied
        List<ReaderSection> sections = another.getSections();
        if(sections != null){
            this.mSections = new ArrayList<ReaderSection>();
            for(ReaderSection section : sections){
                this.mSections.add(new ReaderSection(section));
            }
        }
    }

    /**
     * Add a IContent object to the hosted contents and resolve the type of content passed in.
     * If the content is a PageCollection, its pages, sections and details are merged into this
     * collection before the default implementation is applied.
     *
     * @param content - Content object to host and attempt to resolve type
     */
    @Override
    public boolean addContent(IContent content) {
        try{
            if (content instanceof PageCollection) {
                PageCollection collection = (PageCollection)content;

                //Resolve pages contained
                PageGroups pages = collection.getPageGroups();
                if(pages != null){
                    this.setPageGroups(pages);
                }
                //Resolve number of pages
                int pageCount = collection.getPageCount();
                // getPageCount() never returns a negative value, so only a known, positive count
                // replaces this one.
                if(pageCount > 0){
                    this.setPageCount(pageCount);
                }

                //Resolve sections, if any
                List<ReaderSection> sections = collection.getSections();
                if(sections != null){
                    // The incoming list is shared, not copied, so later changes to it show up in
                    // both collections.
                    this.setSections(sections);
                }

                //Resolve date
                String date = collection.getDate();
                if(!TextUtils.isEmpty(date) && !date.equals(this.getDate())){
                    this.setDate(date);
                }
                //Resolve name
                String name = collection.getName();
                if(!TextUtils.isEmpty(name) && !name.equals(this.getName())){
                    this.setName(name);
                }
                //Resolve pages count
                pageCount = collection.getPageCount();
                if(pageCount > 0 && pageCount != this.getPageCount()){
                    this.setPageCount(pageCount);
                }
                //Resolve publication id
                String id = collection.getPublicationId();
                if(!TextUtils.isEmpty(id) && !id.equals(this.getPublicationId())){
                    this.setPublicationId(id);
                }
                //Resolve zip url
                String zipUrl = collection.getZipUrl();
                if(!TextUtils.isEmpty(zipUrl) && !zipUrl.equals(this.getZipUrl())){
                    this.setZipUrl(zipUrl);
                }
            }
        }catch(final Throwable t){
            ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ce.setInternalException(t);
            ReaderManager.reportError(ce);
        }

        return super.addContent(content);
    }

    @Override
    public int compareTo(PageCollection another) {
        long dateLeft = -1;
        boolean leftParsed = false;
        try{
            // A null or unparsable date in either collection throws here and is handled in the
            // catch below. The pattern expects dates such as "05/03/2021", read as day, month,
            // year.
            dateLeft = mDateFormatter.parse(mDate).getTime();
            leftParsed = true;
            long dateRight = mDateFormatter.parse(another.mDate).getTime();
            if(dateLeft > dateRight){
                return 1;
            }
            else if(dateLeft < dateRight){
                return -1;
            }
        }catch(final Throwable t){
            try {
                ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                ce.setInternalException(t);
                ReaderManager.reportError(ce);
            }catch(Throwable t2){
                //Reporting failed, fall through to the basic compare below
            }

            //Unable to parse date, do basic compare
            if(leftParsed){
                return 1;
            }
            // This date failed to parse. When the other date parses, this collection sorts
            // before it.
            if(isParsableDate(another.mDate)){
                return -1;
            }
        }
        return 0;
    }

    private boolean isParsableDate(String date){
        try{
            mDateFormatter.parse(date);
            return true;
        }catch(final Throwable t){
            return false;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PageCollection that = (PageCollection) o;
        // Uses the same fields as hashCode(). Keep both methods in step when adding fields.
        return new EqualsBuilder()
                .appendSuper(super.equals(o))
                .append(mPages, that.mPages)
                .append(mPageCount, that.mPageCount)
                .append(mDate, that.mDate)
                .append(mName, that.mName)
                .append(mPublicationId, that.mPublicationId)
                .append(mZipUrl, that.mZipUrl)
                .append(mSections, that.mSections)
                .isEquals();
    }


    public String getDate()
    {
        return mDate;
    }

    public SimpleDateFormat getDateFormatter() {
        return mDateFormatter;
    }

    /**
     * Get the id of this collection (the edition GUID)
     *
     * @return - The edition GUID
     */
    public String getEditionGuid(){
        return getId();
    }

    public String getName(){
        return mName;
    }

    /**
     * Get the number of pages linked to the page collection, pageCount represents how many
     * {@link BaseReaderPage}s are attached.
     *
     * @return - Integer value of pages.
     */
    public int getPageCount(){
        // A positive explicit count wins. Otherwise the count comes from the page groups, for
        // example 0 plus groups holding 12 pages gives 12, and 0 when there are no groups. The
        // result is never negative.
        int count = mPageCount;
        if(count <= 0) {
            if (mPages != null) {
                count = mPages.getPageCount();
            }
            else {
                count = 0;
            }
        }
        return count;
    }

    /**
     * Get the pages within the the page collection
     *
     * @return - List of BaseReaderPage objects
     */
    public List< BaseReaderPage > getPages() {
        if (mPages == null)
        {
            // A fresh empty list is returned, so callers need no null check when there are no page
            // groups.
            return new ArrayList<>(0);
        }
        return mPages.getPageList();
    }

    /**
     * Get the {@link PageGroups} object linked to the content
     *
     * @return - The PageGroups object, or null if none
     */
    public PageGroups getPageGroups(){
        return mPages;
    }

    @Override
    public String getParentId() {
        return getPublicationId();
    }

    /**
     * Get the publication GUID linked to the page group.
     *
     * @return - The publication GUID
     */
    public String getPublicationId() {
        return mPublicationId;
    }

    public ReaderSection getSectionForIndex(int position){
        ReaderSection curr = null;
        try {
            if (mSections != null) {
                for (int i = 0; i < mSections.size(); i++) {
                    ReaderSection sect = mSections.get(i);

                    // Section targets are one-based page numbers held as strings, while position
                    // is zero-based, hence the +1. Sections are walked in list order, so they are
                    // expected in ascending target order. With targets "1", "5" and "9", position
                    // 5 (page 6) returns the section targeting "5". A position before the first
                    // target returns null.
                    if (Integer.parseInt(sect.target) > (position + 1))
                    {
                        return curr;
                    }

                    curr = sect;
                }
            }
        }catch (Throwable t)
        {
            //Unable to parse section
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG));
        }

        return curr;
    }

    /**
     * Get a List of parsed {@link ReaderSection} or null if non were declared
     *
     * @return - List of ReaderSection, or Null if none
     */
    public List<ReaderSection> getSections(){
        return mSections;
    }

    /**
     * Get the URL address of the zipped PageCollection.
     *
     * @return - URL Address of zip
     */
    public String getZipUrl(){
        return mZipUrl;
    }

    @Override
    public boolean hasContent() {
        // A collection counts as having content only when it has at least one page group and the
        // base content also reports content.
        return mPages != null && mPages.size() > 0 && super.hasContent();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37)
                .appendSuper(super.hashCode())
                .append(mPages)
                .append(mDate)
                .append(mName)
                .append(mPageCount)
                .append(mPublicationId)
                .append(mZipUrl)
                .append(mSections)
                .toHashCode();
    }

    public void setDate(String date)
    {
        mDate = date;
    }

    /**
     * Set the id of this collection (the edition GUID)
     *
     * @param id - Pass in the GUID of the edition
     */
    public void setEditionGuid(String id){
        setId(id);
    }

    public void setName(String name){
        mName = name;
    }

    /**
     * Set the number of pages associated to the collection
     *
     * @param pageCount - Should represent the number of {@link BaseReaderPage} objects linked
     */
    public void setPageCount(int pageCount){
        mPageCount = pageCount;
    }

    /**
     * Set the {@link PageGroups} object associate to the collection
     *
     * @param pages - The PageGroups object to link
     */
    public void setPageGroups(PageGroups pages){
        mPages = pages;
        // The subclass hook runs after every replacement of the page groups.
        updatePageGroups();
    }

    /**
     * Set the pages associated to this collection.
     *
     * @param pages - List of {@link BaseReaderPage} objects associated to the collection
     */
    public void setPages(List< ? extends BaseReaderPage> pages){

        try{
            // On the first call the groups are built from the list. On later calls the existing
            // groups are updated in place, and they may be shared with a copy made through the
            // copy constructor.
            if(mPages == null){
                mPages = new PageGroups(pages);
            }
            else{
                mPages.update((List) pages);
            }

            updatePageGroups();
        }catch(final Throwable t){
            ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ce.setInternalException(t);
            ReaderManager.reportError(ce);
        }
    }

    /**
     * Set the GUID associated to the parent publication.
     *
     * @param id - The publication GUID
     */
    public void setPublicationId(String id) {
        mPublicationId = id;
    }


    public void setSections(List<ReaderSection> sections){
        mSections = sections;
    }

    /**
     * Set the location of the zip file
     *
     * @param url - URL of zip file
     */
    public void setZipUrl(String url){
        mZipUrl = url;
    }

    /**
     * Allows for any additional processing after the {@link PageGroups} object is added
     *
     */
    protected void updatePageGroups(){
        //Allow sub classes to process assets after add
    }

    public PageCollection(Parcel source){
        super(source);

        // Reads must follow the exact order of writeToParcel(). This class does not write the page
        // groups, so an unparcelled collection starts with none.
        try{
            mName = source.readString();
            mPageCount = source.readInt();
            mPublicationId = source.readString();
            mZipUrl = source.readString();
            mDate = source.readString();
            byte sectionsIncluded = source.readByte();
            if(sectionsIncluded == 1){
                mSections = new ArrayList<ReaderSection>();
                source.readList(mSections, ReaderSection.class.getClassLoader());
            }
            else{
                mSections = null;
            }
           }catch (final Throwable t){
            ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ce.setInternalException(t);
            ReaderManager.reportError(ce);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(mName);
        dest.writeInt(mPageCount);
        dest.writeString(mPublicationId);
        dest.writeString(mZipUrl);
        dest.writeString(mDate);
        // The flag byte keeps a null section list distinct from an empty one once unparcelled.
        if(mSections == null){
            dest.writeByte((byte)0);
        }
        else{
            dest.writeByte((byte)1);
            dest.writeList(mSections);
        }
    }

    public static final Parcelable.Creator<PageCollection> CREATOR = new Parcelable.Creator<PageCollection>(){
        @Override
        public PageCollection createFromParcel(Parcel source) {
            return new PageCollection(source);
        }

        @Override
        public PageCollection[] newArray(int size) {
            return new PageCollection[size];
        }
    };
}
