/*
 * Checks the data layer without UI: ContactRepository over the contacts that addContact stores,
 * and ContactDbRepository over the app's own database. The tests pin down how search matches names
 * and numbers and how the account filter narrows results. They also cover how duplicates are found
 * by number and deleted, and how entries of type 0 and type 1 stay apart.
 */
package com.torteren

import com.torteren.call.database.ContactDbRepository
import com.torteren.call.model.Contact
import com.torteren.call.model.ContactAccount
import com.torteren.call.ui.contacts.model.ContactDao
import com.torteren.call.ui.contacts.model.ContactRepository
import com.torteren.call.ui.contacts.model.FilterContact
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ContactsDataTest : AppTest() {
    private val repository by lazy { ContactRepository(ContactDao(app.contentResolver)) }

    /**
     * Builds a new FilterContact on each call and returns only the names, in the repository's
     * order.
     */
    private fun search(keyword: String, account: ContactAccount = ContactAccount()) =
        repository.getContacts(FilterContact().apply { searchKeyword = keyword; this.account = account }).map { it.name }

    @Test
    fun searchMatchesNameOrNumberHoweverFormattedWithinTheAccount() {
        addContact("1", "Bob", "+1 (555) 123-4567")
        addContact("2", "alice", "0207 946 0000", "sim", "vnd.sec.contact.sim")
        // Lowercase alice comes before Bob, so the list is sorted without regard to case.
        assertEquals(listOf("alice", "Bob"), search(""))
        assertEquals(listOf("Bob"), search("BO"))
        // The typed digits match the stored +1 (555) 123-4567, so spaces and punctuation are
        // ignored when matching numbers.
        assertEquals(listOf("Bob"), search("5551234"))
        assertEquals(listOf("alice"), search("0207-946"))
        assertEquals(listOf("alice"), search("", ContactAccount("sim", "vnd.sec.contact.sim")))
        // With a default filter, filterContacts returns an empty list even though two contacts are
        // stored.
        assertEquals(emptyList<String>(), repository.filterContacts(FilterContact()))
    }

    @Test
    fun duplicatesShareANumberAndAreDeletedFromTheStore() {
        addContact("1", "Ann", "555 1000")
        // The same digits written with and without a space count as one number.
        addContact("2", "Ann Work", "5551000")
        addContact("3", "Carl", "5552000")
        val duplicates = repository.getDuplicateContacts()
        assertEquals(setOf("1", "2"), duplicates.map { it.id }.toSet())
        // deleteContacts returns the count of rows removed, here the two duplicates.
        assertEquals(2, repository.deleteContacts(duplicates.map { it.id }))
        assertEquals(listOf("Carl"), storedNames())
        assertEquals(1, repository.deleteContact("3"))
    }

    @Test
    fun favoritesAndBlockedNumbersAreKeptApartNewestFirst() {
        val db = ContactDbRepository(app)
        db.insertContact(Contact("1", "Ann", "111", "", "", 0, date = 1))
        db.insertContact(Contact("2", "Bob", "222", "", "", 0, date = 2))
        // The same id and number stored again with type 1 is a separate entry, so type 0 still
        // lists id 1.
        db.insertContact(Contact("1", "Ann", "111", "", "", 1, date = 3))
        // The entry with date 2 comes before the one with date 1, so results are ordered newest
        // first.
        assertEquals(listOf("2", "1"), db.getContacts(0).map { it.id })
        assertTrue(db.isContactExists(0, "2"))
        assertFalse(db.isContactExists(1, "2"))
        assertTrue(db.isBlocked("111"))
        assertFalse(db.isBlocked("222"))

        // Deleting by number within type 1 leaves the type 0 entry for that same number.
        assertEquals(1, db.deleteContactByNumber("111", 1))
        assertFalse(db.isBlocked("111"))
        assertTrue(db.isContactExists(0, "1"))
        assertEquals(1, db.deleteContact("2", 0))
        assertEquals(listOf("1"), db.getContacts(0).map { it.id })
    }
}
