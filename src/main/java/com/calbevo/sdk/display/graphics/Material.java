/*
 * Pairs a shader program id with a color whose four components SceneRenderer sends as the u_color
 * uniform.
 */
package com.calbevo.sdk.display.graphics;

import com.calbevo.sdk.display.geometry.Bounds;

public class Material {
    private Bounds color;
    private int programId;

    public Material(Bounds color, int programId) {
        this.color = color;
        this.programId = programId;
    }

    Bounds getColor() {
        return color;
    }

    int getProgramId() {
        return programId;
    }
}
