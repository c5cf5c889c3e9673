package com.torteren.call.ui.contacts.model

import com.torteren.call.model.ContactAccount

/**
 * Classe que trabalha com as opções de filtro para busca de contatos.
 */
class FilterContact {

    /**
     * Empty means no search; getContacts then returns every contact.
     */
    var searchKeyword: String = ""
    var account: ContactAccount = ContactAccount()
}
