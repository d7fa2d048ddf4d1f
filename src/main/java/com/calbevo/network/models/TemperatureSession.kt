/*
 * Wraps one float so it can be written to and rebuilt from an Android Parcel.
 */
package com.calbevo.network.models

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
class TemperatureSession() : Parcelable {
    var `object` = 0f

    /**
     * Reads must mirror writeToParcel in order and type, so any added field goes into both at the
     * same position.
     */
    private constructor(parcel: Parcel) : this() {
        `object` = parcel.readFloat()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeFloat(`object`)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TemperatureSession> = object : Parcelable.Creator<TemperatureSession> {
            override fun createFromParcel(parcel: Parcel): TemperatureSession {
                return TemperatureSession(parcel)
            }

            override fun newArray(size: Int): Array<TemperatureSession?> {
                return arrayOfNulls(size)
            }
        }
    }
}
