/*
 * Draws a line chart whose sample values can be replaced after creation: the mesh is placed at x =
 * -1 and the given y offset, and uploadData overwrites its sample buffer.
 */
package com.calbevo.sdk.display.graphics;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

import com.calbevo.sdk.display.geometry.Vector3;

public class ChartObject extends RenderObject {

    private final int bufferId;

    public ChartObject(ShapeFactory factory, Material material, int numPoints, float offsetY) {
        super(
                factory.createChart(numPoints),
                material,
                new Vector3(-1, offsetY, 0)
        );
        // Buffer 1 holds one float per point, and buffer 0 keeps the fixed x positions.
        bufferId = getBuffers().getBufferId(1);
    }

    public final void uploadData(FloatBuffer dataBuffer) {
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferId);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, dataBuffer.capacity() * Float.BYTES, dataBuffer,
                GLES20.GL_STREAM_DRAW);

        int error = GLES20.glGetError();
        if (error != 0) {
            System.out.println("GL Error: " + error);
        }
    }
}
