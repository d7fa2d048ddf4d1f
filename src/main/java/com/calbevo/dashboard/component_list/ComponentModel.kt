/*
 * One component and whether it is enabled; @Keep preserves the class during code shrinking for
 * Gson.
 */
package com.calbevo.dashboard.component_list

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class ComponentModel(val type: ComponentType, var enabled: Boolean = true) : Serializable
