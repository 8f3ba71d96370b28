/*
 * Hosts a three-tab screen whose body is a fragment inside fragment_container. On creation it
 * shows the battery fragment, stores false under Config.NOT_FIRST_SET_UP in the default shared
 * preferences and starts MainService. Tab taps arrive in onClickHomeOptions, which reads the
 * tapped view's numeric tag, highlights that header, dims the other two and opens the matching
 * fragment by its canonical class name. The switchFragment overloads all end in the five-argument
 * version, which may clear the back stack, builds the fragment by reflection through
 * getFragmentByName and commits it into the container.
 */
package com.selsavik.hubalek.battery

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.LinearLayout
import com.selsavik.hubalek.battery.core.components.Config
import com.selsavik.hubalek.battery.core.components.service.MainService
import com.selsavik.hubalek.battery.ui.fragment.BatteryFragment
import com.selsavik.hubalek.battery.ui.fragment.DetailsFragment
import com.selsavik.hubalek.battery.ui.fragment.ModeFragment

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is set first so that fragment_container exists when the fragment transaction
        // runs.
        setContentView(R.layout.activity_main)
        switchFragment(BatteryFragment::class.java.canonicalName, Bundle())
        // Every launch writes false under this key and overwrites any earlier value; apply saves
        // in the background.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(Config.NOT_FIRST_SET_UP, false).apply()
        startService(Intent(applicationContext, MainService::class.java))
    }

    companion object {
        /**
         * A process-wide value that DetailsFragment's battery receiver overwrites with each
         * reported level; it stays at 100 until the first broadcast arrives and returns to 100
         * whenever the process restarts.
         */
        var BATTERY_LEVEL = 100
    }

    fun onClickHomeOptions(view: View) {
        // A null tag becomes the string "null", so toInt throws NumberFormatException just as it
        // does for any non-numeric tag; a number other than 1, 2 or 3 matches no branch and
        // changes nothing.
        val id = view.tag.toString().toInt()
        when (id) {
            1 -> {
                // View.setBackground, which the Kotlin background property calls, only exists from
                // API 16 (JELLY_BEAN), so older devices use the deprecated setBackgroundDrawable.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    (findViewById(R.id.llBattery) as LinearLayout).setBackgroundDrawable(ContextCompat.getDrawable(this@MainActivity, R.drawable.gradient_header_tab_click))
                    (findViewById(R.id.llMode) as LinearLayout).setBackgroundDrawable(ContextCompat.getDrawable(this@MainActivity, R.drawable.gradient_header_tab))
                    (findViewById(R.id.llDetails) as LinearLayout).setBackgroundDrawable(ContextCompat.getDrawable(this@MainActivity, R.drawable.gradient_header_tab))
                } else {
                    (findViewById(R.id.llBattery) as LinearLayout).background = ContextCompat.getDrawable(this@MainActivity, R.drawable.gradient_header_tab_click)
                    (findViewById(R.id.llMode) as LinearLayout).background = ContextCompat.getDrawable(this@MainActivity, R.drawable.gradient_header_tab)
                    (findViewById(R.id.llDetails) as LinearLayout).background = ContextCompat.getDrawable(this@MainActivity, R.drawable.gradient_header_tab)
                }
                // Every tap creates a new fragment instance, even when the tab is already showing.
                switchFragment(BatteryFragment::class.java.canonicalName, Bundle())
            }
            2 -> {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    (findViewById(R.id.llMode) as LinearLayout).setBackgroundDrawable(ContextCompat.getDrawable(this@MainActivity, R.drawable.gradient_header_tab_click))
                    (findViewById(R.id.llBattery) as LinearLayout).setBackgroundDrawable(ContextCompat.getDrawable(this@MainActivity, R.drawable.gradient_header_tab))
                    (findViewById(R.id.llDetails) as LinearLayout).setBackgroundDrawable(ContextCompat.getDrawable(this@MainActivity, R.drawable.gradient_header_tab))
                } else {
                    (findViewById(R.id.llMode) as LinearLayout).background = ContextCompat.getDrawable(this@MainActivity, R.drawable.gradient_header_tab_click)
                    (findViewById(R.id.llBattery) as LinearLayout).background = ContextCompat.getDrawable(this@MainActivity, R.drawable.gradient_header_tab)
                    (findViewById(R.id.llDetails) as LinearLayout).background = ContextCompat.getDrawable(this@MainActivity, R.drawable.gradient_header_tab)
                }
                switchFragment(ModeFragment::class.java.canonicalName, Bundle())
            }
            3 -> {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    (findViewById(R.id.llDetails) as LinearLayout).setBackgroundDrawable(ContextCompat.getDrawable(this@MainActivity, R.drawable.gradient_header_tab_click))
                    (findViewById(R.id.llBattery) as LinearLayout).setBackgroundDrawable(ContextCompat.getDrawable(this@MainActivity, R.drawable.gradient_header_tab))
                    (findViewById(R.id.llMode) as LinearLayout).setBackgroundDrawable(ContextCompat.getDrawable(this@MainActivity, R.drawable.gradient_header_tab))
                } else {
                    (findViewById(R.id.llDetails) as LinearLayout).background = ContextCompat.getDrawable(this@MainActivity, R.drawable.gradient_header_tab_click)
                    (findViewById(R.id.llBattery) as LinearLayout).background = ContextCompat.getDrawable(this@MainActivity, R.drawable.gradient_header_tab)
                    (findViewById(R.id.llMode) as LinearLayout).background = ContextCompat.getDrawable(this@MainActivity, R.drawable.gradient_header_tab)
                }
                switchFragment(DetailsFragment::class.java.canonicalName, Bundle())
            }
        }
    }

    /**
     * Clears the back stack and replaces the current fragment. Class.forName and newInstance can
     * throw the three caught exceptions; these are printed, and the previous fragment stays on
     * screen.
     */
    private fun switchFragment(tag: String, bundle: Bundle) {
        try {
            switchFragment(tag, false, true, true, bundle)
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        } catch (e: java.lang.InstantiationException) {
            e.printStackTrace()
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        }

    }

    /**
     * Sets rewriteStack to true and passes the other arguments through unchanged.
     */
    private fun switchFragment(tag: String, addToBackStack: Boolean, useAnimation: Boolean, bundle: Bundle?) {
        try {
            switchFragment(tag, addToBackStack, true, useAnimation, bundle)
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        } catch (e: java.lang.InstantiationException) {
            e.printStackTrace()
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        }

    }

    private fun switchFragment(tag: String, addToBackStack: Boolean, rewriteStack: Boolean,
                               useAnimation: Boolean, bundle: Bundle?) {
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        if (!addToBackStack) {
            // With a null name and POP_BACK_STACK_INCLUSIVE every back-stack entry is popped. The
            // pop is queued, and because it is queued before this transaction is committed, it
            // runs first.
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
        val fragment = getFragmentByName(tag)
        if (bundle != null) {
            fragment.arguments = bundle
        }
        // replace removes every fragment in the container before adding the new one; add puts the
        // new one on top of whatever is there.
        if (rewriteStack) {
            fragmentTransaction.replace(R.id.fragment_container, fragment)
        } else {
            fragmentTransaction.add(R.id.fragment_container, fragment)
        }
        if (addToBackStack) {
            fragmentTransaction.addToBackStack(null)
        }
        // Unlike commit, this does not throw if the activity has already saved its state, but the
        // change may then be lost when that state is restored.
        fragmentTransaction.commitAllowingStateLoss()
    }

    private fun getFragmentByName(fragmentName: String): Fragment {
        // The class needs a public no-argument constructor. A canonical name only matches the name
        // Class.forName expects for top-level classes: for a nested class a.B.C the canonical name
        // is "a.B.C", but forName needs "a.B$C".
        return Class.forName(fragmentName).newInstance() as Fragment
    }
}
