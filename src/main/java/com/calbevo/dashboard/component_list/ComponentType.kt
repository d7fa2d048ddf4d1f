/*
 * Lists the components that can be shown, each with a title string, an icon and a key.
 * availableInWorkout defaults to true. Only Calories sets it to false, which keeps Calories out of
 * workout lists and their defaults. Gson stores these constants by name inside the saved component
 * JSON.
 */
package com.calbevo.dashboard.component_list

import androidx.annotation.DrawableRes
import androidx.annotation.Keep
import androidx.annotation.StringRes
import com.aidmed.R
import java.io.Serializable

@Keep
enum class ComponentType(@StringRes val titleId: Int, @DrawableRes val iconId: Int, val key: String, val availableInWorkout: Boolean = true) :
    Serializable {

    Calories(R.string.calories, R.drawable.ic_burn_solid, "calories", false),
    HeartZone(R.string.heart_rate_zones, R.drawable.heart_rate_zones, "hr_zones"),
    HeartRate(R.string.heart_rate, R.drawable.ic_heart_rate, "heart_rate"),
    SkinTemperature(R.string.temperature, R.drawable.ic_temperature, "skin_temperature"),
    RespirationComponent(R.string.respiration, R.drawable.ic_respiration, "respiration_component"),
    HrvComponenent(R.string.heart_rate_variability, R.drawable.ic_hrv, "hrv_component");

    /**
     * The mode is not used: HeartRate gives "heart_rate.order" in both Dashboard and Workout mode.
     */
    fun getOrderKey(mode: ComponentListState.ComponentListMode): String {
        return "$key.order"

    }

}
