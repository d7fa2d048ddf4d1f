/*
 * Two stateless helpers. interpolate returns start when fraction is 0 and start plus (to minus
 * from) when it is 1; for example, start 2, from 0, to 10 and fraction 0.5 give 7.
 */
package shared.util.common.helpers

import java.util.Collections

object MathUtil {
    /** A list safe to add to and remove from on any thread; iterate it inside synchronized(list). */
    fun <T> newList(): MutableList<T> = Collections.synchronizedList(ArrayList())

    /** [start] moved by the step from [from] to [to], scaled by [fraction] (linear when start is from). */
    @JvmStatic
    fun interpolate(to: Float, from: Float, fraction: Float, start: Float): Float = start + (to - from) * fraction
}
