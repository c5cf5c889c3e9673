package com.torteren.call.model

import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import kotlinx.parcelize.Parcelize

/**
 * A phone contact, and a row of the app's own lists: type_inserted 0 holds favorites, 1 blocked
 * numbers, so one contact may stand in both.
 */
@Parcelize
@Entity(tableName = "contact", primaryKeys = ["id", "type_inserted"])
data class Contact(
    var id: String,
    var name: String,
    var number: String,
    var photoUri: String,
    var lookupKey: String,
    @ColumnInfo(name = "type_inserted") var type: Int = 0,
    var date: Long = System.currentTimeMillis(),
    var isSelected: Boolean = false,
    var isAd: Boolean = false
) : Parcelable {
    /**
     * The name, or the number for a contact without one.
     */
    val nameTitle: String
        get() = name.ifEmpty { number }
}
