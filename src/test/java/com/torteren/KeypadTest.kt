/*
 * Tests the keypad page, the third tab (index 2), after each test's setup stores two contacts,
 * launches the activity and selects that tab. Keys are pressed by clicking the numpad button whose
 * label equals each character, so input goes through the same click handlers a user triggers. The
 * tests cover editing at the caret and over a selection, filtering the contact list by the typed
 * digits, and the call, message and copy actions. They also cover the long-press menu for
 * favorites and deletion, and check that tearing the activity down while that menu loads raises no
 * uncaught exception.
 */
package com.torteren

import android.content.ClipboardManager
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import androidx.recyclerview.widget.RecyclerView
import com.contact.dialerkeypad.R
import com.orhanobut.dialogplus.adapter.SimpleMenuItem
import com.torteren.call.database.ContactDbRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class KeypadTest : AppTest() {
    /**
     * Getters rather than stored values, so each access searches the activity as it is at that
     * moment.
     */
    private val field get() = activity.findViewById<EditText>(R.id.edtNumber)
    /**
     * Searching from the numpad's parent keeps rvContacts and tvNoContacts lookups inside the
     * keypad page; the Contacts tab has its own rvContacts, which an activity-wide search could
     * match first.
     */
    private val page get() = activity.findViewById<View>(R.id.numPad).parent as ViewGroup
    private val list get() = page.findViewById<RecyclerView>(R.id.rvContacts)

    @Before
    fun openKeypad() {
        addContact("1", "Bob", "555 1234")
        addContact("2", "Alice", "999")
        launch()
        // Index 2 is the KeypadFragment, as StartTest checks through
        // TabPagerAdapter.getFragment(2).
        selectTab(2)
    }

    private fun type(keys: String) = keys.forEach { key ->
        val numpad = activity.findViewById<ViewGroup>(R.id.numPad)
        // Every child of numPad must be a ViewGroup row holding only Buttons, or these casts throw
        // ClassCastException.
        val rows = (0 until numpad.childCount).map { numpad.getChildAt(it) as ViewGroup }
        // first throws NoSuchElementException when no button's text equals the key, for example a
        // letter.
        rows.flatMap { row -> (0 until row.childCount).map { row.getChildAt(it) as Button } }
            .first { it.text == key.toString() }.performClick()
    }

    private fun click(id: Int) = activity.findViewById<View>(id).performClick()

    /**
     * The idle condition holds only once the list has rows, every shown name contains keyword and
     * row 0 is bound. An empty keyword matches every name, so shown("") just waits for any bound
     * rows.
     */
    private fun shown(keyword: String): List<String> {
        idle {
            val shown = shownContacts(list)
            shown.isNotEmpty() && shown.all { it.name.contains(keyword) } && list.findViewHolderForAdapterPosition(0) != null
        }
        return shownContacts(list).map { it.name }
    }

    @Test
    fun typingInsertsAtCaretReplacesSelectionAndDeletes() {
        type("123")
        field.setSelection(1)
        // The caret sits at 1 in "123", so the 9 is inserted there, giving "1923".
        type("9")
        assertEquals("1923", field.text.toString())
        // Offsets 1 to 3 select "92", which the typed "#" replaces, giving "1#3" with the caret
        // after "#". Delete then removes the character before the caret, leaving "13" with the
        // caret at 1.
        field.setSelection(1, 3)
        type("#")
        assertEquals("1#3", field.text.toString())
        click(R.id.btnDelete)
        assertEquals("13", field.text.toString())
        assertEquals(1, field.selectionStart)
        field.setSelection(0, 2)
        // With both characters selected, delete removes the whole selection rather than one
        // character.
        click(R.id.btnDelete)
        assertEquals("", field.text.toString())
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.btnDelete).visibility)

        type("*0123456789012345678901234")
        // 26 characters were typed but only 25 are kept, so the field stops accepting input at 25.
        assertEquals(25, field.length())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.btnAddContact).visibility)
        activity.findViewById<View>(R.id.btnDelete).performLongClick()
        assertEquals("", field.text.toString())
    }

    @Test
    fun typedTextNarrowsTheContactsAndATapTakesTheNumber() {
        // Alice comes first although Bob was stored first, so the list is expected in name order.
        assertEquals(listOf("Alice", "Bob"), shown(""))
        type("5551")
        // "5551" is expected to match Bob's "555 1234" even though his number has a space in it.
        assertEquals(listOf("Bob"), shown("Bob"))
        // "55510" matches no one, which empties the list and shows tvNoContacts.
        type("0")
        idle { shownContacts(list).isEmpty() }
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.tvNoContacts).visibility)

        field.setText("")
        shown("")
        // Row 0 is Alice, since rows are in name order; tapping it replaces the field with her
        // number.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals("999", field.text.toString())
    }

    @Test
    fun callMessageAndCopyTakeTheNumberAndAnEmptyFieldDoesNothing() {
        val shadow = shadowOf(activity)
        click(R.id.button_action_call)
        // nextStartedActivity hands back and removes the oldest recorded intent, so null here
        // means a click on an empty field started nothing.
        assertNull(shadow.nextStartedActivity)

        type("123")
        click(R.id.button_action_call)
        val call = shadow.nextStartedActivity
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals("tel:123", call.data.toString())
        assertEquals("", field.text.toString())

        type("456")
        click(R.id.button_action_message)
        assertEquals("smsto:456", shadow.nextStartedActivity.data.toString())

        type("789")
        click(R.id.button_action_copy)
        val clipboard = app.getSystemService(ClipboardManager::class.java)
        // "789" rather than "456789" shows that the message action also cleared the field.
        assertEquals("789", clipboard.primaryClip!!.getItemAt(0).text)
        assertEquals("Number copied to clipboard", ShadowToast.getTextOfLatestToast())
    }

    private fun openMenu(name: String): ListView {
        val row = { shownContacts(list).indexOfFirst { it.name == name } }
        idle { row() >= 0 && list.findViewHolderForAdapterPosition(row()) != null }
        // A long press on the contact's row opens the menu. The row index is read again here
        // because rebinding may have moved it.
        list.findViewHolderForAdapterPosition(row())!!.itemView.performLongClick()
        var menu: ListView? = null
        idle {
            menu = findListView(activity.window.decorView)
            menu != null
        }
        return menu!!
    }

    private fun ListView.clickEntry(title: String) {
        // first throws NoSuchElementException when no SimpleMenuItem carries this title.
        val position = (0 until adapter.count).first { (getItemAtPosition(it) as? SimpleMenuItem)?.title == title }
        performItemClick(adapter.getView(position, null, this), position, position.toLong())
        idle()
    }

    @Test
    fun menuTogglesTheFavoriteAndDeletesAfterConfirmation() {
        val favorites = ContactDbRepository(app)
        openMenu("Bob").clickEntry("Add to favorites")
        // The contact is stored as a favorite under the id "1" that setup gave Bob.
        assertTrue(favorites.isContactExists(0, "1"))
        openMenu("Bob").clickEntry("Remove from favorites")
        // Checked through idle rather than assertTrue, so the removal may finish after the click
        // returns.
        idle { !favorites.isContactExists(0, "1") }

        openMenu("Alice").clickEntry("Delete")
        // Nothing is deleted until the SweetAlert dialog's confirm button is pressed.
        ShadowDialog.getLatestDialog().findViewById<View>(cn.pedant.SweetAlert.R.id.confirm_button).performClick()
        assertEquals(listOf("Bob"), storedNames())
        // The stored rows change at once, but the list refreshes later, so it is awaited
        // separately.
        idle { shownContacts(list).size == 1 }
        assertFalse(shownContacts(list).any { it.name == "Alice" })
    }

    @Test
    fun closingTheScreenWhileTheMenuLoadsDoesNotCrash() {
        var crash: Throwable? = null
        // The handler captures any exception that reaches this thread's uncaught handler after the
        // activity is destroyed.
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> crash = e }
        idle { list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performLongClick()
        controller.pause().stop().destroy()
        // The sleep gives background menu loading time to finish before idle runs the callbacks it
        // posted.
        Thread.sleep(200)
        idle()
        // The handler is removed before the assertion, so a failure does not leave it installed
        // for later tests.
        Thread.currentThread().uncaughtExceptionHandler = null
        assertNull(crash)
    }
}
