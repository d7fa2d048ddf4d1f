/*
 * A mutable point of three floats. The constructor and copyFrom both write through set, so every
 * write takes one path. equals compares x, y and z exactly, and hashCode uses the same three
 * fields.
 */
package com.calbevo.sdk.display.geometry;

import java.util.Objects;

public class Vector3 {
    private float x;
    private float y;
    private float z;

    public Vector3(float x, float y, float z) {
        set(x, y, z);
    }

    public float getX() { return x; }

    public float getY() { return y; }

    public float getZ() { return z; }

    public void set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void copyFrom(Vector3 other) {
        set(other.x, other.y, other.z);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Vector3)) return false;
        Vector3 v = (Vector3) o;
        return x == v.x && y == v.y && z == v.z;
    }

    @Override
    public int hashCode() {
        return Objects.hash(x, y, z);
    }
}
