/*
 * Receives the SKU details that a purchase flow queried, instead of launching that flow.
 */
package com.torteren.billing.listener

import com.android.billingclient.api.SkuDetails

interface OnSkusResponse {
    fun onSkuResponse(skuDetails: SkuDetails?)
}
