/*
 * Abstract binding for the fragment_news_subscription screen. It exposes its toolbar, images, text
 * views, the continue button, the topic container and the RecyclerView as public final fields. It
 * declares a TopicsCount (cnt) and a SubscriptionViewModel as bindable variables. The static
 * factories inflate or bind the layout through ViewDataBinding, and the subclass implements the
 * setters that write mCnt and mViewModel. A fragment typically inflates it, sets the view model,
 * and lets the subclass hand the view model's adapter to rvInterestList.
 */
package com.dorbeza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dorbeza.R;
import com.dorbeza.model.TopicsCount;
import com.dorbeza.viewmodel.SubscriptionViewModel;

public abstract class FragmentNewsSubscriptionBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout btnContinue;

  @NonNull
  public final TextView btnText;

  @NonNull
  public final ImageView cityscape;

  @NonNull
  public final ConstraintLayout csOnboardingContainer;

  @NonNull
  public final ImageView forYouLogo;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final LinearLayout lrViewTopics;

  @NonNull
  public final ConstraintLayout relativeLayout;

  @NonNull
  public final RecyclerView rvInterestList;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView topicSelectionCount;

  @NonNull
  public final TextView tvSkip;

  @NonNull
  public final TextView welcomeDesc;

  @NonNull
  public final TextView welcomeNote;

  /**
   * Written only by the subclass setter. getCnt returns it unchanged, possibly null.
   */
  @Bindable
  protected TopicsCount mCnt;

  /**
   * The subclass reads this field in executeBindings to obtain the RecyclerView's adapter. A null
   * value leaves no adapter to pass.
   */
  @Bindable
  protected SubscriptionViewModel mViewModel;

  /**
   * Each argument is stored in the same-named field. The subclass passes the views in this
   * parameter order, not in the order of its internal slots, so the two lists must stay aligned.
   */
  protected FragmentNewsSubscriptionBinding(Object _bindingComponent, View _root,
      int _localFieldCount, LinearLayout btnContinue, TextView btnText, ImageView cityscape,
      ConstraintLayout csOnboardingContainer, ImageView forYouLogo, ImageView logo,
      LinearLayout lrViewTopics, ConstraintLayout relativeLayout, RecyclerView rvInterestList,
      Toolbar toolbar, TextView topicSelectionCount, TextView tvSkip, TextView welcomeDesc,
      TextView welcomeNote) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnContinue = btnContinue;
    this.btnText = btnText;
    this.cityscape = cityscape;
    this.csOnboardingContainer = csOnboardingContainer;
    this.forYouLogo = forYouLogo;
    this.logo = logo;
    this.lrViewTopics = lrViewTopics;
    this.relativeLayout = relativeLayout;
    this.rvInterestList = rvInterestList;
    this.toolbar = toolbar;
    this.topicSelectionCount = topicSelectionCount;
    this.tvSkip = tvSkip;
    this.welcomeDesc = welcomeDesc;
    this.welcomeNote = welcomeNote;
  }

  /**
   * Abstract so the subclass decides whether setting cnt marks anything dirty.
   */
  public abstract void setCnt(@Nullable TopicsCount Cnt);

  @Nullable
  public TopicsCount getCnt() {
    return mCnt;
  }

  /**
   * The subclass records the change and requests a rebind, which is how the adapter reaches
   * rvInterestList.
   */
  public abstract void setViewModel(@Nullable SubscriptionViewModel viewModel);

  @Nullable
  public SubscriptionViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * These overloads use DataBindingUtil's default component. With attachToRoot true the inflated
   * screen is added to root.
   */
  @NonNull
  public static FragmentNewsSubscriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentNewsSubscriptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentNewsSubscriptionBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentNewsSubscriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Every inflate path ends here with R.layout.fragment_news_subscription. The returned object
    // is the concrete subclass that ViewDataBinding creates for that layout.
    return ViewDataBinding.<FragmentNewsSubscriptionBinding>inflateInternal(inflater, R.layout.fragment_news_subscription, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static FragmentNewsSubscriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and no attachment, so no parent layout params are applied.
    return ViewDataBinding.<FragmentNewsSubscriptionBinding>inflateInternal(inflater, R.layout.fragment_news_subscription, null, false, component);
  }

  @Deprecated
  @NonNull
  public static FragmentNewsSubscriptionBinding bind(@NonNull View view, @Nullable Object component)
  {
    // Valid only for a view inflated from fragment_news_subscription, because the lookup is keyed
    // by that layout id.
    return (FragmentNewsSubscriptionBinding)bind(component, view, R.layout.fragment_news_subscription);
  }
}
