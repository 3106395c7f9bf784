package com.sollario.reader_sdk.component.livedata;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

/**
 * A LiveData over the one load() gives that passes on a value only when it differs (by equals)
 * from the last one passed on.
 */
public abstract class DistinctLiveData<T> {

    protected abstract boolean equals(T newObj, T lastObj);

    protected abstract LiveData<T> load();

    public LiveData<T> asLiveData() {
        final MediatorLiveData<T> result = new MediatorLiveData<>();
        result.addSource(load(), new Observer<T>() {
            private boolean mFirst = true;
            private T mLast;

            @Override
            public void onChanged(T value) {
                if (mFirst || !DistinctLiveData.this.equals(value, mLast)) {
                    mFirst = false;
                    mLast = value;
                    result.setValue(value);
                }
            }
        });
        return result;
    }
}
