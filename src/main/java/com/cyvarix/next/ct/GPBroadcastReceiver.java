package com.cyvarix.next.ct;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.adobe.mobile.Analytics;

/**
 * Holds no state, and each intent is passed on without checking its action.
 */
public class GPBroadcastReceiver extends BroadcastReceiver {
    /*
        Passes the install referrer intent on to Adobe Analytics so that
        the install can be credited to the campaign that delivered it.
  */
  @Override
  public void onReceive(Context context, Intent intent) {
	// if you have custom code in your own onReceive method, make sure you 
	// include the Analytics.processReferrer(context, intent); line.
	Analytics.processReferrer(context, intent);
  }
}
