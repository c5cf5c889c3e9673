package com.torteren.dialerandcontacts

import android.app.Application

/**
 * Gives the preference objects (AppSettings, BillingPrefs) the application context.
 */
class DialerApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // Set before any activity starts; reading instance earlier throws, as it is lateinit.
        instance = this
    }

    companion object {
        lateinit var instance: DialerApplication
            private set
    }
}
