// Stand-in for DialogPlus's SimpleAdapter (com.orhanobut.dialogplus.adapter), missing from the
// served DialogPlus 1.11; written for this app's calls. Rows are inflated from layoutRes, which
// must hold a TextView with id android.R.id.text1 and an ImageView with id android.R.id.icon.
package com.orhanobut.dialogplus.adapter

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

class SimpleAdapter(
    context: Context,
    private val isGrid: Boolean,
    private val items: List<SimpleMenuItem>,
    private val layoutRes: Int
) : BaseAdapter() {

    private val inflater = LayoutInflater.from(context)

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): SimpleMenuItem = items[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val row = convertView ?: inflater.inflate(layoutRes, parent, false)
        val item = items[position]
        row.findViewById<TextView>(android.R.id.text1).apply {
            text = item.title
            gravity = if (isGrid) Gravity.CENTER else Gravity.START or Gravity.CENTER_VERTICAL
        }
        row.findViewById<ImageView>(android.R.id.icon).setImageResource(item.iconRes)
        return row
    }
}
