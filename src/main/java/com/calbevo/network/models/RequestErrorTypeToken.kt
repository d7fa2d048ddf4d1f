/*
 * Subclass keeps the RequestError type available to Gson at runtime.
 */
package com.calbevo.network.models

import com.calbevo.models.RequestError
import com.google.gson.reflect.TypeToken

class RequestErrorTypeToken : TypeToken<RequestError?>()
