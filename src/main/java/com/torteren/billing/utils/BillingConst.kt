package com.torteren.billing.utils

/**
 * Names the premium product and the broadcast actions and extra key used around the upgrade
 * dialog.
 */
const val TIMES_TO_LAUNCH_PREMIUM = 10
const val SKU_PREMIUM = "premium_version"
const val KEY_PRICE = "key_price"
const val ACTION_FETCH_PRICE = "action_fetch_price"
const val ACTION_UPGRADED_PREMIUM = "action_upgraded_premium"
