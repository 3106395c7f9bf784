/*
 * Stores text-to-speech data records as JSON files, one per record id, in a "TTSAudio" folder
 * under the application's files directory. Saving, loading all records and removing run as
 * PSThreadManager background tasks and report back through an IContentListener callback.
 * isTTSAudioSaved is a synchronous check for a file's existence. The record id is the file name,
 * so saving an id that already exists overwrites its file. Errors are sent to
 * ReaderManager.reportError and, in most paths, to callback.failed.
 */
package com.sollario.reader_sdk.component.content;

import com.google.gson.Gson;
import com.sollario.reader_sdk.IReaderManager;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.IContent;
import com.sollario.reader_sdk.component.text_to_speech.TTSData;
import com.sollario.reader_sdk.component.text_to_speech.TTSDataList;
import com.sollario.reader_sdk.component.threading.PSThreadManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public class PSTTSManager extends BaseManager implements ITTSManager
{
    private static final String TAG = "PS_" + PSTTSManager.class.getSimpleName();

    private String fileDir = null;

    public PSTTSManager(IReaderManager readerManager)
    {
        super(readerManager);

        // The folder itself is created lazily by saveTTSAudio, so it may not exist yet.
        fileDir = mApplication.getFilesDir() + "/" + "TTSAudio";
    }

    // Results are delivered asynchronously through the callback; the return value is always null.
    @Override
    public List<TTSData> getAllSavedTTS(final IContentManager.IContentListener<TTSDataList> callback)
    {
        try
        {
            // Everything below runs on the background task named "getAllSavedTTS"; the callback is
            // invoked from that task's thread.
            PSThreadManager.getInstance().submit(() ->
            {
                try
                {
                    if (fileDir != null)
                    {
                        File folder = new File(fileDir);
                        // listFiles returns null when the folder does not exist yet. The null
                        // check lets that case deliver an empty list instead of failing.
                        File[] listOfFiles = folder.listFiles();
                        List<TTSData> ttsDatas = new ArrayList<>();
                        if (listOfFiles != null)
                        {
                            for (File listOfFile : listOfFiles)
                            {
                                // Each file is read and parsed in its own try. A file that cannot
                                // be read or parsed is reported and skipped, and the remaining
                                // files are still loaded.
                                try (BufferedReader br = new BufferedReader(new FileReader(listOfFile)))
                                {
                                    StringBuilder sb = new StringBuilder();
                                    String line = br.readLine();

                                    while (line != null)
                                    {
                                        sb.append(line).append('\n');
                                        line = br.readLine();
                                    }

                                    Gson gson = new Gson();

                                    TTSData data = gson.fromJson(sb.toString(), TTSData.class);

                                    // A parse that yields null, for example from an empty file, is
                                    // left out of the list.
                                    if (data != null)
                                    {
                                        ttsDatas.add(data);
                                    }
                                }
                                catch (Throwable t)
                                {
                                    ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                                    ex.setInternalException(t);
                                    ReaderManager.reportError(ex);
                                }
                            }
                        }

                        TTSDataList dataList = new TTSDataList();
                        dataList.setTtsData(ttsDatas);

                        if (callback != null)
                        {
                            callback.deliverContent(dataList);
                        }
                    }
                }
                catch (Throwable t)
                {
                    ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                    ex.setInternalException(t);
                    ReaderManager.reportError(ex);

                    if (callback != null)
                    {
                        callback.failed(new ContentException(ContentException.Reason.EXCEPTION, TAG));
                    }
                }
            }, "getAllSavedTTS");
        }
        catch (Throwable t)
        {
            ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ex.setInternalException(t);
            ReaderManager.reportError(ex);

            if (callback != null)
            {
                callback.failed(new ContentException(ContentException.Reason.EXCEPTION, TAG));
            }
        }

        return null;
    }

    @Override
    public boolean isTTSAudioSaved(String id)
    {
        try
        {
            if (fileDir != null)
            {
                // A null id makes the File constructor throw NullPointerException; it is reported
                // and the method returns false.
                File file = new File(fileDir, id);
                return file.exists();
            }
        }
        catch (Throwable t)
        {
            ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ex.setInternalException(t);
            ReaderManager.reportError(ex);
        }

        return false;
    }

    @Override
    public void removeTTSAudio(String id, final IContentManager.IContentListener<IContent> callback)
    {
        try
        {
            PSThreadManager.getInstance().submit(() ->
            {
                try
                {
                    if (fileDir != null)
                    {
                        File file = new File(fileDir, id);

                        // delete returns false both when no file with this id exists and when
                        // deletion fails. Both cases reach the callback as FILE_NOT_FOUND.
                        boolean result = file.delete();

                        if (callback != null)
                        {
                            if (result)
                            {
                                // Success carries no content, so listeners must not expect a
                                // non-null value.
                                callback.deliverContent(null);
                            }
                            else
                            {
                                callback.failed(new ContentException(ContentException.Reason.FILE_NOT_FOUND, TAG));
                            }
                        }
                    }
                }
                catch (Throwable t)
                {
                    ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                    ex.setInternalException(t);
                    ReaderManager.reportError(ex);

                    if (callback != null)
                    {
                        callback.failed(new ContentException(ContentException.Reason.FILE_NOT_FOUND, TAG));
                    }
                }
            }, "removeTTSAudio");
        }
        catch (Throwable t)
        {
            ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ex.setInternalException(t);
            ReaderManager.reportError(ex);

            if (callback != null)
            {
                callback.failed(new ContentException(ContentException.Reason.FILE_NOT_FOUND, TAG));
            }
        }
    }

    @Override
    public void saveTTSAudio(TTSData ttsData, final IContentManager.IContentListener<IContent> callback)
    {
        try
        {
            PSThreadManager.getInstance().submit(() ->
            {
                try
                {
                    Gson gson = new Gson();

                    String dataString = gson.toJson(ttsData);

                    if (fileDir != null)
                    {
                        File folder = new File(fileDir);
                        // Creates the TTSAudio folder on the first save. Its result is ignored,
                        // and a folder that already exists is fine.
                        folder.mkdirs();

                        String filePath = folder.getPath();

                        // The id is the file name, so a null id throws here and is reported as a
                        // FILE_NOT_FOUND failure.
                        File file = new File(filePath, ttsData.getId());

                        if (!file.exists())
                        {
                            file.createNewFile();
                        }

                        // FileWriter truncates the file, so an existing record with the same id is
                        // replaced entirely, not appended to. try-with-resources closes and
                        // flushes the writer before success is delivered.
                        try (Writer writer = new BufferedWriter(new FileWriter(file)))
                        {
                            writer.write(dataString);
                        }

                        if (callback != null)
                        {
                            callback.deliverContent(null);
                        }
                    }
                }
                catch (Throwable t)
                {
                    ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                    ex.setInternalException(t);
                    ReaderManager.reportError(ex);

                    if (callback != null)
                    {
                        callback.failed(new ContentException(ContentException.Reason.FILE_NOT_FOUND, TAG));
                    }
                }
            }, "saveTTSAudio");
        }
        catch (Throwable t)
        {
            ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ex.setInternalException(t);
            ReaderManager.reportError(ex);
        }
    }
}
