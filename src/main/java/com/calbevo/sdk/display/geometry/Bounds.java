/*
 * A mutable value of four floats. equals compares all four fields exactly and hashCode is built
 * from the same four, so equal bounds give equal hashes. copyFrom overwrites every field in place,
 * which lets callers reuse one instance instead of allocating a new one.
 */
package com.calbevo.sdk.display.geometry;

import java.util.Objects;

/** Four floats: a rectangle's left, top, right and bottom, or an RGBA colour. */
public class Bounds {
    private float left;
    private float top;
    private float right;
    private float bottom;

    public Bounds(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public float getLeft() { return left; }

    public float getTop() { return top; }

    public float getRight() { return right; }

    public float getBottom() { return bottom; }

    /**
     * other must not be null, because its fields are read directly.
     */
    public void copyFrom(Bounds other) {
        left = other.left;
        top = other.top;
        right = other.right;
        bottom = other.bottom;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof also accepts subclasses and rejects null.
        if (!(o instanceof Bounds)) return false;
        Bounds b = (Bounds) o;
        return left == b.left && top == b.top && right == b.right && bottom == b.bottom;
    }

    @Override
    public int hashCode() {
        return Objects.hash(left, top, right, bottom);
    }
}
