// A stand-in for the device's contacts store, the ContactsContract provider of authority
// com.android.contacts, which Robolectric lacks; tests register it with
// Robolectric.setupContentProvider. One in-memory SQLite table holds a row a phone number under
// the ContactsContract column names; a query, insert, update or delete on any of the store's
// URIs runs its own projection, selection and order on that table.
package com.android.providers.contacts

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri

class ContactsStoreProvider : ContentProvider() {
    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        db = SQLiteDatabase.create(null)
        db.execSQL(
            "CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id TEXT, display_name TEXT, data1 TEXT," +
                " photo_uri TEXT, lookup TEXT, account_name TEXT, account_type TEXT)"
        )
        return true
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
        return db.query("data", projection, selection, selectionArgs, null, null, sortOrder)
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        return ContentUris.withAppendedId(uri, db.insert("data", null, values))
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        return db.update("data", values, selection, selectionArgs)
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return db.delete("data", selection, selectionArgs)
    }

    /**
     * Always null here; the real provider returns each URI's MIME type.
     */
    override fun getType(uri: Uri): String? = null
}
