package com.evrerel.view.selection;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewParent;

import androidx.appcompat.widget.AppCompatTextView;

import com.evrerel.view.ITextView;
import com.evrerel.view.nested.NestedListView;

/**
 * A text of the article body that the reader can select (a long press selects it): the list it is in is told,
 * and can copy or share the selection. Its key tells which text of the article it shows.
 */
public class SelectableTextView extends AppCompatTextView implements ITextView, SelectableView {

    private String key;

    public SelectableTextView(Context context) {
        this(context, null);
    }

    public SelectableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public SelectableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnLongClickListener(v -> {
            NestedListView list = findList();
            if (list == null || !list.isSelectionEnabled() || list.getSelectionCallback() == null) {
                return false;
            }
            list.startSelection(this);
            return true;
        });
    }

    private NestedListView findList() {
        ViewParent parent = getParent();
        while (parent != null && !(parent instanceof NestedListView)) {
            parent = parent.getParent();
        }
        return (NestedListView) parent;
    }

    @Override
    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    /** The selected text: the part selected, or the whole text when the long press selected it all. */
    @Override
    public CharSequence getSelectedText() {
        CharSequence text = getText();
        int start = getSelectionStart();
        int end = getSelectionEnd();
        if (start >= 0 && end > start && end <= text.length()) {
            return text.subSequence(start, end);
        }
        return text;
    }

    @Override
    public void copyTextToClipboard() {
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("article", getSelectedText()));
        }
    }

    @Override
    public void resetSelection() {
        clearFocus();
        NestedListView list = findList();
        if (list != null) {
            list.stopSelection(this);
        }
    }
}
