/*
 * A detail screen for one contact, passed in the intent as a Parcelable under KEY_CONTACT by the
 * companion's starter. onCreate draws the contact with the contact list's row holder and wires the
 * call and message buttons to CallHelper.
 */
package com.torteren.dialerandcontacts.ui.contactdetail

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.torteren.call.model.Contact
import com.torteren.call.utils.CallHelper
import com.torteren.dialerandcontacts.R
import com.torteren.dialerandcontacts.base.BaseActivity
import com.torteren.dialerandcontacts.ui.contacts.view.ContactAdapter

/**
 * Shows the contact it was opened with, with its call and message buttons.
 */
class DetailContactActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail_contact)
        // Throws when the extra is missing, so the activity must be started with a contact, as
        // startActivityForResult does.
        val contact = intent.getParcelableExtra<Contact>(KEY_CONTACT)!!
        setUpToolbar(findViewById(R.id.toolbar), getString(R.string.contact_detail))
        // Reuses the list row's view holder on this layout's rlContact view, so that view must
        // contain the ids the holder looks up.
        ContactAdapter.ContactViewHolder(findViewById(R.id.rlContact)).bind(contact, false)
        findViewById<View>(R.id.btnCall).setOnClickListener { CallHelper.call(this, contact.number) }
        findViewById<View>(R.id.btnMessage).setOnClickListener { CallHelper.message(this, contact.number) }
    }

    companion object {
        const val KEY_CONTACT = "key_contact"

        /**
         * The result comes back to the calling activity's onActivityResult, not to a fragment.
         */
        fun startActivityForResult(activity: Activity, contact: Contact, requestCode: Int) {
            val intent = Intent(activity, DetailContactActivity::class.java).putExtra(KEY_CONTACT, contact)
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
