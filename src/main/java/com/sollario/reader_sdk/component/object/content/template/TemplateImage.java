package com.sollario.reader_sdk.component.object.content.template;

import android.os.Parcel;
import android.os.Parcelable;

import com.sollario.reader_sdk.component.object.content.IContent;
import com.sollario.utilities.MiscUtils;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class TemplateImage implements IContent, Parcelable, Serializable
{
	/**
	 * Image source address. getUrl returns it and getId derives the id from it, so two images with
	 * the same value share an id and a key.
	 */
	private String image;
	private String mime;
	private String type;
	private int width;
	private int height;
	private String hUnits;
	private int length;
	private String wUnits;
	private String imageCaption;
	private String imageCopyright;
	private String link;
	private boolean isAdvert = false;
	private boolean isLeadAsset = false;
	private boolean isVideoThumbnail = false;
	private TemplateImageCrops crops;
	private String imageSmall;

	public TemplateImage()
	{
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them. Changing one side without the
	 * other shifts every later value.
	 */
	public TemplateImage(Parcel in)
	{
		image = in.readString();
		mime = in.readString();
		type = in.readString();
		width = in.readInt();
		height = in.readInt();
		hUnits = in.readString();
		length = in.readInt();
		wUnits = in.readString();
		imageCaption = in.readString();
		imageCopyright = in.readString();
		link = in.readString();
		// Booleans travel as single bytes, 1 for true and 0 for false, and any nonzero byte reads
		// back as true.
		isAdvert = in.readByte() != 0;
		isLeadAsset = in.readByte() != 0;
		isVideoThumbnail = in.readByte() != 0;
		// Crops are a nested Parcelable, rebuilt with the TemplateImageCrops class loader. A null
		// crops written on the other side comes back as null.
		crops = in.readParcelable(TemplateImageCrops.class.getClassLoader());
		imageSmall = in.readString();

	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(image);
		dest.writeString(mime);
		dest.writeString(type);
		dest.writeInt(width);
		dest.writeInt(height);
		dest.writeString(hUnits);
		dest.writeInt(length);
		dest.writeString(wUnits);
		dest.writeString(imageCaption);
		dest.writeString(imageCopyright);
		dest.writeString(link);
		dest.writeByte((byte) (isAdvert ? 1 : 0));
		dest.writeByte((byte) (isLeadAsset ? 1 : 0));
		dest.writeByte((byte) (isVideoThumbnail ? 1 : 0));
		dest.writeParcelable(crops, flags);
		dest.writeString(imageSmall);
	}

	public static final Creator<TemplateImage> CREATOR = new Creator<TemplateImage>()
	{
		@Override
		public TemplateImage createFromParcel(Parcel in)
		{
			return new TemplateImage(in);
		}

		@Override
		public TemplateImage[] newArray(int size)
		{
			return new TemplateImage[size];
		}
	};

	public String getImage()
	{
		return image;
	}

	public void setImage(String iMAGE)
	{
		image = iMAGE;
	}

	public String getMime()
	{
		return mime;
	}

	public void setMime(String mIME)
	{
		mime = mIME;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public int getWidth()
	{
		return width;
	}

	public void setWidth(int wIDTH)
	{
		width = wIDTH;
	}

	public int getHeight()
	{
		return height;
	}

	public void setHeight(int hEIGHT)
	{
		height = hEIGHT;
	}

	public String gethUnits()
	{
		return hUnits;
	}

	public void sethUnits(String hUNITS)
	{
		hUnits = hUNITS;
	}

	public int getLength()
	{
		return length;
	}

	public void setLength(int lENGTH)
	{
		length = lENGTH;
	}

	public String getwUnits()
	{
		return wUnits;
	}

	public void setwUnits(String wUNITS)
	{
		wUnits = wUNITS;
	}

	public String getImageCaption()
	{
		return imageCaption;
	}

	public void setImageCaption(String imageCaption)
	{
		this.imageCaption = imageCaption;
	}

	public String getImageCopyright()
	{
		return imageCopyright;
	}

	public void setImageCopyright(String imageCopyright)
	{
		this.imageCopyright = imageCopyright;
	}

	public String getLink()
	{
		return link;
	}

	public void setLink(String link)
	{
		this.link = link;
	}

	public boolean isAdvert()
	{
		return isAdvert;
	}

	public void setAdvert(boolean isAdvert)
	{
		this.isAdvert = isAdvert;
	}

	public boolean isLeadAsset()
	{
		return isLeadAsset;
	}

	public void setLeadAsset(boolean isLeadAsset)
	{
		this.isLeadAsset = isLeadAsset;
	}

	public boolean isVideoThumbnail()
	{
		return isVideoThumbnail;
	}

	public void setVideoThumbnail(boolean isVideoThumbnail)
	{
		this.isVideoThumbnail = isVideoThumbnail;
	}

	public TemplateImageCrops getCrops()
	{
		return crops;
	}

	public void setCrops(TemplateImageCrops crops)
	{
		this.crops = crops;
	}

	/**
	 * Compares every field, including crops and imageSmall. Using getClass() rather than
	 * instanceof means a subclass instance is never equal to a plain TemplateImage.
	 */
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

		TemplateImage that = (TemplateImage) obj;

		return new EqualsBuilder()
				.append(width, that.width)
				.append(height, that.height)
				.append(length, that.length)
				.append(isAdvert, that.isAdvert)
				.append(isLeadAsset, that.isLeadAsset)
				.append(isVideoThumbnail, that.isVideoThumbnail)
				.append(image, that.image)
				.append(mime, that.mime)
				.append(type, that.type)
				.append(hUnits, that.hUnits)
				.append(wUnits, that.wUnits)
				.append(imageCaption, that.imageCaption)
				.append(imageCopyright, that.imageCopyright)
				.append(link, that.link)
				.append(crops, that.crops)
				.append(imageSmall, that.imageSmall)
				.isEquals();
	}

	/**
	 * Hashes the same sixteen fields that equals compares, so equal objects always get equal hash
	 * codes.
	 */
	@Override
	public int hashCode()
	{
		return new HashCodeBuilder(17, 37)
				.append(image)
				.append(mime)
				.append(type)
				.append(width)
				.append(height)
				.append(hUnits)
				.append(length)
				.append(wUnits)
				.append(imageCaption)
				.append(imageCopyright)
				.append(link)
				.append(isAdvert)
				.append(isLeadAsset)
				.append(isVideoThumbnail)
				.append(crops)
				.append(imageSmall)
				.toHashCode();
	}

	/**
	 * Measures the object by Java-serializing it into memory and counting the bytes, which
	 * includes the stream header and the nested crops. If serialization throws, the stack trace is
	 * printed and 0 is returned.
	 */
	@Override
	public int getSizeOfContent()
	{
		long byteCount = 0;

		try
		{
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bao);
			oos.writeObject(this);
			byteCount = bao.toByteArray().length;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// The long byte count is narrowed to int to match the interface's return type.
		return (int) byteCount;
	}

	public String getImageSmall()
	{
		return imageSmall;
	}

	public void setImageSmall(String imageSmall)
	{
		this.imageSmall = imageSmall;
	}

	/**
	 * The id is computed on each call by passing the image URL to MiscUtils.makeMd5, so it follows
	 * any later setImage.
	 */
	@Override
	public String getId()
	{
		return MiscUtils.makeMd5(getImage());
	}

	@Override
	public String getKey()
	{
		return getId();
	}

	@Override
	public String getContentDir()
	{
		return null;
	}

	@Override
	public String getUrl()
	{
		return getImage();
	}

	@Override
	public String getDisplayName()
	{
		return getImageCaption();
	}

	@Override
	public String getContentType()
	{
		return getMime();
	}

	@Override
	public long getLastModified()
	{
		return 0;
	}

	@Override
	public String getFileName()
	{
		return null;
	}

	@Override
	public String getPageType()
	{
		return getMime();
	}

	/**
	 * Merges only crop data from another TemplateImage. Any other kind of content, or an image
	 * without crops, leaves this one unchanged and returns false.
	 */
	@Override
	public boolean addContent(IContent rhs)
	{
		boolean result = false;

		if (rhs instanceof TemplateImage)
		{
			TemplateImageCrops myCrops = ((TemplateImage) rhs).getCrops();
			if (myCrops != null)
			{
				// With no crops of its own, this image adopts the other's crops object itself, not
				// a copy, and reports a change. Otherwise the two crop sets merge slot by slot,
				// and the result says whether anything was filled in.
				if (getCrops() == null)
				{
					setCrops(myCrops);
					result = true;
				}
				else
				{
					result = getCrops().addContent(myCrops);
				}
			}
		}

		return result;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public boolean isDownloaded()
	{
		return false;
	}

	@Override
	public boolean isBookmarked()
	{
		return false;
	}

	@Override
	public boolean isEncrypted()
	{
		return false;
	}

	@Override
	public boolean isFromCache()
	{
		return false;
	}

	@Override
	public boolean isFromZip()
	{
		return false;
	}

	@Override
	public boolean hasContent()
	{
		return false;
	}

	@Override
	public String getFullPath()
	{
		return null;
	}

	@Override
	public String getParentId()
	{
		return null;
	}
}
