/*
 * Checks the extension helpers in com.torteren.call.extensions, using Robolectric's application
 * and, where a window is needed, a launched MainActivity. The cases cover accent removal, readable
 * labels for account names, and theme attribute lookup. They also cover the call permission and
 * network checks, the SIM labels on an emulated device with none, and the clipboard, toast,
 * snackbar and list dialog helpers.
 */
package com.torteren

import android.content.ClipboardManager
import android.view.View
import android.widget.TextView
import com.contact.dialerkeypad.R
import com.google.android.material.snackbar.Snackbar
import com.torteren.call.extensions.copyToClipBoard
import com.torteren.call.extensions.getAvailableSIMCardLabels
import com.torteren.call.extensions.getColorResId
import com.torteren.call.extensions.getString
import com.torteren.call.extensions.isCallPermissionGranted
import com.torteren.call.extensions.isNetworkAvailable
import com.torteren.call.extensions.removeAccent
import com.torteren.call.extensions.showListDialog
import com.torteren.call.extensions.showSnackBar
import com.torteren.call.extensions.toast
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

class HelpersTest : AppTest() {

    @Test
    fun textAccountAndThemeHelpers() {
        // The capital first letter comes from replaceFirstChar; removeAccent itself also turns the
        // stroked D into a plain D.
        assertEquals("Dang Thi Hoa", "Đặng Thị Hòa".removeAccent().replaceFirstChar { it.uppercase() })
        // Known account types map to readable labels, and any other value comes back unchanged, as
        // the third case shows.
        assertEquals("SIM 2", app.getString("vnd.sec.contact.sim2"))
        assertEquals("Google", app.getString("com.google"))
        assertEquals("me@example.com", app.getString("me@example.com"))
        launch()
        // The attribute is resolved against the launched activity's theme, so this check runs
        // after launch.
        assertEquals(R.color.white, activity.getColorResId(R.attr.color_white))
    }

    @Test
    fun permissionsNetworkAndSims() {
        assertTrue(app.isCallPermissionGranted())
        // Denying READ_PHONE_STATE alone makes isCallPermissionGranted false even though
        // CALL_PHONE stays granted.
        shadowOf(app).denyPermissions(android.Manifest.permission.READ_PHONE_STATE)
        assertFalse(app.isCallPermissionGranted())
        assertTrue(app.isNetworkAvailable())
        assertEquals(emptyList<Any>(), app.getAvailableSIMCardLabels())
    }

    @Test
    fun clipboardToastSnackbarAndListDialog() {
        launch()
        activity.copyToClipBoard("label", "123")
        val clipboard = app.getSystemService(ClipboardManager::class.java)
        assertEquals("123", clipboard.primaryClip!!.getItemAt(0).text)
        activity.toast(R.string.keypad)
        assertEquals("Keypad", ShadowToast.getTextOfLatestToast())
        activity.showSnackBar(R.string.msg_empty_number)
        // idle lets the snackbar appear before its text view is looked up in the window.
        idle()
        val snackText = activity.window.decorView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
        assertEquals("The number is empty", snackText.text)

        var picked = -1
        activity.showListDialog(listOf("SIM 1", "SIM 2"), -1) { picked = it }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // Clicking position 1 hands index 1 to the callback and closes the dialog.
        dialog.listView.performItemClick(null, 1, 1)
        assertEquals(1, picked)
        assertFalse(dialog.isShowing)
    }
}
