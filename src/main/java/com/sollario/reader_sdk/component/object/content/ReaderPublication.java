/*
 * Holds a publication's metadata on top of BaseContent: name, a stored edition count, a list of
 * ReaderEdition objects, latest edition guid, publish and processed dates, and two flags. An
 * instance can be built from a Parcel, copied from another publication without its editions, or
 * created empty. Editions can be replaced with setEditions or extended with addEditions, which
 * skips guids already held. The Parcel constructor and writeToParcel share a positional layout in
 * which editions travel as a typed list rebuilt through ReaderEdition.CREATOR. Failures in the
 * constructors and in addEditions are reported through ReaderManager.reportError rather than
 * thrown.
 */
package com.sollario.reader_sdk.component.object.content;

import android.os.Parcel;
import android.os.Parcelable;

import com.sollario.reader_sdk.ReaderManager;

import java.util.ArrayList;
import java.util.List;

/**
 * All the metadata for a specific Publication.
 */
public class ReaderPublication extends BaseContent {
	private static final String TAG = "ReaderPublication";

	public static final Parcelable.Creator<ReaderPublication> CREATOR = new Parcelable.Creator<ReaderPublication>() {
		public ReaderPublication createFromParcel(Parcel in) {
			return new ReaderPublication(in);
		}

		@Override
		public ReaderPublication[] newArray(int size) {
			return new ReaderPublication[size];
		}
	};
	private String mName;
	/**
	 * Stored on its own and not derived from mEditions: addEditions and setEditions leave it
	 * unchanged.
	 */
	private int mEditionCount;
	private List<ReaderEdition> mEditions;
	private String mLatestEditionGuid;
	private String mPublishDate;
	private String mProcessedDate;
	private boolean mIsLive;
	private boolean mHasProcessed;

	/**
	 * Reads in writeToParcel's order. After a successful read, mEditions is a new list filled
	 * through ReaderEdition.CREATOR, so each entry is rebuilt by the ReaderEdition Parcel
	 * constructor.
	 */
	public ReaderPublication(Parcel in) {
		super(in);
        try{
            mName = in.readString();
            mEditionCount = in.readInt();
            mEditions = new ArrayList<ReaderEdition>();
            in.readTypedList(mEditions, ReaderEdition.CREATOR);
            mLatestEditionGuid = in.readString();
            mPublishDate = in.readString();
            mProcessedDate = in.readString();
            mIsLive = in.readByte() != 0;
            mHasProcessed = in.readByte() != 0;
        }catch (Throwable e){
            ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ce.setInternalException(e);
            ReaderManager.reportError(ce);
        }

	}

	/**
	 * Every field keeps its default, including mEditions, which stays null until setEditions or
	 * addEditions runs.
	 */
	public ReaderPublication() {

	}

	/**
	 * Copies the publication metadata from an existing ReaderPublication; editions are not copied.
	 */
	public ReaderPublication(BaseContent basePub){
		super(basePub);
        try{
            // Any other BaseContent keeps only what the superclass copy constructor took, and the
            // publication fields stay at their defaults.
            if (basePub instanceof ReaderPublication){
                ReaderPublication existingData = (ReaderPublication) basePub;
                mEditionCount = existingData.getEditionCount();
                mName = existingData.getName();
                mLatestEditionGuid = existingData.getLatestEditionGuid();
                mPublishDate = existingData.getPublishDate();
                mProcessedDate = existingData.getProcessedDate();
                mIsLive = existingData.isLive();
                mHasProcessed = existingData.isHasProcessed();
            }
        }catch(Throwable e){
            ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ce.setInternalException(e);
            ReaderManager.reportError(ce);
        }

	}

	/**
	 * Adds the given editions, skipping any whose edition guid is already present.
	 */
	public void addEditions(List<ReaderEdition> editions) {
        try{
            // Null or empty input leaves mEditions as it is, even if it is null. Incoming editions
            // are checked only against the editions already held, not against each other. With
            // held guids A,B and incoming B,C,C, the result is A,B,C,C.
            if (editions != null && editions.size() > 0){
                List<ReaderEdition> existing = mEditions != null ? mEditions : new ArrayList<ReaderEdition>();
                List<ReaderEdition> newEditions = new ArrayList<ReaderEdition>();
                // The work is done on a new list, so the previously held list object is never
                // modified. Callers who kept it from getEditions see it unchanged.
                newEditions.addAll(existing);

                for (ReaderEdition edition : editions){
                    // found stays true until a held edition with the same guid turns up, so true
                    // marks the incoming edition as new.
                    boolean found = true;
                    for (ReaderEdition e : existing){
                        if (e.getEditionGuid().equals(edition.getEditionGuid())){
                            found = false;
                        }
                    }
                    if (found){
                        newEditions.add(edition);
                    }
                }

                // The field is replaced only after the loop finishes. An exception while comparing
                // guids, such as one thrown on a null guid, is therefore reported and the previous
                // list stays in place.
                mEditions = newEditions;
            }
        }catch (Throwable e){
            ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ce.setInternalException(e);
            ReaderManager.reportError(ce);
        }
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public int getEditionCount() {
		return mEditionCount;
	}

	public List<ReaderEdition> getEditions() {
		return mEditions;
	}

	public String getLatestEditionGuid() {
		return mLatestEditionGuid;
	}

	public String getName() {
		return mName;
	}

	@Override
	public String getParentId() {
		return getId();
	}

	public String getProcessedDate() {
		return mProcessedDate;
	}

	public String getPublishDate() {
		return mPublishDate;
	}
	public boolean isHasProcessed() {
		return mHasProcessed;
	}

	public boolean isLive() {
		return mIsLive;
	}

	public void setEditionCount(int editionCount) {
		mEditionCount = editionCount;
	}

	public void setEditions(List<ReaderEdition> editions) {
		mEditions = editions;
	}

	public void setHasProcessed(boolean mHasProcessed) {
		this.mHasProcessed = mHasProcessed;
	}

	public void setIsLive(boolean mIsLive) {
		this.mIsLive = mIsLive;
	}

	public void setLatestEditionGuid(String mLatestEditionGuid) {
		this.mLatestEditionGuid = mLatestEditionGuid;
	}
	
	public void setName(String name) {
		mName = name;
	}
	
	public void setProcessedDate(String mProcessedDate) {
		this.mProcessedDate = mProcessedDate;
	}
	
	public void setPublishDate(String mPublishDate) {
		this.mPublishDate = mPublishDate;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order must match the Parcel constructor. The editions are written as a typed list
		// that ReaderEdition.CREATOR reads back.
		super.writeToParcel(dest, flags);
		dest.writeString(mName);
		dest.writeInt(mEditionCount);
		dest.writeTypedList(mEditions);
		dest.writeString(mLatestEditionGuid);
		dest.writeString(mPublishDate);
		dest.writeString(mProcessedDate);
		dest.writeByte((byte) (mIsLive ? 1 : 0));
		dest.writeByte((byte) (mHasProcessed ? 1 : 0));

	}
}
