/*
 * Loads one native ad into this frame and shows its headline when the ad arrives. Results come
 * back asynchronously. adLoader also serves as a flag: once removeAdListener sets it to null,
 * later callbacks leave the view alone.
 */
package com.torteren.dialerandcontacts.base.customview

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.isVisible
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.torteren.dialerandcontacts.R

/**
 * The native ad of the contact list's first row; hidden until an ad loads.
 */
class NativeAdsView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private var adLoader: AdLoader? = null

    fun loadAd() {
        adLoader = AdLoader.Builder(context, context.getString(R.string.native_ad_unit_id))
            .forNativeAd { ad ->
                if (adLoader != null) {
                    findViewById<TextView>(R.id.tvAdHeadline).text = ad.headline
                    isVisible = true
                }
            }
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(error: LoadAdError) {
                    // A failed load hides the frame, so no empty ad slot stays in the row.
                    if (adLoader != null) isVisible = false
                }
            })
            .build()
        adLoader?.loadAd(AdRequest.Builder().build())
    }

    /**
     * Stops showing what a pending load reports.
     */
    fun removeAdListener() {
        adLoader = null
    }
}
