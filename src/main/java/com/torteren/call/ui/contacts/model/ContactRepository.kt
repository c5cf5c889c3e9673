package com.torteren.call.ui.contacts.model

import com.torteren.call.model.Contact

/**
 * Repositório dos contatos. Contém os meios de interagir com os dados de contatos.
 * @param dao O gerenciador de dados utilizado para realizar as manipulações com dados
 * considerados de baixo nível.
 */
class ContactRepository(private val dao: ContactDao) {

    /**
     * Returns all contacts for an empty keyword.
     */
    fun getContacts(filter: FilterContact): List<Contact> {
        return dao.getContacts(filter)
    }

    /**
     * Returns nothing for an empty keyword. Both calls pass straight through to the DAO.
     */
    fun filterContacts(filter: FilterContact): List<Contact> {
        return dao.filterContacts(filter)
    }

    fun getDuplicateContacts(): List<Contact> {
        return this.dao.getDuplicateContacts()
    }

    fun deleteContact(id: String?): Int {
        return dao.deleteContact(id)
    }

    fun deleteContacts(ids: List<String>): Int{
        return this.dao.deleteContacts(ids)
    }
}
