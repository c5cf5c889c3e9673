/*
 * Standalone Context and Activity helpers for the clipboard, toasts, snackbars, a single-choice
 * dialog, theme attributes, call permissions, SIM accounts, connectivity and account-type labels.
 * They share no state, and each acts only on the receiver it is called on.
 */
package com.torteren.call.extensions

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.telecom.TelecomManager
import android.util.TypedValue
import android.widget.ArrayAdapter
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.contact.dialerkeypad.R
import com.google.android.material.snackbar.Snackbar
import com.torteren.call.model.SIMAccount

fun Context.copyToClipBoard(
    label: String,
    text: String
) {
    val clipBoardManager = ContextCompat.getSystemService(this, ClipboardManager::class.java)

    val clip: ClipData = ClipData.newPlainText(label, text)
    // If the clipboard service is unavailable, the copy is skipped without any error.
    clipBoardManager?.setPrimaryClip(clip)
}

fun Context.toast(message: String) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

fun Context.toast(msg: Int) {
    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
}

fun Activity.showSnackBar(messageId: Int) {
    // The snackbar is anchored to the window's root view, so no particular layout view is needed.
    Snackbar.make(this.window.decorView.rootView, messageId, Snackbar.LENGTH_SHORT).show()
}

fun Activity.showSnackBar(message: String) {
    Snackbar.make(this.window.decorView.rootView, message, Snackbar.LENGTH_SHORT).show()
}

fun Context.showListDialog(
    menuList: List<String>,
    checkedItem: Int,
    onItemClickListener: (position: Int) -> Unit
) {
    val builder = AlertDialog.Builder(this)
    val adapter = ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice)
    adapter.addAll(menuList)
    // checkedItem -1 shows no selection. A tap runs the callback and then closes the dialog, so
    // one tap both picks and dismisses.
    builder.setSingleChoiceItems(
        adapter,
        checkedItem,
        DialogInterface.OnClickListener { dialog, position ->
            onItemClickListener.invoke(position)
            dialog.dismiss()
        })
    builder.show()
}

fun Context.getColorResId(attrColorId: Int): Int {
    val typedValue = TypedValue()
    this.theme.resolveAttribute(attrColorId, typedValue, true)
    // This is the resource id the attribute points to, not a color value. It is 0 when the
    // attribute is unresolved or holds a literal color.
    return typedValue.resourceId
}

fun Context.isCallPermissionGranted(): Boolean {
    // Returns true only when both CALL_PHONE and READ_PHONE_STATE are granted.
    return ActivityCompat.checkSelfPermission(
        this,
        Manifest.permission.CALL_PHONE
    ) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
        this,
        Manifest.permission.READ_PHONE_STATE
    ) == PackageManager.PERMISSION_GRANTED
}


fun Context.getAvailableSIMCardLabels(): ArrayList<SIMAccount> {
    val availableSIMs = ArrayList<SIMAccount>()
    // Any exception, such as a SecurityException when phone-state permission is missing, is
    // swallowed, and the accounts collected so far are returned.
    try {
        val telecomManager =
            getSystemService(Context.TELECOM_SERVICE) as TelecomManager
        val phoneAccounts = telecomManager.callCapablePhoneAccounts
        phoneAccounts.forEachIndexed { index, account ->
            val phoneAccount = telecomManager.getPhoneAccount(account)
            var name = phoneAccount.label?.toString().orEmpty()
            var address = phoneAccount.address?.toString().orEmpty()
            // Example: label "SIM 1" with address "tel:%2B15551234" becomes address "+15551234"
            // and label "SIM 1 (+15551234)".
            if (address.startsWith("tel:") && address.substringAfter("tel:").isNotEmpty()) {
                address = Uri.decode(address.substringAfter("tel:"))
                name += " ($address)"
            }
            val simAccount = SIMAccount(
                account = phoneAccount.accountHandle,
                label = name,
                address = address.substringAfter("tel:"),
                index = index + 1
            )
            availableSIMs.add(simAccount)
        }
    } catch (ignored: Exception) {
    }
    return availableSIMs
}


fun Context.isNetworkAvailable(): Boolean {
    val connectivityManager =
        getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        val activeNetwork = connectivityManager.activeNetwork ?: return false
        val capabilities = connectivityManager.getNetworkCapabilities(activeNetwork) ?: return false
        // The active network counts as available if it has a Wi-Fi, cellular, Ethernet or
        // Bluetooth transport. Whether it actually reaches the internet is not checked.
        return when {
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) -> true
            else -> false
        }
    } else {
        // Deprecated method for Android versions below Marshmallow
        val activeNetworkInfo = connectivityManager.activeNetworkInfo ?: return false
        return activeNetworkInfo.isConnected
    }
}


/**
 * Turns known account-type strings into localized labels and returns unknown types unchanged. The
 * getString calls inside resolve to the member getString(Int), not to this String overload.
 */
fun Context.getString(account: String): String {
    return when(account) {
        "primary.sim.account_name" -> getString(R.string.sim)
        "primary.sim2.account_name" -> getString(R.string.sim2)
        "com.google" -> getString(R.string.google)
        "com.osp.app.signin" -> getString(R.string.samsung_account)
        "vnd.sec.contact.phone" -> getString(R.string.device)
        "vnd.sec.contact.sim" -> getString(R.string.sim)
        "vnd.sec.contact.sim2" -> getString(R.string.sim2)
        "com.android.nttdocomo" -> getString(R.string.device)
        else -> account
    }

}
