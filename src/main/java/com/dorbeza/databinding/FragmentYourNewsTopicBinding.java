/*
 * Abstract binding for the fragment_your_news_topic layout. It exposes the ConstraintLayout root
 * and the interest RecyclerView, and declares a TopicsCount (cnt) and a
 * TopicCustomizationViewModel as bindable variables. The static factories inflate or bind the
 * layout through ViewDataBinding, and a subclass implements the two setters. The getters return
 * whatever those setters last stored.
 */
package com.dorbeza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dorbeza.R;
import com.dorbeza.model.TopicsCount;
import com.dorbeza.viewmodel.TopicCustomizationViewModel;

public abstract class FragmentYourNewsTopicBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout relativeLayout;

  @NonNull
  public final RecyclerView rvInterestList;

  /**
   * Set only through the subclass setter; it may be null.
   */
  @Bindable
  protected TopicsCount mCnt;

  /**
   * Exposed through getViewModel for code that holds the binding. Nothing in this class reads it.
   */
  @Bindable
  protected TopicCustomizationViewModel mViewModel;

  /**
   * Stores the two views supplied by the subclass. _localFieldCount sizes the base class's table
   * of observed values.
   */
  protected FragmentYourNewsTopicBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ConstraintLayout relativeLayout, RecyclerView rvInterestList) {
    super(_bindingComponent, _root, _localFieldCount);
    this.relativeLayout = relativeLayout;
    this.rvInterestList = rvInterestList;
  }

  /**
   * Abstract, so the subclass decides whether a new value schedules any rebinding.
   */
  public abstract void setCnt(@Nullable TopicsCount Cnt);

  @Nullable
  public TopicsCount getCnt() {
    return mCnt;
  }

  public abstract void setViewModel(@Nullable TopicCustomizationViewModel viewModel);

  @Nullable
  public TopicCustomizationViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * These overloads fill in DataBindingUtil's default component. When attachToRoot is true the new
   * view is added to root.
   */
  @NonNull
  public static FragmentYourNewsTopicBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentYourNewsTopicBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentYourNewsTopicBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentYourNewsTopicBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Each inflate variant ends here with R.layout.fragment_your_news_topic.
    return ViewDataBinding.<FragmentYourNewsTopicBinding>inflateInternal(inflater, R.layout.fragment_your_news_topic, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static FragmentYourNewsTopicBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes no parent, so the root gets no layout params from one.
    return ViewDataBinding.<FragmentYourNewsTopicBinding>inflateInternal(inflater, R.layout.fragment_your_news_topic, null, false, component);
  }

  @Deprecated
  @NonNull
  public static FragmentYourNewsTopicBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast only works for a view inflated from fragment_your_news_topic.
    return (FragmentYourNewsTopicBinding)bind(component, view, R.layout.fragment_your_news_topic);
  }
}
