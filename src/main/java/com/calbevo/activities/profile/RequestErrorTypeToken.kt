/*
 * Captures the RequestError type so Gson can read error bodies into it.
 */
package com.calbevo.activities.profile

import com.calbevo.models.RequestError
import com.google.gson.reflect.TypeToken

class RequestErrorTypeToken internal constructor() : TypeToken<RequestError>()
