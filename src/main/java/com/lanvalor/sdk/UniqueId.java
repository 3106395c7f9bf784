/*
 * Wraps an int as an identifier that can be compared, hashed and passed through a Parcel. createId
 * hands out sequential values from one atomic counter shared by the whole process and starting at
 * 0, so concurrent callers never get the same value from it.
 */
package com.lanvalor.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * In charge of providing unique ids
 */

public class UniqueId implements Parcelable {
    private static AtomicInteger idCounter = new AtomicInteger();
    private int value;

    public UniqueId(int value) {
        this.value = value;
    }

    @SuppressWarnings("unused")
    protected UniqueId(Parcel in) {
        // Reads the single int that writeToParcel writes, so the two must stay in step.
        value = in.readInt();
    }

    @SuppressWarnings("WeakerAccess")
    public static UniqueId createId() {
        return new UniqueId(idCounter.getAndIncrement());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UniqueId uniqueId = (UniqueId) o;

        // Equality rests only on the value, so an id made with the public constructor equals a
        // counter-made id with the same number.
        return value == uniqueId.value;

    }

    @Override
    public int hashCode() {
        return Integer.valueOf(value).hashCode();
    }

    @SuppressWarnings("unused")
    public static final Creator<UniqueId> CREATOR = new Creator<UniqueId>() {
        @Override
        public UniqueId createFromParcel(Parcel in) {
            return new UniqueId(in);
        }

        @Override
        public UniqueId[] newArray(int size) {
            return new UniqueId[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(value);
    }
}
