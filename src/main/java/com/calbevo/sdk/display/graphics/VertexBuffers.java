/*
 * Holds GL buffer ids and the per-vertex float count of each, parallel by index, plus the vertex
 * count to draw. SceneRenderer binds buffer i to attribute i with componentCounts[i] floats.
 */
package com.calbevo.sdk.display.graphics;

public class VertexBuffers {
    private int[] bufferIds;
    private int[] componentCounts;
    private int vertexCount;

    public VertexBuffers(int[] bufferIds, int[] componentCounts, int vertexCount) {
        this.bufferIds = bufferIds;
        this.componentCounts = componentCounts;
        this.vertexCount = vertexCount;
    }

    public int getComponentCount(int bufferIndex) {
        return componentCounts[bufferIndex];
    }

    public int getBufferCount() {
        return bufferIds.length;
    }

    public int getBufferId(int i) {
        return bufferIds[i];
    }

    public int getVertexCount() {
        return vertexCount;
    }
}
