/*
 * Concrete binding for the news subscription screen. It finds fifteen views and wires the view
 * model's InterestAdapter onto the interest RecyclerView. setViewModel sets a dirty bit and
 * requests a rebind. A change reported for cnt through onFieldChange also sets a bit.
 * executeBindings takes and clears the bits under the object lock and updates the adapter when the
 * view-model or full-rebind bit is present. The flags start with every bit set and are replaced by
 * the full-rebind bit in the constructor, so the first pass always sets the adapter.
 */
package com.dorbeza.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dorbeza.R;

public class FragmentNewsSubscriptionBindingImpl extends FragmentNewsSubscriptionBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // The table maps view ids to array slots 2 to 14. Slots 0 and 1, the NestedScrollView root
        // and the RecyclerView, come from binding tags instead. For example, R.id.btnContinue
        // fills slot 13, which the constructor casts to LinearLayout as the first view argument.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.relativeLayout, 2);
        sViewsWithIds.put(R.id.cityscape, 3);
        sViewsWithIds.put(R.id.logo, 4);
        sViewsWithIds.put(R.id.tvSkip, 5);
        sViewsWithIds.put(R.id.toolbar, 6);
        sViewsWithIds.put(R.id.cs_onboarding_container, 7);
        sViewsWithIds.put(R.id.for_you_logo, 8);
        sViewsWithIds.put(R.id.welcome_note, 9);
        sViewsWithIds.put(R.id.welcome_desc, 10);
        sViewsWithIds.put(R.id.lr_view_topics, 11);
        sViewsWithIds.put(R.id.topic_selection_count, 12);
        sViewsWithIds.put(R.id.btnContinue, 13);
        sViewsWithIds.put(R.id.btnText, 14);
    }
    /**
     * The root scroll view is kept here because the abstract class has no public field for it.
     */
    @NonNull
    private final androidx.core.widget.NestedScrollView mboundView0;

    public FragmentNewsSubscriptionBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 15 is the slot count, indices 0 to 14, matching the highest slot in the id table.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    private FragmentNewsSubscriptionBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts follow the abstract constructor's parameter order. A slot number and a view
        // type that disagree would fail with a ClassCastException here.
        super(bindingComponent, root, 1
            , (android.widget.LinearLayout) bindings[13]
            , (android.widget.TextView) bindings[14]
            , (android.widget.ImageView) bindings[3]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[7]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.LinearLayout) bindings[11]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
            , (androidx.recyclerview.widget.RecyclerView) bindings[1]
            , (androidx.appcompat.widget.Toolbar) bindings[6]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[9]
            );
        this.mboundView0 = (androidx.core.widget.NestedScrollView) bindings[0];
        // Only the two tag-mapped views carry binding markers to clear. Views found by id keep
        // their tags.
        this.mboundView0.setTag(null);
        this.rvInterestList.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only the full-rebind bit is kept, so the cnt and viewModel bits from earlier
                // setters are dropped.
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
        // Returns false for any other id so the caller knows the variable is not bound by this
        // layout.
        if (1 == variableId) {
            setCnt((com.dorbeza.model.TopicsCount) variable);
        }
        else if (8 == variableId) {
            setViewModel((com.dorbeza.viewmodel.SubscriptionViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setCnt(@Nullable com.dorbeza.model.TopicsCount Cnt) {
        // Only the field is stored. No bit is set, no rebind is requested, and executeBindings
        // does not read it.
        this.mCnt = Cnt;
    }

    public void setViewModel(@Nullable com.dorbeza.viewmodel.SubscriptionViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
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
     * Only fieldId 0 counts as a change. Returning true asks the base class to schedule a rebind,
     * though 0x1 alone writes nothing below.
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
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.dorbeza.viewmodel.SubscriptionViewModel viewModel = mViewModel;
        com.dorbeza.adapter.InterestAdapter interestAdapterViewModelGetInterestAdapter = null;

        // 0x6 is the viewModel bit 0x2 together with the full-rebind bit 0x4. For example, flags
        // of 0x1 from a cnt change give 0x1&0x6 = 0, so the adapter is left untouched.
        if ((dirtyFlags & 0x6L) != 0) {
                if (viewModel != null) {
                    interestAdapterViewModelGetInterestAdapter = viewModel.getInterestAdapter();
                }
        }
        if ((dirtyFlags & 0x6L) != 0) {
            // Called with null when viewModel is null, since the local then keeps its initial
            // value.
            com.dorbeza.binding.NewsSubscriptionBindingKt.setInterestAdapter(this.rvInterestList, interestAdapterViewModelGetInterestAdapter);
        }
    }
    // dirty flag bits: 0x1 cnt, 0x2 viewModel, 0x4 full rebind
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
