/*
 * Inflates fragment_battery and sets txtlevel once from the static MainActivity.BATTERY_LEVEL.
 */
package com.selsavik.hubalek.battery.ui.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.selsavik.hubalek.battery.MainActivity
import com.selsavik.hubalek.battery.R

/**
 * Shows the battery level that DetailsFragment's receiver last wrote to MainActivity.BATTERY_LEVEL.
 */
open class BatteryFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_battery, container, false)
        // The level is read only when the view is created, so a later broadcast shows only after
        // the tab is reopened; a level of 57 displays as "57%".
        view.findViewById<TextView>(R.id.txtlevel).text = MainActivity.BATTERY_LEVEL.toString() + "%"
        return view
    }
}
