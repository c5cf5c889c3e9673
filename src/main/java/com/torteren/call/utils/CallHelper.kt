/*
 * Starts phone calls and text messages through system intents. call checks the call permissions
 * first. Where several SIMs exist it asks which one to use, and placeCall then sends the
 * ACTION_CALL intent with or without that SIM's account handle.
 */
package com.torteren.call.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.telecom.PhoneAccountHandle
import android.telecom.TelecomManager
import androidx.core.app.ActivityCompat
import com.torteren.call.extensions.getAvailableSIMCardLabels
import com.torteren.call.extensions.isCallPermissionGranted
import com.torteren.call.extensions.showListDialog

object CallHelper {
    const val REQUEST_CALL_PERMISSIONS = 500

    /**
     * Calls the number, through the SIM the user picks where there are several. Without the call
     * permissions they are asked for, and the user calls again.
     */
    fun call(activity: Activity, number: String) {
        if (!activity.isCallPermissionGranted()) {
            ActivityCompat.requestPermissions(
                activity,
                arrayOf(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE),
                REQUEST_CALL_PERMISSIONS
            )
            return
        }
        // With zero or one SIM, no account handle is added and the choice of line is left to the
        // system.
        val sims = activity.getAvailableSIMCardLabels()
        if (sims.size > 1) {
            // Passing -1 preselects no entry. The chosen position indexes sims, whose order
            // matches the labels shown.
            activity.showListDialog(sims.map { it.label }, -1) { position ->
                placeCall(activity, number, sims[position].account)
            }
        } else {
            placeCall(activity, number, null)
        }
    }

    private fun placeCall(activity: Activity, number: String, account: PhoneAccountHandle?) {
        // fromParts encodes the number as the scheme-specific part, so characters such as # are
        // not read as a URI fragment.
        val intent = Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null))
        account?.let { intent.putExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, it) }
        activity.startActivity(intent)
    }

    fun message(context: Context, number: String) {
        // SENDTO with an smsto URI opens a messaging app addressed to the number without sending
        // anything.
        context.startActivity(Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", number, null)))
    }
}
