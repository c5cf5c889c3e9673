package com.torteren.call.utils

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.RawContacts
import com.torteren.call.model.Contact
import com.torteren.call.model.ContactAccount

/**
 * Reads and changes the device's contacts through the ContactsContract provider.
 */
object ContactHelper {

    /**
     * The phone numbers of the account's contacts, one contact a number, sorted by name; the
     * default account gives those of every account. Without the contacts permission the list is
     * empty.
     */
    fun getPhoneContacts(resolver: ContentResolver, account: ContactAccount): List<Contact> {
        val projection = arrayOf(
            Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.PHOTO_URI, Phone.LOOKUP_KEY
        )
        // The default account means no selection, so every account's numbers are read.
        val (selection, args) = if (account == ContactAccount()) {
            null to null
        } else {
            "${RawContacts.ACCOUNT_NAME} = ? AND ${RawContacts.ACCOUNT_TYPE} = ?" to arrayOf(account.name, account.type)
        }
        val contacts = mutableListOf<Contact>()
        try {
            // NOCASE keeps lowercase names from sorting after every uppercase one.
            resolver.query(Phone.CONTENT_URI, projection, selection, args, "${Phone.DISPLAY_NAME} COLLATE NOCASE ASC")?.use {
                while (it.moveToNext()) {
                    contacts.add(
                        Contact(
                            it.getString(0), it.getString(1) ?: "", it.getString(2) ?: "",
                            it.getString(3) ?: "", it.getString(4) ?: ""
                        )
                    )
                }
            }
        } catch (ignored: SecurityException) {
        }
        return contacts
    }

    /**
     * The accounts that hold contacts, each once.
     */
    fun getContactAccounts(resolver: ContentResolver): List<ContactAccount> {
        // A linked set keeps first-seen order and drops repeats of the same name and type.
        val accounts = linkedSetOf<ContactAccount>()
        try {
            resolver.query(RawContacts.CONTENT_URI, arrayOf(RawContacts.ACCOUNT_NAME, RawContacts.ACCOUNT_TYPE), null, null, null)?.use {
                while (it.moveToNext()) {
                    accounts.add(ContactAccount(it.getString(0) ?: "", it.getString(1) ?: ""))
                }
            }
        } catch (ignored: SecurityException) {
        }
        return accounts.toList()
    }

    /**
     * Drops the spaces, dashes, dots and brackets that format a number, so "+1 (555) 123-4567"
     * and "+15551234567" compare equal. Letters stay, so a name never matches a number.
     */
    fun formatPhoneNumber(number: String): String {
        // "+1 (555) 123-4567" becomes "+15551234567"; slashes go too.
        return number.replace(Regex("[\\s\\-.()/]"), "")
    }

    /**
     * The contacts whose number another contact also has, those of one number next to each other.
     */
    fun getDuplicatePhoneContacts(resolver: ContentResolver): List<Contact> {
        // Numbers are compared formatted; groups keep the name order, and a contact listing one
        // number twice is no duplicate as only distinct ids count.
        return getPhoneContacts(resolver, ContactAccount())
            .groupBy { formatPhoneNumber(it.number) }
            .values
            .filter { group -> group.distinctBy { it.id }.size > 1 }
            .flatten()
    }

    /**
     * @return the number of raw contacts deleted, or -1 when the delete failed.
     */
    fun deleteContact(resolver: ContentResolver, id: String?): Int {
        // A null id becomes an empty list.
        return deleteContacts(resolver, listOfNotNull(id))
    }

    fun deleteContacts(resolver: ContentResolver, ids: List<String>): Int {
        // Each id is bound once, one "?" per id: 3 ids give "IN (?, ?, ?)".
        val args = ids.distinct().toTypedArray()
        return try {
            // Matching on contact id removes every raw contact of that contact.
            resolver.delete(
                RawContacts.CONTENT_URI,
                "${RawContacts.CONTACT_ID} IN (${args.joinToString { "?" }})",
                args
            )
        } catch (e: Exception) {
            -1
        }
    }

    fun addNewContact(context: Context, number: String) {
        val intent = Intent(ContactsContract.Intents.Insert.ACTION, ContactsContract.Contacts.CONTENT_URI)
            .putExtra(ContactsContract.Intents.Insert.PHONE, number)
        context.startActivity(intent)
    }

    fun editContact(context: Context, lookupUri: Uri) {
        val intent = Intent(Intent.ACTION_EDIT, lookupUri)
            .putExtra("finishActivityOnSaveCompleted", true)
        context.startActivity(intent)
    }

    /**
     * Shares the contact's vCard.
     */
    fun shareContact(context: Context, lookupKey: String) {
        // The vCard URI is keyed by lookup key, not by contact id.
        val uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, lookupKey)
        val intent = Intent(Intent.ACTION_SEND)
            .setType(ContactsContract.Contacts.CONTENT_VCARD_TYPE)
            .putExtra(Intent.EXTRA_STREAM, uri)
        // A null title leaves the chooser's default one.
        context.startActivity(Intent.createChooser(intent, null))
    }
}
