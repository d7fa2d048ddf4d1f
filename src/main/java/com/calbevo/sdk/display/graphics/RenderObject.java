/*
 * Base drawable holding vertex buffers, a material, and a model position and scale that
 * SceneRenderer uploads as uniforms before drawing.
 */
package com.calbevo.sdk.display.graphics;

import com.calbevo.sdk.display.geometry.Vector3;

public class RenderObject {
    private VertexBuffers buffers;
    private Material material;
    private Vector3 position;
    private Vector3 scale;

    public RenderObject(VertexBuffers buffers, Material material, Vector3 position) {
        this.buffers = buffers;
        this.material = material;
        this.position = position;
        // Scale starts at 1 on every axis, so the mesh is drawn unscaled until setScale is called.
        this.scale = new Vector3(1, 1, 1);
    }

    public Material getMaterial() {
        return material;
    }

    /**
     * Empty hook that Scene.update calls for each object.
     */
    public void update(double deltaTimeSeconds) {

    }

    public void setScale(float x, float y, float z) {
        scale.set(x, y, z);
    }

    public VertexBuffers getBuffers() {
        return buffers;
    }

    public Vector3 getPosition() {
        return position;
    }

    public Vector3 getScale() {
        return scale;
    }
}
