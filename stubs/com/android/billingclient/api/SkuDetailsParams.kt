// Stand-in for the Google Play Billing library (com.android.billingclient.api): the Play billing
// service can't be reached here, so it answers as for an unpaid user.
package com.android.billingclient.api

class SkuDetailsParams private constructor(val skusList: List<String>) {

    class Builder internal constructor() {
        private var skusList: List<String> = emptyList()
        private var skuType: String? = null

        fun setSkusList(skusList: List<String>): Builder {
            this.skusList = skusList.toList()
            return this
        }

        fun setType(type: String): Builder {
            skuType = type
            return this
        }

        fun build(): SkuDetailsParams {
            checkNotNull(skuType) { "SKU type must be set" }
            return SkuDetailsParams(skusList)
        }
    }

    companion object {
        fun newBuilder(): Builder = Builder()
    }
}
