/*
 * Pairs a SIM's phone account handle with its display label, address and index.
 */
package com.torteren.call.model

import android.telecom.PhoneAccountHandle

data class SIMAccount(
    val account: PhoneAccountHandle,
    val label: String,
    val address: String,
    val index: Int
)
