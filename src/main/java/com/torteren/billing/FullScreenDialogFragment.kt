/*
 * Base for dialog fragments that cover the whole screen. Subclasses give only the layout, which is
 * inflated as the content view.
 */
package com.torteren.billing

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment

/**
 * A dialog fragment that fills the screen and shows the layout given by [getLayoutRes].
 */
abstract class FullScreenDialogFragment : DialogFragment() {

    abstract fun getLayoutRes(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, com.contact.dialerkeypad.R.style.AppTheme_FullScreenDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(getLayoutRes(), container, false)
    }

    override fun onStart() {
        super.onStart()
        // This runs in onStart, when the dialog and its window exist, and stretches the window to
        // match the screen in both directions.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }
}
