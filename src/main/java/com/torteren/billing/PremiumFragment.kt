/*
 * Shows a full-screen premium upgrade dialog that forwards its button clicks to the host and
 * listens for price and upgrade broadcasts while its view exists. onAttach takes the host context
 * as both the purchase listener and the click listener. onViewCreated wires the clicks, starts the
 * purchase flow and registers both receivers on the activity. onDestroyView unregisters the
 * receivers and onDetach clears the host references. A price broadcast fills in the price text,
 * and an upgrade broadcast closes the dialog.
 */
package com.torteren.billing

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.torteren.billing.utils.ACTION_FETCH_PRICE
import com.torteren.billing.utils.ACTION_UPGRADED_PREMIUM
import com.torteren.billing.utils.KEY_PRICE
import com.torteren.dialerandcontacts.R

class PremiumFragment : FullScreenDialogFragment() {

    private var mListener: PurchaseFlowListener? = null
    private var onClickListener: View.OnClickListener? = null
    private val mOnSkuPriceReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Broadcasts that arrive while the fragment is not added are ignored.
            if (isAdded) {
                val price = intent.getStringExtra(KEY_PRICE)
                // A missing KEY_PRICE extra gives null, which String.format prints as "null" in
                // the text.
                requireView().findViewById<TextView>(R.id.tvPrice).text =
                    String.format(getString(com.contact.dialerkeypad.R.string.price_des), price)
            }
        }
    }

    override fun getLayoutRes(): Int {
        return com.contact.dialerkeypad.R.layout.premium_version_dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Button>(R.id.btnUpgrade).setOnClickListener(onClickListener)
        requireView().findViewById<ImageView>(R.id.ivCancel).setOnClickListener(onClickListener)
        // The purchase flow starts before the receivers are registered.
        mListener?.initPurchaseFlow()
        val filterPrice = IntentFilter(ACTION_FETCH_PRICE)
        activity?.registerReceiver(mOnSkuPriceReceiver, filterPrice)

        val filterUpgraded = IntentFilter(ACTION_UPGRADED_PREMIUM)
        activity?.registerReceiver(mOnUpgradedPremium, filterUpgraded)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Both casts throw ClassCastException unless the host context implements
        // PurchaseFlowListener and View.OnClickListener.
        mListener = context as PurchaseFlowListener
        onClickListener = context as View.OnClickListener?
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Each unregister matches one registration in onViewCreated, so each view lifetime
        // registers each receiver once.
        activity?.unregisterReceiver(mOnSkuPriceReceiver)
        activity?.unregisterReceiver(mOnUpgradedPremium)
    }

    private val mOnUpgradedPremium: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (isAdded) {
                dismiss()
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
        onClickListener = null
        mListener = null
    }

    companion object {
        fun newInstance(): PremiumFragment {
            return PremiumFragment()
        }
    }
}
