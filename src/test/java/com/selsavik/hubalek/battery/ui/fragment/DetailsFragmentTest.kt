/*
 * Drives DetailsFragment through MainActivity. The activity field opens the Details tab before
 * each test. send broadcasts an intent and idles so the receiver runs, and texts and icon read
 * back what the receiver wrote. Uploads land in the stub Iobeam's CSV file, which is written on
 * its own thread, so that test polls the file instead of idling.
 */
package com.selsavik.hubalek.battery.ui.fragment

import android.app.ProgressDialog
import android.os.BatteryManager
import android.widget.ImageView
import android.widget.TextView
import com.iobeam.api.client.Iobeam
import com.selsavik.hubalek.battery.MainActivity
import com.selsavik.hubalek.battery.R
import com.selsavik.hubalek.battery.batteryChanged
import com.selsavik.hubalek.battery.idle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DetailsFragmentTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get().apply {
        onClickHomeOptions(findViewById(R.id.llDetails))
        idle()
    }

    private fun send(intent: android.content.Intent) {
        activity.sendBroadcast(intent)
        idle()
    }

    private fun texts(vararg ids: Int) = ids.map { activity.findViewById<TextView>(it).text.toString() }

    private fun icon() = shadowOf(activity.findViewById<ImageView>(R.id.imgstatus).drawable).createdFromResId

    @Test
    fun showsBatteryDetails() {
        send(batteryChanged())
        // With the defaults, a temperature of 315 tenths shows in whole degrees as "31 °C", and
        // the charging status reads "Yes".
        assertEquals(listOf("Good", "USB", "31 °C", "4100mV", "Li-ion", "Yes"), texts(R.id.txthealth, R.id.txtplugged,
            R.id.txttemperature, R.id.txtvoltage, R.id.txttechonlogy, R.id.txtstatus))
        // None of the intent's extras is a current, so only the unit suffix is asserted.
        assertTrue(texts(R.id.txtcrntbattery)[0].endsWith("mAH"))
        assertEquals(R.drawable.status_charge_icon, icon())
    }

    @Test
    fun receiverBranches() {
        // Health 99 matches no known value and leaves the text empty; FULL counts as charging for
        // both the text and the icon.
        send(batteryChanged(plugged = BatteryManager.BATTERY_PLUGGED_AC, status = BatteryManager.BATTERY_STATUS_FULL, health = 99))
        assertEquals(listOf("", "Accumulator", "Yes"), texts(R.id.txthealth, R.id.txtplugged, R.id.txtstatus))
        assertEquals(R.drawable.status_charge_icon, icon())
        send(batteryChanged(plugged = BatteryManager.BATTERY_PLUGGED_WIRELESS, status = BatteryManager.BATTERY_STATUS_DISCHARGING))
        assertEquals(listOf("No", "No"), texts(R.id.txtplugged, R.id.txtstatus))
        assertEquals(R.drawable.status_uncharge_icon, icon())
    }

    @Test
    fun uploadsRowOnLevelChangeOnly() {
        // The repeated 57 adds no row, and only the change to 56 does, giving two rows for three
        // broadcasts.
        send(batteryChanged(level = 57))
        send(batteryChanged(level = 57))
        send(batteryChanged(level = 56))
        val file = File(activity.filesDir, Iobeam.SENT_FILE)
        val deadline = System.currentTimeMillis() + 5000
        while ((!file.exists() || file.readLines().size < 2) && System.currentTimeMillis() < deadline) Thread.sleep(20)
        // substringAfter drops the leading timestamp; 31.5 is the temperature of 315 divided by
        // ten.
        assertEquals(listOf("57,31.5,4100", "56,31.5,4100"), file.readLines().map { it.substringAfter(',') })
    }

    @Test
    fun killButtonShowsDialogThenToast() {
        activity.findViewById<TextView>(R.id.killBtn).performClick()
        val dialog = ShadowDialog.getLatestDialog() as ProgressDialog
        assertFalse(shadowOf(dialog).isCancelable)
        // 12999 ms keeps the dialog up and one more millisecond dismisses it, which pins the delay
        // at exactly 13 s.
        idle(Duration.ofMillis(12999))
        assertTrue(dialog.isShowing)
        idle(Duration.ofMillis(1))
        assertFalse(dialog.isShowing)
        assertEquals("Unused processes have been killed.", ShadowToast.getTextOfLatestToast())
    }
}
