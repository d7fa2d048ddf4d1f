package com.calbevo.network.models

import com.calbevo.models.RequestError
import com.google.gson.B.a

/**
 * This named subclass captures the generic type RequestError? so it can be recovered at runtime.
 */
class RequestErrorTypeToken : a<RequestError?>()
