/*
 * Holds the sync settings screen state as MutableStateFlows: three boolean preferences and two
 * display strings. Building the view model starts a background scan of the current user's
 * unsynchronized VITALS rows, which estimates their upload size and publishes it as formatted
 * text. refreshLastSyncText is called on resume and from the sync manager callbacks; it updates
 * the last-sync text and then runs the scan again. The toggle actions flip a flow and then call
 * the matching save method, which writes the flow's current value to preferences.
 */
package com.calbevo.activities.mainsettings.sync

import android.content.Context
import android.content.SharedPreferences
import android.database.Cursor
import android.preference.PreferenceManager
import android.text.format.DateUtils
import android.util.Log
import com.calbevo.CalbevoApplication
import com.calbevo.database.VitalsDatabaseHelper
import com.calbevo.managers.AuthManager
import com.calbevo.managers.SynchronizationState
import com.calbevo.managers.SynchronizationManager
import com.aidmed.R
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow

class SyncSettingsViewModel(val context: Context) :
    SynchronizationManager.SynchronizationListener,
    SynchronizationManager.SynchronizationTaskListener {
    /**
     * Typed nullable: every read falls back to its resource default when this is null, and every
     * save is skipped.
     */
    private val prefs: SharedPreferences? = PreferenceManager.getDefaultSharedPreferences(context)
    private val syncDataKey = context.resources.getString(R.string.synchronize_data_key)
    private val wifiOnlyKey = context.resources.getString(R.string.synchronize_data_only_wifi_key)
    private val keepLocalKey = context.resources.getString(R.string.keep_local_data_key)
    private val lastSyncKey = context.resources.getString(R.string.last_synchronization_key)
    private val syncDataDefault = context.resources.getBoolean(R.bool.synchronize_data_default)
    private val wifiOnlyDefault =
        context.resources.getBoolean(R.bool.synchronize_data_only_wifi_default)
    private val keepLocalDefault = context.resources.getBoolean(R.bool.keep_local_data_default)

    /**
     * These are read once, at construction; nothing here reads the preferences again, so the flows
     * change only through the toggle actions.
     */
    val syncDataState = MutableStateFlow(prefs?.getBoolean(syncDataKey, syncDataDefault) ?: syncDataDefault)
    val wifiOnlyState = MutableStateFlow(prefs?.getBoolean(wifiOnlyKey, wifiOnlyDefault) ?: wifiOnlyDefault)
    val keepLocalState = MutableStateFlow(prefs?.getBoolean(keepLocalKey, keepLocalDefault) ?: keepLocalDefault)

    /**
     * Stays empty until the scan sends its first report; if the scan returns early, it keeps its
     * previous value.
     */
    val unsyncedSizeText: MutableStateFlow<String> = MutableStateFlow("")
    val lastSyncText: MutableStateFlow<String> = MutableStateFlow("")

    init {
        fetchUnsynchronizedDataSize()
    }

    /**
     * Runs on GlobalScope with the IO dispatcher, so the scan is not bound to the fragment's
     * lifetime. Each call starts an independent scan, and overlapping scans all write to the same
     * text.
     */
    private fun fetchUnsynchronizedDataSize() {
        GlobalScope.launch {
            withContext(Dispatchers.IO) {
                // When keyEmail is null the scan ends without any report.
                val userEmail = AuthManager.getInstance().keyEmail ?: return@withContext

                val db = (context.applicationContext as CalbevoApplication).dbHelper

                if (db != null) {
                    // Turns a byte count into display text. A negative count means the scan
                    // failed, zero means nothing is pending, and any other count is shown in
                    // megabytes. For example, 3,145,728 bytes becomes 3.0 for the format string.
                    // The isFinal flag is not used here.
                    val listener = object : VitalsDatabaseHelper.SyncSizeListener {
                        override fun onSynced(sizeBytes: Long, isFinal: Boolean) {
                            val resultText = when {
                                sizeBytes < 0 -> context.resources.getString(R.string.unsynchronized_data_error)
                                sizeBytes == 0L -> context.resources.getString(R.string.all_synced)
                                else -> context.resources.getString(R.string.unsynchronized_data_text, sizeBytes.toDouble() / 1024.0 / 1024.0)
                            }

                            showUnsyncedSize(resultText)
                        }
                    }
                    val sqLiteDatabase = db.writableDatabase
                    val UTF8_CHARSET: Charset = Charset.forName("UTF-8")
                    // Selects only rows whose SYNCHRONIZED value is "0" and whose USERNAME matches
                    // the current email.
                    val cursor: Cursor = sqLiteDatabase.query("VITALS",
                            arrayOf("ID", "MEASUREMENTS", "RESPIRATION_RATE", "RESPIRATION", "TEMPERATURE", "START_TIME", "END_TIME", "BPM", "SPO2", "PRESSURE", "STEPS", "BODY_POSITIONS", "SOUND_VOLUME", "SOUND_FEATURES", "SYNCHRONIZED", "CORRUPTED"),
                            "SYNCHRONIZED = ? AND USERNAME = ?", arrayOf("0", userEmail), null, null, null)
                    var sumSize: Long = 0
                    var cursorIteration = 0

                    try {
                        while (cursor.moveToNext()) {
                            // Every row starts at a fixed 28. The code then adds both blob lengths
                            // and the UTF-8 byte lengths of seven text columns, and a null text
                            // column adds nothing. For example, a 1,000-byte MEASUREMENTS blob, a
                            // 200-byte RESPIRATION blob and TEMPERATURE "36.6" give 28+1000+200+4
                            // = 1232.
                            var sizeVital: Long = 28

                            sizeVital += cursor.getBlob(cursor.getColumnIndexOrThrow("MEASUREMENTS")).size
                            sizeVital += cursor.getBlob(cursor.getColumnIndexOrThrow("RESPIRATION")).size

                            val TEMPERATURE: String? = cursor.getString(cursor.getColumnIndexOrThrow("TEMPERATURE"))
                            val BPM: String? = cursor.getString(cursor.getColumnIndexOrThrow("BPM"))
                            val SPO2: String? = cursor.getString(cursor.getColumnIndexOrThrow("SPO2"))
                            val RESPIRATION_RATE: String? = cursor.getString(cursor.getColumnIndexOrThrow("RESPIRATION_RATE"))
                            val PRESSURE: String? = cursor.getString(cursor.getColumnIndexOrThrow("PRESSURE"))
                            val STEPS: String? = cursor.getString(cursor.getColumnIndexOrThrow("STEPS"))
                            val BODY_POSITIONS: String? = cursor.getString(cursor.getColumnIndexOrThrow("BODY_POSITIONS"))

                            try {
                                sizeVital += TEMPERATURE?.toByteArray(charset = UTF8_CHARSET)?.size ?: 0
                                sizeVital += BPM?.toByteArray(charset = UTF8_CHARSET)?.size ?: 0
                                sizeVital += SPO2?.toByteArray(charset = UTF8_CHARSET)?.size ?: 0
                                sizeVital += RESPIRATION_RATE?.toByteArray(charset = UTF8_CHARSET)?.size ?: 0
                                sizeVital += PRESSURE?.toByteArray(charset = UTF8_CHARSET)?.size ?: 0
                                sizeVital += STEPS?.toByteArray(charset = UTF8_CHARSET)?.size ?: 0
                                sizeVital += BODY_POSITIONS?.toByteArray(charset = UTF8_CHARSET)?.size ?: 0
                            } catch (e: UnsupportedEncodingException) {
                            }

                            sumSize += sizeVital
                            // Running totals are reported on rows 0, 5, 10 and so on, so the text
                            // grows while the scan proceeds. With 12 rows, reports come after rows
                            // 0, 5 and 10, then the final one after row 11.
                            if (cursorIteration % 5 == 0) {
                                listener.onSynced(sumSize, false)
                            }
                            // Sends the complete sum once the last row is counted. If that row's
                            // index is a multiple of 5, the same sum is reported twice.
                            if (cursor.isLast) {
                                listener.onSynced(sumSize, true)
                            }

                            cursorIteration++
                        }
                    } catch (e: Exception) {
                        Log.e(VitalsDatabaseHelper::class.java.simpleName, "Error when loading size of all unsynced: " + e.message, e)
                        FirebaseCrashlytics.getInstance().recordException(e)
                        sumSize = -1
                        listener.onSynced(sumSize, true)
                    }
                    // When there are no matching rows, the loop never runs, so this is the only
                    // report and it shows the all-synced text.
                    if (sumSize == 0L) {
                        listener.onSynced(sumSize, true)
                    }

                    // This is reached on both success and failure, because the catch above handles
                    // every Exception.
                    cursor.close()
                }
            }
        }
    }

    /**
     * Called from the IO dispatcher; setting MutableStateFlow.value is allowed from any thread.
     */
    private fun showUnsyncedSize(text: String) {
        // Set in the order the reports come, so the final total is the one left shown.
        unsyncedSizeText.value = text
    }

    /**
     * State changes are ignored. Only a synchronization or a task request refreshes the text.
     */
    override fun onSyncStateChanged(syncState: SynchronizationState, syncFailed: Boolean, syncing: Boolean) = Unit

    /**
     * Refreshing here updates both texts, because refreshLastSyncText also starts a new scan.
     */
    override fun onSessionSynchronized() {
        refreshLastSyncText()
    }

    override fun onTasksRequested() {
        refreshLastSyncText()
    }

    /**
     * A stored value of 0, a missing key, or null prefs all show the not-synchronized text. Any
     * other value is treated as epoch milliseconds and formatted relative to the current time. For
     * example, a value three hours old gives a phrase for three hours ago.
     */
    fun refreshLastSyncText() {
        val text = if ((prefs?.getLong(lastSyncKey, 0) ?: 0L) == 0L) {
            context.resources.getString(R.string.not_synchronized_yet)
        } else {
            DateUtils.getRelativeTimeSpanString(prefs?.getLong(lastSyncKey, 0) ?: 0L).toString()
        }

        lastSyncText.value = text
        fetchUnsynchronizedDataSize()
    }

    /**
     * Each save writes the flow's current value with apply(), so it must run after the flow has
     * been updated.
     */
    fun saveKeepLocal() {
        prefs?.edit()?.putBoolean(keepLocalKey, keepLocalState.value)?.apply()
    }

    fun saveSyncData() {
        prefs?.edit()?.putBoolean(syncDataKey, syncDataState.value)?.apply()
    }

    fun saveWifiOnly() {
        prefs?.edit()?.putBoolean(wifiOnlyKey, wifiOnlyState.value)?.apply()
    }
}
