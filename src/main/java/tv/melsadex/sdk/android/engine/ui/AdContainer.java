/*
 * Finds the view group an ad should go in, either from a view bound directly or from a context and
 * view id looked up in an Activity's window. Both are held by weak references, so once the view or
 * activity is garbage collected, lookups return null. An enabled flag gates every lookup: either
 * bind call sets it, and disable hides results without dropping the bindings.
 */
package tv.melsadex.sdk.android.engine.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

import tv.melsadex.logger.ConsoleLog;

/**
 * This class is used to find the ad container view, either from a bound view or by id in an activity
 */
public class AdContainer {
  private WeakReference<Context> contextRef;

  private WeakReference<ViewGroup> containerView;

  private int containerId;

  /**
   * Starts false, so getContainerView returns null until a bind or enable call.
   */
  private boolean enabled = false;

  public void bindContext(Context context, int adContainerId) {
    enabled = true;
    contextRef = new WeakReference<>(context);
    containerId = adContainerId;
  }

  public void bindView(ViewGroup viewGroup) {
    enabled = true;
    containerView = new WeakReference<>(viewGroup);
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void enable() {
    this.enabled = true;
  }

  public void disable() {
    this.enabled = false;
  }

  public ViewGroup getContainerView() {
    if (!enabled) {
      return null;
    }
    // A bound view wins over the id lookup even when both were bound. If its referent has been
    // collected, null is returned with no fallback to the id.
    if (containerView != null) {
      return containerView.get();
    }
    if (contextRef != null) {
      Context context = contextRef.get();
      // instanceof is false for a null referent, so a collected context takes the else branch and
      // logs the not-an-activity warning.
      if (context instanceof Activity) {
        try {
          return findContainerView((Activity) context, containerId);
        } catch (Exception e) {
          ConsoleLog.w("AdContainer", "AdContainer findView failed, stacktrace below");
          e.printStackTrace();
        }
      } else {
        ConsoleLog.w("AdContainer", "Unable to get the AdContainer view from the id, context is not an activity");
      }
    }
    return null;
  }

  private ViewGroup findContainerView(Activity activity, int containerId) {
    ViewGroup view = null;

    // The search starts at the root of the decor view, so it covers the whole window and not only
    // the content layout.
    final View v = activity.getWindow().getDecorView().getRootView().findViewById(containerId);
    // A match that is not a ViewGroup is logged and rejected; both failure cases return null.
    if (v instanceof ViewGroup) {
      view = (ViewGroup) v;
    } else if (v != null) {
      ConsoleLog.w("AdContainer", "AdContainer view is not a ViewGroup, you may want to change that.");
    } else {
      ConsoleLog.d("AdContainer", "AdContainer view not found, is the id present?");
    }
    return view;
  }

}
