/*
 * Lets a BaseAdapter feed a RecyclerView. Counts, view types, ids and enabled state are read from
 * the base adapter, and each row is the base adapter's own view held inside a FrameLayout made per
 * holder. Binding hands the frame's current child back as the convertView, so the base adapter can
 * refill it. Both change notices from the base adapter become a full notifyDataSetChanged.
 */
package com.evrerel.view.nested;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Shows a list adapter's rows in a NestedListView: each row is the list adapter's view, recycled through its
 * convertView by row type, and the list adapter's change notices redraw the list.
 */
public class NestedAdapter extends RecyclerView.Adapter<NestedAdapter.RowHolder> {

    private final BaseAdapter baseAdapter;

    public NestedAdapter(BaseAdapter baseAdapter) {
        this.baseAdapter = baseAdapter;
        // Set here, before any observer is attached, because RecyclerView refuses to change this
        // once the adapter has observers.
        setHasStableIds(baseAdapter.hasStableIds());
        baseAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetChanged();
            }
        });
    }

    public BaseAdapter getBaseAdapter() {
        return baseAdapter;
    }

    @Override
    public int getItemCount() {
        return baseAdapter.getCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Passing the base adapter's type through keeps frames from being reused across types, so
        // a recycled convertView matches the row's type.
        return baseAdapter.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        return baseAdapter.getItemId(position);
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        FrameLayout frame = new FrameLayout(parent.getContext());
        frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RowHolder(frame);
    }

    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, int position) {
        FrameLayout frame = (FrameLayout) holder.itemView;
        View old = frame.getChildCount() > 0 ? frame.getChildAt(0) : null;
        View row = baseAdapter.getView(position, old, frame);
        if (row != old) {
            frame.removeAllViews();
            // A returned view may still sit in another parent, and addView throws for a view that
            // already has one.
            if (row.getParent() instanceof ViewGroup) {
                ((ViewGroup) row.getParent()).removeView(row);
            }
            frame.addView(row);
        }
        frame.setEnabled(baseAdapter.isEnabled(position));
    }

    /** The holder of one row: a frame around the list adapter's view. */
    public static class RowHolder extends RecyclerView.ViewHolder {
        RowHolder(View itemView) {
            super(itemView);
        }
    }
}
