package com.torteren.call.ui.contacts.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap
import com.torteren.call.model.Contact
import com.torteren.call.model.ContactAccount
import com.torteren.call.ui.contacts.model.ContactFilterLiveData
import com.torteren.call.ui.contacts.model.ContactRepository
import com.torteren.call.ui.contacts.model.FilterContact
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ContactViewModel(private val repository: ContactRepository) : ViewModel() {

    private val filter = ContactFilterLiveData()

    /**
     * The contacts of the latest filter, read off the main thread; an empty keyword gives every
     * contact of the account.
     */
    private val contacts: LiveData<List<Contact>> = filter.switchMap {
        // A copy, as the filter instance changes on the main thread while this reads.
        val copy = FilterContact().apply {
            searchKeyword = it.searchKeyword
            account = it.account
        }
        // Runs the query on IO; switchMap drops the previous block's result when a newer filter
        // arrives.
        liveData(Dispatchers.IO) {
            emit(repository.getContacts(copy))
        }
    }

    init {
        // Triggers the first load, so the list appears before any search.
        filter.call()
    }

    fun filterContacts(): LiveData<List<Contact>> = contacts

    val account: ContactAccount
        get() = filter.value?.account ?: ContactAccount()

    /**
     * Keeps the current account unless another is given.
     */
    fun search(keyword: String, account: ContactAccount = this.account) {
        filter.search(keyword, account)
        filter.call()
    }

    /**
     * Returns the repository's count, computed on IO.
     */
    suspend fun deleteContact(id: String?): Int {
        return withContext(Dispatchers.IO) {
            repository.deleteContact(id)
        }
    }

    suspend fun deleteContacts(ids: List<String>): Int {
        return withContext(Dispatchers.IO) {
            repository.deleteContacts(ids)
        }
    }
}
