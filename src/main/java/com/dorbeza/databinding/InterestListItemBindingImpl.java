/*
 * Binds one topic to a single TextView button in an interest list row and routes its clicks to a
 * subscription view model. Setters store vm, item or position, set one dirty bit each and request
 * a rebind. executeBindings then takes and clears the bits under the lock and pushes the topic's
 * title and selected state to the button. The click listener is attached once, on the first full
 * bind, and reads the current fields at click time, so later vm or position changes need no view
 * update.
 */
package com.dorbeza.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.dorbeza.binding.NewsSubscriptionBindingKt;
import com.dorbeza.generated.callback.OnClickListener;
import com.dorbeza.model.Topic;
import com.dorbeza.viewmodel.SubscriptionViewModel;

public class InterestListItemBindingImpl extends InterestListItemBinding implements OnClickListener.Listener {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    /**
     * Created once in the constructor with source id 1; the same listener instance is reused by
     * every bind.
     */
    private final View.OnClickListener mCallback1;

    public InterestListItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Maps one view from the root; index 0 of the result is the TextView handed to the base
        // class as btnInterestType.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }
    private InterestListItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (TextView) bindings[0]
            );
        this.btnInterestType.setTag(null);
        setRootTag(root);
        mCallback1 = new OnClickListener(this, 1);
        // Schedules the first bind; until it runs, hasPendingBindings reports true.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the flags rather than ORing them. 0x8 alone triggers every branch in
                // executeBindings, because the text branch tests 0xa, which includes 0x8.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, including the vm or position bits that change no
            // view.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        // Ids 9, 4 and 6 go to setVm, setItem and setPosition; any other id leaves everything
        // unchanged and returns false.
        boolean variableSet = true;
        if (9 == variableId) {
            setVm((SubscriptionViewModel) variable);
        }
        else if (4 == variableId) {
            setItem((Topic) variable);
        }
        else if (6 == variableId) {
            setPosition((Integer) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setVm(SubscriptionViewModel Vm) {
        this.mVm = Vm;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(9);
        // Bit 0x1 is never tested in executeBindings, so this rebind changes no view; the click
        // callback sees the new vm by reading mVm directly.
        super.requestRebind();
    }
    @Override
    public void setItem(Topic Item) {
        this.mItem = Item;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }
    @Override
    public void setPosition(int Position) {
        this.mPosition = Position;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(6);
        // As with vm, bit 0x4 drives no view; the new position only matters at click time.
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The constructor declares no observable fields (count 0), so no field change ever asks
        // for a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are read and cleared in one locked step. A setter that runs during the bind
        // then sets a fresh bit and schedules another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        SubscriptionViewModel vm = mVm;
        Topic item = mItem;
        int position = mPosition;
        boolean itemIsSelected = false;
        String itemTopicTitle = null;

        // 0xa means item (0x2) or full bind (0x8). A null item leaves the title null and the
        // selection false, so the button is cleared and shown unselected.
        if ((dirtyFlags & 0xaL) != 0) {



                if (item != null) {
                    // read item.topicTitle
                    itemTopicTitle = item.getTopicTitle();
                    // read item.isSelected()
                    itemIsSelected = item.isSelected();
                }
        }
        // The listener is set only on the full-bind pass; it never needs rebinding because it
        // reads its fields live.
        if ((dirtyFlags & 0x8L) != 0) {

            this.btnInterestType.setOnClickListener(mCallback1);
        }
        if ((dirtyFlags & 0xaL) != 0) {

            TextViewBindingAdapter.setText(this.btnInterestType, itemTopicTitle);
            // Background and text color both follow the same isSelected value, so they always
            // change together.
            NewsSubscriptionBindingKt.changeSelectionBackground(this.btnInterestType, itemIsSelected);
            NewsSubscriptionBindingKt.changeTxtColor(this.btnInterestType, itemIsSelected);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId , View callbackArg_0) {
        // localize variables for thread safety
        // item
        Topic item = mItem;
        // vm
        SubscriptionViewModel vm = mVm;
        // position
        int position = mPosition;

        // vm != null
        boolean vmJavaLangObjectNull = (vm) != (null);
        // Without a vm the click is dropped; item may still be null and is passed on as is.
        if (vmJavaLangObjectNull) {




            vm.clickListener(item, position);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): vm
        flag 1 (0x2L): item
        flag 2 (0x4L): position
        flag 3 (0x8L): null
    flag mapping end*/
}
