/*
 * Shows reader sections in a RecyclerView as one text row per section, with every row using the
 * same view type and layout. The click listener given at construction goes on each row's root
 * view, and each row is tagged with its section under R.id.tag_metaItem, where a click handler can
 * read it from the view. The row whose name matches selectedSection, ignoring case, shows
 * underlined white text, and the others show gray text. Failures while building holders or binding
 * rows are reported through ReaderManager instead of being thrown.
 */
package com.sollario.reader_sdk.adapter.reader;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.adapter.BaseRecyclerViewAdapter;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.ReaderSection;

import java.util.List;

public class SectionPageBrowserAdapter extends BaseRecyclerViewAdapter<ReaderSection, SectionPageBrowserAdapter.SectionViewHolder> {
    private static final String TAG = SectionPageBrowserAdapter.class.getSimpleName();

    public boolean mOrientationLand = false;
    /**
     * Compared case-insensitively with each section name while binding, so a new value only shows
     * on rows bound after it is set.
     */
    public String selectedSection = "";

    public SectionPageBrowserAdapter(final View.OnClickListener onClick, final List<ReaderSection> items) {
        super(onClick);
        setItems(items);
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports type 1, which getLayout maps to pagebrowser_section_item.
        return 1;
    }

    @Override
    public int getLayout(int viewType) {
        switch (viewType) {
            case 1:
                return R.layout.pagebrowser_section_item;
            default:
                return R.layout.view_simple_text;
        }
    }

    @Override
    protected SectionViewHolder getViewHolder(View v, int viewType) {
        try {
            switch (viewType) {
                case 1:
                    return new SectionViewHolder(v, mItemClickListener);
                default:
                    return new SectionViewHolder(v, mItemClickListener);
            }
        } catch (Throwable t) {
            ContentException mex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            mex.setInternalException(t);
            ReaderManager.reportError(mex);
            return new SectionViewHolder(v, mItemClickListener);
        }
    }

    @Override
    public void onBindViewHolder(final SectionViewHolder holder, final int position) {
        try {
            // Position indexes mList directly, and the current selectedSection is read at bind
            // time.
            holder.bindDatatoViewHolder(position, mList.get(position), selectedSection);
        } catch (Throwable t) {
            ContentException mex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            mex.setInternalException(t);
            ReaderManager.reportError(mex);
        }
    }

    public class SectionViewHolder extends RecyclerView.ViewHolder {
        public View.OnClickListener onClickListener;
        public TextView sectionText;

        public SectionViewHolder(final View itemView, final View.OnClickListener onClick) {
            super(itemView);
            try {
                onClickListener = onClick;
                sectionText = itemView.findViewById(R.id.section_text);


                // With no listener, no click handler is attached to the row.
                if (onClickListener != null) {
                    itemView.setOnClickListener(onClickListener);
                }
            } catch (Throwable t) {
                ContentException mex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                mex.setInternalException(t);
                ReaderManager.reportError(mex);
            }
        }

        public void bindDatatoViewHolder(int position, ReaderSection item, String selectedSection) {
            try {
                // The tag is set before any title handling, so it is in place even if the name
                // lookup below fails.
                itemView.setTag(R.id.tag_metaItem, item);
                String sectionTitle = item.name;
                // Example: with selectedSection "Sport", a section named "SPORT" matches and gets
                // an underlined white title, while "Sports" does not. A null name throws here, the
                // error is reported, and a recycled row keeps the text it showed before.
                if (sectionTitle.equalsIgnoreCase(selectedSection)) {
                    SpannableString content = new SpannableString(sectionTitle);
                    // The underline spans the whole title, from index 0 to its length.
                    content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                    if (sectionText != null) {
                        sectionText.setText(content);
                        sectionText.setTextColor(Color.WHITE);
                    }
                } else {
                    sectionText.setText(sectionTitle);
                    sectionText.setTextColor(ContextCompat.getColor(itemView.getContext(), com.pdftron.pdf.tools.R.color.gray));
                }
            } catch (Throwable t) {
                ContentException mex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                mex.setInternalException(t);
                ReaderManager.reportError(mex);
            }
        }
    }
}
