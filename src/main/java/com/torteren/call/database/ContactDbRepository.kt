/*
 * Wraps the DAO from the ContactsDatabase instance. Its membership checks load a whole list by
 * type and search it in memory, so each check costs one full query.
 */
package com.torteren.call.database

import android.app.Application

import com.torteren.call.model.Contact

class ContactDbRepository(application: Application) {
    private val contactDbDAO: ContactDbDAO
    init {
        val db = ContactsDatabase.getInstance(application)
        // Throws NullPointerException if getInstance returns null.
        contactDbDAO = db!!.contactDbDAO()
    }
    fun getContacts(type: Int): List<Contact> {
        return contactDbDAO.getContacts(type)
    }

    fun insertContact(contact: Contact): Long {
        return contactDbDAO.insert(contact)
    }

    fun deleteContact(contactId: String?, type: Int): Int {
        return contactDbDAO.delete(contactId, type)
    }

    fun deleteContactByNumber(number: String?, type: Int): Int {
        return contactDbDAO.deleteContactByNumber(number, type)
    }

    /**
     * A null contactId always gives false, because the collected ids are non-null Strings.
     */
    fun isContactExists(type: Int, contactId: String?) : Boolean {
        val contacts = contactDbDAO.getContacts(type)
        val ids = mutableListOf<String>()
        contacts.forEach { ids.add(it.id) }

        return ids.contains(contactId)
    }

    fun isBlocked(number: String) : Boolean {
        // type 1 holds the blocked numbers
        val contacts = getContacts(1)
        val ids = mutableListOf<String>()
        // Matching is exact string equality, so "+15551234" and "5551234" count as different
        // numbers.
        contacts.forEach { ids.add(it.number) }
        return ids.contains(number)
    }
}
