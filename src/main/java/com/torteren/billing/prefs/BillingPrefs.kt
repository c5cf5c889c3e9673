/*
 * Keeps billing state in a private preferences file. It holds a launch counter that decides when
 * the premium offer is due, and the premium purchase itself. Premium status is only whether a
 * purchase JSON is stored, so writing null to purchase clears it.
 */
package com.torteren.billing.prefs

import android.content.Context
import android.content.SharedPreferences
import com.android.billingclient.api.Purchase
import com.torteren.billing.utils.TIMES_TO_LAUNCH_PREMIUM
import com.torteren.dialerandcontacts.DialerApplication

object BillingPrefs {
    private const val KEY_TIMES_TO_LAUNCH = "times_to_launch"
    private const val KEY_PURCHASE_JSON = "purchase_json"
    private const val KEY_PURCHASE_SIGNATURE = "purchase_signature"

    /**
     * The preferences are looked up on each access, so DialerApplication.instance must be set in
     * its onCreate before any member is used.
     */
    private val prefs: SharedPreferences
        get() = DialerApplication.instance.getSharedPreferences("billing_prefs", Context.MODE_PRIVATE)

    /**
     * How many times the main screen has been launched.
     */
    var timesToLaunch: Int
        get() = prefs.getInt(KEY_TIMES_TO_LAUNCH, 0)
        set(value) = prefs.edit().putInt(KEY_TIMES_TO_LAUNCH, value).apply()

    /**
     * The premium purchase, kept as its original JSON and signature; null when none is stored.
     */
    var purchase: Purchase?
        get() {
            val json = prefs.getString(KEY_PURCHASE_JSON, null) ?: return null
            // A stored JSON without a signature gets an empty signature.
            return Purchase(json, prefs.getString(KEY_PURCHASE_SIGNATURE, null).orEmpty())
        }
        set(value) {
            val editor = prefs.edit()
            // Both keys are removed together, which makes isPremium false again.
            if (value == null) {
                editor.remove(KEY_PURCHASE_JSON).remove(KEY_PURCHASE_SIGNATURE)
            } else {
                editor.putString(KEY_PURCHASE_JSON, value.originalJson)
                    .putString(KEY_PURCHASE_SIGNATURE, value.signature)
            }
            editor.apply()
        }

    fun isPremium(): Boolean = prefs.contains(KEY_PURCHASE_JSON)

    /**
     * The premium offer is due on every TIMES_TO_LAUNCH_PREMIUM-th launch.
     */
    fun checkShowPremiumVersionDialogCondition(): Boolean {
        val times = timesToLaunch
        // The zero check keeps a fresh install from qualifying. If TIMES_TO_LAUNCH_PREMIUM were 5,
        // launches 5, 10 and 15 would qualify and launch 7 would not.
        return times > 0 && times % TIMES_TO_LAUNCH_PREMIUM == 0
    }
}
