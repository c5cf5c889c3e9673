// A plain stand-in for Google Mobile Ads' native ad (see MobileAds.kt): no ad is ever loaded.
package com.google.android.gms.ads.nativead

abstract class NativeAd {
    abstract val headline: String?

    fun interface OnNativeAdLoadedListener {
        fun onNativeAdLoaded(ad: NativeAd)
    }
}
