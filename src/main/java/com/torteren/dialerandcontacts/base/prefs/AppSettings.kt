package com.torteren.dialerandcontacts.base.prefs

import android.content.Context
import android.content.SharedPreferences
import com.torteren.dialerandcontacts.DialerApplication

object AppSettings {
    private val prefs: SharedPreferences
        get() = DialerApplication.instance.getSharedPreferences("app_settings", Context.MODE_PRIVATE)

    /**
     * The bottom bar tab shown last, reopened at the next launch.
     */
    var tabIndex: Int
        get() = prefs.getInt("tab_index", 0)
        set(value) = prefs.edit().putInt("tab_index", value).apply()
}
