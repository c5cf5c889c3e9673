/*
 * Base for the Robolectric tests. Before each test it registers ContactsStoreProvider under the
 * contacts authority and grants the contact and phone permissions. After each test it empties and
 * closes the app's ContactsDatabase singleton and clears it, so the next test opens a new one.
 * Subclasses seed contacts with addContact, start MainActivity with launch, drive it with
 * selectTab and idle, and read results through storedNames and shownContacts.
 */
package com.torteren

import android.Manifest
import android.app.Application
import android.content.ContentValues
import android.content.Intent
import android.os.Looper
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.RawContacts
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.android.providers.contacts.ContactsStoreProvider
import com.contact.dialerkeypad.R
import com.torteren.call.database.ContactsDatabase
import com.torteren.call.model.Contact
import com.torteren.dialerandcontacts.ui.contacts.view.ContactAdapter
import com.torteren.dialerandcontacts.ui.main.MainActivity
import java.time.Duration
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * What every test shares: the contacts store stand-in, granted permissions, launching the app.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app: Application = RuntimeEnvironment.getApplication()
    lateinit var controller: ActivityController<MainActivity>
    val activity: MainActivity get() = controller.get()

    @Before
    fun setUpStore() {
        // Because the provider is registered under ContactsContract.AUTHORITY, the app's queries
        // on Phone.CONTENT_URI reach it.
        Robolectric.setupContentProvider(ContactsStoreProvider::class.java, ContactsContract.AUTHORITY)
        shadowOf(app).grantPermissions(
            Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE
        )
    }

    @After
    fun closeDatabase() {
        // The singleton is reached through its static field instance by reflection; if no test
        // opened it, only the reset to null runs.
        ContactsDatabase::class.java.getDeclaredField("instance").apply {
            isAccessible = true
            (get(null) as ContactsDatabase?)?.apply {
                // The rows are deleted before closing, so no favorites or blocked numbers carry
                // over to a later test that opens the database again.
                openHelper.writableDatabase.execSQL("DELETE FROM contact")
                close()
            }
            set(null, null)
        }
    }

    /**
     * Each call adds one phone row, with a lookup key made from the id: id 3 gives lookup3.
     */
    fun addContact(id: String, name: String, number: String, accountName: String = "me@example.com", accountType: String = "com.google") {
        app.contentResolver.insert(Phone.CONTENT_URI, ContentValues().apply {
            put(Phone.CONTACT_ID, id)
            put(Phone.DISPLAY_NAME, name)
            put(Phone.NUMBER, number)
            put(Phone.LOOKUP_KEY, "lookup$id")
            put(RawContacts.ACCOUNT_NAME, accountName)
            put(RawContacts.ACCOUNT_TYPE, accountType)
        })
    }

    fun storedNames(): List<String> {
        // Reads names straight from the provider rather than through the app, so tests see what
        // remains stored.
        val cursor = app.contentResolver.query(Phone.CONTENT_URI, arrayOf(Phone.DISPLAY_NAME), null, null, null)!!
        return cursor.use { generateSequence { if (it.moveToNext()) it.getString(0) else null }.toList() }
    }

    fun launch(intent: Intent? = null): MainActivity {
        // setup takes the activity through create, start, resume and visible.
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        idle()
        return activity
    }

    /** Runs the main looper until the background loads it waits on have come back. */
    fun idle(until: () -> Boolean = { true }) {
        // Waits at most five seconds of real time. Each pass advances the main looper by 50 ms,
        // checks the condition, then sleeps 10 ms so other threads can finish. With the default
        // condition it returns after one pass.
        val deadline = System.currentTimeMillis() + 5000
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (until()) return
            Thread.sleep(10)
        } while (System.currentTimeMillis() < deadline)
        throw AssertionError("timed out")
    }

    fun selectTab(position: Int) {
        // Tabs are found by child index, so position has to match the bottom bar's child order.
        activity.findViewById<ViewGroup>(R.id.bottomBar).getChildAt(position).performClick()
        idle()
    }

    /**
     * A depth-first search that returns the first ListView found, used to reach the list inside a
     * dialog.
     */
    fun findListView(view: View): ListView? = when (view) {
        is ListView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findListView(view.getChildAt(it)) }
        else -> null
    }

    /** The contacts that a list shows, ad row left out. */
    fun shownContacts(list: RecyclerView): List<Contact> {
        // Reading mContacts by reflection gives the adapter's whole list, not only the rows
        // currently bound to views.
        val field = ContactAdapter::class.java.getDeclaredField("mContacts").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        return (field.get(list.adapter) as List<Contact>).filter { !it.isAd }
    }
}
