/*
 * Small helpers for permission checks, hiding the soft keyboard and showing short snackbars.
 */
package com.torteren.dialerandcontacts.base.extensions

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar

fun checkForPermission(activity: Activity, permission: String): Boolean {
    return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED
}

fun hideSoftKeyboard(activity: Activity) {
    // With no focused view there is no window token to hide the keyboard from, so nothing is done.
    val focus = activity.currentFocus ?: return
    val inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.hideSoftInputFromWindow(focus.windowToken, 0)
}

/**
 * messageId is a string resource id, shown for the short duration.
 */
fun View.showSnackBar(messageId: Int) {
    Snackbar.make(this, messageId, Snackbar.LENGTH_SHORT).show()
}
