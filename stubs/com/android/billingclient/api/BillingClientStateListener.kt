// Stand-in for the Google Play Billing library (com.android.billingclient.api): the Play billing
// service can't be reached here, so it answers as for an unpaid user.
package com.android.billingclient.api

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)

    fun onBillingServiceDisconnected()
}
