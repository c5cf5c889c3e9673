/*
 * Drives the contacts tab inside MainActivity. open seeds two contacts in different accounts,
 * makes the app start on tab 1 through AppSettings.tabIndex, launches, and waits for the list. The
 * tests cover the toolbar search and account filter sheet, and the selection mode that swaps menu
 * items and the title. They also cover deleting through the confirmation dialog and the ad row
 * shown to users who are not premium. Each getter looks up the fragment and views again on every
 * use, so each read uses the ones that exist at that moment.
 */
package com.torteren

import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.android.billingclient.api.Purchase
import com.contact.dialerkeypad.R
import com.torteren.billing.prefs.BillingPrefs
import com.torteren.dialerandcontacts.base.prefs.AppSettings
import com.torteren.dialerandcontacts.ui.contacts.view.ContactAdapter
import com.torteren.dialerandcontacts.ui.contacts.view.ContactFragment
import com.torteren.dialerandcontacts.ui.main.TabPagerAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class ContactsTabTest : AppTest() {
    /**
     * getFragment only returns tab 1's fragment after the pager has instantiated that page.
     */
    private val fragment get() = (activity.findViewById<ViewPager>(R.id.viewPager).adapter as TabPagerAdapter).getFragment(1) as ContactFragment
    private val list get() = fragment.requireView().findViewById<RecyclerView>(R.id.rvContacts)
    private val menu get() = activity.findViewById<Toolbar>(R.id.toolbar).menu

    private fun open(): List<String> {
        addContact("1", "Ann", "111")
        addContact("2", "Bob", "222", "sim", "vnd.sec.contact.sim")
        AppSettings.tabIndex = 1
        launch()
        return names()
    }

    private fun names(count: Int = -1): List<String> {
        // With the default -1 it waits for any non-empty list; with a count it waits for exactly
        // that many contacts, so names(1) after a search waits until one remains.
        idle { count < 0 && shownContacts(list).isNotEmpty() || shownContacts(list).size == count }
        return shownContacts(list).map { it.name }
    }

    private fun clickMenu(id: Int) {
        shadowOf(activity).clickMenuItem(id)
        idle()
    }

    @Test
    fun toolbarSearchAndAccountFilterNarrowTheList() {
        assertEquals(listOf("Ann", "Bob"), open())
        // onQueryTextChange is called directly instead of typing into the search view.
        activity.onQueryTextChange("bo")
        assertEquals(listOf("Bob"), names(1))
        activity.onQueryTextChange("")
        assertEquals(listOf("Ann", "Bob"), names(2))

        clickMenu(R.id.action_filter)
        val sheet = findListView(ShadowDialog.getLatestDialog().window!!.decorView)!!
        assertEquals(3, sheet.adapter.count)
        // The click at position 2 narrows the list to the contact added with the sim account.
        sheet.performItemClick(null, 2, 2)
        assertEquals(listOf("Bob"), names(1))
    }

    @Test
    fun selectionChangesMenuAndTitleDeletesAndBackLeavesIt() {
        open()
        // Position 1 is the first contact because position 0 holds the ad row.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performLongClick()
        idle()
        assertTrue(menu.findItem(R.id.action_delete).isVisible)
        assertFalse(menu.findItem(R.id.action_search).isVisible)
        assertEquals("1 selected", activity.supportActionBar!!.title)
        clickMenu(R.id.action_select_all)
        assertEquals("2 selected", activity.supportActionBar!!.title)
        // A second select-all turns everything off, and with nothing selected the delete action is
        // hidden again.
        clickMenu(R.id.action_select_all)
        assertEquals("0 selected", activity.supportActionBar!!.title)
        assertFalse(menu.findItem(R.id.action_delete).isVisible)

        // Back leaves selection mode and does not finish the activity.
        activity.onBackPressed()
        idle()
        assertFalse(fragment.isSelectedMode())
        assertEquals("Contacts", activity.supportActionBar!!.title)
        assertFalse(activity.isFinishing)

        list.findViewHolderForAdapterPosition(1)!!.itemView.performLongClick()
        clickMenu(R.id.action_delete)
        // The contact is removed from the store only after the dialog's confirm button is clicked.
        ShadowDialog.getLatestDialog().findViewById<View>(cn.pedant.SweetAlert.R.id.confirm_button).performClick()
        assertEquals(listOf("Bob"), storedNames())
        assertEquals(listOf("Bob"), names(1))
        assertFalse(fragment.isSelectedMode())
    }

    @Test
    fun adRowLeadsTheListOnlyForAUserWhoIsNotPremium() {
        open()
        assertEquals(ContactAdapter.VIEW_TYPE_AD, list.adapter!!.getItemViewType(0))
        // The first contact row starts right at the list's top padding, so the ad row at position
        // 0 takes no height.
        assertEquals(list.paddingTop, list.findViewHolderForAdapterPosition(1)!!.itemView.top)
        // The empty query forces a reload after the purchase is stored, and the test waits until
        // position 0 is an ordinary item.
        BillingPrefs.purchase = Purchase("{}", "")
        activity.onQueryTextChange("")
        idle { list.adapter!!.getItemViewType(0) == ContactAdapter.VIEW_TYPE_ITEM }
        // Only the two contacts remain, with no ad row.
        assertEquals(2, list.adapter!!.itemCount)
    }
}
