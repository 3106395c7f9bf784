/*
 * Describes one named section of a reader document, identified by id, with a start page and a
 * target string. It moves between components either as an Android Parcel or by Java serialization.
 * The IContent contract is met mostly with fixed answers: only getDisplayName, getId and
 * getSizeOfContent depend on the instance, and the other IContent getters return null, false or 0.
 * Equality and hashing compare the same four fields by value.
 */
package com.sollario.reader_sdk.component.object.content;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ReaderSection implements Parcelable, Serializable, IContent {


    /**
     * Pins the class's stream identity so Java deserialization accepts data written by a build
     * with the same fields.
     */
    private static final long serialVersionUID = -1131876840206152181L;
    public String id;
    /**
     * Name of this section
     */
    public String name;
    /**
     * Start page of this section
     */
    public int startPage;
    /**
     * Carried through the parcel, the copy constructor and equality like the other fields, but no
     * IContent getter exposes it.
     */
    public String target;

    public ReaderSection(
    ) {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: id, name, target, then
     * startPage. Reordering either side shifts every value after the change.
     */
    protected ReaderSection(
            Parcel in
    ) {
        id = in.readString();
        name = in.readString();
        target = in.readString();
        startPage = in.readInt();
    }

    /**
     * Copies all four fields. A null source leaves id, name and target null and startPage 0 rather
     * than throwing.
     */
    public ReaderSection(
            final ReaderSection copyFrom
    ) {
        if (copyFrom != null) {
            this.id = copyFrom.id;
            this.name = copyFrom.name;
            this.target = copyFrom.target;
            this.startPage = copyFrom.startPage;
        }
    }

    /**
     * Lets Android rebuild instances from a Parcel through the protected Parcel constructor.
     */
    public static final Creator<ReaderSection> CREATOR = new Creator<ReaderSection>() {
        @Override
        public ReaderSection createFromParcel(
                Parcel in
        ) {
            return new ReaderSection(
                    in
            );
        }

        @Override
        public ReaderSection[] newArray(
                int size
        ) {
            return new ReaderSection[size];
        }
    };

    @Override
    public void writeToParcel(
            Parcel dest,
            int flags
    ) {

        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(target);
        dest.writeInt(startPage);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A section never takes child content, so every add is refused with false.
     */
    @Override
    public boolean addContent(
            final IContent content
    ) {
        return false;
    }

    /**
     * Measures the instance by Java-serializing it into memory and counting the bytes, so the
     * result includes the stream header and class description, not just the field data. If
     * serialization throws, the stack trace is printed and 0 is returned.
     */
    @Override
    public int getSizeOfContent(){
        int sizeOfContent = 0;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(this);
            byte[] b = bos.toByteArray();
            sizeOfContent = b.length;
        }catch (Exception e){
            e.printStackTrace();
        }
        return sizeOfContent;
    }

    @Override
    public String getContentType() {
        return null;
    }

    @Override
    public String getDisplayName() {
        return this.name;
    }

    @Override
    public String getContentDir() {
        return null;
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getId() {
        return this.id;
    }

    @Override
    public String getKey() {
        return null;
    }

    @Override
    public String getParentId() {
        return null;
    }

    @Override
    public long getLastModified() {
        return 0;
    }

    @Override
    public boolean isFromCache() {
        return false;
    }

    @Override
    public String getFileName() {
        return null;
    }

    @Override
    public String getFullPath() {
        return null;
    }

    @Override
    public boolean isFromZip() {
        return false;
    }

    @Override
    public boolean isEncrypted() {
        return false;
    }

    @Override
    public String getPageType() {
        return null;
    }

    @Override
    public boolean isBookmarked() {
        return false;
    }

    @Override
    public boolean isDownloaded() {
        return false;
    }

    @Override
    public boolean hasContent() {
        return false;
    }

    /**
     * Uses getClass rather than instanceof, so a subclass instance never equals a plain
     * ReaderSection. The compared fields are the same four that hashCode uses, which keeps the
     * hashes of equal objects equal.
     */
    @Override public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ReaderSection that = (ReaderSection) o;

        return new EqualsBuilder()
                .append(id, that.id)
                .append(name, that.name)
                .append(target, that.target)
                .append(startPage, that.startPage)
                .isEquals();
    }

    /**
     * Hashes the same four fields that equals compares. HashCodeBuilder requires both seeds to be
     * odd, and 17 and 37 satisfy that.
     */
    @Override public int hashCode() {
        return new HashCodeBuilder(17, 37)
                .append(id)
                .append(name)
                .append(target)
                .append(startPage)
                .toHashCode();
    }
}
