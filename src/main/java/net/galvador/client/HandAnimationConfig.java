/*
 * Holds one adjustable hand transform in a static field, plus a preview flag. The transform starts
 * at fixed defaults and can be replaced or reset. Transform is an immutable record, and each with
 * method returns a copy with one component changed. That lets edits chain, as in
 * t.withX(a).withScale(b), before the result is passed to setReversalRed. export renders the
 * current values as a single text line.
 */
package net.galvador.client;

import java.util.Locale;

public final class HandAnimationConfig {
    /**
     * Arguments are x, y and z position, then x, y and z rotation, then scale, in record order.
     */
    private static final Transform DEFAULT_REVERSAL_RED = new Transform(
            0.692F,
            -0.545F,
            -0.677F,
            -63.0F,
            -7.5F,
            12.5F,
            1.12F
    );

    private static Transform reversalRed = DEFAULT_REVERSAL_RED;
    private static boolean previewActive;

    private HandAnimationConfig() {
    }

    public static Transform reversalRed() {
        return reversalRed;
    }

    public static void setReversalRed(Transform transform) {
        // Callers must pass a non-null transform, because exportReversalRed calls a method on it.
        reversalRed = transform;
    }

    public static void resetReversalRed() {
        reversalRed = DEFAULT_REVERSAL_RED;
    }

    public static String exportReversalRed() {
        return reversalRed.export("reversal_red_hand");
    }

    public static boolean previewActive() {
        return previewActive;
    }

    /**
     * The flag is only stored here; nothing in this class reads it back except the getter.
     */
    public static void setPreviewActive(boolean active) {
        previewActive = active;
    }

    public record Transform(float x, float y, float z, float xRot, float yRot, float zRot, float scale) {
        public Transform withX(float value) {
            return new Transform(value, y, z, xRot, yRot, zRot, scale);
        }

        public Transform withY(float value) {
            return new Transform(x, value, z, xRot, yRot, zRot, scale);
        }

        public Transform withZ(float value) {
            return new Transform(x, y, value, xRot, yRot, zRot, scale);
        }

        public Transform withXRot(float value) {
            return new Transform(x, y, z, value, yRot, zRot, scale);
        }

        public Transform withYRot(float value) {
            return new Transform(x, y, z, xRot, value, zRot, scale);
        }

        public Transform withZRot(float value) {
            return new Transform(x, y, z, xRot, yRot, value, scale);
        }

        public Transform withScale(float value) {
            return new Transform(x, y, z, xRot, yRot, zRot, value);
        }

        public String export(String name) {
            // Locale.ROOT keeps '.' as the decimal mark on every system. Position and scale use 3
            // decimals and rotations use 2, so the defaults print as x=0.692 … xRot=-63.00 …
            // scale=1.120.
            return String.format(
                    Locale.ROOT,
                    "%s { x=%.3f, y=%.3f, z=%.3f, xRot=%.2f, yRot=%.2f, zRot=%.2f, scale=%.3f }",
                    name,
                    x,
                    y,
                    z,
                    xRot,
                    yRot,
                    zRot,
                    scale
            );
        }
    }
}
