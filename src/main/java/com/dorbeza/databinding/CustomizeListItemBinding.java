/*
 * Abstract binding for the customize_list_item row layout. It holds the row's LinearLayout and
 * TextView and declares an Interest (item1) and an int (position1) as bindable variables. The
 * static factories inflate or bind that layout through ViewDataBinding, which returns the concrete
 * subclass that implements the setters. The getters only read the protected fields that the
 * subclass setters write.
 */
package com.dorbeza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dorbeza.R;
import com.dorbeza.model.Interest;

public abstract class CustomizeListItemBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout interestItem;

  @NonNull
  public final TextView txtInterest;

  @Bindable
  protected Interest mItem1;

  @Bindable
  protected int mPosition1;

  /**
   * The views arrive already found by the subclass. _localFieldCount tells the base class how many
   * observable values it may track listeners for.
   */
  protected CustomizeListItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout interestItem, TextView txtInterest) {
    super(_bindingComponent, _root, _localFieldCount);
    this.interestItem = interestItem;
    this.txtInterest = txtInterest;
  }

  /**
   * Left abstract so the implementation can record the change and schedule a rebind. getItem1 just
   * returns whatever was last stored, which may be null.
   */
  public abstract void setItem1(@Nullable Interest item);

  @Nullable
  public Interest getItem1() {
    return mItem1;
  }

  public abstract void setPosition1(int position);

  public int getPosition1() {
    return mPosition1;
  }

  /**
   * Both convenience overloads pass DataBindingUtil's default component. attachToRoot works as in
   * LayoutInflater, adding the row to root when true.
   */
  @NonNull
  public static CustomizeListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static CustomizeListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static CustomizeListItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static CustomizeListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<CustomizeListItemBinding>inflateInternal(inflater, R.layout.customize_list_item, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static CustomizeListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent and no attachment, the returned root view gets no layout params from a
    // parent.
    return ViewDataBinding.<CustomizeListItemBinding>inflateInternal(inflater, R.layout.customize_list_item, null, false, component);
  }

  @Deprecated
  @NonNull
  public static CustomizeListItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only when the view was inflated from customize_list_item, since the lookup is
    // keyed by that layout id.
    return (CustomizeListItemBinding)bind(component, view, R.layout.customize_list_item);
  }
}
