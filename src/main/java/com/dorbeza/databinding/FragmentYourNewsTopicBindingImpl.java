/*
 * Concrete binding for the topic customization fragment. It locates the root ConstraintLayout and
 * the interest RecyclerView and keeps the usual dirty-flag bookkeeping. Its setters only store the
 * view model and count. onChangeCnt can set a bit when cnt reports a change, and executeBindings
 * only clears the flags, so no view value is ever written by this class.
 */
package com.dorbeza.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dorbeza.R;

public class FragmentYourNewsTopicBindingImpl extends FragmentYourNewsTopicBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Only the RecyclerView is found by id, at slot 1. Slot 0, the root ConstraintLayout,
        // comes from its binding tag.
        sViewsWithIds.put(R.id.rv_interest_list, 1);
    }

    public FragmentYourNewsTopicBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Two slots: 0 for the root and 1 for the RecyclerView.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private FragmentYourNewsTopicBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (androidx.recyclerview.widget.RecyclerView) bindings[1]
            );
        // Only the tagged root needs its binding marker cleared. The id-mapped RecyclerView keeps
        // its tag.
        this.relativeLayout.setTag(null);
        setRootTag(root);
        // Sets the full-rebind bit and schedules a pass. That pass only resets the flags.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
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
        // An unknown id returns false. Id 8 maps to the view model and 1 to cnt, the same ids the
        // subscription binding uses.
        if (8 == variableId) {
            setViewModel((com.dorbeza.viewmodel.TopicCustomizationViewModel) variable);
        }
        else if (1 == variableId) {
            setCnt((com.dorbeza.model.TopicsCount) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Both setters just assign the field. No bit is set and no rebind is asked for.
     */
    public void setViewModel(@Nullable com.dorbeza.viewmodel.TopicCustomizationViewModel ViewModel) {
        this.mViewModel = ViewModel;
    }
    public void setCnt(@Nullable com.dorbeza.model.TopicsCount Cnt) {
        this.mCnt = Cnt;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeCnt((com.dorbeza.model.TopicsCount) object, fieldId);
        }
        return false;
    }
    /**
     * fieldId 0 sets bit 0x1 and returns true, which asks for a rebind. Any other field id is
     * ignored.
     */
    private boolean onChangeCnt(com.dorbeza.model.TopicsCount Cnt, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // nothing is bound; only the pending flags are cleared
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag bits: 0x1 cnt, 0x4 full rebind
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
