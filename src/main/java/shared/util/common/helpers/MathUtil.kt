package shared.util.common.helpers

import java.util.Collections

object MathUtil {
    /** A list safe to add to and remove from on any thread; iterate it inside synchronized(list). */
    fun <T> newList(): MutableList<T> = Collections.synchronizedList(ArrayList())
}
