// Stand-in for the Google Play Billing library (com.android.billingclient.api): the Play billing
// service can't be reached here, so it answers as for an unpaid user.
package com.android.billingclient.api

import org.json.JSONObject

/**
 * A purchase as the billing service reports it: [packageName] and [sku] are read from
 * [originalJson] (keys "packageName" and "productId").
 */
class Purchase(val originalJson: String, val signature: String) {

    val packageName: String
    val sku: String

    init {
        val json = JSONObject(originalJson)
        packageName = json.optString("packageName")
        sku = json.optString("productId")
    }

    /**
     * Has no response code, unlike the library's.
     */
    class PurchasesResult(val purchasesList: List<Purchase>?)
}
