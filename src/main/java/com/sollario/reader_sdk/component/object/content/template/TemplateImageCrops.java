/*
 * Groups up to three image crops in fixed slots, crop11, crop23 and crop32, and carries them
 * through a Parcel or Java serialization. TemplateImage holds one of these and merges into it
 * through addContent. For each slot that is already filled, addContent calls
 * TemplateImageCrop.addContent. Equality and hash code cover all three slots.
 */
package com.sollario.reader_sdk.component.object.content.template;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class TemplateImageCrops implements Parcelable, Serializable
{
	private TemplateImageCrop crop11;
	private TemplateImageCrop crop23;
	private TemplateImageCrop crop32;

	public TemplateImageCrops()
	{
	}

	/**
	 * Each slot is read with the TemplateImageCrop class loader, in the order writeToParcel writes
	 * them: crop11, crop23, crop32. A slot written as null reads back as null.
	 */
	public TemplateImageCrops(Parcel in)
	{
		crop11 = in.readParcelable(TemplateImageCrop.class.getClassLoader());
		crop23 = in.readParcelable(TemplateImageCrop.class.getClassLoader());
		crop32 = in.readParcelable(TemplateImageCrop.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeParcelable(crop11, flags);
		dest.writeParcelable(crop23, flags);
		dest.writeParcelable(crop32, flags);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public static final Creator<TemplateImageCrops> CREATOR =
			new Creator<TemplateImageCrops>()
			{
				@Override
				public TemplateImageCrops createFromParcel(Parcel source)
				{
					return new TemplateImageCrops(source);
				}

				@Override
				public TemplateImageCrops[] newArray(int size)
				{
					return new TemplateImageCrops[size];
				}
			};

	public TemplateImageCrop getCrop11()
	{
		return crop11;
	}

	public void setCrop11(TemplateImageCrop crop11)
	{
		this.crop11 = crop11;
	}

	public TemplateImageCrop getCrop23()
	{
		return crop23;
	}

	public void setCrop23(TemplateImageCrop crop23)
	{
		this.crop23 = crop23;
	}

	public TemplateImageCrop getCrop32()
	{
		return crop32;
	}

	public void setCrop32(TemplateImageCrop crop32)
	{
		this.crop32 = crop32;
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

		TemplateImageCrops that = (TemplateImageCrops) obj;

		return new EqualsBuilder()
				.append(crop11, that.crop11)
				.append(crop23, that.crop23)
				.append(crop32, that.crop32)
				.isEquals();
	}

	@Override
	public int hashCode()
	{
		return new HashCodeBuilder(17, 37)
				.append(crop11)
				.append(crop23)
				.append(crop32)
				.toHashCode();
	}

	/**
	 * Returns true if any of the three slots changed. A null rhs returns false without touching
	 * anything.
	 */
	public boolean addContent(final TemplateImageCrops rhs)
	{
		boolean result = false;

		if (rhs != null)
		{
			TemplateImageCrop myCrop = rhs.getCrop11();
			// An empty slot takes the other object's crop by reference. A filled slot keeps its
			// own object and only has its empty URLs filled; TemplateImageCrop.addContent returns
			// false when the other crop is null.
			if (getCrop11() == null)
			{
				setCrop11(myCrop);
				result = true;
			}
			else if (getCrop11().addContent(myCrop))
			{
				result = true;
			}

			// The same rule repeats for crop23 and crop32. The result is OR-ed so that a change in
			// an earlier slot is not lost.
			myCrop = rhs.getCrop23();
			if (getCrop23() == null)
			{
				setCrop23(myCrop);
				result |= true;
			}
			else if (getCrop23().addContent(myCrop))
			{
				result |= true;
			}

			myCrop = rhs.getCrop32();
			if (getCrop32() == null)
			{
				setCrop32(myCrop);
				result |= true;
			}
			else if (getCrop32().addContent(myCrop))
			{
				result |= true;
			}
		}

		return result;
	}
}
