/*
 * Streams a zip file's entries one at a time into a target folder, creating parent folders as
 * needed and writing each file through one shared buffer. Extraction stops at the first failing
 * entry, and files already written stay in place.
 */
package com.evrerel.android.commons.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks zip archives.
 */
public final class ZipUtil {
    private ZipUtil() {
    }

    /**
     * Extracts every entry of the zip file under the folder (made if missing), keeping the entries' folders and
     * replacing files of the same name. An entry that would land outside the folder fails the extraction.
     */
    public static void extract(File zipFile, File folder) throws IOException {
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("cannot create " + folder);
        }
        // The trailing separator stops a sibling such as /data/out2 from passing the prefix check
        // for /data/out.
        String root = folder.getCanonicalPath() + File.separator;
        byte[] buffer = new byte[8192];
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipFile))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File target = new File(folder, entry.getName());
                // Canonical paths resolve .. and links, so an entry named ../x.txt resolves
                // outside the root and is refused.
                if (!target.getCanonicalPath().startsWith(root)) {
                    throw new IOException("zip entry outside the folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    if (!target.isDirectory() && !target.mkdirs()) {
                        throw new IOException("cannot create " + target);
                    }
                    continue;
                }
                File parent = target.getParentFile();
                // A file entry can come before its folder entry, or have none at all, so its
                // parents are created here as well.
                if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                    throw new IOException("cannot create " + parent);
                }
                try (OutputStream out = new BufferedOutputStream(new FileOutputStream(target))) {
                    // Reads only to the end of the current entry, because ZipInputStream returns
                    // -1 at the end of each entry.
                    copy(zip, out, buffer);
                }
                zip.closeEntry();
            }
        }
    }

    private static void copy(InputStream in, OutputStream out, byte[] buffer) throws IOException {
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
