/*
 * Base for fragments whose whole view is one layout. Subclasses give its resource id, and
 * onCreateView inflates it without attaching it to the container.
 */
package com.torteren.dialerandcontacts.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment() {

    abstract fun getLayoutRes(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutRes(), container, false)
    }
}
