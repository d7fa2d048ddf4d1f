package com.calbevo.dashboard.eventmap

import androidx.compose.foundation.layout.F
import androidx.compose.foundation.layout.d_2
import androidx.compose.foundation.layout.l
import androidx.compose.runtime.j_2
import com.calbevo.dashboard.header.drawHeader
import com.calbevo.theme.ThemeTokens
import java.util.Locale

/**
 * Holds the item and controller so the card body can be passed wherever a (F, j_2, Int) -> Unit is
 * expected.
 */
private class EventCardContentLambda(
    private val item: WorkoutItem,
    private val viewModel: EventMapController
) : (F, j_2, Int) -> Unit {
    override fun invoke(c: F, composer: j_2, changed: Int) {
        val pad = c.a()
        val mapP = pad.a()
        val headerP = pad.b()
        val playerP = pad.c()
        // The map is drawn only for two or more locations. A single point or none gets no map.
        if (item.locations.size > 1) {
            composer.z0(-430501412)
            showItemMap(
                item,
                l.x(
                    c.c(l.n(androidx.compose.ui.h_2.b, 0.0f, 1), headerP) {
                        d_2.e_2.c(j(), g().f(), 0.0f, 2)
                        d_2.f_2.d(h(), g().e(), 0.0f, 2)
                        d_2.f_2.d(e(), g().c(), 0.0f, 2)
                        d_2.e_2.c(d(), playerP.f(), 0.0f, 2)
                    },
                    0.0f, 17, 0.0f, 28, 5
                ),
                composer,
                8
            )
            composer.F()
        } else {
            // The empty branch still passes its own key to z0 and pairs it with F, just like the
            // map branch.
            composer.z0(-430501082)
            composer.F()
        }
        // Uppercasing uses the device locale, so the result can differ by language.
        val title = androidx.compose.ui.r.a.b(item.type.stringId, composer).uppercase(
            Locale.getDefault()
        )
        val iconRes = item.type.icon
        // loadState is read again on every invocation, so the header follows the controller's
        // current value.
        val loadState = viewModel.loadState
        val headerBg = l.y(
            c.c(androidx.compose.ui.g_2.g(l.o(androidx.compose.ui.h_2.b, 0.0f, 1), 2f), mapP) {
                d_2.e_2.c(j(), g().f(), 0.0f, 2)
                d_2.f_2.d(h(), g().e(), 0.0f, 2)
                d_2.f_2.d(e(), g().c(), 0.0f, 2)
            },
            16
        )
        // The error color is used only when the type shows maps and there are at least two
        // locations. Otherwise the normal border color is used.
        val borderColor = if (item.type.isMapShown && item.locations.size > 1) {
            composer.z0(-430500495)
            ThemeTokens.getErrorColor(composer)
        } else {
            composer.z0(-430500470)
            ThemeTokens.getBorderColor(composer)
        }
        // This one F closes whichever of the two z0 calls above ran.
        composer.F()
        drawHeader(
            title,
            iconRes,
            loadState,
            headerBg,
            borderColor,
            0L,
            composer,
            512,
            32
        )
        val playerBg = l.x(
            l.v(
                c.c(androidx.compose.ui.h_2.b, playerP) {
                    d_2.e_2.c(d(), g().b(), 0.0f, 2)
                    d_2.f_2.d(h(), g().e(), 0.0f, 2)
                    d_2.f_2.d(e(), g().c(), 0.0f, 2)
                },
                20, 0.0f, 2
            ),
            0.0f, 0.0f, 0.0f, 12, 7
        )
        showItemRow(this.item, playerBg, composer, 8)
    }
}
