/*
 * Extends the app bar with a toolbar, a main tab strip and a trending bar, and animates showing or
 * hiding the tab strip by changing this layout's measured height. startAnimation records a time
 * window and a start and end fraction. On each frame, onMeasure adds that fraction of the tab
 * strip's height to the full height and posts another requestLayout until the window ends.
 * stopAnimation then applies the final visibility. During the run, onLayout pins the tab strip to
 * the bottom edge, and the drawing order draws it first so the other children paint over it.
 */
package com.evrerel.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import kotlin.math.max
import kotlin.math.min

class AppBarLayoutWithTabs @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppBarLayout(context, attrs) {

    /**
     * PENDING is set by startAnimation and becomes RUNNING only in the next onMeasure, after a
     * full measure has stored originalHeight.
     */
    private enum class AnimationStatus { STOPPED, PENDING, RUNNING }

    private val animationDurationMs = 250
    private var animationStatus = AnimationStatus.STOPPED
    private var targetVisibility = View.GONE
    /**
     * Full height measured with the tab strip INVISIBLE, so it still counts the strip's height;
     * the animated height is offset from it.
     */
    private var originalHeight = 0
    private var startTime = 0L
    private var stopTime = 0L
    /**
     * Fraction of the tab strip's height added to originalHeight: -1 means the strip is fully
     * collapsed and 0 means fully shown.
     */
    private var fromValue = 0F
    private var toValue = 0F

    lateinit var toolbar: Toolbar
    lateinit var tabLayout: MainTabLayout
    lateinit var trendingBarContainerLayout: ConstraintLayout
    lateinit var trendingTabLayout: MainTabLayout
    lateinit var trendingTitleTabLayout: MainTabLayout

    /**
     * Without this flag, the framework does not call getChildDrawingOrder.
     */
    init {
        isChildrenDrawingOrderEnabled = true
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The third child is only checked by the cast below, which throws ClassCastException if it
        // is not a ConstraintLayout; inside it, child 0 is the title strip and child 1 the
        // trending strip.
        if (childCount != 3 || (getChildAt(0) !is Toolbar) || (getChildAt(1) !is MainTabLayout))
            throw IllegalStateException("Must be 3 children: 0 - Toolbar, 1 - MainTabLayout, 2 - TrendingLayout")
        toolbar = getChildAt(0) as Toolbar
        tabLayout = getChildAt(1) as MainTabLayout
        trendingBarContainerLayout = getChildAt(2) as ConstraintLayout
        trendingTitleTabLayout = trendingBarContainerLayout.getChildAt(0) as MainTabLayout
        trendingTabLayout = trendingBarContainerLayout.getChildAt(1) as MainTabLayout
    }

    fun showTabLayout() = startAnimation(View.VISIBLE, -1f, 0f)

    fun hideTabLayout() = startAnimation(View.GONE, 0f, -1f)

    fun showTrendingBar() = modifyTrendingBarVisibility(View.VISIBLE, true)

    fun hideTrendingBar() = modifyTrendingBarVisibility(View.GONE, false)

    private fun modifyTrendingBarVisibility(visibility: Int, isEnabled: Boolean) {
        when (visibility) {
            View.VISIBLE -> if (trendingTabLayout.tabCount > 0)
                applyTrendingBarVisibility(visibility, isEnabled)
            else
                // Don't show trending bar if there is no tabs
                applyTrendingBarVisibility(View.GONE, false)
            else -> applyTrendingBarVisibility(visibility, isEnabled)
        }
    }

    private fun applyTrendingBarVisibility(visibility: Int, isEnabled: Boolean) {
        trendingBarContainerLayout.visibility = visibility
        trendingBarContainerLayout.isEnabled = isEnabled
    }

    /**
     * Set by setTabs so that the next animated onMeasure measures the children again and picks up
     * the tab strip's new height.
     */
    private var tabsWasChanged = false

    private fun startAnimation(targetVisibility: Int, fromVal: Float, toVal: Float) {
        val layout = tabLayout ?: return
        // Ignores a request when the strip already has that visibility or a run toward the same
        // target is in progress; a request for the opposite target mid-run reverses it.
        if (layout.visibility == targetVisibility || animationStatus == AnimationStatus.RUNNING && this.targetVisibility == targetVisibility)
            return
        val curTime = System.currentTimeMillis()
        val progress = if (animationStatus != AnimationStatus.RUNNING) 1f
        else if (stopTime <= startTime) 1f
        else max(0f, min(1f, (curTime - startTime) / (stopTime - startTime).toFloat()))
        // Starting from rest, all three strips go INVISIBLE rather than GONE so the full measure
        // still includes their height; they stay disabled until stopAnimation.
        if (animationStatus != AnimationStatus.RUNNING) {
            layout.visibility = View.INVISIBLE
            layout.isEnabled = false
            trendingTabLayout.visibility = View.INVISIBLE
            trendingTabLayout.isEnabled = false
            trendingTitleTabLayout.visibility = View.INVISIBLE
            trendingTitleTabLayout.isEnabled = false
            animationStatus = AnimationStatus.PENDING
        }
        this.targetVisibility = targetVisibility
        // When reversing mid-run, progress is the fraction of time elapsed. Reversing 100 ms into a
        // 250 ms run gives progress 0.4, so the new run lasts 100 ms and starts 0.6 of the way
        // from fromVal to toVal.
        fromValue = fromVal + (toVal - fromVal) * (1 - progress)
        toValue = toVal
        startTime = curTime
        // A fresh start has progress 1 and gets the full 250 ms.
        stopTime = curTime + (animationDurationMs * progress).toLong()
        // Reversing at the very instant a run started gives progress 0 and a zero-length window,
        // so it finishes at once.
        if (stopTime <= curTime) {
            stopAnimation()
        } else {
            requestLayout()
        }
    }

    /**
     * Each strip is enabled only when the target is VISIBLE.
     */
    private fun stopAnimation() {
        val layout = tabLayout ?: return
        layout.visibility = targetVisibility
        layout.isEnabled = targetVisibility == View.VISIBLE
        animationStatus = AnimationStatus.STOPPED
        trendingTabLayout.visibility = targetVisibility
        trendingTabLayout.isEnabled = targetVisibility == View.VISIBLE
        trendingTitleTabLayout.visibility = targetVisibility
        trendingTitleTabLayout.isEnabled = targetVisibility == View.VISIBLE
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        val tabLayout = this.tabLayout
        // Places the strip's bottom at the layout's bottom minus padding and the strip's bottom
        // margin, so it stays at the bottom edge while the height changes.
        if (animationStatus == AnimationStatus.RUNNING && tabLayout != null) {
            val margin = (tabLayout.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
            val paddingBottom = paddingBottom
            val top = b - t - paddingBottom - margin - tabLayout.measuredHeight
            tabLayout.layout(tabLayout.left, top, tabLayout.right, top + tabLayout.measuredHeight)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // A full measure runs when idle or when the toolbar itself needs layout; during a run,
        // other passes keep the stored originalHeight.
        if (animationStatus != AnimationStatus.RUNNING || toolbar.isLayoutRequested) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            originalHeight = measuredHeight
            if (animationStatus == AnimationStatus.PENDING)
                animationStatus = AnimationStatus.RUNNING
        }
        val tabLayout = this.tabLayout
        if (animationStatus == AnimationStatus.RUNNING && tabLayout != null && stopTime > startTime) {
            val curTime = System.currentTimeMillis()
            if (curTime < stopTime) {
                // Showing runs from -1 to 0, so halfway through the value is -0.5; with a 48 px
                // strip and originalHeight 200, the measured height is 176.
                val progress = fromValue + (toValue - fromValue) * ((curTime - startTime) / (stopTime - startTime).toFloat())
                if (tabsWasChanged) super.onMeasure(widthMeasureSpec, heightMeasureSpec)
                setMeasuredDimension(measuredWidth, (originalHeight + tabLayout.measuredHeight * progress).toInt())
                // Measuring again on the next frame is what moves the animation forward, since
                // nothing else drives it.
                postOnAnimation {
                    requestLayout()
                }
            } else {
                // Once the window has passed, the final visibility is applied and the layout is
                // measured normally.
                stopAnimation()
                super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            }
        }
        tabsWasChanged = false
    }

    private var drawingOrder: IntArray? = null

    override fun getChildDrawingOrder(childCount: Int, index: Int): Int {
        val ordering = drawingOrder ?: IntArray(0)
        // The cache is rebuilt whenever the child count differs from its size.
        if (ordering.size != childCount) {
            var tabLayoutPos = -1
            for (i in 0 until childCount) {
                if (getChildAt(i) == tabLayout) {
                    tabLayoutPos = i
                    break
                }
            }
            if (tabLayoutPos < 0) {
                val result = IntArray(childCount)
                for (i in 0 until childCount)
                    result[i] = i
                drawingOrder = result
            } else {
                val result = IntArray(childCount)
                for (i in 0 until childCount)
                    // With the strip at index 1, as onFinishInflate requires, the order is [1, 0,
                    // 2]: the strip is drawn first, then the toolbar and the trending bar.
                    result[i] = if (i < tabLayoutPos) i + 1 else if (i > tabLayoutPos) i else 0
                drawingOrder = result
            }
        }
        return drawingOrder?.get(index) ?: index
    }

    fun getSelectedTabPosition() = tabLayout?.selectedTabPosition

    fun setTabScrollPosition(pos: Int, progress: Float, updateSelectedText: Boolean) {
        tabLayout?.setScrollPosition(pos, progress, updateSelectedText)
    }

    fun addOnTabSelectedListener(listener: TabLayout.OnTabSelectedListener) {
        tabLayout?.addOnTabSelectedListener(listener)
    }

    /**
     * Replaces any earlier listener; a tab's position indexes into trendingUrls, so the collection
     * must follow the tab order.
     */
    fun addOnTrendingTabSelectedListener(trendingUrls: Collection<String>, openArticle: (String) -> Unit) {
        trendingTabLayout.clearOnTabSelectedListeners()
        trendingTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
                // Reselecting a tab opens its article again, the same as selecting it.
                openArticle(trendingUrls.elementAt(tab!!.position))
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {}

            override fun onTabSelected(tab: TabLayout.Tab?) {
                openArticle(trendingUrls.elementAt(tab!!.position))
            }
        })
    }

    fun getTabCount() = tabLayout?.tabCount ?: 0

    fun getTabAt(pos: Int) = tabLayout?.getTabAt(pos)

    fun removeOnTabSelectedListener(listener: TabLayout.OnTabSelectedListener) {
        tabLayout?.removeOnTabSelectedListener(listener)
    }

    fun setTabs(tabs: Collection<String>) {
        // Flagged before setTabs so that a running animation measures the new tab content.
        tabsWasChanged = true
        tabLayout?.setTabs(tabs)
    }

    fun setTrendingTitleTab(tabs: Collection<String>, textColor: Int) {
        trendingTitleTabLayout.setTabs(tabs, true, textColor)
    }

    fun setTrendingTabs(tabs: Collection<String>) {
        trendingTabLayout.setTabs(tabs)
    }

    fun clearTrendingBar() {
        // Both strips lose their listeners and tabs; hideTrendingBar is not called, so the
        // container keeps its current visibility.
        trendingTabLayout.clearOnTabSelectedListeners()
        trendingTabLayout.removeAllTabs()
        trendingTitleTabLayout.clearOnTabSelectedListeners()
        trendingTitleTabLayout.removeAllTabs()
    }
}
