/*
 * Tests how the main activity starts and moves between its four pages: Favorites, Contacts, Keypad
 * and Settings, in that order. Each tab sets the toolbar title and the visible menu items, and the
 * chosen index is stored in AppSettings.tabIndex and restored at the next launch. Only the bottom
 * bar changes pages. A dial or view intent with a tel: number opens the keypad holding that
 * number, both at launch and through a new intent. The first launch's back press finishes at once,
 * while a later launch shows a rating sheet first.
 */
package com.torteren

import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.contact.dialerkeypad.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.torteren.dialerandcontacts.base.prefs.AppSettings
import com.torteren.dialerandcontacts.ui.contacts.view.ContactFragment
import com.torteren.dialerandcontacts.ui.favorite.view.FavoritesFragment
import com.torteren.dialerandcontacts.ui.keypad.view.KeypadFragment
import com.torteren.dialerandcontacts.ui.main.TabPagerAdapter
import com.torteren.dialerandcontacts.ui.settings.SettingsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

class StartTest : AppTest() {
    private val pager get() = activity.findViewById<ViewPager>(R.id.viewPager)
    /**
     * Read fresh on each access, so it reflects the field after each intent.
     */
    private val number get() = activity.findViewById<EditText>(R.id.edtNumber).text.toString()

    @Test
    fun launchShowsToolbarBottomBarAndFourPages() {
        launch()
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        assertTrue(toolbar.isShown)
        assertEquals(4, activity.findViewById<ViewGroup>(R.id.bottomBar).childCount)
        val adapter = pager.adapter as TabPagerAdapter
        assertEquals(4, adapter.count)
        assertTrue(adapter.getFragment(0) is FavoritesFragment)
        assertTrue(adapter.getFragment(1) is ContactFragment)
        assertTrue(adapter.getFragment(2) is KeypadFragment)
        assertTrue(adapter.getFragment(3) is SettingsFragment)
        assertEquals("Favorites", toolbar.title)
    }

    @Test
    fun storedTabReopensAndTabTapChangesPageTitleMenuAndIndex() {
        // Set before launch, so the activity restores page 2 when it is created.
        AppSettings.tabIndex = 2
        launch()
        assertEquals(2, pager.currentItem)
        assertEquals("Keypad", activity.supportActionBar!!.title)

        selectTab(1)
        assertEquals(1, pager.currentItem)
        assertEquals("Contacts", activity.supportActionBar!!.title)
        // Selecting a tab writes its index back to the stored setting.
        assertEquals(1, AppSettings.tabIndex)
        val menu = activity.findViewById<Toolbar>(R.id.toolbar).menu
        // Search is offered on the Contacts tab and hidden on Settings.
        assertTrue(menu.findItem(R.id.action_search).isVisible)
        selectTab(3)
        assertFalse(menu.findItem(R.id.action_search).isVisible)
        assertEquals("Settings", activity.supportActionBar!!.title)

        // Only the bottom bar changes the page: a swipe leaves it.
        val time = SystemClock.uptimeMillis()
        // Four events 20 ms apart at x = 100, 400, 700 and 1000: a left-to-right drag that would
        // normally move toward page 2.
        for ((i, action) in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP).withIndex()) {
            pager.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20, action, 100f + i * 300, 500f, 0))
        }
        idle()
        assertEquals(3, pager.currentItem)
    }

    @Test
    fun dialIntentOpensKeypadWithNumberAtLaunchAndWhileRunning() {
        // Launching with a tel: number selects the keypad and fills in the number.
        launch(Intent(Intent.ACTION_DIAL, Uri.parse("tel:5551234")))
        assertEquals(2, pager.currentItem)
        assertEquals("5551234", number)

        selectTab(0)
        // ACTION_VIEW with a tel: number is handled the same way while the activity is running.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("tel:777")))
        idle()
        assertEquals(2, pager.currentItem)
        assertEquals("777", number)

        selectTab(0)
        // A dial intent with no data still switches to the keypad but leaves the previous "777" in
        // place.
        controller.newIntent(Intent(Intent.ACTION_DIAL))
        idle()
        assertEquals(2, pager.currentItem)
        assertEquals("777", number)
    }

    @Test
    fun backShowsRatingSheetOnceItsConditionsAreMet() {
        // On the first launch the back press finishes the activity.
        launch().onBackPressed()
        assertTrue(activity.isFinishing)

        // On the second launch the back press shows a BottomSheetDialog instead of finishing. The
        // second press then finishes, after the sheet's showing stamped its reminder date.
        launch().onBackPressed()
        assertFalse(activity.isFinishing)
        assertTrue(ShadowDialog.getLatestDialog() is BottomSheetDialog)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
