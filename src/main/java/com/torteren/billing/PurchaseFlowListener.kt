/*
 * Declares the one entry point for starting a purchase flow.
 */
package com.torteren.billing

interface PurchaseFlowListener {
    fun initPurchaseFlow()
}
