/*
 * Composable extension that exposes a flow as Compose state, starting from an initial value. The
 * state can be collected on another coroutine context. Changing the flow or the context restarts
 * collection.
 */
package com.calbevo.covid19.examination.animation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.produceState
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext

// Collects the flow into state, switching to the given context unless it is empty.
@Composable
fun <T : Any> Flow<T>.CollectAsStateCoroutine(initial: T, context: CoroutineContext = EmptyCoroutineContext): State<T> =
    produceState(initialValue = initial, key1 = this, key2 = context) {
        // An empty context collects in the producer's own scope; any other context wraps
        // collection in withContext, so the flow is gathered on that context.
        if (context == kotlin.coroutines.EmptyCoroutineContext) {
            collect { value = it }
        } else withContext(context) {
            collect { value = it }
        }
    }
