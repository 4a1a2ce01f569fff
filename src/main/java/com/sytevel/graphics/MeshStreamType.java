/*
 * Names the storage type of a mesh stream's components, and getSize maps each type to its byte
 * width. Signed and unsigned forms share a width: 1 for byte, 2 for short, 4 for int; FLOAT is 4
 * and NONE is 0.
 */
package com.sytevel.graphics;

public enum MeshStreamType {
    NONE,
    BYTE,
    UNSIGNED_BYTE,
    SHORT,
    UNSIGNED_SHORT,
    INT,
    UNSIGNED_INT,
    FLOAT;
    
    private static final int BYTE_SIZE_BYTES = 1;
    private static final int FLOAT_SIZE_BYTES = 4;
    private static final int INT_SIZE_BYTES = 4;
    private static final int SHORT_SIZE_BYTES = 2;

    /**
     * Switching on a null argument throws NullPointerException; the default branch covers only
     * NONE.
     */
    public static int getSize(MeshStreamType streamType) {
        switch (streamType) {
            case BYTE:
            case UNSIGNED_BYTE:
                return BYTE_SIZE_BYTES;
            case SHORT:
            case UNSIGNED_SHORT:
                return SHORT_SIZE_BYTES;
            case INT:
            case UNSIGNED_INT:
                return INT_SIZE_BYTES;
            case FLOAT:
                return FLOAT_SIZE_BYTES;
            default:
                return 0;
        }
    }
}
