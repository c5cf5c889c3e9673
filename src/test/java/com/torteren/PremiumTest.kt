package com.torteren

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import cn.pedant.SweetAlert.SweetAlertDialog
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.contact.dialerkeypad.R
import com.torteren.billing.PremiumFragment
import com.torteren.billing.prefs.BillingPrefs
import com.torteren.billing.utils.TIMES_TO_LAUNCH_PREMIUM
import com.torteren.dialerandcontacts.ui.contacts.view.ContactAdapter
import com.torteren.dialerandcontacts.ui.main.TabPagerAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class PremiumTest : AppTest() {
    /**
     * Looked up by tag on each access; it is null whenever the fragment is not added.
     */
    private val premium get() = activity.supportFragmentManager.findFragmentByTag("PremiumFragment") as PremiumFragment?

    private fun launchAtPremiumCount(): PremiumFragment? {
        BillingPrefs.timesToLaunch = TIMES_TO_LAUNCH_PREMIUM - 1
        launch()
        return premium
    }

    private fun upgrade() {
        premium!!.requireView().findViewById<View>(R.id.btnUpgrade).performClick()
        idle()
    }

    @Test
    fun offerShowsThePriceAndAnUnpaidUpgradeFails() {
        BillingPrefs.timesToLaunch = TIMES_TO_LAUNCH_PREMIUM - 2
        launch()
        assertNull(premium)

        val offer = launchAtPremiumCount()!!
        assertEquals("Price: US$1.99", offer.requireView().findViewById<TextView>(R.id.tvPrice).text)
        upgrade()
        // An unapproved flow ends with USER_CANCELED, which the offer reports with this toast
        // while staying open.
        assertEquals("Purchase failed, the transaction was not successful", ShadowToast.getTextOfLatestToast())
        assertFalse(BillingPrefs.isPremium())
        assertTrue(offer.isAdded)

        offer.requireView().findViewById<View>(R.id.ivCancel).performClick()
        idle()
        assertFalse(offer.isAdded)
    }

    @Test
    fun purchaseMakesThePremiumUserClosesTheOfferAndRemovesTheAd() {
        addContact("1", "Ann", "111")
        val offer = launchAtPremiumCount()!!
        val pages = activity.findViewById<ViewPager>(R.id.viewPager).adapter as TabPagerAdapter
        val contacts = pages.getFragment(1)!!.requireView().findViewById<RecyclerView>(R.id.rvContacts).adapter!!
        idle { contacts.itemCount == 2 }
        // With one contact the adapter holds two items, an ad row at position 0 and Ann. After the
        // purchase the count is expected to drop to 1.
        assertEquals(ContactAdapter.VIEW_TYPE_AD, contacts.getItemViewType(0))
        // A one-shot flag: the next launchBillingFlow consumes it, so only one purchase is
        // approved.
        BillingClient.approveNextPurchase()
        upgrade()
        idle { contacts.itemCount == 1 }
        assertTrue(BillingPrefs.isPremium())
        assertFalse(offer.isAdded)
        assertTrue(ShadowDialog.getLatestDialog() is SweetAlertDialog)

        activity.finish()
        // BillingPrefs outlives the finished activity, so relaunching at the threshold now shows
        // no offer.
        assertNull(launchAtPremiumCount())
    }

    @Test
    fun aPremiumUserIsNotOffered() {
        // Storing any purchase is expected to make the user premium; "{}" gives an empty package
        // name and SKU.
        BillingPrefs.purchase = Purchase("{}", "")
        assertNull(launchAtPremiumCount())
        selectTab(3)
        activity.findViewById<View>(R.id.tvPremiumVersion).performClick()
        idle()
        assertNull(premium)
    }
}
