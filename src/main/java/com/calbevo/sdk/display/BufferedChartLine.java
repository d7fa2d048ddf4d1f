/*
 * Chart line whose vertex data comes from a SampleBuffer. Each update uploads the buffer's current
 * floats, and the constructor sets the y scale to 0.5 while x and z stay at 1.
 */
package com.calbevo.sdk.display;

import com.calbevo.sdk.display.graphics.ChartObject;
import com.calbevo.sdk.display.graphics.Material;
import com.calbevo.sdk.display.graphics.ShapeFactory;

import java.nio.FloatBuffer;

import kotlin.jvm.internal.Intrinsics;

public final class BufferedChartLine extends ChartObject {
    private final SampleBuffer dataSource;

    @Override
    public void update(double deltaTime) {
        FloatBuffer buffer = dataSource.getBuffer();
        // A null buffer skips the upload for that frame.
        if (buffer != null) {
            uploadData(buffer);
        }
    }

    public BufferedChartLine(ShapeFactory factory, Material material, int capacity, float yOffset, SampleBuffer dataSource) {
        super(factory, material, capacity, yOffset);
        Intrinsics.checkNotNullParameter(factory, "factory");
        Intrinsics.checkNotNullParameter(material, "material");
        Intrinsics.checkNotNullParameter(dataSource, "dataSource");
        this.dataSource = dataSource;
        setScale(1.0F, 0.5F, 1.0F);
    }
}
