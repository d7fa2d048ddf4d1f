/*
 * Keeps a thinned, bounded sample history alongside a 200-float buffer for drawing. addSample
 * keeps every tenth value and drops the oldest once more than 200 are held. normalizeInto rescales
 * the kept samples linearly from their own minimum and maximum into a target range, writing them
 * into the buffer by index. clear resets the counter, the list and the buffer's position and
 * limit.
 */
package com.calbevo.sdk.display;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import java.util.Collections;
import kotlin.jvm.internal.Intrinsics;

public final class SampleBuffer {
    private int sampleCounter;
    private FloatBuffer buffer;
    private List<Float> samples;

    /**
     * Bit 1 of flags replaces max with 1 and bit 2 replaces min with -1; with flags 0 both
     * arguments are used as given.
     */
    public static void normalizeInto(SampleBuffer sampleBuffer, float max, float min, int flags) {
        if ((flags & 1) != 0) max = 1.0f;
        if ((flags & 2) != 0) min = -1.0f;
        float targetRange = max - min;
        // An empty sample list has neither minimum nor maximum; both fall back to zero.
        Float lowest = sampleBuffer.samples.isEmpty() ? null : Collections.min(sampleBuffer.samples);
        float minValue = lowest != null ? lowest : 0.0f;
        Float highest = sampleBuffer.samples.isEmpty() ? null : Collections.max(sampleBuffer.samples);
        float maxValue = highest != null ? highest : 0.0f;
        float range = maxValue - minValue;
        // Equal samples give a zero range; using 1 avoids division by zero and places every value
        // at min.
        if (range == 0.0f) range = 1.0f;

        for(int i = 0; i < sampleBuffer.samples.size(); ++i) {
            float value = sampleBuffer.samples.get(i);
            // Example: samples 2, 4, 6 with target -1..1 give minValue 2, range 4 and targetRange
            // 2, so they map to -1, 0 and 1.
            float normalized = min + (targetRange * (value - minValue) / range);
            // The absolute put leaves position and limit unchanged; slots past the sample count
            // keep whatever they held before.
            sampleBuffer.buffer.put(i, normalized);
        }
    }

    public SampleBuffer() {
        // 200 slots match the largest size the sample list can reach, so every index written by
        // normalizeInto fits.
        FloatBuffer blank = FloatBuffer.allocate(200);
        Intrinsics.checkNotNullExpressionValue(blank, "FloatBuffer.allocate(granulation)");
        buffer = blank;
        samples = new ArrayList<Float>();
    }

    public FloatBuffer getBuffer() {
        return buffer;
    }

    public final void addSample(float value) {
        sampleCounter += 1;

        // Only every tenth sample is kept.
        if (sampleCounter % 10 == 0) {
            samples.add(Float.valueOf(value));
        }

        // At most one sample is added per call, so removing the oldest one keeps the list at 200
        // or fewer.
        if (samples.size() > 200) {
            samples.remove(0);
        }
    }

    public final void clear() {
        // Buffer.clear resets only the position and limit; the stored floats remain until
        // normalizeInto overwrites them.
        sampleCounter = 0;
        ((Buffer) buffer).clear();
        samples.clear();
    }
}
