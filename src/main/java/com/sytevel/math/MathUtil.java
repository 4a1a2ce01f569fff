/*
 * Static float helpers: angle conversion through Math's double methods, and rounding up to a
 * multiple.
 */
package com.sytevel.math;

public final class MathUtil {
    private MathUtil() {
    }

    public static float degreesToRadians(float degrees) {
        return (float) Math.toRadians(degrees);
    }

    public static float radiansToDegrees(float radians) {
        return (float) Math.toDegrees(radians);
    }

    /**
     * @return the smallest multiple of alignment that is at least value.
     */
    public static int alignup(int value, int alignment) {
        // alignup(10, 4) is (13 / 4) * 4 = 12, while alignup(12, 4) stays 12.
        return ((value + alignment - 1) / alignment) * alignment;
    }
}
