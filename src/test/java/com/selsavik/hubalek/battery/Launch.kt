/*
 * Shared test helpers plus a manual screenshot run. batteryChanged builds the
 * ACTION_BATTERY_CHANGED intent whose defaults the tests' expected texts assume. idle drains the
 * paused main looper so fragment commits, broadcasts and posted delays take effect. Launch clicks
 * each tab through onClickHomeOptions, idles, broadcasts battery state on the Details step, and
 * then draws the window into a PNG. After the loop it prints the Details texts, presses killBtn
 * and advances looper time past its delay.
 */
package com.selsavik.hubalek.battery

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.BatteryManager
import android.os.Looper
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** The battery state that the system broadcasts; Launch and the tests send it. */
fun batteryChanged(level: Int = 57, health: Int = BatteryManager.BATTERY_HEALTH_GOOD,
                   plugged: Int = BatteryManager.BATTERY_PLUGGED_USB, status: Int = BatteryManager.BATTERY_STATUS_CHARGING,
                   technology: String = "Li-ion", temperature: Int = 315, voltage: Int = 4100): Intent =
    Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("health", health)
        .putExtra("plugged", plugged).putExtra("status", status)
        .putExtra("technology", technology).putExtra("temperature", temperature).putExtra("voltage", voltage)

/**
 * Runs the main-looper tasks that fall due within duration and advances the clock by it; with the
 * default ZERO only tasks already due run, and time stands still.
 */
fun idle(duration: Duration = Duration.ZERO) = shadowOf(Looper.getMainLooper()).idleFor(duration)

/**
 * Starts the app under Robolectric, which stands in for the phone: `mvn -B test -Dtest=Launch`.
 * It opens each tab, sends the battery state given by -D properties to the Details tab, saves each
 * tab as target/screens/<tab>.png, presses killBtn and prints what the Details tab shows.
 * Not a test: it asserts nothing.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launch {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        File("target/screens").mkdirs()
        for ((tab, name) in listOf(R.id.llBattery to "battery", R.id.llMode to "mode", R.id.llDetails to "details")) {
            activity.onClickHomeOptions(activity.findViewById(tab))
            idle()
            if (tab == R.id.llDetails) {
                val battery = batteryChanged()
                // Integer.getInteger gives null for an unset or non-numeric property, so only
                // valid integers override the defaults; for example -Dlevel=20 replaces 57, while
                // -Dlevel=abc keeps 57.
                for (name in listOf("level", "health", "plugged", "status", "temperature", "voltage")) {
                    Integer.getInteger(name)?.let { battery.putExtra(name, it) }
                }
                System.getProperty("technology")?.let { battery.putExtra("technology", it) }
                // The broadcast is sent only on the Details step, after idle has put that tab's
                // fragment in place.
                activity.sendBroadcast(battery)
                idle()
            }
            val root = activity.window.decorView
            // The bitmap takes the size of the laid-out decor view; NATIVE graphics mode is what
            // lets draw produce real pixels here.
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            File("target/screens/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        for (id in listOf(R.id.txthealth, R.id.txtplugged, R.id.txttemperature, R.id.txtvoltage,
                R.id.txttechonlogy, R.id.txtstatus, R.id.txtcrntbattery)) {
            println(activity.resources.getResourceEntryName(id) + ": " + activity.findViewById<TextView>(id).text)
        }
        activity.findViewById<android.view.View>(R.id.killBtn).performClick()
        // Thirteen seconds of looper time runs the kill button's delayed dismissal, which
        // DetailsFragmentTest pins at 13000 ms, so a toast exists to print.
        idle(Duration.ofSeconds(13))
        println("toast: " + ShadowToast.getTextOfLatestToast())
    }
}
