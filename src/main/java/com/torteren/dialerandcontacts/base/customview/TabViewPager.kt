package com.torteren.dialerandcontacts.base.customview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * The main screen's pager; only the bottom bar changes its page, scrolling or jumping as set.
 */
class TabViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {
    private var smoothScroll = true

    fun setSmoothScroll(smoothScroll: Boolean) {
        this.smoothScroll = smoothScroll
    }

    override fun setCurrentItem(item: Int) {
        // Every single-argument page change follows the smoothScroll flag.
        super.setCurrentItem(item, smoothScroll)
    }

    /**
     * Returning false in both places ignores swipes, so only code changes the page.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = false

    override fun onTouchEvent(ev: MotionEvent): Boolean = false
}
