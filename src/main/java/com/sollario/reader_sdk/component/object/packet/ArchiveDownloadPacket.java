package com.sollario.reader_sdk.component.object.packet;

import androidx.recyclerview.widget.RecyclerView;

import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.object.content.IContent;

/**
 * An edition download shown in a list: the edition, its row and holder, and its listener.
 */
public class ArchiveDownloadPacket {
    public IContent content;
    public int position;
    public IContentManager.IContentProgressListener<IContent> progressListener;
    public RecyclerView.ViewHolder viewHolder;
}
