package com.torteren.call.ui.contacts.model

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.torteren.call.database.ContactDbRepository
import com.torteren.call.model.Contact
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Faz o gerenciamento dos contatos armazenados no banco de dados.
 */
class ContactDbViewModel(
    application: Application
) : AndroidViewModel(application) {
    private val repository: ContactDbRepository = ContactDbRepository(application)
    private val mFavoriteContacts: MutableLiveData<List<Contact>?> by lazy { MutableLiveData() }
    /**
     * Obtem a lista de conatos favoritos.
     * @return a LiveData contendo a lista de contatos favoritos.
     */
    val favoriteContacts :MutableLiveData<List<Contact>?>
        get() = mFavoriteContacts

    /**
     * Busca a lista de contatos favoritos.
     */
    fun fetchFavoriteContacts() {
        // Type 0 marks favorites, matching addToFavorite, removeFavorite and isContactFavorite.
        // setValue must run on the main thread, so the query also runs there.
        mFavoriteContacts.setValue(repository.getContacts(0))
    }

    /**
     * Adiciona um contato à lista de contatos favoritos.
     * @param favorite O contato a ser adicionado à lista de favoritos.
     * @return O resultado da inserção.
     */
    fun addToFavorite (favorite: Contact): Long {
        // Mutates the caller's object, so the passed contact keeps type 0 afterwards.
        favorite.type = 0
        return repository.insertContact(favorite)
    }

    /**
     * Remove, de forma assíncrona, um contato da lista de contatos favoritos.
     * @param contact O contato a ser removido dos favoritos.
     * @return O resultado da remoção.
     */
    // Suspend makes this function able to be called by another coroutine. That allows the suspension
    // to happen within the coroutine; otherwise, it would block the thread.
    suspend fun removeFavorite(contact: Contact): Int {
        // Moves the deletion onto the IO dispatcher so the calling thread is not blocked, and
        // returns the repository's result.
        return withContext(Dispatchers.IO) {
            repository.deleteContact(contact.id, 0)
        }
    }

    /**
     * Verifica se o contato existe como favorito.
     * @return o status que indica se o contato está na lista de favoritos.
     */
    fun isContactFavorite(contactId: String?): Boolean {
        // Runs on the caller's thread, unlike removeFavorite.
        return this.repository.isContactExists(0, contactId)
    }
}
