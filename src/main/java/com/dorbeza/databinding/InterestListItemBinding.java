/*
 * Abstract binding for one interest_list_item row, built around a single TextView,
 * btnInterestType. It declares a Topic item, an int position and a SubscriptionViewModel (vm) as
 * bindable variables, which a subclass sets. The getters read back the stored values. The static
 * factories inflate or bind the layout through ViewDataBinding.
 */
package com.dorbeza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dorbeza.R;
import com.dorbeza.model.Topic;
import com.dorbeza.viewmodel.SubscriptionViewModel;

public abstract class InterestListItemBinding extends ViewDataBinding {
  @NonNull
  public final TextView btnInterestType;

  /**
   * Written by the subclass's setItem. getItem returns it as is, including null.
   */
  @Bindable
  protected Topic mItem;

  @Bindable
  protected int mPosition;

  /**
   * The row holds a reference to the screen's view model as well as its own Topic and position.
   */
  @Bindable
  protected SubscriptionViewModel mVm;

  /**
   * The one row view is passed in by the subclass. _localFieldCount sizes the table of observed
   * values in ViewDataBinding.
   */
  protected InterestListItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView btnInterestType) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnInterestType = btnInterestType;
  }

  public abstract void setItem(@Nullable Topic item);

  @Nullable
  public Topic getItem() {
    return mItem;
  }

  public abstract void setPosition(int position);

  public int getPosition() {
    return mPosition;
  }

  public abstract void setVm(@Nullable SubscriptionViewModel vm);

  @Nullable
  public SubscriptionViewModel getVm() {
    return mVm;
  }

  /**
   * Uses DataBindingUtil's default component. With attachToRoot true the row is added to root.
   */
  @NonNull
  public static InterestListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static InterestListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static InterestListItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static InterestListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // All inflate paths resolve to R.layout.interest_list_item.
    return ViewDataBinding.<InterestListItemBinding>inflateInternal(inflater, R.layout.interest_list_item, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static InterestListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent, no layout params from a parent are applied.
    return ViewDataBinding.<InterestListItemBinding>inflateInternal(inflater, R.layout.interest_list_item, null, false, component);
  }

  @Deprecated
  @NonNull
  public static InterestListItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view came from interest_list_item, because the binding is found by that
    // layout id.
    return (InterestListItemBinding)bind(component, view, R.layout.interest_list_item);
  }
}
