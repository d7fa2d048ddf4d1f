/*
 * A dialog to pick which sources are mocked (Pulsox, Aidmed, Pressure), with extra buttons that
 * send a log report or crash the app. onCreate loads each switch from the "mock_settings"
 * preferences. Confirm writes the switches back to those preferences and then, on a background
 * coroutine, resets DeviceMode. After a one-second pause it restarts mocking from the "ecg_sample"
 * asset with the stored flags, and then dismisses the dialog on the main thread.
 */
package app.mock

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.SwitchCompat
import com.calbevo.log.AppLogger
import com.aidmed.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MockManagerDialog(context: Context) : Dialog(context) {

    private var pulsoxSwitch: SwitchCompat? = null
    private var aidmedSwitch: SwitchCompat? = null
    private var pressureSwitch: SwitchCompat? = null
    private var confirmButton: View? = null
    private lateinit var crashButton: View
    private lateinit var sendLogButton: View
    private val prefs: SharedPreferences = context.getSharedPreferences("mock_settings", Context.MODE_PRIVATE)
    /**
     * There is no backing field: each read goes to prefs and defaults to false when the key is
     * absent, and each write is applied at once, so a read right after a set sees the new value.
     */
    private var isPulsoxMocked: Boolean
        get() = prefs.getBoolean("Pulsox", false)
        set(value) {
            prefs.edit()?.putBoolean("Pulsox", value)?.apply()
        }
    private var isAidmedMocked: Boolean
        get() = prefs.getBoolean("Aidmed", false)
        set(value) {
            prefs.edit()?.putBoolean("Aidmed", value)?.apply()
        }
    private var isPressureMocked: Boolean
        get() = prefs.getBoolean("Pressure", false)
        set(value) {
            prefs.edit()?.putBoolean("Pressure", value)?.apply()
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_mock_manager)

        pulsoxSwitch = findViewById(R.id.switchPulsoxMocking)
        aidmedSwitch = findViewById(R.id.switchAidmedMocking)
        pressureSwitch = findViewById(R.id.switchPressureMocking)
        confirmButton = findViewById(R.id.btnConfirm)
        // These two views are required, and a missing one throws here; the switches and confirm
        // button may be null, and their uses are then skipped.
        crashButton = findViewById<View>(R.id.btnCrashApp)!!
        sendLogButton = findViewById<View>(R.id.btnSendLog)!!

        // The switches show the last confirmed values, so toggles left unconfirmed before a
        // dismiss are not kept.
        pulsoxSwitch?.isChecked = isPulsoxMocked
        aidmedSwitch?.isChecked = isAidmedMocked
        pressureSwitch?.isChecked = isPressureMocked

        crashButton.setOnClickListener(CrashClickListener)
        sendLogButton.setOnClickListener(ClickListener(0, this))
        confirmButton?.setOnClickListener(ClickListener(1,this))
    }

    /**
     * The action code selects the behaviour: 0 sends a log, and any other value confirms the mock
     * settings.
     */
    class ClickListener(private val action: Int, private val dialog: MockManagerDialog) : View.OnClickListener {
        override fun onClick(v: View?) {
            if (action == 0) {
                AppLogger.error("Mock manager: send log", Throwable("Send log(mock manager)"))
                Toast.makeText(dialog.context, "Log send", Toast.LENGTH_SHORT).show()
            } else {
                // Disabled before the async work starts, so further taps cannot launch a second
                // reset and restart; it is never re-enabled because the dialog dismisses itself.
                dialog.confirmButton?.isEnabled = false
                // An unchecked or absent switch is stored as false.
                dialog.isPulsoxMocked = dialog.pulsoxSwitch?.isChecked == true
                dialog.isAidmedMocked = dialog.aidmedSwitch?.isChecked == true
                dialog.isPressureMocked = dialog.pressureSwitch?.isChecked == true
                // GlobalScope lets the reset and restart finish even if the dialog is closed
                // meanwhile.
                GlobalScope.launch {
                    withContext(Dispatchers.IO) {
                        DeviceMode.reset()
                        delay(1000)
                        val file = dialog.context.assets.open("ecg_sample")
                        // The flags are read back from prefs, which already hold the values
                        // written above.
                        DeviceMode.startMocking(file, dialog.isPulsoxMocked, dialog.isAidmedMocked, dialog.isPressureMocked)
                        // dismiss is a UI call, so it is switched back to the main thread.
                        withContext(Dispatchers.Main) {
                            dialog.dismiss()
                        }
                    }
                }
            }
        }
    }

    object CrashClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            // Nothing catches this, so it escapes the click callback on the UI thread.
            throw RuntimeException("Mock crash")
        }
    }
}
