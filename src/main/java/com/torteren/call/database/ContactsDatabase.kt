/*
 * A Room database holding the app's own contact rows, built lazily as one shared instance.
 */
package com.torteren.call.database

import android.app.Application
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.torteren.call.model.Contact

@Database(entities = [Contact::class], version = 1, exportSchema = false)
abstract class ContactsDatabase : RoomDatabase() {

    abstract fun contactDbDAO(): ContactDbDAO

    companion object {
        @Volatile
        private var instance: ContactsDatabase? = null

        /**
         * ContactDbViewModel queries on the main thread, so main thread queries are allowed.
         */
        fun getInstance(application: Application): ContactsDatabase? {
            // The volatile read skips the lock once the database is built. The second check inside
            // the lock stops two threads from building two databases.
            return instance ?: synchronized(this) {
                instance ?: Room.databaseBuilder(application, ContactsDatabase::class.java, "contacts.db")
                    .allowMainThreadQueries()
                    .build()
                    .also { instance = it }
            }
        }
    }
}
