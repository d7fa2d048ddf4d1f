/*
 * Creates GL vertex buffers for chart and axis-line meshes and wraps their ids in VertexBuffers. A
 * line gets one buffer with two xyz points. A chart gets a static buffer of x positions from 0
 * toward 2 and a stream buffer with one sample per point. Each method also enables and points the
 * attributes it uploads.
 */
package com.calbevo.sdk.display.graphics;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import com.calbevo.sdk.display.geometry.Vector3;

public class ShapeFactory {

    /**
     * Uploads the two endpoints as six floats into one new buffer and reports 2 vertices with 3
     * components each.
     */
    private VertexBuffers makeLine(Vector3 from, Vector3 to) {
        checkGlError("makeLine");

        int numPoints = 2;
        int[] bufferIds = new int[1];
        FloatBuffer vertexBuffer = allocateFloatBuffer(numPoints * 3);

        vertexBuffer.put(from.getX());
        vertexBuffer.put(from.getY());
        vertexBuffer.put(from.getZ());

        vertexBuffer.put(to.getX());
        vertexBuffer.put(to.getY());
        vertexBuffer.put(to.getZ());

        // The six puts leave the position at the end, so it is set back to 0 before the upload.
        vertexBuffer.rewind();

        IntBuffer generatedIds = IntBuffer.allocate(1);
        GLES20.glGenBuffers(1, generatedIds);

        bufferIds[0] = generatedIds.get(0);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferIds[0]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, vertexBuffer.capacity() * Float.BYTES, vertexBuffer,
                GLES20.GL_STATIC_DRAW);

        GLES20.glEnableVertexAttribArray(0);
        GLES20.glVertexAttribPointer(0, 3, GLES20.GL_FLOAT, false, 3 * Float.BYTES, 0);

        return new VertexBuffers(bufferIds, new int[] {3}, 2);
    }

    private void checkGlError(String label) {
        int error = GLES20.glGetError();
        if (error != 0) {
            // %4X pads the hex code to four characters with leading spaces, not zeros.
            System.out.println("Last GL error(" + label + "): " + String.format("0x%4X", error));
        }
    }

    private FloatBuffer allocateFloatBuffer(int size) {
        // Direct buffer in native byte order so GL reads the floats as written; size counts floats
        // at 4 bytes each.
        ByteBuffer bb = ByteBuffer.allocateDirect(size * 4);
        bb.order(ByteOrder.nativeOrder());
        return bb.asFloatBuffer();
    }

    public VertexBuffers createHorizontalLine(float width) {
        checkGlError("createHorizontalLine");

        return makeLine(
                new Vector3(0, 0, 0),
                new Vector3(width, 0, 0)
        );
    }

    public VertexBuffers createChart(int numPoints) {
        checkGlError("createChart");

        int[] bufferIds = new int[2];
        // Points are spaced 2/numPoints apart from x = 0, so the last one falls one step short of
        // 2. With numPoints = 4, x is 0, 0.5, 1, 1.5. A numPoints of 0 makes delta infinite, but
        // no points are written.
        float delta = 2f / numPoints;

        FloatBuffer vertexBuffer = allocateFloatBuffer(numPoints * 3);
        for (int i = 0; i < numPoints; i++) {
            vertexBuffer.put(i * delta);
            vertexBuffer.put(0);
            vertexBuffer.put(0);
        }
        vertexBuffer.rewind();

        System.out.println("Generated " + numPoints + " points");

        IntBuffer generatedIds = IntBuffer.allocate(2);
        GLES20.glGenBuffers(2, generatedIds);

        bufferIds[0] = generatedIds.get(0);
        bufferIds[1] = generatedIds.get(1);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferIds[0]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, vertexBuffer.capacity() * Float.BYTES, vertexBuffer,
                GLES20.GL_STATIC_DRAW);

        GLES20.glEnableVertexAttribArray(0);
        GLES20.glVertexAttribPointer(0, 3, GLES20.GL_FLOAT, false, 3 * Float.BYTES, 0);

        // Initial sample values, replaced later through the stream buffer
        FloatBuffer fillerBuffer = allocateFloatBuffer(numPoints);
        for (int i = 0; i < numPoints; i++) {
            // Placeholder wave sin(i/10)/2, which stays within -0.5..0.5; for example, i = 10
            // gives about 0.42.
            fillerBuffer.put((float)(Math.sin(i / 10d) / 2d));
        }
        fillerBuffer.rewind();

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferIds[1]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, fillerBuffer.capacity() * Float.BYTES, fillerBuffer,
                GLES20.GL_STREAM_DRAW);

        GLES20.glEnableVertexAttribArray(1);
        GLES20.glVertexAttribPointer(1, 1, GLES20.GL_FLOAT, false, Float.BYTES, 0);

        System.out.println("Generated raw data");

        // Buffer order matches attribute indices: index 0 holds positions (3 floats) and index 1
        // holds samples (1 float). ChartObject and SceneRenderer rely on this order.
        return new VertexBuffers(bufferIds, new int[] {3, 1}, numPoints);
    }

    public VertexBuffers createVerticalLine(float height) {
        checkGlError("createVerticalLine");

        return makeLine(
                new Vector3(0, 0, 0),
                new Vector3(0, height, 0)
        );
    }
}
