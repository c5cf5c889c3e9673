// Stand-in for the RateBottomSheet library (com.mikhaellopez.ratebottomsheet), which no registry
// serves; written for this app's calls. Shows the rating sheet once the configured conditions hold.
package com.mikhaellopez.ratebottomsheet

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.view.Gravity
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.mikhaellopez.ratebottomsheet.RateBottomSheetManager.Companion as Config
import java.util.concurrent.TimeUnit

/**
 * Shows a rating sheet only when the user has neither rated nor declined, the stored launch count
 * and the days since install reach the configured minimums, and the remind interval has passed
 * since the last showing. Each showing records that time as the reminder date. "Rate now" opens
 * the Play Store page, falling back to the web page, and records agreement; "No, thanks" records a
 * decline.
 */
object RateBottomSheet {

    /** Shows the sheet and returns true when the conditions are met, else returns false. */
    fun showRateBottomSheetIfMeetsConditions(activity: AppCompatActivity): Boolean {
        val prefs = Config.preferences(activity)
        if (!meetsConditions(prefs)) return false
        show(activity, prefs)
        return true
    }

    private fun meetsConditions(prefs: SharedPreferences): Boolean {
        val now = System.currentTimeMillis()
        val laterDate = prefs.getLong(Config.KEY_LATER_DATE, 0L)
        return !prefs.getBoolean(Config.KEY_AGREED, false) &&
            !prefs.getBoolean(Config.KEY_DECLINED, false) &&
            prefs.getInt(Config.KEY_LAUNCH_TIMES, 0) >= Config.launchTimes &&
            daysBetween(prefs.getLong(Config.KEY_INSTALL_DATE, now), now) >= Config.installDays &&
            (laterDate == 0L || daysBetween(laterDate, now) >= Config.remindInterval)
    }

    private fun daysBetween(from: Long, to: Long): Long = TimeUnit.MILLISECONDS.toDays(to - from)

    private fun show(activity: AppCompatActivity, prefs: SharedPreferences) {
        val dialog = BottomSheetDialog(activity)
        val padding = (16 * activity.resources.displayMetrics.density).toInt()
        val content = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
        }
        fun addButton(label: String, onClick: () -> Unit) {
            content.addView(Button(activity).apply {
                text = label
                setOnClickListener { onClick() }
            })
        }

        if (Config.showCloseButtonIcon) {
            val close = ImageButton(activity).apply {
                setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
                setBackgroundColor(Color.TRANSPARENT)
                contentDescription = "Close"
                setOnClickListener { dialog.dismiss() }
            }
            content.addView(close, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply { gravity = Gravity.END })
        }
        content.addView(TextView(activity).apply {
            text = if (Config.showAskBottomSheet) "Do you like this app?" else "Rate this app"
            textSize = 20f
            setTypeface(typeface, Typeface.BOLD)
        })
        content.addView(TextView(activity).apply {
            text = "If you enjoy this app, please take a moment to rate it. Thanks for your support!"
            setPadding(0, padding / 2, 0, padding)
        })
        addButton("Rate now") {
            openStore(activity)
            prefs.edit().putBoolean(Config.KEY_AGREED, true).apply()
            dialog.dismiss()
        }
        if (Config.showLaterButton) {
            addButton("Later") { dialog.dismiss() }
        }
        addButton("No, thanks") {
            prefs.edit().putBoolean(Config.KEY_DECLINED, true).apply()
            dialog.dismiss()
        }
        dialog.setContentView(content)
        // Shown means asked: the next reminder waits the remind interval, however it is closed.
        prefs.edit().putLong(Config.KEY_LATER_DATE, System.currentTimeMillis()).apply()
        dialog.show()
    }

    private fun openStore(activity: AppCompatActivity) {
        val packageName = activity.packageName
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        } catch (e: ActivityNotFoundException) {
            activity.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName"))
            )
        }
    }
}
