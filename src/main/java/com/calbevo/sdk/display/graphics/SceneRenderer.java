/*
 * Draws each object of a scene as a line strip and keeps GL calls down by remembering the bound
 * program and the last uniform values sent. For each object it switches programs if needed and
 * copies material color, position and scale into scratch fields. It then binds every vertex buffer
 * to the attribute with the same index. Only uniforms that differ from the cached ones are sent.
 */
package com.calbevo.sdk.display.graphics;

import android.opengl.GLES20;

import com.calbevo.sdk.display.geometry.Bounds;
import com.calbevo.sdk.display.geometry.Vector3;

public class SceneRenderer {

    private int currentProgram = 0;
    /**
     * Forces every uniform to be sent again after a program switch, because the cache holds values
     * sent to the previous program. It starts true, so the first draw sends everything.
     */
    private boolean uniformsDirty = true;

    // Stored state of uniforms.
    private Bounds cachedColor = new Bounds(0, 0, 0, 0);
    private Vector3 cachedPosition = new Vector3(0, 0, 0);
    private Vector3 cachedScale = new Vector3(0, 0, 0);

    // Internal storage for current uniform values.
    private Bounds color = new Bounds(0, 0, 0, 0);
    private Vector3 position = new Vector3(0, 0, 0);
    private Vector3 scale = new Vector3(0, 0, 0);

    public void draw(Scene scene) {
        for (RenderObject object : scene.getObjects()) {
            Material material = object.getMaterial();
            int programId = material.getProgramId();
            if (currentProgram != programId) {
                currentProgram = programId;
                GLES20.glUseProgram(currentProgram);
                uniformsDirty = true;
            }

            Bounds color = material.getColor();
            this.color.copyFrom(color);

            Vector3 position = object.getPosition();
            this.position.copyFrom(position);

            Vector3 scale = object.getScale();
            this.scale.copyFrom(scale);

            VertexBuffers buffers = object.getBuffers();

            // Attribute index equals buffer index, so buffer 0 feeds attribute 0 (3 floats per
            // position) and a chart's buffer 1 feeds attribute 1 (1 float per sample). The stride
            // is the component count times 4 bytes.
            for (int i = 0; i < buffers.getBufferCount(); i++) {
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers.getBufferId(i));
                GLES20.glEnableVertexAttribArray(i);
                GLES20.glVertexAttribPointer(
                        i,
                        buffers.getComponentCount(i),
                        GLES20.GL_FLOAT,
                        false,
                        buffers.getComponentCount(i) * Float.BYTES,
                        0
                );
            }

            int colorUniform = GLES20.glGetUniformLocation(currentProgram, "u_color");

            Bounds currentColor = this.color;
            Bounds cachedColor = this.cachedColor;
            // One cache is shared by all objects, so consecutive objects with the same program and
            // color reuse the uniform without another GL call.
            if (uniformsDirty || !currentColor.equals(cachedColor)) {
                cachedColor.copyFrom(currentColor);
                GLES20.glUniform4f(
                        colorUniform,
                        currentColor.getLeft(),
                        currentColor.getTop(),
                        currentColor.getRight(),
                        currentColor.getBottom()
                );
            }

            setVector3Uniform(
                    GLES20.glGetUniformLocation(currentProgram, "u_modelPosition"),
                    this.position,
                    this.cachedPosition
            );

            setVector3Uniform(
                    GLES20.glGetUniformLocation(currentProgram, "u_modelScale"),
                    this.scale,
                    this.cachedScale
            );

            // Cleared only after all three uniforms are checked, so each is sent once after a
            // program switch.
            uniformsDirty = false;

            GLES20.glDrawArrays(GLES20.GL_LINE_STRIP, 0, buffers.getVertexCount());
        }
    }

    private void setVector3Uniform(int location, Vector3 value, Vector3 cached) {
        if (uniformsDirty || !value.equals(cached)) {
            cached.copyFrom(value);
            GLES20.glUniform3f(
                    location,
                    value.getX(),
                    value.getY(),
                    value.getZ()
            );
        }
    }
}
