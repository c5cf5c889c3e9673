package com.torteren

import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.contact.dialerkeypad.R
import com.torteren.dialerandcontacts.base.prefs.AppSettings
import com.torteren.dialerandcontacts.ui.contacts.view.ContactFragment
import com.torteren.dialerandcontacts.ui.favorite.view.FavoritesFragment
import com.torteren.dialerandcontacts.ui.keypad.view.KeypadFragment
import com.torteren.dialerandcontacts.ui.main.TabPagerAdapter
import com.torteren.dialerandcontacts.ui.settings.SettingsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class StartTest : AppTest() {

    @Test
    fun launchShowsToolbarBottomBarAndFourPages() {
        launch()
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        assertTrue(toolbar.isShown)
        assertEquals(4, activity.findViewById<ViewGroup>(R.id.bottomBar).childCount)
        val adapter = activity.findViewById<ViewPager>(R.id.viewPager).adapter as TabPagerAdapter
        assertEquals(4, adapter.count)
        assertTrue(adapter.getFragment(0) is FavoritesFragment)
        assertTrue(adapter.getFragment(1) is ContactFragment)
        assertTrue(adapter.getFragment(2) is KeypadFragment)
        assertTrue(adapter.getFragment(3) is SettingsFragment)
        assertEquals("Favorites", toolbar.title)
    }

    @Test
    fun storedTabReopensWithItsTitle() {
        AppSettings.tabIndex = 2
        launch()
        assertEquals(2, activity.findViewById<ViewPager>(R.id.viewPager).currentItem)
        assertEquals("Keypad", activity.supportActionBar!!.title)
    }
}
