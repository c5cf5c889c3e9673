/*
 * Shows the favorites that ContactDbViewModel holds and lets the user call, message or open each
 * one. onViewCreated builds the list and observes favoriteContacts with the view's lifecycle, so
 * the observer ends with the view. onResume and addFavorite both ask the view model to fetch
 * again, and the new list arrives through that same observer. Details open from the hosting
 * activity with MainActivity's request code, so the result goes to that activity.
 */
package com.torteren.dialerandcontacts.ui.favorite.view

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torteren.call.model.Contact
import com.torteren.call.ui.contacts.model.ContactDbViewModel
import com.torteren.call.utils.CallHelper
import com.torteren.dialerandcontacts.R
import com.torteren.dialerandcontacts.base.BaseFragment
import com.torteren.dialerandcontacts.ui.contactdetail.DetailContactActivity
import com.torteren.dialerandcontacts.ui.contacts.view.ContactAdapter
import com.torteren.dialerandcontacts.ui.main.MainActivity

/**
 * The favorites stored in the app's database, newest first.
 */
class FavoritesFragment : BaseFragment() {

    private var adapter: ContactAdapter? = null
    /**
     * Set in onViewCreated, which runs before onResume and before addFavorite can reach it.
     */
    private lateinit var contactDbViewModel: ContactDbViewModel

    override fun getLayoutRes(): Int = R.layout.fragment_contacts

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both of the adapter's last two callbacks open the contact's details.
        adapter = ContactAdapter(requireContext(), ::onActionCall, ::onMessage, ::onDetailContact, ::onDetailContact)
        view.findViewById<RecyclerView>(R.id.rvContacts).apply {
            layoutManager = LinearLayoutManager(context)
            // The qualified name is needed because inside apply a bare adapter is the
            // RecyclerView's own property.
            adapter = this@FavoritesFragment.adapter
        }
        // The view model is scoped to the fragment, so it survives the view being rebuilt while
        // the fragment lives.
        contactDbViewModel = ViewModelProvider(this)[ContactDbViewModel::class.java]
        contactDbViewModel.favoriteContacts.observe(viewLifecycleOwner, Observer {
            // A null emission is treated as an empty list and shows the empty message, just as an
            // empty list does.
            adapter?.updateData(it.orEmpty())
            view.findViewById<TextView>(R.id.tvNoContacts).visibility = if (it.isNullOrEmpty()) View.VISIBLE else View.GONE
        })
    }

    /**
     * Fetched each time the page shows, so a favorite added from the keypad's menu is there.
     */
    override fun onResume() {
        super.onResume()
        contactDbViewModel.fetchFavoriteContacts()
    }

    /**
     * The fetch after the add pushes the updated list to the observer, so the page changes without
     * waiting for onResume.
     */
    fun addFavorite(contact: Contact) {
        contactDbViewModel.addToFavorite(contact)
        contactDbViewModel.fetchFavoriteContacts()
    }

    private fun onActionCall(number: String) {
        // Calling is started from the activity, while messaging only needs a context.
        CallHelper.call(requireActivity(), number)
    }

    private fun onMessage(number: String) {
        CallHelper.message(requireContext(), number)
    }

    private fun onDetailContact(contact: Contact) {
        DetailContactActivity.startActivityForResult(requireActivity(), contact, MainActivity.REQUEST_OPEN_DETAIL_CONTACT_ACTIVITY)
    }
}
