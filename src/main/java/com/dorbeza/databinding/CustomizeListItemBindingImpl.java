/*
 * Concrete binding for one customize list row that keeps the TextView showing the current
 * Interest's text. setItem1 starts observing the new object, marks it dirty and asks for a rebind.
 * Change notifications from the Interest come back through onFieldChange and set more bits.
 * executeBindings then takes and clears the bits under the object lock and writes the text when
 * any relevant bit is set. The flags begin with every bit set, and the constructor's invalidateAll
 * replaces them with the full-rebind bit, so the first pass writes the text.
 */
package com.dorbeza.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class CustomizeListItemBindingImpl extends CustomizeListItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;

    public CustomizeListItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills a two-slot array with no include or id tables, so it relies on the
        // views' own binding tags. Slot 0 holds the LinearLayout and slot 1 the TextView, as the
        // casts below expect.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private CustomizeListItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the count of observable locals; item1 alone uses local slot 0.
        super(bindingComponent, root, 1
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.TextView) bindings[1]
            );
        // Clearing the tags removes the binding markers once the views have been found.
        this.interestItem.setTag(null);
        this.txtInterest.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Any other id returns false, so a caller can tell the variable does not belong to this
        // layout.
        if (7 == variableId) {
            setPosition1((int) variable);
        }
        else if (5 == variableId) {
            setItem1((com.dorbeza.model.Interest) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setPosition1(int Position1) {
        // The position is only stored: no dirty bit is set, no rebind is asked for, and
        // executeBindings never reads it.
        this.mPosition1 = Position1;
    }
    public void setItem1(@Nullable com.dorbeza.model.Interest Item1) {
        // Moves the listener from the previous Interest to this one at local slot 0, so its later
        // notifications reach onFieldChange.
        updateRegistration(0, Item1);
        this.mItem1 = Item1;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Uses the same id that setVariable maps to item1, so observers of this binding hear that
        // the variable changed.
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeItem1((com.dorbeza.model.Interest) object, fieldId);
        }
        return false;
    }
    /**
     * Returning true tells the base class a rebind is needed. Any fieldId other than 0 or 3 is
     * ignored and causes no rebind.
     */
    private boolean onChangeItem1(com.dorbeza.model.Interest Item1, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 3) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String item1Interest = null;
        com.dorbeza.model.Interest item1 = mItem1;

        // 0xd is 0x1|0x4|0x8. For example, after setItem1 alone the flags are 0x1 and 0x1&0xd is
        // nonzero, so the text is re-read. A null item leaves item1Interest null, and the TextView
        // gets null text.
        if ((dirtyFlags & 0xdL) != 0) {
                if (item1 != null) {
                    item1Interest = item1.getInterest();
                }
        }
        if ((dirtyFlags & 0xdL) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtInterest, item1Interest);
        }
    }
    // dirty flag bits: 0x1 item1, 0x4 item1.interest, 0x8 full rebind
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
