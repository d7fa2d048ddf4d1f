/*
 * Renders one component list item as a composable lambda. A column with a theme-dependent
 * background holds three things: a header built from the component type's icon and upper-cased
 * title, a further layout call, and a box whose child depends on the content state. Inputs come
 * from constructor fields. The packed changedFlags value is shifted and masked to hand
 * per-argument change bits to the header and to the retry, map and button content. Groups and
 * nodes are opened in a fixed nesting and closed in reverse order, so any start added or removed
 * needs its matching end.
 */
package com.calbevo.dashboard.componentlist

import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import com.calbevo.dashboard.component_list.ComponentType
import com.calbevo.theme.ColorPalette
import java.util.Locale
import kotlin.jvm.internal.Lambda

internal class ComponentItemContent(
    private val displayMode: DisplayMode,
    private val changedFlags: Int,
    private val componentType: ComponentType,
    private val loadState: LoadState,
    private val onRetryByLongClick: (() -> Unit)?,
    private val titlePaddingTop: Float,
    private val contentState: ContentState,
    private val isDarkThemeEnabled: Boolean,
    private val onRetry: () -> Unit,
    private val mapContent: (Composer<*>, Int) -> Unit,
    private val buttonContent: (Composer<*>, Int) -> Unit
) : Lambda<Unit>(2), (Composer<*>, Int) -> Unit {
    override fun invoke(composer: Composer<*>, changed: Int) {
        // The body is skipped only when bit 1 is set, bits 0 and 3 are clear, and the composer is
        // skipping; for example, changed = 2 gives (2 and 0xb) xor 2 = 0 and skips, while changed
        // = 3 gives 1 and recomposes.
        if (((changed and 0xb) xor 2) == 0 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            val modifier = Modifier
            composer.startReplaceableGroup(488759970)
            // The background is ColorPalette.tealColor when the composer check is true and q.h()
            // otherwise; the choice has its own replaceable group so that either outcome keeps the
            // same slot layout.
            val background: Long
            if (d.b.a.a.a.F(composer, -2127298310, "C(isDarkThemeEnabled)", composer)) {
                background = ColorPalette.tealColor
            } else {
                background = androidx.compose.ui.graphics.q.h()
            }
            composer.endReplaceableGroup()
            val columnModifier = androidx.compose.foundation.layout.l.v(
                androidx.compose.foundation.b_2.g(modifier, background, null, 2), 0.0f, 16f, 1)

            // Column holding the header and the content box.
            composer.startReplaceableGroup(-1113031203, "C(Column)P(2,3,1)73@3546L61,74@3612L125:Column.kt#2w3rfo")
            val verticalArrangement = androidx.compose.foundation.layout.n.h()
            val columnMeasurePolicy = d.b.a.a.a.J(androidx.compose.ui.b_2.a_4, verticalArrangement, composer, 0, 1376096326,
                "C(Layout)232@9823L7,233@9880L7,234@9892L383:Layout.kt#80mrfh")
            val columnDensity = composer.consume(androidx.compose.ui.platform.l.d())
            val columnLayoutDirection = composer.consume(androidx.compose.ui.platform.l.g())
            val columnNodeFactory = androidx.compose.ui.q.f_2.a()
            val columnMaterializer = androidx.compose.ui.p.d_2.s(columnModifier)
            if (composer.applier !is Applier<*>) {
                androidx.compose.animation.b_2.I0()
            }
            composer.startNode()
            // On first composition a new node is created from the factory; on recomposition the
            // existing node is reused, which is why each startNode must be balanced by endNode
            // below.
            if (composer.inserting) {
                composer.createNode(columnNodeFactory)
            } else {
                composer.useNode()
            }
            val columnUpdater = d.b.a.a.a.G(composer, "composer", composer, columnMeasurePolicy, composer, columnDensity,
                composer, columnLayoutDirection, composer, "composer", composer)
            columnMaterializer.invoke(columnUpdater, composer, 8)
            composer.startReplaceableGroup(2058660585)
            composer.startReplaceableGroup(276693337, "C75@3652L9:Column.kt#2w3rfo")

            // Header: icon and upper-cased title.
            val icon = androidx.compose.animation.b_2.k2(componentType.iconId, composer, 0)
            val locale = Locale.getDefault()
            // The title is upper-cased with the default locale read at composition time, so casing
            // follows device rules; in Turkish, for example, i becomes a dotted capital I.
            val title = androidx.compose.ui.r.a.b(componentType.titleId, composer).toUpperCase(locale)
            // The shift and mask move bits 4 to 6 of changedFlags into bits 10 to 12, so 0x70
            // becomes 0x1c00; the header gets only a boolean saying whether a long-click retry
            // exists.
            ComponentHeader(icon, title, loadState, displayMode, onRetryByLongClick != null, composer,
                (changedFlags shl 6) and 0x1c00, 0)
            androidx.compose.foundation.layout.l.c(androidx.compose.foundation.layout.l.r(modifier, 10f), composer, 6)

            // Box whose content is chosen by the content state.
            val boxModifier = androidx.compose.foundation.layout.l.v(modifier, titlePaddingTop, 0.0f, 2)
            composer.startReplaceableGroup(-1990474896, "C(Box)P(2,1)63@2652L39,64@2696L122:Box.kt#2w3rfo")
            val boxMeasurePolicy = d.b.a.a.a.K(androidx.compose.ui.b_2.a_4, composer, 0, 1376096326,
                "C(Layout)232@9823L7,233@9880L7,234@9892L383:Layout.kt#80mrfh")
            val boxDensity = composer.consume(androidx.compose.ui.platform.l.d())
            val boxLayoutDirection = composer.consume(androidx.compose.ui.platform.l.g())
            val boxNodeFactory = androidx.compose.ui.q.f_2.a()
            val boxMaterializer = androidx.compose.ui.p.d_2.s(boxModifier)
            if (composer.applier !is Applier<*>) {
                androidx.compose.animation.b_2.I0()
            }
            composer.startNode()
            if (composer.inserting) {
                composer.createNode(boxNodeFactory)
            } else {
                composer.useNode()
            }
            val boxUpdater = d.b.a.a.a.G(composer, "composer", composer, boxMeasurePolicy, composer, boxDensity,
                composer, boxLayoutDirection, composer, "composer", composer)
            boxMaterializer.invoke(boxUpdater, composer, 8)
            composer.startReplaceableGroup(2058660585)
            composer.startReplaceableGroup(-1253629948, "C65@2733L9:Box.kt#2w3rfo")

            // The branch uses contentState.ordinal, so reordering ContentState's constants changes
            // what is shown: 0 and 1 show NoDataContent, 2 depends on the theme flag, 3 runs
            // mapContent, 4 runs buttonContent, and any other ordinal throws; each branch has its
            // own replaceable group so that switching states swaps groups cleanly.
            when (contentState.ordinal) {
                0, 1 -> {
                    composer.startReplaceableGroup(-1210555253)
                    NoDataContent(isDarkThemeEnabled, composer, 0)
                    composer.endReplaceableGroup()
                }
                2 -> {
                    composer.startReplaceableGroup(-1210555165)
                    // In state 2 the dark-theme flag decides: true shows NoDataContent, false
                    // shows the action slot wired to onRetry.
                    if (isDarkThemeEnabled) {
                        composer.startReplaceableGroup(-1210555120)
                        NoDataContent(isDarkThemeEnabled, composer, 0)
                        composer.endReplaceableGroup()
                    } else {
                        composer.startReplaceableGroup(-1210555021)
                        // Bits 16 to 18 of changedFlags become bits 1 to 3, so 0x70000 becomes
                        // 0xe.
                        ComponentActionSlot(onRetry, composer, (changedFlags shr 15) and 0xe)
                        composer.endReplaceableGroup()
                    }
                    composer.endReplaceableGroup()
                }
                3 -> {
                    composer.startReplaceableGroup(-1210554856)
                    // Bits 7 to 9 of changedFlags become bits 1 to 3, so 0x380 becomes 0xe.
                    mapContent(composer, (changedFlags shr 6) and 0xe)
                    composer.endReplaceableGroup()
                }
                4 -> {
                    composer.startReplaceableGroup(-1210554788)
                    // Bits 10 to 12 of changedFlags become bits 1 to 3, so 0x1c00 becomes 0xe.
                    buttonContent(composer, (changedFlags shr 9) and 0xe)
                    composer.endReplaceableGroup()
                }
                else -> throw d.b.a.a.a.z(composer, -1210558580)
            }
            // Closing runs in reverse order of opening: box content groups, box node, box groups,
            // then column content groups, column node and column groups.
            composer.endReplaceableGroup()
            composer.endReplaceableGroup()
            composer.endNode()
            composer.endReplaceableGroup()
            composer.endReplaceableGroup()
            composer.endReplaceableGroup()
            composer.endReplaceableGroup()
            composer.endNode()
            composer.endReplaceableGroup()
            composer.endReplaceableGroup()
        }
    }
}
