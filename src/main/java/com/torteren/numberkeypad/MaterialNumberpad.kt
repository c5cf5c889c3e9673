/*
 * Builds the keypad entirely in code. Each of the four rows is a horizontal LinearLayout of three
 * borderless buttons, each weighted equally. Each button sends its key code to the one stored
 * listener, and clicks made before a listener is set are dropped.
 */
package com.torteren.numberkeypad

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.LinearLayout

/**
 * A phone keypad of four rows: 1 2 3, 4 5 6, 7 8 9, * 0 #. A key reports its digit, 10 for '*'
 * and 11 for '#'.
 */
class MaterialNumberpad(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    interface OnNumpadClickListener {
        fun onNumpadClick(action: Int)
    }

    private var listener: OnNumpadClickListener? = null

    init {
        orientation = VERTICAL
        listOf(listOf(1, 2, 3), listOf(4, 5, 6), listOf(7, 8, 9), listOf(10, 0, 11)).forEach { keys ->
            val row = LinearLayout(context)
            keys.forEach { key ->
                val button = Button(context, null, android.R.attr.borderlessButtonStyle)
                button.text = when (key) {
                    10 -> "*"
                    11 -> "#"
                    else -> "$key"
                }
                button.textSize = 26f
                button.setOnClickListener { listener?.onNumpadClick(key) }
                // A width of 0 with weight 1 splits each row into equal thirds whatever the label
                // widths are.
                row.addView(button, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
            }
            addView(row, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }
    }

    /**
     * Setting a listener replaces the previous one, since only one is kept.
     */
    fun setOnNumpadClickListener(listener: OnNumpadClickListener) {
        this.listener = listener
    }
}
