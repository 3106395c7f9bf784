package com.sollario.reader_sdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.object.content.ContentException;

public class MovableFloatingActionButton extends FloatingActionButton implements View.OnTouchListener {
    private static final String TAG = MovableFloatingActionButton.class.getSimpleName();
    private static float CLICK_DRAG_TOLERANCE; // Often, there will be a slight, unintentional, drag when the user taps the FAB, so we need to account for this.
    private float dX;
    private float dY;
    private float downRawX;
    private float downRawY;
    private boolean mDragEnabled = true;

    public MovableFloatingActionButton(Context context) {
        super(context);
        init(context);
    }

    public MovableFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MovableFloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    protected void init(Context context) {
        setOnTouchListener(this);
        // The tolerance is static and is overwritten from each new instance's context.
        CLICK_DRAG_TOLERANCE = ViewConfiguration.get(context).getScaledTouchSlop(); // Often, there will be a slight, unintentional, drag when the user taps the FAB, so we need to account for this.
    }

    @Override public boolean onTouch(View view, MotionEvent event) {
        boolean result = false;
        try {
            if (mDragEnabled) {
                // This cast needs margin layout params. Other params throw, the failure is
                // reported, and the event falls through to normal handling.
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();
                    // These offsets keep the grab point: the view position minus the finger's raw
                    // screen position. E.g. a view at x 100 with the finger at 130 gives -30, so
                    // moving the finger to 200 places the view at 170 with no jump.
                    dX = view.getX() - downRawX;
                    dY = view.getY() - downRawY;
                    result = true;
                } else if (action == MotionEvent.ACTION_MOVE) {
                    int viewWidth = view.getWidth();
                    int viewHeight = view.getHeight();
                    View viewParent = (View) view.getParent();
                    int parentWidth = viewParent.getWidth();
                    int parentHeight = viewParent.getHeight();
                    float newX = event.getRawX() + dX;
                    // Clamping keeps the button inside the parent's margins. If the parent is too
                    // small, the right and bottom bounds win because they are applied last.
                    newX = Math.max(layoutParams.leftMargin, newX); // Don't allow the FAB past the left hand side of the parent
                    newX = Math.min(parentWidth - viewWidth - layoutParams.rightMargin, newX); // Don't allow the FAB past the right hand side of the parent
                    float newY = event.getRawY() + dY;
                    newY = Math.max(layoutParams.topMargin, newY); // Don't allow the FAB past the top of the parent
                    newY = Math.min(parentHeight - viewHeight - layoutParams.bottomMargin, newY); // Don't allow the FAB past the bottom of the parent
                    // A zero duration moves the view at once.
                    view.animate().x(newX).y(newY).setDuration(0).start();
                    result = true;
                } else if (action == MotionEvent.ACTION_UP) {
                    float upRawX = event.getRawX();
                    float upRawY = event.getRawY();
                    float upDX = upRawX - downRawX;
                    float upDY = upRawY - downRawY;
                    // Movement under the touch slop on both axes counts as a tap, and
                    // performClick's result is returned directly.
                    if (Math.abs(upDX) < CLICK_DRAG_TOLERANCE && Math.abs(upDY) < CLICK_DRAG_TOLERANCE) { // A click
                        return performClick();
                    } else { // A drag
                        // Only drags notify; subclasses override notifyDragComplete to react.
                        notifyDragComplete();
                        result = true;
                    }
                }
            }
        } catch (Throwable e) {
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(e);
            ReaderManager.reportError(contentException);
        }
        // Unhandled events go to the button's normal touch handling. This covers all events when
        // drag is disabled or after a caught failure.
        return result || super.onTouchEvent(event);
    }

    protected void notifyDragComplete() {

    }

    public void enableDrag() {
        mDragEnabled = true;
    }

    public void disableDrag() {
        mDragEnabled = false;
    }
}
