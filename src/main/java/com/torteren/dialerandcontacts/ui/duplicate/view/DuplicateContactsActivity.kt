/*
 * Lists the contacts that ContactRepository.getDuplicateContacts returns and deletes the ones the
 * user marks. onCreate loads the duplicates once, directly on the main thread, into a
 * DuplicateAdapter whose selection callback flips each contact's isSelected flag. The toolbar's
 * delete action collects the selected ids and asks for WRITE_CONTACTS if it is missing. When the
 * permission is held, it deletes those ids from the store and drops the matching rows from the
 * adapter. showNoContactsWhenEmpty runs after each change to the adapter's contents, so the empty
 * message follows the row count.
 */
package com.torteren.dialerandcontacts.ui.duplicate.view

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torteren.call.ui.contacts.model.ContactDao
import com.torteren.call.ui.contacts.model.ContactRepository
import com.torteren.call.utils.CallHelper
import com.torteren.dialerandcontacts.R
import com.torteren.dialerandcontacts.base.BaseActivity
import com.torteren.dialerandcontacts.base.extensions.checkForPermission
import com.torteren.dialerandcontacts.base.extensions.showSnackBar
import com.torteren.dialerandcontacts.ui.main.MainActivity

/**
 * The contacts that share a number; the selected ones can be deleted.
 */
class DuplicateContactsActivity : BaseActivity() {

    /**
     * Set in onCreate and reused by the delete action.
     */
    private lateinit var repository: ContactRepository
    /**
     * The selection lambda reads this property, which is safe because that lambda only fires on
     * user input, after onCreate has assigned it.
     */
    private lateinit var adapter: DuplicateAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list)
        setUpToolbar(findViewById(R.id.toolbar), getString(R.string.duplicate_contacts))
        repository = ContactRepository(ContactDao(contentResolver))
        adapter = DuplicateAdapter(this, { CallHelper.call(this, it) }, { CallHelper.message(this, it) }) {
            // As on the contacts tab, a long press selects the contact.
            it.isSelected = !it.isSelected
            // The callback receives the contact, not its position, so the whole list is redrawn to
            // show the new selection state.
            adapter.notifyDataSetChanged()
        }
        findViewById<RecyclerView>(R.id.rvContacts).apply {
            layoutManager = LinearLayoutManager(context)
            // The qualified name is needed because inside apply a bare adapter would be the
            // RecyclerView's own property.
            adapter = this@DuplicateContactsActivity.adapter
        }
        // The duplicates are loaded once and not again on resume, so changes made elsewhere while
        // this screen is open do not show.
        adapter.updateData(repository.getDuplicateContacts())
        // The shared activity_list layout's empty text is swapped for the duplicates message
        // before its visibility is set.
        findViewById<TextView>(R.id.tvNoContacts).setText(R.string.no_duplicate_contacts)
        showNoContactsWhenEmpty()
    }

    private fun showNoContactsWhenEmpty() {
        findViewById<View>(R.id.tvNoContacts).visibility = if (adapter.itemCount == 0) View.VISIBLE else View.GONE
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The delete item is added in code with the fixed id R.id.action_delete, which
        // onOptionsItemSelected matches.
        menu.add(Menu.NONE, R.id.action_delete, Menu.NONE, R.string.delete)
            .setIcon(R.drawable.ic_delete_white)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != R.id.action_delete) {
            return super.onOptionsItemSelected(item)
        }
        // Only the ids go to the repository; the adapter keeps the Contact objects it removes
        // later.
        val ids = adapter.getSelectedContacts().map { it.id }
        // With nothing selected, the press is consumed and nothing is asked for or deleted.
        if (ids.isEmpty()) {
            return true
        }
        if (!checkForPermission(this, Manifest.permission.WRITE_CONTACTS)) {
            // Nothing is deleted on this press; the request reuses MainActivity's contacts
            // permission request code.
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_CONTACTS), MainActivity.REQUEST_OPEN_PERMISSION_CONTACTS)
        } else if (repository.deleteContacts(ids) != -1) {
            adapter.removeSelectedContacts()
            showNoContactsWhenEmpty()
        } else {
            findViewById<View>(R.id.rvContacts).showSnackBar(R.string.msg_delete_contact_failed)
        }
        return true
    }

    companion object {
        /**
         * The result of this screen reaches the caller under the given request code.
         */
        fun startActivityForResult(activity: Activity, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, DuplicateContactsActivity::class.java), requestCode)
        }
    }
}
