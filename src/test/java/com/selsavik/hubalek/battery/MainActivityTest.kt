/*
 * Checks MainActivity's launch state and tab switching. The activity field gives each test a
 * fresh, fully set-up activity. open clicks a tab and idles so the fragment commit lands before
 * fragment() reads fragment_container. highlighted() reports which tabs carry the clicked-tab
 * background.
 */
package com.selsavik.hubalek.battery

import android.preference.PreferenceManager
import android.view.View
import android.widget.TextView
import com.selsavik.hubalek.battery.core.components.Config
import com.selsavik.hubalek.battery.core.components.service.MainService
import com.selsavik.hubalek.battery.ui.fragment.BatteryFragment
import com.selsavik.hubalek.battery.ui.fragment.DetailsFragment
import com.selsavik.hubalek.battery.ui.fragment.ModeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val tabs = listOf(R.id.llBattery, R.id.llMode, R.id.llDetails)

    private fun fragment() = activity.supportFragmentManager.findFragmentById(R.id.fragment_container)

    private fun open(view: View) {
        activity.onClickHomeOptions(view)
        idle()
    }

    private fun highlighted() = tabs.filter {
        // createdFromResId is the resource the drawable was loaded from, so a tab counts only if
        // its background came from gradient_header_tab_click.
        shadowOf(activity.findViewById<View>(it).background).createdFromResId == R.drawable.gradient_header_tab_click
    }

    @Test
    fun launchShowsBatteryTabWritesPreferenceAndStartsService() {
        assertTrue(fragment() is BatteryFragment)
        // true is the fallback for a missing key, so reading false proves that launch wrote the
        // preference.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(Config.NOT_FIRST_SET_UP, true))
        val started = shadowOf(activity.application).nextStartedService.component!!
        assertEquals(MainService::class.java.name, started.className)
        // getServiceInfo resolves only services declared in the manifest, so this proves
        // MainService is declared and not just requested.
        assertEquals(started.className, activity.packageManager.getServiceInfo(started, 0).name)
    }

    @Test
    fun tabSwitchesFragmentAndHighlight() {
        for ((tab, type) in listOf(R.id.llMode to ModeFragment::class.java,
                R.id.llDetails to DetailsFragment::class.java, R.id.llBattery to BatteryFragment::class.java)) {
            open(activity.findViewById(tab))
            assertEquals(type, fragment()!!.javaClass)
            assertEquals(listOf(tab), highlighted())
        }
        val shown = fragment()
        // A tag matching no tab must change nothing: the same fragment stays, and Battery, opened
        // last in the loop, stays highlighted.
        open(View(activity).apply { tag = "4" })
        assertSame(shown, fragment())
        assertEquals(listOf(R.id.llBattery), highlighted())
    }

    @Test
    fun batteryTabShowsReportedLevel() {
        open(activity.findViewById(R.id.llDetails))
        // The level is sent while Details is shown, and Battery is reopened afterwards, because
        // BatteryFragment reads the level only when its view is created.
        activity.sendBroadcast(batteryChanged(level = 57))
        idle()
        open(activity.findViewById(R.id.llBattery))
        assertEquals("57%", activity.findViewById<TextView>(R.id.txtlevel).text.toString())
    }
}
