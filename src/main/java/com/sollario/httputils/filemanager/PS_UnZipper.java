/*
 * Extracts all entries of one zip archive into a folder, on the calling thread, and reports
 * through an optional listener. The constructor only stores the paths and the listener; unzip()
 * does the work. It opens the archive and sends the entry count as both total and progress
 * maximum. For each entry it checks the resolved path, writes the entry, then reports the running
 * count and the entry's folder. Any exception, including a failed path check, ends the run with
 * unZipError instead of finishedSuccessfully, and entries already written stay on disk.
 */
package com.sollario.httputils.filemanager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unzips a downloaded archive (the file fileName in contentDir) into outputDir, telling the
 * listener the entry count, each entry as it is written (with the folder it was written to) and
 * how the whole run ended. Entries that would land outside outputDir are refused.
 */
public class PS_UnZipper {

    /**
     * Every callback is optional, since unzip checks for a null listener before each call.
     * setTotal and progressBarMax receive the same number, and so do setCurrent and
     * progressBarUpdate.
     */
    public interface PS_UnZipListener {
        void finishedSuccessfully();

        void unZipError(Exception e);

        void progressBarUpdate(int i);

        void setTotal(int i);

        void setCurrent(int i);

        void progressBarMax(int i);

        void finishedEntry(ZipEntry entry, String outputPath, boolean folder);
    }

    private final String mFileName;
    private final String mContentDir;
    private final String mOutputDir;
    private final PS_UnZipListener mListener;

    public PS_UnZipper(String fileName, String contentDir, String outputDir, PS_UnZipListener listener) {
        mFileName = fileName;
        mContentDir = contentDir;
        mOutputDir = outputDir;
        mListener = listener;
    }

    public void unzip() {
        try {
            // A null file name means contentDir is itself the path of the archive.
            File zip = mFileName == null ? new File(mContentDir) : new File(mContentDir, mFileName);
            File output = new File(stripScheme(mOutputDir));
            // The trailing separator makes the prefix test exact: with the root /data/out/, a
            // sibling path such as /data/outer/x does not match.
            String outputRoot = output.getCanonicalPath() + File.separator;
            try (ZipFile zipFile = new ZipFile(zip)) {
                int total = zipFile.size();
                if (mListener != null) {
                    mListener.setTotal(total);
                    mListener.progressBarMax(total);
                }
                int current = 0;
                java.util.Enumeration<? extends ZipEntry> entries = zipFile.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    File target = new File(output, entry.getName());
                    // Directory entries get a separator appended, so an entry naming the root
                    // itself, such as "./", equals outputRoot and passes. An entry "../x" resolves
                    // to /data/x, fails the test, and the IOException ends the whole run.
                    if (!(target.getCanonicalPath() + (entry.isDirectory() ? File.separator : "")).startsWith(outputRoot)) {
                        throw new IOException("Zip entry outside the output folder: " + entry.getName());
                    }
                    if (entry.isDirectory()) {
                        target.mkdirs();
                    } else {
                        // Parent folders are created here because an archive may list a file
                        // before its folder entry, or without one.
                        target.getParentFile().mkdirs();
                        try (InputStream in = zipFile.getInputStream(entry); OutputStream out = new FileOutputStream(target)) {
                            byte[] buffer = new byte[8192];
                            int read;
                            // Copies the entry in 8 KB chunks until read reports the end of the
                            // stream.
                            while ((read = in.read(buffer)) > 0) {
                                out.write(buffer, 0, read);
                            }
                        }
                    }
                    // Directories are counted as well as files, so after the last entry current
                    // equals the total sent before the loop.
                    current++;
                    if (mListener != null) {
                        mListener.setCurrent(current);
                        mListener.progressBarUpdate(current);
                        // For a file, the reported folder is its parent directory. For a
                        // directory, it is the directory itself.
                        File folder = entry.isDirectory() ? target : target.getParentFile();
                        mListener.finishedEntry(entry, folder.getPath(), entry.isDirectory());
                    }
                }
            }
            if (mListener != null) {
                mListener.finishedSuccessfully();
            }
        } catch (Exception e) {
            if (mListener != null) {
                mListener.unZipError(e);
            }
        }
    }

    private static String stripScheme(String path) {
        return path != null && path.startsWith("file://") ? path.substring("file://".length()) : path;
    }
}
