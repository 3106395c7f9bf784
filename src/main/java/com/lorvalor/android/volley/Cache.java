package com.lorvalor.android.volley;

/**
 * The response cache. It is the served Volley's Cache, with entries of this layer's {@link Entry} type.
 */
public interface Cache extends com.android.volley.Cache {

    @Override
    Entry get(String key);

    void put(String key, Entry entry);

    /** The next get of the key misses once, so that the request goes to the network. */
    void markRefreshNeeded(String key);

    @Override
    default void put(String key, com.android.volley.Cache.Entry entry) {
        put(key, Entry.from(entry));
    }

    class Entry extends com.android.volley.Cache.Entry {

        public static Entry from(com.android.volley.Cache.Entry entry) {
            if (entry == null || entry instanceof Entry) {
                return (Entry) entry;
            }
            Entry copy = new Entry();
            copy.data = entry.data;
            copy.etag = entry.etag;
            copy.serverDate = entry.serverDate;
            copy.lastModified = entry.lastModified;
            copy.ttl = entry.ttl;
            copy.softTtl = entry.softTtl;
            copy.responseHeaders = entry.responseHeaders;
            copy.allResponseHeaders = entry.allResponseHeaders;
            return copy;
        }
    }
}
