/*
 * Acts as an ICalbevo device with no hardware behind it. The identity getters return constants,
 * and getCalbevoSynchronizationDelegate always yields null. The only state is the internal and
 * update delegates, which the setters store and the getters return unchanged. Because
 * getInternalCalbevo hands back this same object, both interfaces see that one pair of delegates.
 */
package app.mock

import com.calbevo.sdk.communication.CalbevoSynchronizationDelegate
import com.calbevo.sdk.communication.ECGFiltrationMethod
import com.calbevo.sdk.communication.ICalbevo
import com.calbevo.sdk.internal.InternalCalbevo
import com.calbevo.sdk.internal.InternalDelegate
import com.calbevo.sdk.internal.InternalUpdateDelegate

/**
 * Singleton ICalbevo that returns fixed identity values and ignores commands, synchronization and
 * firmware calls.
 */
object FakeCalbevo : ICalbevo, InternalCalbevo {
    /**
     * Held on the singleton, so a delegate set by one caller stays visible to every later caller
     * for the life of the process; it is null until a setter runs.
     */
    private var internalDelegate: InternalDelegate? = null
    private var updateDelegate: InternalUpdateDelegate? = null

    override fun address(): String = "12:34:56:78"

    override fun disconnect() {
    }

    override fun getCalbevoSynchronizationDelegate(): CalbevoSynchronizationDelegate? = null

    override fun getFirmwareRevision(): String = "2.2.19"

    override fun getHardwareRevision(): String = "2.2"

    override fun getInternalCalbevo(): InternalCalbevo = this

    override fun getSerialNumber(): String = "3435470A323935312C003200"

    override fun requestForFirmwareInfo(url: String) {
    }

    override fun send(command: String) {
    }

    /**
     * The argument is dropped, so a delegate passed here is never returned by
     * getCalbevoSynchronizationDelegate.
     */
    override fun setCalbevoSynchronizationDelegate(delegate: CalbevoSynchronizationDelegate?) {
    }

    override fun setECGFiltrationMethod(ecgFiltrationMethod: ECGFiltrationMethod) {
    }

    override fun setInternalDelegate(delegate: InternalDelegate?) {
        internalDelegate = delegate
    }

    override fun setUpdateDelegate(delegate: InternalUpdateDelegate?) {
        updateDelegate = delegate
    }

    override fun startFirmwareUpdate(url: String, updatableVersion: String) {
    }

    override fun startSynchronization() {
    }

    override fun stopSynchronization() {
    }

    override fun getInternalDelegate(): InternalDelegate? = internalDelegate

    override fun getUpdateDelegate(): InternalUpdateDelegate? = updateDelegate
}
