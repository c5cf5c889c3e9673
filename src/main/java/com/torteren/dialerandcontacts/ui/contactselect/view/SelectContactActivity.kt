/*
 * Shows the contacts that ContactViewModel.filterContacts emits and hands back the one the user
 * picks. onCreate builds a ContactAdapter whose call and message actions go to CallHelper and
 * whose last two callbacks both go to onSelect, then feeds the adapter from a view model built
 * over the activity's content resolver. A caller starts it with startActivityForResult and reads
 * the chosen contact from the result intent.
 */
package com.torteren.dialerandcontacts.ui.contactselect.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torteren.call.model.Contact
import com.torteren.call.ui.contacts.model.ContactDao
import com.torteren.call.ui.contacts.model.ContactRepository
import com.torteren.call.ui.contacts.viewmodel.ContactViewModel
import com.torteren.call.ui.contacts.viewmodel.ContactViewModelFactory
import com.torteren.call.utils.CallHelper
import com.torteren.dialerandcontacts.R
import com.torteren.dialerandcontacts.base.BaseActivity
import com.torteren.dialerandcontacts.ui.contactdetail.DetailContactActivity
import com.torteren.dialerandcontacts.ui.contacts.view.ContactAdapter

/**
 * Lists the contacts; the one tapped is given back as the key_contact extra.
 */
class SelectContactActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list)
        setUpToolbar(findViewById(R.id.toolbar), getString(R.string.select_contact))
        // Both of the adapter's last two callbacks are onSelect, so either of those row actions
        // returns that contact and closes the screen.
        val adapter = ContactAdapter(this, { CallHelper.call(this, it) }, { CallHelper.message(this, it) }, ::onSelect, ::onSelect)
        findViewById<RecyclerView>(R.id.rvContacts).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
        val repository = ContactRepository(ContactDao(contentResolver))
        // The factory is needed because ContactViewModel takes the repository in its constructor,
        // which the default provider cannot supply.
        val viewModel = ViewModelProvider(this, ContactViewModelFactory(repository))[ContactViewModel::class.java]
        // Each emitted list replaces the adapter's data, and the empty message shows only when
        // that list has no contacts.
        viewModel.filterContacts().observe(this, Observer {
            adapter.updateData(it)
            findViewById<TextView>(R.id.tvNoContacts).visibility = if (it.isEmpty()) View.VISIBLE else View.GONE
        })
    }

    private fun onSelect(contact: Contact) {
        // The contact goes under DetailContactActivity.KEY_CONTACT, so the caller has to read it
        // back with that same key.
        setResult(Activity.RESULT_OK, Intent().putExtra(DetailContactActivity.KEY_CONTACT, contact))
        finish()
    }

    companion object {
        /**
         * The request code comes back to the caller with RESULT_OK and the contact, or with the
         * default canceled result if the user leaves without picking.
         */
        fun startActivityForResult(activity: Activity, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, SelectContactActivity::class.java), requestCode)
        }
    }
}
