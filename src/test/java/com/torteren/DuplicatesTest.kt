/*
 * Follows the duplicates flow from the settings tab. The test captures the intent that the
 * settings row starts for a result and builds DuplicateContactsActivity from it itself, because
 * Robolectric records the start without running the activity. Two of the three seeded contacts
 * share a number, so the screen lists two. Each delete is sent through onOptionsItemSelected with
 * a RoboMenuItem that carries the delete id.
 */
package com.torteren

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.contact.dialerkeypad.R
import com.torteren.dialerandcontacts.ui.duplicate.view.DuplicateContactsActivity
import com.torteren.dialerandcontacts.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem

class DuplicatesTest : AppTest() {

    @Test
    fun settingsOpensDuplicatesWhereTheSelectedAreDeleted() {
        addContact("1", "Ann", "555 1000")
        addContact("2", "Ann Work", "5551000")
        addContact("3", "Carl", "5552000")
        launch()
        selectTab(3)
        activity.findViewById<View>(R.id.tvDuplicateContacts).performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MainActivity.REQUEST_OPEN_DUPLICATE_CONTACTS_ACTIVITY, started.requestCode)

        val screen = Robolectric.buildActivity(DuplicateContactsActivity::class.java, started.intent).setup().get()
        val rows = screen.findViewById<RecyclerView>(R.id.rvContacts)
        assertEquals(2, rows.adapter!!.itemCount)
        idle { rows.findViewHolderForAdapterPosition(1) != null }
        // The click on the second row marks it before delete is pressed.
        rows.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        screen.onOptionsItemSelected(RoboMenuItem(R.id.action_delete))
        assertEquals(1, rows.adapter!!.itemCount)
        // Only the marked duplicate leaves the store; its twin and the unrelated contact stay.
        assertEquals(listOf("Ann", "Carl"), storedNames())
        assertEquals(View.GONE, screen.findViewById<View>(R.id.tvNoContacts).visibility)
        idle { rows.findViewHolderForAdapterPosition(0) != null }
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        screen.onOptionsItemSelected(RoboMenuItem(R.id.action_delete))
        // After the last row is deleted, the empty message shows.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.tvNoContacts).visibility)
    }
}
