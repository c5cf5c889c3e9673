/*
 * Callbacks that the activity given to BillingManager must implement to receive billing results.
 */
package com.torteren.billing.listener

import com.android.billingclient.api.Purchase

interface BillingUpdatedListener {
    fun onPurchasesUpdated(purchases: List<Purchase>?)

    fun onConsumeFinished(token: String?, result: Int)

    fun onPurchasesFailed()

    fun onPurchasesQueried(result: Purchase.PurchasesResult)
}
