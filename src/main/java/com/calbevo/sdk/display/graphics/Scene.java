/*
 * Ordered list of render objects: update passes the frame time to each one, and SceneRenderer
 * draws them in insertion order.
 */
package com.calbevo.sdk.display.graphics;

import java.util.ArrayList;
import java.util.List;

public final class Scene {
    private List<RenderObject> objects = new ArrayList<>();

    public final List<RenderObject> getObjects() {
        return objects;
    }

    public final void update(double deltaTimeSeconds) {
        for (RenderObject obj : objects) {
            obj.update(deltaTimeSeconds);
        }
    }

    public final void add(RenderObject object) {
        objects.add(object);
    }
}
