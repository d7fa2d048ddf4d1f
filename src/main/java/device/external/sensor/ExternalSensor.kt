/*
 * Keeps no state; both checks return false on every call.
 */
package device.external.sensor

/**
 * The external airflow sensor of the nasal cannula. The app pairs no such sensor, so it is never
 * connected and the cannula state comes from the band's pressure sensor.
 */
object ExternalSensor {

    fun isConnected(): Boolean = false

    fun isConnecting(): Boolean = false
}
