package com.calbevo.activities.workout

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import kotlin.jvm.internal.Lambda

/**
 * The workout content lambda.
 *
 * @property activity The workout activity.
 */
internal class WorkoutContentLambda(private val activity: WorkoutActivity) :
    Lambda<Unit>(2),
    Function2<Composer, Int, Unit> {
    override fun invoke(
        composer: Composer,
        changed: Int
    ) {
        // The body runs unless (changed and 0xb) equals exactly 2 while the composer can skip; the
        // infix calls evaluate left to right.
        if ((changed and 0xb xor 2) != 0 || !composer.skipping) {
            // Scaffold with default slots; only the body is supplied
            Scaffold(
                content = androidx.compose.runtime.E0.b_2(
                    composer,
                    -819891279,
                    true,
                    null,
                    WorkoutContent(activity)
                ) as @Composable (PaddingValues) -> Unit
            )
        } else {
            // A skipped call must still move past its group.
            composer.skipToGroupEnd()
        }
    }
}
