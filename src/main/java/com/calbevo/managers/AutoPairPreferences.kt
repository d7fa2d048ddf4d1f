/*
 * Reads the auto-pairing flag and stores the last connected device's MAC address in the app's
 * default SharedPreferences, using keys and a default taken from resources. The instance registers
 * itself as a preference listener when created and calls onAutoPairChanged whenever the auto-pair
 * key changes, whoever writes it.
 */
package com.calbevo.managers

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import com.calbevo.log.AppLogger
import com.aidmed.R

/**
 * Holds the auto-pairing setting and the MAC address of the last connected Calbevo device.
 */
class AutoPairPreferences(context: Context, private val onAutoPairChanged: () -> Unit): SharedPreferences.OnSharedPreferenceChangeListener {
  private val preferences = PreferenceManager.getDefaultSharedPreferences(context)

  private val autoPairDefault = context.resources.getBoolean(R.bool.auto_pairing_enabled_default)
  private val macKey: String = context.resources.getString(R.string.last_connected_calbevo_mac_key)
  private val autoPairKey: String = context.resources.getString(R.string.auto_pairing_enabled_key)

  /**
   * Loaded once at construction. Setting an equal value does nothing; any other value updates the
   * field and is written with apply, which returns before the write reaches disk.
   */
  var lastMac: String? = preferences.getString(macKey, null)
    set (mac) {
        AppLogger.debug("set last connected Calbevo mac '$mac'")
        if (field == mac) return
        AppLogger.debug("2 set last connected Calbevo mac '$mac'")
        field = mac
        preferences.edit().putString(macKey, mac).apply()
  }

  /**
   * Read from preferences on every access, so it reflects the current stored value or the resource
   * default.
   */
  val isAutoPairEnabled: Boolean
    get() = preferences.getBoolean(autoPairKey, autoPairDefault)


  init {
    preferences.registerOnSharedPreferenceChangeListener(this)
  }

  override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
    // Only the auto-pair key triggers the callback; a change to the stored MAC does not.
    if (key == autoPairKey) onAutoPairChanged()
  }

}
