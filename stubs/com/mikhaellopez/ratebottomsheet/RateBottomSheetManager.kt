// Stand-in for the RateBottomSheet library (com.mikhaellopez.ratebottomsheet), which no registry
// serves; written for this app's calls. Holds the shared configuration and counts launches.
package com.mikhaellopez.ratebottomsheet

import android.content.Context
import android.content.SharedPreferences

class RateBottomSheetManager(private val context: Context) {

    fun setInstallDays(days: Int): RateBottomSheetManager = apply { installDays = days }

    fun setLaunchTimes(times: Int): RateBottomSheetManager = apply { launchTimes = times }

    fun setRemindInterval(days: Int): RateBottomSheetManager = apply { remindInterval = days }

    fun setShowAskBottomSheet(show: Boolean): RateBottomSheetManager = apply { showAskBottomSheet = show }

    fun setShowLaterButton(show: Boolean): RateBottomSheetManager = apply { showLaterButton = show }

    fun setShowCloseButtonIcon(show: Boolean): RateBottomSheetManager = apply { showCloseButtonIcon = show }

    /** Records the install date once and counts this launch. */
    fun monitor() {
        val prefs = preferences(context)
        val editor = prefs.edit()
        if (!prefs.contains(KEY_INSTALL_DATE)) {
            editor.putLong(KEY_INSTALL_DATE, System.currentTimeMillis())
        }
        editor.putInt(KEY_LAUNCH_TIMES, prefs.getInt(KEY_LAUNCH_TIMES, 0) + 1).apply()
    }

    internal companion object {
        const val KEY_INSTALL_DATE = "install_date"
        const val KEY_LAUNCH_TIMES = "launch_times"
        const val KEY_LATER_DATE = "later_date"
        const val KEY_AGREED = "agreed"
        const val KEY_DECLINED = "declined"

        var installDays = 10
        var launchTimes = 10
        var remindInterval = 1
        var showAskBottomSheet = true
        var showLaterButton = true
        var showCloseButtonIcon = false

        fun preferences(context: Context): SharedPreferences =
            context.getSharedPreferences("rate_bottom_sheet", Context.MODE_PRIVATE)
    }
}
