/*
 * Shows a row of tappable dot images, one per page, and tints the dot for the current page. Every
 * constructor calls init, which inflates the layout into this view, finds the dot container, sets
 * default colour and image, and reads any XML attributes. Callers then call setup, which stores
 * the page count, current page and listener, rebuilds the dots through createIndicators and tints
 * one through setCurrentPage. Each dot carries its index as its tag, so a tap goes through
 * handleDotClick to DotListener with that index. Failures are caught and passed to
 * ReaderManager.reportError, never thrown.
 */
package com.sollario.reader_sdk.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.object.content.ContentException;

/*
    Uses the following parts from R.styleable:

    DotProgressBar_backgroundDrawable    (Drawable ID)
    DotProgressBar_dotColour             (colour)
    DotProgressBar_dotBaseImage          (Drawable ID)

*/
public class DotProgressBar extends RelativeLayout {

    /**
     * Receives the zero-based index of the tapped dot, read from that dot's tag.
     */
    public interface DotListener{
        public void clickedDot(int position);
    }

    private static final String TAG = "DotProgressBar";

    protected DotListener mDotListener;
    protected ViewGroup mContainer;
    /**
     * One listener shared by every dot; createIndicators reads it when building dots, so dots
     * built after onDestroy get no listener.
     */
    protected OnClickListener mDotClickListener;
    protected int mDotHighlightColour;
    protected int mDotImageResource;
    /**
     * Number of dots createIndicators builds; zero or a negative value builds none.
     */
    protected int mPageCount;
    /**
     * Index of the tinted dot; setCurrentPage reads it to clear the old tint before overwriting
     * it.
     */
    protected int mCurrentPage = 0;

    public DotProgressBar(Context context) {
        super(context);
        init(context, null);
    }

    public DotProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public DotProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @SuppressLint("NewApi")
    public DotProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Clears the container and adds mPageCount dots; does nothing if the container was never found
     * or was released by onDestroy.
     */
    protected void createIndicators(){
        try {
            if (mContainer != null){
                mContainer.removeAllViews();
                if (mPageCount > 0){
                    //Create LayoutParams
                    int dotWidth = getResources().getDimensionPixelSize(R.dimen.dotProgress_dotWidth);
                    int dotHeight = getResources().getDimensionPixelSize(R.dimen.dotProgress_dotHeight);

                    int marginLeft = getResources().getDimensionPixelSize(R.dimen.dotProgress_dotMarginLeft);
                    int marginRight = getResources().getDimensionPixelSize(R.dimen.dotProgress_dotMarginRight);
                    int marginTop = getResources().getDimensionPixelSize(R.dimen.dotProgress_dotMarginTop);
                    int marginBottom = getResources().getDimensionPixelSize(R.dimen.dotProgress_dotMarginBottom);

                    // A single LayoutParams instance is given to all dots, so a change to it
                    // affects every dot.
                    LinearLayoutCompat.LayoutParams imageParams = new LinearLayoutCompat.LayoutParams(dotWidth, dotHeight);
                    imageParams.setMargins(marginLeft, marginTop, marginRight, marginBottom);
                    imageParams.gravity = Gravity.CENTER_VERTICAL;

                    //Create the [X] number of dots
                    for (int i=0; i<mPageCount; i++){
                        //ImageView
                        ImageView dot = new ImageView(getContext());
                        dot.setImageResource(mDotImageResource);
                        dot.setLayoutParams(imageParams);
                        // The index is stored as an Integer tag, which handleDotClick requires;
                        // for example the third dot gets tag 2.
                        dot.setTag(i);
                        dot.setOnClickListener(mDotClickListener);

                        //Add to Container
                        mContainer.addView(dot);
                    }
                }
            }
        } catch (Throwable e){
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));
        }
    }

    public int getDotHighlightColour() {
        return mDotHighlightColour;
    }

    /**
     * Views whose tag is not an Integer are ignored, and nothing fires when no listener is set.
     */
    protected void handleDotClick(View v){
        try {
            Object tag = v.getTag();
            if (tag instanceof Integer){
                //Cast
                Integer page = (Integer)tag;

                //Fire listener
                if (mDotListener != null) mDotListener.clickedDot(page);
            }
        } catch (Throwable e){
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));
        }
    }

    protected void init(Context context, AttributeSet attrs){
        try {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With attachToRoot true the returned view is this layout itself, so the lookup below
            // searches the inflated children.
            final View view = inflater.inflate(R.layout.widget_dot_progress, this, true);
            if (view != null){
                //Get reference
                mContainer = view.findViewById(R.id.dotProgress_container);

                //Assign listener
                mDotClickListener = this::handleDotClick;

                //Set defaults
                mDotHighlightColour = getResources().getColor(com.pdftron.pdf.tools.R.color.gray850);
                mDotImageResource = R.drawable.dotprogress_dot;

                //Read attributes
                if (mContainer != null) {
                    if (attrs != null){
                        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DotProgressBar, 0, 0);
                        try {
                            //DotProgressBar_backgroundDrawable (Type: Drawable ID, Default: none)
                            int drawableId = ta.getResourceId(R.styleable.DotProgressBar_backgroundDrawable, 0);
                            // When the attribute is absent the id is 0, which removes the
                            // container's background.
                            mContainer.setBackgroundResource(drawableId);

                            //DotProgressBar_dotColour (Type: colour, Default: gray850)
                            int dotHighlightColour = ta.getColor(R.styleable.DotProgressBar_dotColour, 0);
                            // A colour of 0 counts as "not set", so fully transparent black cannot
                            // be chosen from XML; setDotHighlightColour can set it.
                            if (dotHighlightColour != 0) mDotHighlightColour = dotHighlightColour;

                            //DotProgressBar_dotBaseImage (Type: Drawable ID, Default: none)
                            int imageResourceId = ta.getResourceId(R.styleable.DotProgressBar_dotBaseImage, 0);
                            if (imageResourceId != 0) mDotImageResource = imageResourceId;
                        } catch (Throwable e){
                            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));
                        } finally {
                            // Recycled in finally so the TypedArray is released even when reading
                            // an attribute fails.
                            ta.recycle();
                        }
                    }
                }

            }
        } catch (Throwable e){
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));
        }
    }

    /**
     * After this the container is null, so createIndicators and setCurrentPage do nothing until a
     * new instance is built.
     */
    public void onDestroy(){
        mDotListener = null;
        mContainer.removeAllViews();
        mContainer = null;
        mDotClickListener = null;
    }

    /**
     * Clears the tint on the dot at mCurrentPage, then tints the dot at index with SRC_ATOP, which
     * keeps the dot's shape but replaces its colour. Example: five dots, current 1,
     * setCurrentPage(3) clears dot 1 and tints dot 3. An out-of-range index finds no child, so
     * nothing is tinted, yet it is still recorded.
     */
    public void setCurrentPage(int index){
        try {
            if (mContainer != null){
                //Remove highlight for old child
                View child = mContainer.getChildAt(mCurrentPage);
                if (child instanceof ImageView){
                    //Cast ImageView
                    ImageView dot = (ImageView)child;
                    //Remove color filter
                    dot.clearColorFilter();
                }
                //Record new page
                mCurrentPage = index;
                //Highlight new child
                child = mContainer.getChildAt(index);
                if (child instanceof ImageView){
                    //Cast ImageView
                    ImageView dot = (ImageView)child;
                    //Set color filter
                    dot.setColorFilter(mDotHighlightColour, PorterDuff.Mode.SRC_ATOP);
                }
            }
        } catch (Throwable e){
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));
        }
    }

    /**
     * Only affects later setCurrentPage calls; the dot already tinted keeps its old colour.
     */
    public void setDotHighlightColour(int color){
        mDotHighlightColour = color;
    }

    /**
     * The dots must be rebuilt before setCurrentPage so that the child at pageCurrent exists; the
     * old highlight was already discarded with the removed views.
     */
    public void setup(int pageCurrent, int pageCount, DotListener listener){
        try {
            mCurrentPage = pageCurrent;
            mPageCount = pageCount;
            mDotListener = listener;
            createIndicators();
            setCurrentPage(mCurrentPage);
        } catch (Throwable e){
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));
        }
    }

}
