/*
 * Shows a full-screen busy indicator from the busy layout and keeps its root view.
 * fadeOutProgressBar can then fade the logo and spinner out, and showOffline reveals the offline
 * message.
 */
package com.ixrovex.universalnews;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.cyvarix.next.ct.R;

/**
 *  A fragment that simply shows a busy indicator.  Fades out when hidden.
 */
public class BusyFragment extends Fragment {
    private View mRootView;

	 /**
	  * Builds one 1-second fade from opaque to transparent, shared by the logo and the spinner.
	  * setFillAfter keeps both transparent afterwards even though their visibility never changes.
	  * A null root is ignored.
	  */
	 public static void fadeOutProgressBar(View v)
    {
    	Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setDuration(1000);
    	 
        fadeOut.setFillAfter(true);
    	 	if(v != null)
    	 	{
       	v.findViewById(R.id.centered_logo).startAnimation(fadeOut);
    	v.findViewById(R.id.busy_progress).startAnimation(fadeOut);
    	 	} 	
    }


   /**
    * Does nothing until onCreateView has stored the root view.
    */
   public void fadeOutProgressBar()
   {
	   
	   fadeOutProgressBar(mRootView);
   }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.busy, container, false);
        return mRootView;
    }

    /**
     * Both checks are needed: the view may not be created yet, and the layout may lack an offline
     * view.
     */
    public void showOffline () {
        if (mRootView != null && mRootView.findViewById(R.id.offline) != null) {
            mRootView.findViewById(R.id.offline).setVisibility(View.VISIBLE);
        }
    }
}
