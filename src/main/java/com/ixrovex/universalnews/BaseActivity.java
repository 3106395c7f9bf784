/*
 * Provides a toolbar-aware base for activities, which inflates each subclass's layout and installs
 * its toolbar as the support action bar. The toolbar is shown or hidden in one of two ways. The
 * immediate way toggles the toolbar container's visibility and sets the content container's top
 * margin to the theme's action bar height or 0. The animated way slides the toolbar by its own
 * height over 200 ms while a ValueAnimator moves the container's top margin between 0 and that
 * height. isToolbarHidden decides whether an animated call does anything, and onResume/onPause
 * report foreground changes to the analytics library.
 */
package com.ixrovex.universalnews;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.R;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.comscore.analytics.comScore;

/**
 *  A base Activity class that sets up the toolbar and its logo.
 */
abstract public class BaseActivity extends AppCompatActivity {
	/**
	 * Null when the layout has no toolbar view; the animation helpers, getToolbar callers and
	 * isToolbarHidden need it set by onCreate first.
	 */
	private Toolbar mToolbar;
	private ImageView mToolbarLogo;
	private String TAG = "BaseActivity";

    /**
     * Layout inflated in onCreate; it must hold the toolbar and logo views for the toolbar methods
     * to find them.
     */
    protected abstract int getLayoutResource();

    /**
     * Animates the container's top margin from the toolbar's current height down to 0, reusing one
     * LayoutParams object and reapplying it on each frame, e.g. a 56 px toolbar over 150 ms steps
     * 56, 40, 19 … 0. The container must sit in a RelativeLayout, or the cast throws
     * ClassCastException.
     */
    private void decreaseMargin(final ViewGroup container, int duration) {
        final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) container.getLayoutParams();
        ValueAnimator valueAnimator = ValueAnimator.ofInt(mToolbar.getHeight(), 0);
        valueAnimator.setDuration(duration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // ofInt yields Integer values; they go through their string form back to int.
                java.lang.String newIndent = valueAnimator.getAnimatedValue().toString();
                int margin = Integer.parseInt(newIndent);
                lp.setMargins(0, margin, 0, 0);
                container.setLayoutParams(lp);
            }
        });

        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        valueAnimator.start();
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    /**
     * Only translates the toolbar, so it stays VISIBLE and laid out; this is why isToolbarHidden
     * also checks translationY. The logo null check gates the whole slide.
     */
    private void hideToolbarWithAnimation() {
        if (mToolbarLogo != null) {
            mToolbar.animate().translationY(-mToolbar.getHeight()).setDuration(200).setListener(new Animator.AnimatorListener() {
                @Override
                    public void onAnimationStart(Animator animation) {

                    }

                @Override
                    public void onAnimationEnd(Animator animation) {
                        mToolbar.animate().cancel(); // Make sure animation is cancelled on end
                    }

                @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }).start();
        }
    }

    /**
     * Removes the toolbar from layout instead of sliding it, the other state isToolbarHidden
     * accepts.
     */
    private void hideToolbarWithoutAnimation() {
        if (mToolbarLogo != null) {
            mToolbar.setVisibility(View.GONE);
        }
    }

    /**
     * Mirror of decreaseMargin: the top margin grows from 0 to the toolbar height, so content
     * moves down as the toolbar slides back in.
     */
    private void increaseMargin(final View view, int duration) {
        final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, mToolbar.getHeight());
        valueAnimator.setDuration(duration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                java.lang.String newIndent = valueAnimator.getAnimatedValue().toString();
                int margin = Integer.parseInt(newIndent);
                lp.setMargins(0, margin, 0, 0);
                view.setLayoutParams(lp);
            }
        });
        valueAnimator.start();
    }

    /**
     * Hidden means GONE or slid up by exactly its height after truncating translationY to int,
     * e.g. height 56 and translationY -56.0 is hidden, mid-slide -30.5 is not.
     */
    private boolean isToolbarHidden() {
        return mToolbar.getVisibility() == View.GONE ? true : ((int)mToolbar.getTranslationY() == -mToolbar.getHeight() ? true : false); 
    }

    /**
     * setContentView must come before the findViewById calls. The action bar is configured only
     * when a toolbar exists; the title is turned off while home/up is shown.
     */
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(getLayoutResource());

        mToolbar = (Toolbar) findViewById(com.urbanairship.R.id.toolbar);
        mToolbarLogo = (ImageView) findViewById(com.cyvarix.next.ct.R.id.toolbar_logo);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
	}

    /**
     * Paired with onResume, so the analytics library sees each background transition.
     */
    @Override protected void onPause() {
        super.onPause();
        //Stop IM Measurement
        comScore.onExitForeground();
    }

    @Override protected void onResume() {
        super.onResume();

        //Start IM Measurement
        comScore.onEnterForeground();
    }

    /**
     * Level is an alpha from 0 (transparent) to 1 (opaque); onCreate must have found the logo
     * view.
     */
    public void setToolbarLogoTransparency(float level) {
        mToolbarLogo.setAlpha(level);
    }

    /**
     * Returns the translation to 0, undoing hideToolbarWithAnimation; duration matches the 200 ms
     * margin animation.
     */
    private void showToolbarWithAnimation() {
        if (mToolbarLogo != null) {
            mToolbar.animate().translationY(0).setDuration(200).setListener(new Animator.AnimatorListener() {
                @Override
                    public void onAnimationStart(Animator animation) {

                    }

                @Override
                    public void onAnimationEnd(Animator animation) {
                        mToolbar.animate().cancel(); // Make sure animation is cancelled on end
                    }

                @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }).start();
        }
    }

    /**
     * Restores visibility after hideToolbarWithoutAnimation.
     */
    private void showToolbarWithoutAnimation() {
        if (mToolbarLogo != null) {
            mToolbar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Immediate show: reads actionBarSize from the theme as pixels (e.g. 56 dp at density 2 gives
     * 112) and uses it as the container's top margin so content starts below the toolbar. The
     * TypedArray is recycled once the value is read.
     */
    public void showToolbar() {
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.container);
        findViewById(com.cyvarix.next.ct.R.id.toolbar_container).setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) frameLayout.getLayoutParams();

        // Get the ActionBar height dynamically
        TypedArray styledAttributes = getTheme().obtainStyledAttributes(
                new int[] { android.R.attr.actionBarSize });
        int mActionBarSize = (int) styledAttributes.getDimension(0, 0);
        styledAttributes.recycle();

        layoutParams.setMargins(0,mActionBarSize,0,0);
        frameLayout.setLayoutParams(layoutParams);
    }

    /**
     * Immediate hide: the container moves up to the top edge once the toolbar container is GONE.
     */
    public void hideToolbar() {
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.container);
        findViewById(com.cyvarix.next.ct.R.id.toolbar_container).setVisibility(View.GONE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) frameLayout.getLayoutParams();
        layoutParams.setMargins(0,0,0,0);
        frameLayout.setLayoutParams(layoutParams);
    }

	/**
     *  Show toolbar with animation - Increase margin of the container.
     *
     *  @param containerId
     *  The Id of the container to which margin needs to be applied.
     */

    public void showToolbar(int containerId) {
        // Runs only from a hidden state, so repeated calls do not restart the slide.
        if (isToolbarHidden()) {
            ViewGroup container = (ViewGroup) findViewById(containerId);
            // instanceof is also false when findViewById returns null, so a missing id falls back
            // to the immediate show.
            if (container instanceof FrameLayout) {
                showToolbarWithAnimation();
                increaseMargin(container, 200);
            } else {
                Log.e(TAG, ":: Unable to apply animation, Container id: " + containerId + " is invalid or found container cannot be casted to FrameLayout");
                showToolbarWithoutAnimation();
            }
        }
    }

    /**
     *  Hide toolbar with animation - Decrease margin of the container.
     *
     *  @param containerId
     *  The Id of the container to which margin needs to be applied.
     */

	public void hideToolbar(final int containerId, long delay) {
        // The container type is checked now, but the slide and margin animation run only after
        // delay ms, and run() looks the container up again. The margin animation (150 ms) finishes
        // before the 200 ms slide.
        if (!isToolbarHidden()) {
            if ((ViewGroup) findViewById(containerId) instanceof FrameLayout) {
                // new Handler() binds to the calling thread's Looper, so this must be called on
                // the UI thread or another looper thread.
                new Handler().postDelayed(new Runnable() {
                    @Override 
                    public void run() {
                        decreaseMargin((ViewGroup) findViewById(containerId), 150);
                        hideToolbarWithAnimation();
                    }
                }, delay);
            } else {
                Log.e(TAG, ":: Unable to apply animation, Container id: " + containerId + " is invalid or found container cannot be casted to FrameLayout");
                hideToolbarWithoutAnimation();
            }
        }
	}

    public void showToolbarLogo() {
        mToolbarLogo.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE keeps the logo's space in the toolbar, unlike GONE.
     */
    public void hideToolbarLogo() {
        mToolbarLogo.setVisibility(View.INVISIBLE);
	}
}
