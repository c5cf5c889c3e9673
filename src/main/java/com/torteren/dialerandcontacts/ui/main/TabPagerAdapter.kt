package com.torteren.dialerandcontacts.ui.main

import android.util.SparseArray
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.torteren.dialerandcontacts.ui.contacts.view.ContactFragment
import com.torteren.dialerandcontacts.ui.favorite.view.FavoritesFragment
import com.torteren.dialerandcontacts.ui.keypad.view.KeypadFragment
import com.torteren.dialerandcontacts.ui.settings.SettingsFragment

/**
 * The pages of the bottom bar's tabs: favorites, contacts, keypad and settings.
 */
class TabPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    /**
     * Positions map to live fragments. The resume-only-current behavior means only the shown page
     * is resumed, so a page's onResume runs each time its tab shows.
     */
    private val fragments = SparseArray<Fragment>()

    /**
     * Must cover getItem's branches: 0 to 3. Any position past 2 yields settings.
     */
    override fun getCount() = 4

    /**
     * Called only when the fragment manager has no fragment for the page. After a restore it is
     * skipped, hence the cache in instantiateItem.
     */
    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> FavoritesFragment()
            1 -> ContactFragment()
            2 -> KeypadFragment.newInstance()
            else -> SettingsFragment()
        }
    }

    /**
     * Also gives back a page that the fragment manager restored, so getFragment finds it.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        return super.instantiateItem(container, position).also { fragments.put(position, it as Fragment) }
    }

    /**
     * The live fragment of the page, or null before the pager has made it.
     */
    fun getFragment(position: Int): Fragment? = fragments[position]
}
