/*
 * Loads phone contacts through ContactHelper for the filter's account and filters them in memory,
 * while duplicate lookup and deletion go straight to ContactHelper. getContacts and filterContacts
 * share one matching rule: a case-insensitive name substring, or a substring of the formatted
 * number. They differ only when the keyword is empty.
 */
package com.torteren.call.ui.contacts.model

import android.content.ContentResolver
import com.torteren.call.model.Contact
import com.torteren.call.utils.ContactHelper
import java.util.Locale

/**
 * DAO do contato. Contem o codigo que nao faz parte da Interface do usuario.
 */
class ContactDao(private val resolver: ContentResolver) {

    /**
     * Returns every contact of the account when the keyword is empty, otherwise only the matching
     * ones.
     */
    fun getContacts(filter: FilterContact): List<Contact> {
        return with(
            ContactHelper.getPhoneContacts(
                resolver,
                filter.account
            )
        ) {
            val list = mutableListOf<Contact>()
            for (c in this) {
                if (filter.searchKeyword.isEmpty()) {
                    list.add(c)
                } else if (c.name!!.lowercase(Locale.getDefault())
                        .contains(
                            filter.searchKeyword.lowercase(Locale.getDefault())
                        ) ||
                    ContactHelper.formatPhoneNumber(c.number)
                        .contains(
                            ContactHelper.formatPhoneNumber(
                                filter.searchKeyword
                            )
                        )
                ) {
                    list.add(c)
                }
            }
            list
        }
    }

    /**
     * Obtem contatos filtrando pelo nome ou numero de telefone digitados na
     * caixa de busca.
     */
    fun filterContacts(filter: FilterContact): List<Contact> {

        // An empty keyword yields an empty list here, whereas getContacts returns all contacts for
        // the same filter.
        if (filter.searchKeyword.isEmpty()) {
            return emptyList()
        }

        return with(
            ContactHelper.getPhoneContacts(resolver, filter.account)
        ) {
            val contacts = mutableListOf<Contact>()
            for (c in this) {
                // Both sides are lowercased with the default locale, so keyword "ana" matches name
                // "Mariana". For numbers, both values pass through formatPhoneNumber so they
                // compare in the same form. The name must not be null.
                if (
                            c.name!!.lowercase(Locale.getDefault())
                                .contains(
                                    filter.searchKeyword.lowercase(
                                        Locale.getDefault()
                                    )
                                ) ||
                            ContactHelper.formatPhoneNumber(c.number)
                                .contains(
                                    ContactHelper.formatPhoneNumber(
                                        filter.searchKeyword
                                    )
                                )
                ) {
                    contacts.add(c)
                }
            }
            // The list built inside with becomes the method's return value.
            contacts
        }
    }

    fun getDuplicateContacts(): List<Contact>{
        return ContactHelper.getDuplicatePhoneContacts(resolver)
    }

    /**
     * Returns ContactHelper's Int result unchanged.
     */
    fun deleteContacts(ids: List<String>): Int{
        return ContactHelper.deleteContacts(resolver, ids)
    }

    fun deleteContact(id: String?): Int {
        return ContactHelper.deleteContact(resolver, id)
    }

}
