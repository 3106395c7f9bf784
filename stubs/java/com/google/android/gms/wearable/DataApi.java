// Stand-in for the wearable data API (the wearable is a stand-in): data items are kept in memory by path, and the
// listeners hear of each change.
package com.google.android.gms.wearable;

import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataApi {
    public interface DataListener {
        void onDataChanged(DataEventBuffer dataEvents);
    }

    public static class DataItemResult implements Result {
        private final DataItem item;

        DataItemResult(DataItem item) {
            this.item = item;
        }

        public DataItem getDataItem() {
            return item;
        }

        @Override
        public Status getStatus() {
            return new Status(0, null);
        }
    }

    public static class DeleteDataItemsResult implements Result {
        private final int count;

        DeleteDataItemsResult(int count) {
            this.count = count;
        }

        public int getNumDeleted() {
            return count;
        }

        @Override
        public Status getStatus() {
            return new Status(0, null);
        }
    }

    private final Map<String, DataItem> items = new LinkedHashMap<>();
    private final List<DataListener> listeners = new ArrayList<>();

    public synchronized PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
        // Keys by path alone and calls listeners at once, on this thread and under the lock; Play
        // services keys items by node and path and delivers events asynchronously.
        items.put(request.getUri().getPath(), request.item);
        notifyListeners(new DataEvent(DataEvent.TYPE_CHANGED, request.item));
        return new PendingResult<>(new DataItemResult(request.item));
    }

    public synchronized PendingResult<DeleteDataItemsResult> deleteDataItems(GoogleApiClient client, Uri uri) {
        DataItem removed = items.remove(uri.getPath());
        if (removed != null) {
            notifyListeners(new DataEvent(DataEvent.TYPE_DELETED, removed));
        }
        return new PendingResult<>(new DeleteDataItemsResult(removed == null ? 0 : 1));
    }

    public synchronized PendingResult<Status> addListener(GoogleApiClient client, DataListener listener) {
        listeners.add(listener);
        return new PendingResult<>(new Status(0, null));
    }

    public synchronized PendingResult<Status> removeListener(GoogleApiClient client, DataListener listener) {
        listeners.remove(listener);
        return new PendingResult<>(new Status(0, null));
    }

    private void notifyListeners(DataEvent event) {
        for (DataListener listener : new ArrayList<>(listeners)) {
            listener.onDataChanged(new DataEventBuffer(Collections.singletonList(event)));
        }
    }
}
