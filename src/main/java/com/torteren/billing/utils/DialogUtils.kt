/*
 * Shows a success alert after a premium upgrade. Its message is msg_premium_version_successful
 * formatted under the default locale, with the app name taken from the com.kotmob.admoblib
 * resources.
 */
package com.torteren.billing.utils

import android.content.Context

import cn.pedant.SweetAlert.SweetAlertDialog

import com.contact.dialerkeypad.R

import java.util.Locale

object DialogUtils {
    fun showUpgradedPremiumDialog(context: Context) {
        SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
            .setTitleText(context.getString(R.string.successfully_upgraded))
            .setContentText(
                String.format(
                    Locale.getDefault(),
                    context.getString(R.string.msg_premium_version_successful),
                    context.getString(com.kotmob.admoblib.R.string.app_name)
                )
            )
            .show()
    }
}
