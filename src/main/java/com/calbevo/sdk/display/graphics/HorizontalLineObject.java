/*
 * A horizontal line two units long, placed so that it starts at x = -1 at the given y offset.
 */
package com.calbevo.sdk.display.graphics;

import com.calbevo.sdk.display.geometry.Vector3;

public class HorizontalLineObject extends RenderObject {
    public HorizontalLineObject(ShapeFactory factory, Material material, float offsetY) {
        super(
                factory.createHorizontalLine(2.0f),
                material,
                new Vector3(-1, offsetY, 0)
        );
    }
}
