/*
 * Keeps one FilterContact that search and clear change without notifying observers. Only call
 * publishes it through setValue, so each change needs a later call, made on the main thread.
 */
package com.torteren.call.ui.contacts.model

import androidx.lifecycle.LiveData
import com.torteren.call.model.ContactAccount

class ContactFilterLiveData : LiveData<FilterContact>() {

    private val filter : FilterContact by lazy {
        return@lazy FilterContact()
    }

    fun search(keyword: String, account: ContactAccount) {

        if (filter.searchKeyword != keyword) {
            filter.searchKeyword = keyword
        }

        filter.account = account
    }

    fun clear() {
        filter.searchKeyword = ""
    }

    fun call() {
        setValue(filter)
    }
}
