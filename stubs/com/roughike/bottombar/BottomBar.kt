// Stand-in for the BottomBar library (com.roughike.bottombar), which no registry serves;
// written for this app's calls. The tabs are the child views declared in the layout XML.
package com.roughike.bottombar

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

class BottomBar(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private var tabSelectListener: OnTabSelectListener? = null
    private var selectedPosition = 0

    init {
        orientation = HORIZONTAL
    }

    /**
     * Tabs here are the layout's own child views, each given an equal share of the width; the real
     * BottomBar builds its tabs from a tab XML resource.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        for (i in 0 until childCount) {
            val tab = getChildAt(i)
            (tab.layoutParams as LinearLayout.LayoutParams).apply {
                width = 0
                weight = 1f
            }
            tab.setOnClickListener { selectTabAtPosition(indexOfChild(it)) }
        }
        markSelectedTab()
    }

    fun selectTabAtPosition(position: Int, animate: Boolean = false) {
        val tab = getChildAt(position) ?: return
        selectedPosition = position
        markSelectedTab()
        if (animate) {
            tab.alpha = 0.4f
            tab.animate().alpha(1f).setDuration(200L).start()
        }
        tabSelectListener?.onTabSelected(tab.id)
    }

    fun setOnTabSelectListener(listener: OnTabSelectListener) {
        tabSelectListener = listener
        getChildAt(selectedPosition)?.let { listener.onTabSelected(it.id) }
    }

    private fun markSelectedTab() {
        for (i in 0 until childCount) {
            getChildAt(i).isSelected = i == selectedPosition
        }
    }
}
