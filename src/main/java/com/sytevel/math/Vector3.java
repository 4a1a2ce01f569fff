/*
 * Each operation computes all three new components from the old ones before set stores them, so a
 * result never mixes old and new values, even in cross.
 */
package com.sytevel.math;

/**
 * A three component vector. Every operation changes this vector in place and allocates nothing.
 */
public class Vector3 {
    /** The unit Z axis. Only read it; never pass it as the target of an operation. */
    public static final Vector3 Z = new Vector3(0.0f, 0.0f, 1.0f);

    public float x;
    public float y;
    public float z;

    public Vector3() {
    }

    public Vector3(float x, float y, float z) {
        set(x, y, z);
    }

    public Vector3(Vector3 v) {
        set(v);
    }

    public void set(Vector3 v) {
        set(v.x, v.y, v.z);
    }

    public void set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void add(Vector3 v) {
        set(x + v.x, y + v.y, z + v.z);
    }

    public void subtract(Vector3 v) {
        set(x - v.x, y - v.y, z - v.z);
    }

    /**
     * Scales every component. The float[] overload below needs at least 11 elements, since it
     * reads indexes 0 to 10.
     */
    public void multiply(float s) {
        set(x * s, y * s, z * s);
    }

    /**
     * Transforms this vector as a direction by a column-major 4x4 matrix, as android.opengl.Matrix
     * lays it out. The translation column is ignored.
     */
    public void multiply(float[] m) {
        set(m[0] * x + m[4] * y + m[8] * z,
            m[1] * x + m[5] * y + m[9] * z,
            m[2] * x + m[6] * y + m[10] * z);
    }

    public void negate() {
        set(-x, -y, -z);
    }

    /**
     * A zero vector stays zero.
     */
    public void normalize() {
        // For (3, 0, 4) the length is 5, and the vector becomes (0.6, 0, 0.8).
        final float length = (float) Math.sqrt(x * x + y * y + z * z);
        if (length > 0.0f) {
            multiply(1.0f / length);
        }
    }

    /**
     * This becomes this × v.
     */
    public void cross(Vector3 v) {
        set(y * v.z - z * v.y, z * v.x - x * v.z, x * v.y - y * v.x);
    }

    /**
     * Moves t of the way toward target; t = 1 lands exactly on it.
     */
    public void lerp(Vector3 target, float t) {
        // A t of 1 or more copies the target directly, so the result lands on it exactly and never
        // overshoots. For example, t = 0.5 from (0, 0, 0) toward (2, 4, 0) gives (1, 2, 0).
        if (t >= 1.0f) {
            set(target);
        } else {
            set(x + (target.x - x) * t, y + (target.y - y) * t, z + (target.z - z) * t);
        }
    }
}
