/*
 * The settings page opens the duplicate contacts screen and offers the premium upgrade. The
 * duplicates screen is started from the hosting activity with MainActivity's request code. The
 * premium row does nothing when BillingPrefs already reports premium, or when the host is not a
 * MainActivity.
 */
package com.torteren.dialerandcontacts.ui.settings

import android.os.Bundle
import android.view.View
import com.torteren.billing.prefs.BillingPrefs
import com.torteren.dialerandcontacts.R
import com.torteren.dialerandcontacts.base.BaseFragment
import com.torteren.dialerandcontacts.ui.duplicate.view.DuplicateContactsActivity
import com.torteren.dialerandcontacts.ui.main.MainActivity

class SettingsFragment : BaseFragment() {

    override fun getLayoutRes(): Int = R.layout.fragment_settings

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.tvDuplicateContacts).setOnClickListener {
            DuplicateContactsActivity.startActivityForResult(requireActivity(), MainActivity.REQUEST_OPEN_DUPLICATE_CONTACTS_ACTIVITY)
        }
        view.findViewById<View>(R.id.tvPremiumVersion).setOnClickListener {
            if (!BillingPrefs.isPremium()) {
                (activity as? MainActivity)?.showPremiumVersionBottomSheetDialog()
            }
        }
    }
}
