/*
 * The contact list tab of the main screen. It builds the adapter and a ContactViewModel over a
 * provider-based repository, then observes the filtered list, which refills the adapter and shows
 * or hides the empty text. Every change goes through viewModel.search, which reruns the query: a
 * typed keyword, a chosen account, a permission result, a deletion or a premium upgrade. The
 * hosting activity drives selection mode, select-all and deletion through the public methods. The
 * fragment asks that activity to rebuild its options menu whenever the selection changes.
 */
package com.torteren.dialerandcontacts.ui.contacts.view

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import cn.pedant.SweetAlert.SweetAlertDialog
import com.minibugdev.sheetselection.SheetSelection
import com.minibugdev.sheetselection.SheetSelectionItem
import com.torteren.billing.utils.ACTION_UPGRADED_PREMIUM
import com.torteren.call.extensions.getString
import com.torteren.call.model.Contact
import com.torteren.call.model.ContactAccount
import com.torteren.call.ui.contacts.model.ContactDao
import com.torteren.call.ui.contacts.model.ContactRepository
import com.torteren.call.ui.contacts.viewmodel.ContactViewModel
import com.torteren.call.ui.contacts.viewmodel.ContactViewModelFactory
import com.torteren.call.utils.CallHelper
import com.torteren.call.utils.ContactHelper
import com.torteren.dialerandcontacts.R
import com.torteren.dialerandcontacts.base.BaseFragment
import com.torteren.dialerandcontacts.base.extensions.checkForPermission
import com.torteren.dialerandcontacts.base.extensions.showSnackBar
import com.torteren.dialerandcontacts.ui.contactdetail.DetailContactActivity
import com.torteren.dialerandcontacts.ui.main.MainActivity
import kotlinx.coroutines.runBlocking

class ContactFragment : BaseFragment() {

    /**
     * Null until onViewCreated, so adapter calls made before then are skipped.
     */
    private var adapter: ContactAdapter? = null
    private lateinit var viewModel: ContactViewModel
    /**
     * The last keyword, kept so that every re-query after a permission result, a deletion or an
     * upgrade keeps the current search.
     */
    private var keyword = ""

    /**
     * A purchase removes the ad row: the list is built again without it.
     */
    private val mOnUpgradedPremium: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Stops a pending ad load from updating the view before the list is queried again.
            adapter?.removeAdListener()
            viewModel.search(keyword)
        }
    }

    override fun getLayoutRes(): Int = R.layout.fragment_contacts

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Member references hand each row's call, message, tap and long-click events back to this
        // fragment.
        adapter = ContactAdapter(requireContext(), ::onActionCall, ::onMessage, ::onDetailContact, ::onLongClick, true)
        view.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvContacts).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@ContactFragment.adapter
        }
        val repository = ContactRepository(ContactDao(requireContext().contentResolver))
        viewModel = ViewModelProvider(this, ContactViewModelFactory(repository))[ContactViewModel::class.java]
        // Observing with viewLifecycleOwner removes the observer when the view is destroyed, so a
        // recreated view registers a fresh one.
        viewModel.filterContacts().observe(viewLifecycleOwner, Observer {
            adapter?.updateData(it)
            view.findViewById<TextView>(R.id.tvNoContacts).visibility = if (it.isEmpty()) View.VISIBLE else View.GONE
        })
        // The receiver is registered once per view and unregistered in onDestroyView, so each
        // registration has its matching removal.
        activity?.registerReceiver(mOnUpgradedPremium, IntentFilter(ACTION_UPGRADED_PREMIUM))

        // Only READ_CONTACTS is checked, but WRITE_CONTACTS is requested with it. The list is
        // queried again when the result reaches onRequestPermissionsResult.
        if (!checkForPermission(requireActivity(), Manifest.permission.READ_CONTACTS)) {
            requestPermissions(
                arrayOf(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS),
                MainActivity.REQUEST_OPEN_PERMISSION_CONTACTS
            )
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == MainActivity.REQUEST_OPEN_PERMISSION_CONTACTS) {
            // The list is queried again whatever the user chose, so a grant fills it.
            viewModel.search(keyword)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        activity?.unregisterReceiver(mOnUpgradedPremium)
        // Also clears the ad loader, so a load that finishes after the view is gone changes
        // nothing.
        adapter?.removeAdListener()
    }

    fun search(keyword: String) {
        this.keyword = keyword
        viewModel.search(keyword)
    }

    /**
     * False while the adapter does not exist yet.
     */
    fun isSelectedMode(): Boolean = adapter?.selectedMode == true

    fun setSelectedMode(selectedMode: Boolean) {
        adapter?.selectedMode = selectedMode
    }

    /**
     * 0 while the adapter does not exist yet.
     */
    fun getSelectedContactsSize(): Int = adapter?.getSelectedContacts()?.size ?: 0

    fun isSelectedNone(): Boolean = getSelectedContactsSize() == 0

    fun isSelectedAll(): Boolean {
        val contacts = viewModel.filterContacts().value.orEmpty()
        // An empty list never counts as all selected. With 3 of 3 contacts selected this gives
        // true, and handleSelectAll then deselects them all.
        return contacts.isNotEmpty() && getSelectedContactsSize() == contacts.size
    }

    fun selectAll(isSelected: Boolean) {
        adapter?.selectAll(isSelected)
    }

    fun handleSelectAll() {
        selectAll(!isSelectedAll())
    }

    fun onDeleteSelectedContacts() {
        // The ids are taken before the dialog opens, and those are the ones deleted on confirm.
        val ids = adapter?.getSelectedContacts().orEmpty().map { it.id }
        SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
            .setTitleText(getString(R.string.delete))
            .setContentText(getString(R.string.delete_contacts_msg, ids.size))
            .setConfirmText(getString(R.string.yes))
            .setCancelText(getString(R.string.no))
            .setConfirmClickListener {
                it.dismiss()
                if (checkForPermission(requireActivity(), Manifest.permission.WRITE_CONTACTS)) {
                    // runBlocking waits for the delete on the IO dispatcher. -1 marks a failed
                    // delete, and any other count, 0 included, counts as success.
                    if (runBlocking { viewModel.deleteContacts(ids) } != -1) {
                        // Leaves selection mode, reloads the list and rebuilds the activity's menu
                        // to match the new mode.
                        setSelectedMode(false)
                        viewModel.search(keyword)
                        activity?.invalidateOptionsMenu()
                    } else {
                        requireView().showSnackBar(R.string.msg_delete_contact_failed)
                    }
                } else {
                    // Without write access it only requests the permission. The deletion is not
                    // retried, so the user must delete again after granting.
                    requestPermissions(arrayOf(Manifest.permission.WRITE_CONTACTS), MainActivity.REQUEST_OPEN_PERMISSION_CONTACTS)
                }
            }
            .show()
    }

    /**
     * Lists every account of the contacts store; the chosen one narrows the list.
     */
    fun showFilterContactBottomSheet() {
        val context = requireContext()
        val accounts = ContactHelper.getContactAccounts(context.contentResolver)
        // Row 0 is the all-accounts entry, so each account row sits one position after its index
        // in accounts. Position 2 maps to accounts[1].
        val items = listOf(SheetSelectionItem("", getString(R.string.all_accounts))) + accounts.map {
            SheetSelectionItem(it.name, "${context.getString(it.type)} (${context.getString(it.name)})")
        }
        SheetSelection.Builder(context)
            .title(getString(R.string.filter_contacts))
            .items(items)
            .showDraggedIndicator(true)
            .searchEnabled(false)
            .onItemClickListener { _, position ->
                viewModel.search(keyword, if (position == 0) ContactAccount() else accounts[position - 1])
            }
            .show()
    }

    private fun onActionCall(number: String) {
        CallHelper.call(requireActivity(), number)
    }

    private fun onMessage(number: String) {
        CallHelper.message(requireContext(), number)
    }

    private fun onDetailContact(contact: Contact) {
        // In selection mode a tap is handled as a long click instead of opening the details.
        if (isSelectedMode()) {
            onLongClick(contact)
        } else {
            DetailContactActivity.startActivityForResult(requireActivity(), contact, MainActivity.REQUEST_OPEN_DETAIL_CONTACT_ACTIVITY)
        }
    }

    private fun onLongClick(contact: Contact) {
        adapter?.select(contact)
        // Rebuilds the activity's options menu so it reflects the new selection.
        activity?.invalidateOptionsMenu()
    }
}
