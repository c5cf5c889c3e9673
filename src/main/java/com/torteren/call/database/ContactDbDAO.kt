/*
 * Room queries on the contact table, where type_inserted keeps separate lists apart. Both reads
 * return one list's rows newest first by date, and the LiveData variant emits again when the table
 * changes.
 */
package com.torteren.call.database

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.torteren.call.model.Contact

@Dao
interface ContactDbDAO {
    @Query("SELECT * FROM contact WHERE type_inserted=:type ORDER BY date DESC")
    fun getContacts(type: Int): List<Contact>

    @Query("SELECT * FROM contact WHERE type_inserted=:type ORDER BY date DESC")
    fun getLiveDataContacts(type: Int): LiveData<List<Contact>>

    /**
     * REPLACE overwrites any row with a conflicting key, and the returned Long is the row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(contact: Contact): Long

    /**
     * Both deletes return the number of rows removed, which is 0 when nothing matched.
     */
    @Query("DELETE FROM contact WHERE id=:contactId AND type_inserted=:type")
    fun delete(contactId: String?, type: Int): Int

    @Query("DELETE FROM contact WHERE number=:number AND type_inserted=:type")
    fun deleteContactByNumber(number: String?, type: Int): Int

}
