/*
 * Adds a folder store beside Volley's root store. put with a folder writes the entry to its own
 * file there and records the key and absolute path in mExternal. saveIndex persists that map in
 * the root, and initialize reloads it. get checks the map before Volley's files, while hasEntry,
 * remove and clear act on both stores. Public methods except the constructor synchronize on the
 * cache, so the map and the index change under one lock.
 */
package com.sollario.downloads.cache;

import com.android.volley.Cache;
import com.android.volley.Header;
import com.android.volley.toolbox.DiskBasedCache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Volley's disk cache with buffered reads and writes, and entries that can be stored in a folder of
 * the caller's choice (an edition's folder) as well as in the cache's own root. Entries stored
 * elsewhere are found again through an index kept in the root.
 */
public class BufferedDiskBasedCache extends DiskBasedCache {

    /**
     * Leads each folder entry file; get(File) treats a file starting with any other value as a
     * miss.
     */
    private static final int MAGIC = 0x20170301;
    private static final String INDEX = ".external_index";

    private final File mRoot;
    private final Map<String, String> mExternal = new HashMap<>();

    public BufferedDiskBasedCache(File rootDirectory, int maxCacheSizeInBytes) {
        super(rootDirectory, maxCacheSizeInBytes);
        mRoot = rootDirectory;
    }

    @Override
    public synchronized void initialize() {
        super.initialize();
        mExternal.clear();
        File index = new File(mRoot, INDEX);
        if (!index.exists()) return;
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(index)))) {
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                mExternal.put(in.readUTF(), in.readUTF());
            }
        } catch (Throwable t) {
            // A short or corrupt index empties the map rather than keeping part of it, so those
            // entries miss until they are stored again.
            mExternal.clear();
        }
    }

    private void saveIndex() {
        // FileOutputStream fails on a missing folder, so the root is created first; the whole
        // index is then rewritten from the map.
        if (!mRoot.exists()) mRoot.mkdirs();
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(new File(mRoot, INDEX))))) {
            out.writeInt(mExternal.size());
            for (Map.Entry<String, String> e : mExternal.entrySet()) {
                out.writeUTF(e.getKey());
                out.writeUTF(e.getValue());
            }
        } catch (Throwable t) {
            // the index is rebuilt as entries are stored again
        }
    }

    /**
     * Joins the decimal hash codes of the key's two halves. For abcd, the halves ab and cd hash to
     * 3105 and 3169, giving 31053169; a negative hash adds a minus sign.
     */
    private static String fileNameForKey(String key) {
        int half = key.length() / 2;
        return String.valueOf(key.substring(0, half).hashCode()) + key.substring(half).hashCode();
    }

    @Override
    public synchronized Entry get(String key) {
        // When the recorded file is missing or unreadable, its path is dropped and the index
        // rewritten, and the lookup falls back to Volley's store.
        String path = mExternal.get(key);
        if (path != null) {
            Entry entry = get(new File(path));
            if (entry != null) return entry;
            mExternal.remove(key);
            saveIndex();
        }
        return super.get(key);
    }

    /**
     * Reads an entry written by {@link #put(String, File, Cache.Entry)} from its file.
     */
    public synchronized Entry get(File file) {
        if (file == null || !file.exists()) return null;
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            if (in.readInt() != MAGIC) return null;
            in.readUTF();
            Entry entry = new Entry();
            entry.etag = readNullable(in);
            entry.serverDate = in.readLong();
            entry.lastModified = in.readLong();
            entry.ttl = in.readLong();
            entry.softTtl = in.readLong();
            int headerCount = in.readInt();
            List<Header> headers = new ArrayList<>(headerCount);
            // Names match without regard to case; with a repeated name, the map keeps the last
            // value and the list keeps all of them.
            Map<String, String> headerMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (int i = 0; i < headerCount; i++) {
                Header header = new Header(in.readUTF(), in.readUTF());
                headers.add(header);
                headerMap.put(header.getName(), header.getValue());
            }
            entry.allResponseHeaders = headers;
            entry.responseHeaders = headerMap;
            // A file cut short makes readFully throw, and the catch turns that, like any other
            // read error, into a null miss.
            byte[] data = new byte[in.readInt()];
            in.readFully(data);
            entry.data = data;
            return entry;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Stores the entry in the given folder instead of the cache's root.
     */
    public synchronized void put(String key, File directory, Entry entry) {
        // Without a folder, the entry goes to Volley's root store and the index is left alone.
        if (directory == null) {
            put(key, entry);
            return;
        }
        if (!directory.exists()) directory.mkdirs();
        // The name depends only on the key, so the same key stored in the same folder overwrites
        // its file.
        File file = new File(directory, fileNameForKey(key));
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
            out.writeInt(MAGIC);
            // writeUTF throws when a string's modified UTF-8 form passes 65535 bytes, so an
            // over-long key, etag or header lands in the catch.
            out.writeUTF(key);
            writeNullable(out, entry.etag);
            out.writeLong(entry.serverDate);
            out.writeLong(entry.lastModified);
            out.writeLong(entry.ttl);
            out.writeLong(entry.softTtl);
            List<Header> headers = entry.allResponseHeaders;
            // Without the full header list, one is rebuilt from the header map; with neither, zero
            // headers are written.
            if (headers == null) {
                headers = new ArrayList<>();
                if (entry.responseHeaders != null) {
                    for (Map.Entry<String, String> h : entry.responseHeaders.entrySet()) headers.add(new Header(h.getKey(), h.getValue()));
                }
            }
            out.writeInt(headers.size());
            for (Header h : headers) {
                out.writeUTF(h.getName());
                out.writeUTF(h.getValue());
            }
            byte[] data = entry.data == null ? new byte[0] : entry.data;
            out.writeInt(data.length);
            out.write(data);
        } catch (Throwable t) {
            file.delete();
            return;
        }
        mExternal.put(key, file.getAbsolutePath());
        saveIndex();
    }

    /**
     * Checks only that a file is present, in the folder store first and then in Volley's root;
     * expiry and file contents are not looked at.
     */
    public synchronized boolean hasEntry(String key) {
        String path = mExternal.get(key);
        if (path != null && new File(path).exists()) return true;
        return getFileForKey(key).exists();
    }

    @Override
    public synchronized void remove(String key) {
        String path = mExternal.remove(key);
        if (path != null) {
            new File(path).delete();
            saveIndex();
        }
        super.remove(key);
    }

    @Override
    public synchronized void clear() {
        for (String path : mExternal.values()) new File(path).delete();
        mExternal.clear();
        super.clear();
    }

    /**
     * A boolean flag is written first, then the text only when the flag is true, since writeUTF
     * cannot take null.
     */
    private static String readNullable(DataInputStream in) throws java.io.IOException {
        return in.readBoolean() ? in.readUTF() : null;
    }

    private static void writeNullable(DataOutputStream out, String value) throws java.io.IOException {
        out.writeBoolean(value != null);
        if (value != null) out.writeUTF(value);
    }
}
