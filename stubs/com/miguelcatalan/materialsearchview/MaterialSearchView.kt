// Stand-in for the MaterialSearchView library (com.miguelcatalan.materialsearchview), which no
// registry serves; written for this app's calls. Hidden until opened from its menu item.
package com.miguelcatalan.materialsearchview

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.MenuItem
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.core.content.ContextCompat

/**
 * A search bar that starts hidden and appears when its menu item is clicked or showSearch is
 * called. Each text change and each search or done key press is passed to the query listener.
 * Closing clears the text, hides the keyboard and hides the bar again.
 */
class MaterialSearchView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    interface OnQueryTextListener {
        fun onQueryTextSubmit(query: String?): Boolean
        fun onQueryTextChange(newText: String?): Boolean
    }

    private var queryTextListener: OnQueryTextListener? = null

    private val backButton = ImageButton(context).apply {
        setBackgroundColor(Color.TRANSPARENT)
        contentDescription = "Close search"
        setOnClickListener { closeSearch() }
    }

    private val searchField = EditText(context).apply {
        hint = "Search"
        setSingleLine()
        inputType = InputType.TYPE_CLASS_TEXT
        imeOptions = EditorInfo.IME_ACTION_SEARCH
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                queryTextListener?.onQueryTextChange(s?.toString())
            }
            override fun afterTextChanged(s: Editable?) = Unit
        })
        setOnEditorActionListener { view, actionId, _ ->
            val submit = actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
            if (submit) queryTextListener?.onQueryTextSubmit(view.text.toString())
            submit
        }
    }

    init {
        visibility = GONE
        val row = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            addView(backButton)
            addView(searchField, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        }
        addView(row, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))
    }

    fun setBackIcon(drawable: Drawable?) {
        backButton.setImageDrawable(drawable)
    }

    fun setMenuItem(menuItem: MenuItem) {
        menuItem.setOnMenuItemClickListener {
            showSearch()
            true
        }
    }

    fun setOnQueryTextListener(listener: OnQueryTextListener?) {
        queryTextListener = listener
    }

    fun showSearch() {
        visibility = VISIBLE
        searchField.requestFocus()
        inputMethodManager()?.showSoftInput(searchField, InputMethodManager.SHOW_IMPLICIT)
    }

    fun closeSearch() {
        searchField.setText("")
        searchField.clearFocus()
        inputMethodManager()?.hideSoftInputFromWindow(searchField.windowToken, 0)
        visibility = GONE
    }

    private fun inputMethodManager(): InputMethodManager? =
        ContextCompat.getSystemService(context, InputMethodManager::class.java)
}
