/*
 * Gives Gson the full generic type ArrayList<TemperatureSession> for deserializing.
 */
package com.calbevo.database

import com.calbevo.network.models.TemperatureSession
import com.google.gson.reflect.TypeToken

class TemperatureSessionListToken : TypeToken<ArrayList<TemperatureSession>>()
