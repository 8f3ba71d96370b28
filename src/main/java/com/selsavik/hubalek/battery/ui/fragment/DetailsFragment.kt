/*
 * Shows live battery details and sends battery readings to iobeam. onCreateView builds an Iobeam
 * client and a three-column DataStore, registers a receiver for ACTION_BATTERY_CHANGED and
 * inflates the layout; onDestroyView unregisters the receiver. Each broadcast updates
 * MainActivity.BATTERY_LEVEL. When the level has changed, it also adds a row to the store and
 * starts an async send. It then fills the text views with health, plug source, temperature,
 * voltage, technology, charging state and a capacity read from the hidden PowerProfile class. A
 * button shows a non-cancelable progress dialog and, 13 seconds later, dismisses it and shows a
 * toast.
 */
package com.selsavik.hubalek.battery.ui.fragment

import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.selsavik.hubalek.battery.MainActivity
import com.selsavik.hubalek.battery.R
import com.iobeam.api.ApiException
import com.iobeam.api.client.Iobeam
import com.iobeam.api.resource.DataStore

open class DetailsFragment : Fragment() {
    // Your project's id
    private val PROJECT_ID = -1L
    // Your project's token
    private var PROJECT_TOKEN: String? = null
    // Your device's id
    private var DEVICE_ID: String? = null

    private var iobeam: Iobeam? = null
    private var store: DataStore? = null
    /**
     * -1 means no reading has been seen yet, so the first broadcast is always stored.
     */
    private var currentBatteryLevel = -1
    var progressDialog: ProgressDialog? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val dirPath = activity?.filesDir?.absolutePath
        iobeam = Iobeam.Builder(PROJECT_ID, PROJECT_TOKEN).saveIdToPath(dirPath).setDeviceId(DEVICE_ID).build()
        // These column names must match the keys of the map built in onReceive.
        store = iobeam?.createDataStore("battery_level", "temperature", "voltage")
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the current battery state is delivered
        // to this receiver right after it registers, without waiting for a change.
        activity?.registerReceiver(this.mBatInfoReceiver,
                IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        return inflater.inflate(R.layout.fragment_details, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getView()!!.findViewById<Button>(R.id.killBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showProgressDialog()
                // Handler() binds to the current thread's looper, which is the main thread here,
                // so the runnable runs on the UI thread after 13000 ms.
                val handler = Handler()
                handler.postDelayed(object : Runnable {
                    override fun run() {
                        progressDialog?.dismiss()
                        Toast.makeText(activity, "Unused processes have been killed.", Toast.LENGTH_SHORT).show()
                    }
                }, 13000)

            }
        })
    }

    /**
     * Receiver of battery information
     */
    private val mBatInfoReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Any extra missing from the intent reads as 0.
            val level = intent.getIntExtra("level", 0)
            MainActivity.BATTERY_LEVEL = level
            val health = intent.getIntExtra("health", 0)
            val plugged = intent.getIntExtra("plugged", 0)
            val status = intent.getIntExtra("status", 0)
            // getString returns null if the extra is absent, and the technology text view is then
            // left empty.
            val technology = intent.extras!!.getString("technology")
            val temperature = intent.getIntExtra("temperature", 0)
            val voltage = intent.getIntExtra("voltage", 0)



            // Levels are integers, so a difference of at least 1 simply means the level changed:
            // with 57 stored, another 57 is skipped and 56 is stored and sent.
            if (currentBatteryLevel == -1 || Math.abs(level - currentBatteryLevel) >= 1) {
                currentBatteryLevel = level
                // Temperature arrives in tenths of a degree Celsius
                val data = HashMap<String, Any?>()
                data["battery_level"] = currentBatteryLevel
                data["temperature"] = temperature.toDouble() / 10.0
                data["voltage"] = voltage
                store?.add(data)
                try {
                    // Send failures reported as ApiException are printed; the displayed values
                    // below are updated either way.
                    iobeam?.sendAsync()
                } catch (e: ApiException) {
                    e.printStackTrace()
                }

            }


            // A full battery also counts as charging, so the status shows "Yes" at 100% while the
            // status is FULL.
            val isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL

            val usbCharge = plugged == BatteryManager.BATTERY_PLUGGED_USB
            // Any other plug value, including wireless or unplugged, is shown as "No".
            val acCharge = plugged == BatteryManager.BATTERY_PLUGGED_AC

            val sPlugged: String?
            val sHealth: String?

            sPlugged = when {
                usbCharge -> "USB"
                acCharge -> "Accumulator"
                else -> "No"
            }
            when (health) {

                BatteryManager.BATTERY_HEALTH_COLD -> sHealth = "Cold"
                BatteryManager.BATTERY_HEALTH_DEAD -> sHealth = "Dead"
                BatteryManager.BATTERY_HEALTH_GOOD -> sHealth = "Good"
                BatteryManager.BATTERY_HEALTH_OVERHEAT -> sHealth = "Over Heat"
                BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE -> sHealth = "Over Voltage"
                BatteryManager.BATTERY_HEALTH_UNKNOWN -> sHealth = "Unknown"
                BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE -> sHealth = "Unspecified failure"
                else -> sHealth = ""
            }

            view!!.findViewById<TextView>(R.id.txthealth).text = sHealth
            view!!.findViewById<TextView>(R.id.txtplugged).text = sPlugged
            // Integer division drops the fraction: 312 becomes "31 °C", while the stored value
            // above is 31.2.
            view!!.findViewById<TextView>(R.id.txttemperature).text = (temperature / 10).toString() + " °C"
            view!!.findViewById<TextView>(R.id.txtvoltage).text = voltage.toString() + "mV"
            view!!.findViewById<TextView>(R.id.txttechonlogy).text = technology
            view!!.findViewById<TextView>(R.id.txtstatus).text = if (isCharging) "Yes" else "No"
            // Here context is the receiver's non-null parameter. A capacity of 3000.0 is shown as
            // "3000.0mAH", and 0.0 means the lookup failed.
            view!!.findViewById<TextView>(R.id.txtcrntbattery).text = getBatteryCapacity(context).toString() + "mAH"
            if (isCharging) {
                view!!.findViewById<ImageView>(R.id.imgstatus).setImageResource(R.drawable.status_charge_icon)
            } else {
                view!!.findViewById<ImageView>(R.id.imgstatus).setImageResource(R.drawable.status_uncharge_icon)
            }


        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the registration in onCreateView, so each view creation registers the
        // receiver exactly once.
        activity?.unregisterReceiver(this.mBatInfoReceiver)
    }

    /**
     * Builds com.android.internal.os.PowerProfile by reflection with its Context constructor and
     * calls its getBatteryCapacity. Any exception, such as the class being missing or access being
     * blocked, is printed and 0.0 is returned.
     */
    fun getBatteryCapacity(context: Context): Double {
        var mPowerProfile: Any? = null
        var batteryCapacity = 0.0
        val POWER_PROFILE_CLASS = "com.android.internal.os.PowerProfile"

        try {
            mPowerProfile = Class
                    .forName(POWER_PROFILE_CLASS)
                    .getConstructor(Context::class.java)
                    .newInstance(context)

            batteryCapacity = (Class
                    .forName(POWER_PROFILE_CLASS)
                    .getMethod("getBatteryCapacity")
                    .invoke(mPowerProfile) as Double)

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return batteryCapacity

    }

    internal fun showProgressDialog() {
        // A new dialog is created on each call and stored in the field, so the delayed runnable
        // dismisses the most recent one; setCancelable(false) stops the back button from closing
        // it.
        progressDialog = ProgressDialog(activity)
        progressDialog?.setMessage("Searching and killing unused processes. Please waiting a few seconds ...")
        progressDialog?.setCancelable(false)
        progressDialog?.show()
    }
}
