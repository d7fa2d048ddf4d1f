package com.calbevo.covid19.examination.animation;

import androidx.compose.animation.core.J;

import kotlin.m;
import kotlin.s.b.l;
import kotlin.jvm.internal.Intrinsics;
import kotlin.s.c.q;

/**
 * Variant 1 writes 1.0 and variant 0 writes 0.0 under LineChartKt's offset key. Any other variant
 * reaches throw null, which raises a NullPointerException.
 */
public final class AlphaAnimationSetter extends q implements l {
    public final int variant;
    public static final AlphaAnimationSetter VISIBLE_STATE = new AlphaAnimationSetter(1);
    public static final AlphaAnimationSetter HIDDEN_STATE = new AlphaAnimationSetter(0);

    @Override
    public final Object y(Object o) {
        switch (variant) {
            case 1:
                J shownTarget = (J) o;
                Intrinsics.checkNotNullParameter(shownTarget, "<this>");
                shownTarget.a(LineChartKt.getOffsetKey(), 1.0f);
                return m.a;
            case 0:
                J hiddenTarget = (J) o;
                Intrinsics.checkNotNullParameter(hiddenTarget, "<this>");
                hiddenTarget.a(LineChartKt.getOffsetKey(), 0.0f);
                return m.a;
        }
        throw null;
    }

    public AlphaAnimationSetter(int variant) {
        super(1);
        this.variant = variant;
    }

}
