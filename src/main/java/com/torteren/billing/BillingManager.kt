/*
 * Wraps a Play Billing client for one activity, which is also the listener that every outcome is
 * reported to. Construction starts a connection and, once it succeeds, reports the owned in-app
 * purchases through onPurchasesQueried. Each purchase step runs through executeServiceRequest,
 * which reconnects first when the client is not ready, so calls may come before or after setup has
 * finished. Purchase results arrive asynchronously through the builder's listener, not from
 * launchBillingFlow, and clear ends the connection.
 */
package com.torteren.billing

import android.app.Activity
import android.util.Log
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.torteren.billing.listener.BillingUpdatedListener
import com.torteren.billing.listener.OnSkusResponse

/**
 * Talks to the billing service for [activity], which must implement [BillingUpdatedListener] and
 * receives every result. Once connected it queries the owned in-app purchases.
 */
class BillingManager(private val activity: Activity) {

    /**
     * Throws ClassCastException at construction when the activity does not implement
     * BillingUpdatedListener.
     */
    private val listener = activity as BillingUpdatedListener

    /**
     * Any response other than OK, a user cancel included, is reported as a failed purchase without
     * its code.
     */
    private val billingClient: BillingClient = BillingClient.newBuilder(activity)
        .setListener { billingResult, purchases ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                listener.onPurchasesUpdated(purchases)
            } else {
                listener.onPurchasesFailed()
            }
        }
        .enablePendingPurchases()
        .build()

    init {
        // No failure callback is given here, so a failed first setup is only logged and no
        // purchases are reported.
        startServiceConnection(onConnected = { queryPurchases() })
    }

    /**
     * Queries the details of [skus]; the first one goes to [onSkusResponse] when given, otherwise
     * its billing flow is launched.
     */
    fun initiatePurchaseFlow(skus: List<String>, type: String, onSkusResponse: OnSkusResponse?) {
        executeServiceRequest {
            val params = SkuDetailsParams.newBuilder()
                .setSkusList(skus)
                .setType(type)
                .build()
            // Answers asynchronously and only the first entry of the list is used. An error code
            // and an empty or null list both end in onPurchasesFailed.
            billingClient.querySkuDetailsAsync(params) { billingResult, skuDetailsList ->
                val skuDetails = skuDetailsList?.firstOrNull()
                if (billingResult.responseCode != BillingClient.BillingResponseCode.OK || skuDetails == null) {
                    listener.onPurchasesFailed()
                } else if (onSkusResponse != null) {
                    onSkusResponse.onSkuResponse(skuDetails)
                } else {
                    // Goes through executeServiceRequest again, so a disconnect between the query
                    // and this step reconnects before launching.
                    launchBillingFlow(activity, skuDetails)
                }
            }
        }
    }

    fun launchBillingFlow(activity: Activity, skuDetails: SkuDetails) {
        executeServiceRequest {
            val params = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build()
            // OK here only means the purchase screen opened; the result of the purchase itself
            // reaches the client's listener.
            val billingResult = billingClient.launchBillingFlow(activity, params)
            if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                listener.onPurchasesFailed()
            }
        }
    }

    fun clear() {
        billingClient.endConnection()
    }

    private fun queryPurchases() {
        listener.onPurchasesQueried(billingClient.queryPurchases(BillingClient.SkuType.INAPP))
    }

    /**
     * Runs [request] now when connected, otherwise after reconnecting; a failed reconnection
     * counts as a failed purchase.
     */
    private fun executeServiceRequest(request: () -> Unit) {
        if (billingClient.isReady) {
            request()
        } else {
            // Each request made while the client is not ready starts its own connection attempt.
            startServiceConnection(request) { listener.onPurchasesFailed() }
        }
    }

    private fun startServiceConnection(onConnected: () -> Unit, onSetupFailed: (() -> Unit)? = null) {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    onConnected()
                } else {
                    Log.w(TAG, "Billing setup failed with response code ${billingResult.responseCode}")
                    onSetupFailed?.invoke()
                }
            }

            override fun onBillingServiceDisconnected() {
                // isReady is false from now on, so the next request reconnects first.
                Log.w(TAG, "Billing service disconnected")
            }
        })
    }

    private companion object {
        const val TAG = "BillingManager"
    }
}
