// Stand-in for the Google Play Billing library (com.android.billingclient.api): the Play billing
// service can't be reached here, so it answers as for an unpaid user.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import org.json.JSONObject

/**
 * Connects at once, owns no purchase, offers every asked SKU at "US$1.99", and ends each billing
 * flow as cancelled by the user unless [approveNextPurchase] was called. Callbacks are posted to
 * the main looper, as the real service delivers them.
 */
class BillingClient private constructor(private val purchasesUpdatedListener: PurchasesUpdatedListener) {

    private val handler = Handler(Looper.getMainLooper())

    var isReady = false
        private set

    /**
     * Always reports OK and never calls onBillingServiceDisconnected, unlike the library, whose
     * connection can fail or drop.
     */
    fun startConnection(listener: BillingClientStateListener) {
        handler.post {
            isReady = true
            listener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK))
        }
    }

    fun endConnection() {
        isReady = false
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Answers with an empty list: no purchase is ever owned. The list is null when not connected.
     */
    @Suppress("UNUSED_PARAMETER")
    fun queryPurchases(skuType: String): Purchase.PurchasesResult {
        return Purchase.PurchasesResult(if (isReady) emptyList() else null)
    }

    fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) {
        handler.post {
            if (isReady) {
                listener.onSkuDetailsResponse(
                    BillingResult(BillingResponseCode.OK),
                    params.skusList.map { SkuDetails(it, PRICE) }
                )
            } else {
                listener.onSkuDetailsResponse(BillingResult(BillingResponseCode.SERVICE_DISCONNECTED), null)
            }
        }
    }

    /**
     * Ends the flow with USER_CANCELED and no purchase, or with OK and a purchase of the flow's
     * SKU for [activity]'s package when [approveNextPurchase] was called before.
     */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        if (!isReady) {
            return BillingResult(BillingResponseCode.SERVICE_DISCONNECTED)
        }
        val approved = nextPurchaseApproved
        nextPurchaseApproved = false
        val packageName = activity.packageName
        handler.post {
            if (approved) {
                val json = JSONObject()
                    .put("packageName", packageName)
                    .put("productId", params.skuDetails.sku)
                    .toString()
                purchasesUpdatedListener.onPurchasesUpdated(
                    BillingResult(BillingResponseCode.OK),
                    listOf(Purchase(json, ""))
                )
            } else {
                purchasesUpdatedListener.onPurchasesUpdated(BillingResult(BillingResponseCode.USER_CANCELED), null)
            }
        }
        return BillingResult(BillingResponseCode.OK)
    }

    class Builder internal constructor() {
        private var listener: PurchasesUpdatedListener? = null
        private var pendingPurchasesEnabled = false

        fun setListener(listener: PurchasesUpdatedListener): Builder {
            this.listener = listener
            return this
        }

        fun enablePendingPurchases(): Builder {
            pendingPurchasesEnabled = true
            return this
        }

        fun build(): BillingClient {
            check(pendingPurchasesEnabled) { "Support for pending purchases must be enabled" }
            return BillingClient(checkNotNull(listener) { "A PurchasesUpdatedListener must be set" })
        }
    }

    object SkuType {
        const val INAPP = "inapp"
    }

    object BillingResponseCode {
        const val SERVICE_DISCONNECTED = -1
        const val OK = 0
        const val USER_CANCELED = 1
    }

    companion object {
        private const val PRICE = "US$1.99"

        private var nextPurchaseApproved = false

        @Suppress("UNUSED_PARAMETER")
        fun newBuilder(context: Context): Builder = Builder()

        /**
         * For tests only; nothing in the app calls it. Makes the next billing flow end with a
         * purchase instead of a cancellation.
         */
        fun approveNextPurchase() {
            nextPurchaseApproved = true
        }
    }
}
