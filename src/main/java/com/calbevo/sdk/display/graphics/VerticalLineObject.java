/*
 * A vertical line two units long, placed so that it starts at y = -1 at the given x offset.
 */
package com.calbevo.sdk.display.graphics;

import com.calbevo.sdk.display.geometry.Vector3;

public class VerticalLineObject extends RenderObject {

    public VerticalLineObject(ShapeFactory factory, Material material, float offsetX) {
        super(
                factory.createVerticalLine(2.0f),
                material,
                new Vector3(offsetX, -1, 0)
        );
    }
}
