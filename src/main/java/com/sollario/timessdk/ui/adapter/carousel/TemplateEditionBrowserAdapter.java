package com.sollario.timessdk.ui.adapter.carousel;

import android.util.SparseArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sollario.reader_sdk.component.images.ImageOptions;
import com.sollario.reader_sdk.component.listener.IBrowsable;
import com.sollario.reader_sdk.component.object.content.PageBrowserPage;

import java.util.ArrayList;
import java.util.List;

/**
 * The edition browser's cards: one per edition, titled like the page cards. A card is marked
 * selected when it is the edition open in the reader, or when one of its pullouts is the pullout
 * section open now; the card's content description says how many of its pullouts were opened
 * before (the previously opened pullouts are grouped by the edition's position).
 */
public class TemplateEditionBrowserAdapter extends TemplatePageBrowserAdapter {

    protected SparseArray<? extends List<? extends IBrowsable>> mPreviouslyOpened;
    protected String mPulloutSection;

    public TemplateEditionBrowserAdapter(ImageOptions options) {
        super(options);
    }

    public TemplateEditionBrowserAdapter(ImageOptions options, View.OnClickListener itemClickListener) {
        super(options, itemClickListener);
    }

    public void setPreviouslyOpened(SparseArray<? extends List<? extends IBrowsable>> previouslyOpened) {
        mPreviouslyOpened = previouslyOpened;
    }

    public void setPulloutSection(String section) {
        mPulloutSection = section;
    }

    /** How many pullouts of the edition at this position were opened before. */
    public int getOpenedPulloutCount(int position) {
        if (mPreviouslyOpened == null) return 0;
        List<? extends IBrowsable> opened = mPreviouslyOpened.get(position);
        return opened != null ? opened.size() : 0;
    }

    /** Whether one of the card's pullouts is the pullout section open now. */
    protected boolean holdsPulloutSection(PageBrowserPage page) {
        if (mPulloutSection == null || page.subPages == null) return false;
        for (PageBrowserPage pullout : page.subPages) {
            if (pullout != null && mPulloutSection.equals(pullout.meta)) return true;
        }
        return false;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if (position >= mItems.size()) return;
        PageBrowserPage page = mItems.get(position);
        if (holdsPulloutSection(page)) holder.itemView.setSelected(true);
        int opened = getOpenedPulloutCount(position);
        String title = getTitle(page);
        holder.itemView.setContentDescription(opened > 0 ? title + ", " + opened + " opened" : title);
    }
}
