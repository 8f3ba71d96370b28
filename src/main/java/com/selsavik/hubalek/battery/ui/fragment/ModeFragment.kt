/*
 * Inflates fragment_mode and adds nothing to it; attachToRoot is false because the fragment
 * manager attaches the returned view to the container.
 */
package com.selsavik.hubalek.battery.ui.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.selsavik.hubalek.battery.R

/**
 * The Mode tab.
 */
open class ModeFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_mode, container, false)
    }
}
