/*
 * Covers two ways a favorite gets added. In the first, the toolbar's add action starts
 * SelectContactActivity, the test builds the picker from the captured intent, taps a row, and
 * hands the picker's result back to MainActivity with receiveResult. The favorite must then show
 * on tab 0, be stored with type 0, and open DetailContactActivity with its name and number. In the
 * second, the keypad's popup menu adds a favorite, and it shows once the favorites tab is
 * selected.
 */
package com.torteren

import android.app.Activity
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.contact.dialerkeypad.R
import com.torteren.call.database.ContactDbRepository
import com.torteren.call.model.Contact
import com.torteren.dialerandcontacts.ui.contactdetail.DetailContactActivity
import com.torteren.dialerandcontacts.ui.contactselect.view.SelectContactActivity
import com.torteren.dialerandcontacts.ui.keypad.view.KeypadFragment
import com.torteren.dialerandcontacts.ui.main.MainActivity
import com.torteren.dialerandcontacts.ui.main.TabPagerAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class FavoritesTest : AppTest() {
    private val pages get() = activity.findViewById<ViewPager>(R.id.viewPager).adapter as TabPagerAdapter
    /**
     * Page 0 is the favorites fragment; the !! fails the test if the pager has not made that page
     * yet.
     */
    private val favorites get() = pages.getFragment(0)!!.requireView().findViewById<RecyclerView>(R.id.rvContacts)

    @Test
    fun pickedContactBecomesAFavoriteAndOpensItsDetails() {
        addContact("1", "Ann", "111")
        addContact("2", "Bob", "222")
        launch()
        shadowOf(activity).clickMenuItem(R.id.action_add)
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(SelectContactActivity::class.java.name, pick.intent.component!!.className)
        assertEquals(MainActivity.REQUEST_OPEN_SELECT_ACTIVITY, pick.requestCode)

        val picker = Robolectric.buildActivity(SelectContactActivity::class.java, pick.intent).setup().get()
        val rows = picker.findViewById<RecyclerView>(R.id.rvContacts)
        idle { rows.findViewHolderForAdapterPosition(1) != null }
        // A single tap finishes the picker with RESULT_OK at once, with no confirming step.
        rows.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertTrue(picker.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)

        // The favorite shows and is stored only after MainActivity receives the picker's result
        // here.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        idle()
        assertEquals(listOf("Bob"), shownContacts(favorites).map { it.name })
        assertTrue(ContactDbRepository(app).isContactExists(0, "2"))

        favorites.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The detail screen is built from the intent that the row click started, to check that it
        // carries the favorite's name and number.
        val details = Robolectric.buildActivity(DetailContactActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        assertEquals("Bob", details.findViewById<TextView>(R.id.tvName).text)
        assertEquals("222", details.findViewById<TextView>(R.id.tvNumber).text)
    }

    @Test
    fun favoriteFromTheKeypadMenuShowsOnTheFavoritesTab() {
        launch()
        selectTab(2)
        (pages.getFragment(2) as KeypadFragment).onMenuPopupClick(7, Contact("9", "Zoe", "999", "", ""), false)
        // Selecting tab 0 resumes the favorites fragment, whose onResume fetches again, so the new
        // favorite appears.
        selectTab(0)
        assertEquals(listOf("Zoe"), shownContacts(favorites).map { it.name })
    }
}
