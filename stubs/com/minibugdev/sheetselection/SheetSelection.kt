// Stand-in for the SheetSelection library (com.minibugdev.sheetselection), which no registry
// serves; written for this app's calls. Shows a list of items in a bottom sheet.
package com.minibugdev.sheetselection

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog

object SheetSelection {

    class Builder(private val context: Context) {
        private var title: String? = null
        private var items: List<SheetSelectionItem> = emptyList()
        private var showDraggedIndicator = false
        private var searchEnabled = false
        private var itemClickListener: ((item: SheetSelectionItem, position: Int) -> Unit)? = null

        fun title(title: String?): Builder = apply { this.title = title }

        fun items(items: List<SheetSelectionItem>): Builder = apply { this.items = items }

        fun showDraggedIndicator(show: Boolean): Builder = apply { showDraggedIndicator = show }

        fun searchEnabled(enabled: Boolean): Builder = apply { searchEnabled = enabled }

        fun onItemClickListener(listener: (item: SheetSelectionItem, position: Int) -> Unit): Builder =
            apply { itemClickListener = listener }

        fun show() {
            val dialog = BottomSheetDialog(context)
            val density = context.resources.displayMetrics.density
            fun dp(value: Int) = (value * density).toInt()
            val root = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(dp(16), dp(8), dp(16), dp(8))
            }
            if (showDraggedIndicator) {
                val handle = View(context).apply {
                    background = GradientDrawable().apply {
                        setColor(Color.LTGRAY)
                        cornerRadius = dp(2).toFloat()
                    }
                }
                root.addView(handle, LinearLayout.LayoutParams(dp(40), dp(4)).apply {
                    gravity = Gravity.CENTER_HORIZONTAL
                    bottomMargin = dp(8)
                })
            }
            title?.let {
                root.addView(TextView(context).apply {
                    text = it
                    textSize = 18f
                    setTypeface(typeface, Typeface.BOLD)
                    setPadding(0, dp(8), 0, dp(8))
                })
            }

            val rowAdapter = object : ArrayAdapter<SheetSelectionItem>(
                context, android.R.layout.simple_list_item_1, ArrayList(items)
            ) {
                override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                    val row = super.getView(position, convertView, parent) as TextView
                    val item = getItem(position)!!
                    row.text = item.value
                    row.setCompoundDrawablesRelativeWithIntrinsicBounds(item.icon ?: 0, 0, 0, 0)
                    row.compoundDrawablePadding = dp(16)
                    return row
                }
            }
            if (searchEnabled) {
                root.addView(EditText(context).apply {
                    hint = "Search"
                    setSingleLine()
                    addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
                        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
                        override fun afterTextChanged(s: Editable?) {
                            val query = s?.toString().orEmpty().trim()
                            rowAdapter.clear()
                            rowAdapter.addAll(items.filter { it.value.contains(query, ignoreCase = true) })
                        }
                    })
                })
            }
            val list = ListView(context).apply {
                adapter = rowAdapter
                setOnItemClickListener { _, _, position, _ ->
                    val item = rowAdapter.getItem(position)!!
                    itemClickListener?.invoke(item, items.indexOfFirst { it === item })
                    dialog.dismiss()
                }
            }
            root.addView(list, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
            ))
            dialog.setContentView(root)
            dialog.show()
        }
    }
}
