/*
 * Hosts four tab pages (favorites, contacts, keypad, settings) in a pager driven by a bottom bar.
 * Toolbar actions, search text, back presses and activity results go to the current page's
 * fragment, found through the adapter's getFragment and checked for type and isAdded. The chosen
 * tab is saved in AppSettings.tabIndex and restored on create, unless the launching intent is a
 * view or dial request, which opens the keypad with the intent's number. onCreateOptionsMenu
 * rebuilds toolbar items from the current page, and on the contacts page from the fragment's
 * selection state, so code that changes selection calls invalidateOptionsMenu afterwards. The
 * activity is also the billing listener: a BillingManager created in onCreate reports purchases,
 * queries and SKU details back here, which update BillingPrefs, send broadcasts and may show a
 * premium bottom sheet whose buttons land in onClick.
 */
package com.torteren.dialerandcontacts.ui.main

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.telephony.PhoneNumberUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.content.res.AppCompatResources
import androidx.fragment.app.Fragment
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.miguelcatalan.materialsearchview.MaterialSearchView
import com.mikhaellopez.ratebottomsheet.RateBottomSheet
import com.mikhaellopez.ratebottomsheet.RateBottomSheetManager
import com.torteren.billing.BillingManager
import com.torteren.billing.PremiumFragment
import com.torteren.billing.PurchaseFlowListener
import com.torteren.billing.listener.BillingUpdatedListener
import com.torteren.billing.listener.OnSkusResponse
import com.torteren.billing.prefs.BillingPrefs
import com.torteren.billing.utils.ACTION_FETCH_PRICE
import com.torteren.billing.utils.DialogUtils
import com.torteren.billing.utils.KEY_PRICE
import com.torteren.call.extensions.toast
import com.torteren.call.model.Contact
import com.torteren.call.utils.ContactHelper
import com.torteren.dialerandcontacts.R
import com.torteren.dialerandcontacts.base.BaseActivity
import com.torteren.dialerandcontacts.base.prefs.AppSettings
import com.torteren.dialerandcontacts.ui.contactdetail.DetailContactActivity
import com.torteren.dialerandcontacts.ui.contacts.view.ContactFragment
import com.torteren.dialerandcontacts.ui.contactselect.view.SelectContactActivity
import com.torteren.dialerandcontacts.ui.favorite.view.FavoritesFragment
import com.torteren.dialerandcontacts.ui.keypad.view.KeypadFragment
import com.roughike.bottombar.OnTabSelectListener
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MainActivity : BaseActivity(),
    MaterialSearchView.OnQueryTextListener,
    PurchaseFlowListener,
    View.OnClickListener,
    BillingUpdatedListener,
    OnSkusResponse {

    /**
     * Every handler reads the current page's fragment through this adapter, keyed by
     * viewPager.currentItem, and checks its type and isAdded before calling it, because that page
     * may not be created or attached yet.
     */
    private var mPagerAdapter: TabPagerAdapter? = null
    private var mBillingManager: BillingManager? = null
    /**
     * Set by onSkuResponse; while non-null, the upgrade button launches billing with it directly
     * instead of starting a new purchase flow by product id.
     */
    private var mSkuDetails: SkuDetails? = null
    /**
     * Replaced on each showPremiumVersionBottomSheetDialog call, dismissed by the sheet's cancel
     * button and dropped in onDestroy.
     */
    private var mPremiumFragment: PremiumFragment? = null

    /**
     * Last non-null search text from onQueryTextChange, stored even when the current page is not
     * contacts.
     */
    var query: String = ""

    companion object {
        /**
         * Only REQUEST_OPEN_SELECT_ACTIVITY is handled in onActivityResult here.
         */
        const val REQUEST_OPEN_SELECT_ACTIVITY = 100
        const val REQUEST_OPEN_DETAIL_CONTACT_ACTIVITY = 200
        const val REQUEST_OPEN_DUPLICATE_CONTACTS_ACTIVITY = 300
        const val REQUEST_OPEN_PERMISSION_CONTACTS = 400
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        searchView.setBackIcon(AppCompatResources.getDrawable(this, R.drawable.ic_arrow_back_ios_white))


        mPagerAdapter = TabPagerAdapter(supportFragmentManager)
        viewPager.setSmoothScroll(false)
        // Four pages, so a limit of 4 covers every tab; set before the adapter is attached.
        viewPager.offscreenPageLimit = 4
        viewPager.adapter = mPagerAdapter

        // checkActionDial selects the keypad itself for view or dial intents; otherwise the saved
        // index is restored, where 0 to 3 match the pager positions set in the listener below.
        if (!checkActionDial(intent)){
            bottomBar.selectTabAtPosition(AppSettings.tabIndex)
        }


        // The listener fires at once for the tab selected above, so the restored or dial tab sets
        // the pager page, AppSettings.tabIndex and the title here.
        bottomBar.setOnTabSelectListener(object : OnTabSelectListener {
            // Each branch maps a tab id to a pager position, saves it and calls
            // invalidateOptionsMenu so onCreateOptionsMenu recomputes items for the new page.
            override fun onTabSelected(tabId: Int) {
                when (tabId) {
                    R.id.bb_menu_favorites -> {
                        viewPager.currentItem = 0
                        AppSettings.tabIndex = 0
                        supportActionBar?.title = getString(R.string.favorites)
                        invalidateOptionsMenu()
                    }

                    R.id.bb_menu_contacts -> {
                        viewPager.currentItem = 1
                        AppSettings.tabIndex = 1
                        supportActionBar?.title = getString(R.string.contacts)
                        invalidateOptionsMenu()
                    }

                    R.id.bb_menu_keypad -> {
                        viewPager.currentItem = 2
                        AppSettings.tabIndex = 2
                        supportActionBar?.title = getString(R.string.keypad)
                        invalidateOptionsMenu()
                    }

                    R.id.bb_menu_settings -> {
                        viewPager.currentItem = 3
                        AppSettings.tabIndex = 3
                        supportActionBar?.title = getString(R.string.settings)
                        invalidateOptionsMenu()
                    }
                }
            }
        })


        searchView.setOnQueryTextListener(this)

        // This activity is passed as the listener for purchase and query callbacks; the manager is
        // released with clear in onDestroy.
        mBillingManager = BillingManager(this)

        // Incremented on every onCreate, so recreating the activity also counts as a launch.
        BillingPrefs.timesToLaunch += 1

        // Rate prompt becomes eligible from install day zero after two launches with a one-day
        // reminder interval; monitor only records, and the sheet is shown from onBackPressed.
        RateBottomSheetManager(this)
            .setInstallDays(0)
            .setLaunchTimes(2)
            .setRemindInterval(1)
            .setShowAskBottomSheet(false)
            .setShowLaterButton(true)
            .setShowCloseButtonIcon(false)
            .monitor()

        // Ads SDK setup runs on the IO dispatcher so onCreate does not wait for it.
        CoroutineScope(Dispatchers.IO).launch {
            initAds()
        }
    }

    private fun initAds() {
        MobileAds.initialize(this)
        // An empty builder applies the default request configuration.
        val requestConfiguration = RequestConfiguration.Builder().build()
        MobileAds.setRequestConfiguration(requestConfiguration)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent makes later getIntent calls see the new intent; a view or dial intent arriving
        // while running switches to the keypad.
        setIntent(intent)
        checkActionDial(intent!!)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu?.let {
            menuInflater.inflate(R.menu.menu_main, menu)
            val menuSearch = menu.findItem(R.id.action_search)
            val menuAdd = menu.findItem(R.id.action_add)
            val menuFilter = menu.findItem(R.id.action_filter)
            val menuSelectAll = menu.findItem(R.id.action_select_all)
            val menuDelete = menu.findItem(R.id.action_delete)

            // The search item is rebound to searchView on every rebuild, since each rebuild
            // inflates fresh menu items.
            searchView.setMenuItem(menuSearch)

            // Page 0 shows only add, pages 2 and 3 hide everything, and page 1 depends on the
            // contact fragment's selection state.
            when (viewPager.currentItem) {
                0 -> {
                    menuSearch.isVisible = false
                    menuAdd.isVisible = true
                    menuFilter.isVisible = false
                    menuSelectAll.isVisible = false
                    menuDelete.isVisible = false
                }
                1 -> {
                    val fragment = mPagerAdapter?.getFragment(viewPager.currentItem)
                    if (fragment is ContactFragment) {
                        // If the contacts fragment is not added, the items keep their inflated
                        // visibility.
                        if (fragment.isAdded) {
                            // Example: with 3 of 10 contacts selected, delete is shown, the
                            // select-all icon is the outline box and the title formats
                            // msg_selected with 3; with all 10 selected the icon becomes the
                            // checked box.
                            when (fragment.isSelectedMode()) {
                                true -> {
                                    menuSearch.isVisible = false
                                    menuAdd.isVisible = false
                                    menuFilter.isVisible = false
                                    menuSelectAll.isVisible = true
                                    menuDelete.isVisible = !fragment.isSelectedNone()
                                    menuSelectAll.setIcon(
                                        if (fragment.isSelectedAll()) R.drawable.ic_check_box_white_24dp else R.drawable.ic_check_box_outline_blank_white_24dp
                                    )

                                    supportActionBar?.title = getString(
                                        R.string.msg_selected, fragment.getSelectedContactsSize()
                                    )
                                }
                                else -> {
                                    menuSearch.isVisible = true
                                    menuAdd.isVisible = true
                                    menuFilter.isVisible = true
                                    menuSelectAll.isVisible = false
                                    menuDelete.isVisible = false

                                    supportActionBar?.title = getString(R.string.contacts)
                                }

                            }
                        }
                    }
                }
                2 -> {
                    menuSearch.isVisible = false
                    menuAdd.isVisible = false
                    menuFilter.isVisible = false
                    menuSelectAll.isVisible = false
                    menuDelete.isVisible = false
                }
                3 -> {
                    menuSearch.isVisible = false
                    menuAdd.isVisible = false
                    menuFilter.isVisible = false
                    menuSelectAll.isVisible = false
                    menuDelete.isVisible = false
                }
            }
        }

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_delete -> {
                // Deletes only when at least one contact is selected, matching the delete item's
                // visibility rule.
                val fragment = mPagerAdapter?.getFragment(viewPager.currentItem)
                if (fragment is ContactFragment) {
                    if (fragment.isAdded && !fragment.isSelectedNone()) {
                        fragment.onDeleteSelectedContacts()
                    }
                }

                return true
            }

            R.id.action_select_all -> {
                val fragment = mPagerAdapter?.getFragment(viewPager.currentItem)
                if (fragment is ContactFragment) {
                    if (fragment.isAdded) {
                        fragment.handleSelectAll()
                        // Refreshes the select-all icon, delete visibility and the count in the
                        // title after the selection changes.
                        invalidateOptionsMenu()
                    }
                }

                return true
            }

            R.id.action_add -> {

                var fragment: Fragment? = null
                if (mPagerAdapter != null) {
                    fragment = mPagerAdapter?.getFragment(viewPager.currentItem)
                }

                // On favorites, a contact picker opens for a result that onActivityResult adds as
                // a favorite; on contacts, a new-contact screen opens with an empty number.
                if (fragment is FavoritesFragment && fragment.isAdded) {
                    SelectContactActivity.startActivityForResult(this, REQUEST_OPEN_SELECT_ACTIVITY)
                } else if (fragment is ContactFragment && fragment.isAdded) {
                    ContactHelper.addNewContact(this, "")
                }

                return true
            }

            R.id.action_filter -> {
                val fragment = mPagerAdapter?.getFragment(viewPager.currentItem)
                if (fragment is ContactFragment) {
                    if (fragment.isAdded) {
                        fragment.showFilterContactBottomSheet()
                    }
                }

                return true
            }

            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            // These ids belong to the premium sheet layout, whose clicks are routed to this
            // activity.
            com.contact.dialerkeypad.R.id.btnUpgrade -> {
                mSkuDetails?.let {
                    mBillingManager?.launchBillingFlow(this, it)
                } ?: run {
                    // Without cached SKU details, the purchase flow is started by product id with
                    // no SKU listener.
                    mBillingManager?.initiatePurchaseFlow(arrayListOf("premium_version"), BillingClient.SkuType.INAPP, null)
                }
            }

            com.contact.dialerkeypad.R.id.ivCancel -> {
                mPremiumFragment?.dismiss()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when {
            // The picked contact is added only if the favorites page is still current and
            // attached; otherwise, or when no contact extra is present, the result is dropped.
            requestCode == REQUEST_OPEN_SELECT_ACTIVITY && resultCode == Activity.RESULT_OK -> {
                val fragment = mPagerAdapter?.getFragment(viewPager.currentItem)
                if (fragment is FavoritesFragment) {
                    if (fragment.isAdded) {
                        val contact = data?.getParcelableExtra<Contact>(DetailContactActivity.KEY_CONTACT)
                        contact?.let {
                            fragment.addFavorite(it)
                        }
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        // Billing is cleared before super.onDestroy while the activity is still valid.
        mBillingManager?.clear()
        mPremiumFragment = null
        super.onDestroy()
    }

    override fun onBackPressed() {
        // First back press in selection mode leaves it, clears the selection, refreshes the menu
        // and is consumed.
        val fragment = mPagerAdapter?.getFragment(viewPager.currentItem)
        if (fragment is ContactFragment) {
            if (fragment.isAdded && fragment.isSelectedMode()) {
                fragment.setSelectedMode(false)
                fragment.selectAll(false)
                invalidateOptionsMenu()
                return
            }
        }

        // When the rate sheet is shown it replaces the normal back action; the activity only
        // closes when it is not.
        if (!RateBottomSheet.showRateBottomSheetIfMeetsConditions(this)) {
            super.onBackPressed()
        }
    }


    /**
     * Submit is consumed without action because filtering already happens on every text change.
     */
    override fun onQueryTextSubmit(query: String?): Boolean {
        return true
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        if (newText != null) {
            // Only the contacts page is filtered; on other pages the text is just stored in query.
            val fragment = mPagerAdapter?.getFragment(viewPager.currentItem)
            if (fragment is ContactFragment) {
                if (fragment.isAdded) {
                    fragment.search(newText)
                }
            }

            query = newText
        }
        return true
    }

    /**
     * Called through PurchaseFlowListener; passing this as the SKU listener makes the result
     * arrive in onSkuResponse.
     */
    override fun initPurchaseFlow() {
        val skuList = arrayListOf("premium_version")
        mBillingManager?.initiatePurchaseFlow(skuList, BillingClient.SkuType.INAPP, this)
    }


    /**
     * Switches to the keypad tab and posts the lookup so it runs after the pager has moved to page
     * 2; for example " 555 " is entered as "555", and an empty number only shows a toast.
     */
    fun editNumberBeforeCall(number: String) {
        if (number.isNotEmpty()) {
            bottomBar.selectTabAtPosition(2, true)
            viewPager.post {
                val fragment = mPagerAdapter?.getFragment(viewPager.currentItem)
                if (fragment is KeypadFragment) {
                    fragment.setInputText(number.trim())
                }
            }
        } else {
            toast(R.string.msg_empty_number)
        }
    }

    /**
     * Returns true for any VIEW or DIAL intent, even one with no number, which tells onCreate to
     * skip restoring the saved tab.
     */
    private fun checkActionDial(intent: Intent): Boolean{
        var result = false
        if (intent.action != null && (intent.action == Intent.ACTION_VIEW || intent.action == Intent.ACTION_DIAL)) {
            // The number is read before posting so the runnable does not depend on the intent
            // later.
            val number: String? = PhoneNumberUtils.getNumberFromIntent(intent, this@MainActivity)
            bottomBar.selectTabAtPosition(2, true)
            viewPager.post {
                val fragment = mPagerAdapter?.getFragment(viewPager.currentItem)
                // A dial intent may carry no number; then the keypad is only opened
                if (fragment is KeypadFragment && number != null) {
                    fragment.setInputText(number.trim())
                }
            }

            result = true
        }
        return result
    }


    //region: Override method of IAP

    override fun onPurchasesUpdated(purchases: List<Purchase>?) {
        // Only the first purchase matching the package and product id, compared
        // case-insensitively, is handled: it is broadcast, saved and confirmed in a dialog, and
        // the loop stops; other purchases and a null list are ignored.
        if (!isFinishing && purchases != null) {
            for (purchase: Purchase in purchases) {
                if (purchase.packageName.equals("com.contact.dialerkeypad", ignoreCase = true)
                    && purchase.sku.equals(
                        "premium_version",
                        ignoreCase = true
                    )
                ) {
                    sendBroadcast(Intent().setAction("action_upgraded_premium"))
                    BillingPrefs.purchase = purchase
                    if (!isFinishing) {
                        DialogUtils.showUpgradedPremiumDialog(this)
                    }
                    return
                }
            }
        }
    }

    override fun onConsumeFinished(token: String?, result: Int) {
    }

    /**
     * Reports failure only while the activity is not finishing, so no toast appears during
     * teardown.
     */
    override fun onPurchasesFailed() {
        if (!isFinishing) {
            toast("Purchase failed, the transaction was not successful")
        }
    }

    override fun onPurchasesQueried(result: Purchase.PurchasesResult) {
        if (isFinishing) {
            return
        }
        // Stores the first matching purchase; the premium sheet check then runs only when the
        // purchase list is non-null.
        val purchases = result.purchasesList
        if (purchases != null) {
            for (purchase: Purchase in purchases) {
                if (purchase.packageName.equals("com.contact.dialerkeypad", ignoreCase = true)
                    && purchase.sku.equals(
                        "premium_version",
                        ignoreCase = true
                    )
                ) {

                    BillingPrefs.purchase = purchase
                    break
                }
            }

            // The sheet is offered only when no premium purchase is recorded and BillingPrefs
            // allows showing it.
            if (!BillingPrefs.isPremium() && BillingPrefs.checkShowPremiumVersionDialogCondition()) {
                if (!isFinishing) {
                    showPremiumVersionBottomSheetDialog()
                }
            }

        }
    }

    override fun onSkuResponse(skuDetails: SkuDetails?) {
        if (!isFinishing) {
            // Caches the details for the upgrade button and broadcasts the price under KEY_PRICE
            // with ACTION_FETCH_PRICE.
            mSkuDetails = skuDetails
            sendBroadcast(
                Intent()
                    .setAction(ACTION_FETCH_PRICE)
                    .putExtra(KEY_PRICE, skuDetails!!.price)
            )
        }
    }

    //endregion

    //region: PremiumVersionDialog

    fun showPremiumVersionBottomSheetDialog() {
        // A new sheet instance is created and shown on every call, replacing the stored reference.
        mPremiumFragment = PremiumFragment.newInstance()
        if (mPremiumFragment != null) {
            mPremiumFragment?.show(supportFragmentManager, "PremiumFragment")
        }
    }

    //endregion
}
