/*
 * Holds the two fields that identify an article, its section name and GUID, and carries exactly
 * these through both Java serialization and Android Parcels. Equality and hashing use the same two
 * fields, so subclasses that inherit them are compared on these alone.
 */
package com.sollario.reader_sdk.component.object.content.template;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class TemplateArticleStub implements Serializable, Parcelable {

    protected String articleGuid;
    protected String sectionName;

    public TemplateArticleStub() {

    }

    /**
     * Reads section name before GUID, the order writeToParcel writes them; changing one order
     * without the other swaps the two values.
     */
    public TemplateArticleStub(Parcel in) {
        sectionName = in.readString();
        articleGuid = in.readString();
    }

    public static final Parcelable.Creator<TemplateArticleStub> CREATOR = new Parcelable.Creator<TemplateArticleStub>() {
        @Override
        public TemplateArticleStub createFromParcel(Parcel in) {
            return new TemplateArticleStub(in);
        }

        @Override
        public TemplateArticleStub[] newArray(int size) {
            return new TemplateArticleStub[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The getClass check means a TemplateArticle never equals a plain stub with the same values;
     * null fields on both sides compare as equal.
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        final TemplateArticleStub other = (TemplateArticleStub) obj;
        return new EqualsBuilder()
                .append(sectionName, other.sectionName)
                .append(articleGuid, other.articleGuid)
                .isEquals();
    }

    public String getArticleGuid() {
        return articleGuid;
    }

    public String getSectionName() {
        return sectionName;
    }

    /**
     * Built from the same two fields as equals, so equal objects hash alike; HashCodeBuilder
     * requires odd seed numbers, which 17 and 37 are.
     */
    @Override
    public int hashCode() {
        int result = 17;
        return new HashCodeBuilder(result, 37)
                .append(sectionName)
                .append(articleGuid)
                .toHashCode();
    }

    public void setArticleGuid(String aArticleGuid) {
        articleGuid = aArticleGuid;
    }

    public void setSectionName(String aSectionName) {
        sectionName = aSectionName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sectionName);
        dest.writeString(articleGuid);
    }
}
