package com.calbevo.covid19.examination.animation

import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import app.shared.compose.layout.ComposeLayoutSteps
import com.calbevo.covid19.examination.ExaminationFullState
import com.calbevo.covid19.examination.ExaminationViewModel
import com.calbevo.covid19.examination.connection.ConnectionStateHolder
import com.calbevo.theme.ThemeTokens
import kotlin.jvm.internal.Lambda

/**
 * Draws the pulse-oximeter column: a title row, then one panel chosen by the current stage of
 * screenState.
 */
internal class ConnectionContentLambda(
    private val screenState: State<ExaminationFullState>,
    private val examinationData: ExaminationViewModel,
    private val connectionHolder: ConnectionStateHolder
) : Lambda<Any?>(2), Function2<Any, Any, Any?> {
    override fun invoke(p1: Any, p2: Any): Any? {
        val `$composer` = p1 as Composer
        // The changed flags decide below whether this content is drawn or skipped.
        val `$changed` = (p2 as Number).toInt()
        // The content is skipped when nothing it depends on has changed
        if (`$changed` and 0xb != 2 || !`$composer`.R()) {
            val tmp0 = androidx.compose.foundation.layout.l.y(
                androidx.compose.foundation.b_2.g(Modifier, ThemeTokens.getOutlineColor(`$composer`), null, 2),
                12
            )
            `$composer`.A0(-1113031203, "C(Column)P(2,3,1)73@3546L61,74@3612L125:Column.kt#2w3rfo")
            // The column's measure policy, density and layout direction are all read before
            // updateLayoutNode receives them.
            val tmp3_columnMeasurePolicy = ComposeLayoutSteps.columnMeasurePolicy(
                androidx.compose.ui.b_2.a_4,
                androidx.compose.foundation.layout.n.h(),
                `$composer`,
                0,
                1376096326,
                "C(Layout)232@9823L7,233@9880L7,234@9892L383:Layout.kt#80mrfh"
            )
            val tmp4_density = `$composer`.v(androidx.compose.ui.platform.l.d())
            val tmp5_layoutDirection = `$composer`.v(androidx.compose.ui.platform.l.g())
            val tmp8_factory = androidx.compose.ui.q.f_2.a()
            val tmp9_materializer = androidx.compose.ui.p.d_2.s(tmp0)
            if (`$composer`.J() !is Applier<*>) {
                androidx.compose.animation.b_2.I0()
            }
            `$composer`.w0()
            if (`$composer`.Q()) {
                `$composer`.w(tmp8_factory)
            } else {
                `$composer`.L0()
            }
            val tmp10_updater = ComposeLayoutSteps.updateLayoutNode(
                `$composer`, "composer", `$composer`, tmp3_columnMeasurePolicy, `$composer`, tmp4_density,
                `$composer`, tmp5_layoutDirection, `$composer`, "composer", `$composer`
            )
            tmp9_materializer.invoke(tmp10_updater, `$composer`, 8)
            `$composer`.z0(2058660585)
            `$composer`.A0(276693337, "C75@3652L9:Column.kt#2w3rfo")
            // The title row comes before the stage branch, so it is shown for every stage.
            PulsoxTitleRow(`$composer`, 0)
            // Branches on the stage's ordinal, so cases 0 to 3 depend on the declaration order of
            // that enum; reordering it changes which panel appears.
            when (screenState.value.stage.ordinal) {
                0 -> {
                    `$composer`.z0(-1498325964)
                    // This panel gets both the view model and the connection holder; the later
                    // panels get at most the view model or the state value.
                    PulsoxPlacementPrompt(examinationData, connectionHolder, `$composer`, 72)
                    `$composer`.F()
                }
                1 -> {
                    `$composer`.z0(-1498325716)
                    PulsoxDisconnectedPanel(examinationData, `$composer`, 8)
                    `$composer`.F()
                }
                2 -> {
                    `$composer`.z0(-1498325774)
                    PulsoxPlacementHint(`$composer`, 0)
                    `$composer`.F()
                }
                3 -> {
                    `$composer`.z0(-1498325638)
                    // SpO2Row gets the whole current screen state, read again from screenState.
                    SpO2Row(screenState.value, `$composer`, 8)
                    `$composer`.F()
                }
                else -> {
                    // Any ordinal above 3 ends in the exception from unmatchedBranch.
                    throw ComposeLayoutSteps.unmatchedBranch(`$composer`, -1498328061)
                }
            }
            // endColumn must stay paired with the column groups opened above, on every branch.
            ComposeLayoutSteps.endColumn(`$composer`)
        } else {
            `$composer`.r0()
        }
        return kotlin.Unit
    }
}
