/*
 * Holds the full and small URLs of one crop of an image and carries them through a Parcel or Java
 * serialization, with equality over both URLs. addContent fills in whichever of the two URLs is
 * still empty from another crop. This lets TemplateImageCrops merge crop sets slot by slot.
 */
package com.sollario.reader_sdk.component.object.content.template;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class TemplateImageCrop implements Parcelable, Serializable
{
	private String url;
	private String urlSmall;

	public TemplateImageCrop()
	{
	}

	/**
	 * Reads url then urlSmall, the same order writeToParcel uses.
	 */
	public TemplateImageCrop(Parcel in)
	{
		url = in.readString();
		urlSmall = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(url);
		dest.writeString(urlSmall);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public static final Creator<TemplateImageCrop> CREATOR =
			new Creator<TemplateImageCrop>()
			{
				@Override
				public TemplateImageCrop createFromParcel(Parcel source)
				{
					return new TemplateImageCrop(source);
				}

				@Override
				public TemplateImageCrop[] newArray(int size)
				{
					return new TemplateImageCrop[size];
				}
			};

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public String getUrlSmall()
	{
		return urlSmall;
	}

	public void setUrlSmall(String urlSmall)
	{
		this.urlSmall = urlSmall;
	}

	@Override
	public boolean equals(final Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (obj == null || getClass() != obj.getClass())
		{
			return false;
		}

		TemplateImageCrop that = (TemplateImageCrop) obj;

		return new EqualsBuilder()
				.append(url, that.url)
				.append(urlSmall, that.urlSmall)
				.isEquals();
	}

	@Override
	public int hashCode()
	{
		return new HashCodeBuilder(17, 37)
				.append(url)
				.append(urlSmall)
				.toHashCode();
	}

	/**
	 * TextUtils.isEmpty treats null and "" alike, so only missing values are filled and existing
	 * ones are never overwritten. For example, with url "" and urlSmall "s" here and url "u" in
	 * rhs, url becomes "u", urlSmall stays "s" and the result is true. A null rhs changes nothing
	 * and returns false.
	 */
	public boolean addContent(TemplateImageCrop rhs)
	{
		boolean result = false;

		if (TextUtils.isEmpty(getUrl()) && rhs != null && !TextUtils.isEmpty(rhs.getUrl()))
		{
			setUrl(rhs.getUrl());
			result = true;
		}

		if (TextUtils.isEmpty(getUrlSmall()) && rhs != null && !TextUtils.isEmpty(rhs.getUrlSmall()))
		{
			setUrlSmall(rhs.getUrlSmall());
			result |= true;
		}

		return result;
	}
}
