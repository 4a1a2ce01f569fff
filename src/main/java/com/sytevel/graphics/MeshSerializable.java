/*
 * Holds one mesh in a serializable form: a raw vertex byte array, a 16-bit index array, and
 * per-stream type and component count for position, normal, texture coordinate and color. Position
 * and texture-coordinate streams also carry per-component scale and offset, narrowed from double
 * to float. The data setters store copies, but the data getters return the stored arrays
 * themselves. Each info getter builds a new StreamInfo on every call.
 */
package com.sytevel.graphics;

import java.io.Serializable;

public class MeshSerializable implements Serializable {
    /**
     * A fixed UID keeps Java serialization from rejecting saved objects because of a recomputed
     * class UID.
     */
    private static final long serialVersionUID = -2766930090248322785L;
    private int mColorComponents;
    private MeshStreamType mColorType;
    /**
     * Null until setIndexData is called.
     */
    private short[] mIndexData;
    private int mNormalComponents;
    private MeshStreamType mNormalType;
    private int mPositionComponents;
    /**
     * After setPositionInfo, this array and the scale array each hold exactly mPositionComponents
     * entries; before that, both are null.
     */
    private float[] mPositionOffset;
    private float[] mPositionScale;
    private MeshStreamType mPositionType;
    private int mTexCoordComponents;
    private float[] mTexCoordOffset;
    private float[] mTexCoordScale;
    private MeshStreamType mTexCoordType;
    private byte[] mVertexData;

    /**
     * Non-static inner class, so each StreamInfo needs an enclosing MeshSerializable; the info
     * getters create them.
     */
    public class StreamInfo {
        public int mComponents;
        public float[] mOffset;
        public float[] mScale;
        public MeshStreamType mType;

        public StreamInfo(MeshStreamType streamType, int componentCount, float[] scale, float[] bias) {
            mType = streamType;
            mComponents = componentCount;
            mScale = scale;
            mOffset = bias;
        }
    }

    /**
     * Counts start at zero and the arrays start null, so an unset stream reads as NONE with 0
     * components.
     */
    public MeshSerializable() {
        mPositionType = MeshStreamType.NONE;
        mNormalType = MeshStreamType.NONE;
        mTexCoordType = MeshStreamType.NONE;
        mColorType = MeshStreamType.NONE;
    }

    public StreamInfo getColorInfo() {
        // Color and normal streams have no scale or offset, so both are null here.
        return new StreamInfo(mColorType, mColorComponents, null, null);
    }

    public short[] getIndexData() {
        return mIndexData;
    }

    public StreamInfo getNormalInfo() {
        return new StreamInfo(mNormalType, mNormalComponents, null, null);
    }

    public StreamInfo getPositionInfo() {
        // Passes the field arrays by reference, so writing into the returned StreamInfo's arrays
        // changes this mesh.
        return new StreamInfo(mPositionType, mPositionComponents, mPositionScale, mPositionOffset);
    }

    public StreamInfo getTexCoordInfo() {
        return new StreamInfo(mTexCoordType, mTexCoordComponents, mTexCoordScale, mTexCoordOffset);
    }

    public byte[] getVertexData() {
        return mVertexData;
    }

    public void setColorInfo(MeshStreamType streamType, int componentCount) {
        mColorType = streamType;
        mColorComponents = componentCount;
    }

    public void setIndexData(short[] indexData) {
        // Cloning means later edits to the caller's array do not reach this mesh; a null argument
        // throws NullPointerException.
        mIndexData = indexData.clone();
    }

    public void setNormalInfo(MeshStreamType streamType, int componentCount) {
        mNormalType = streamType;
        mNormalComponents = componentCount;
    }

    public void setPositionInfo(MeshStreamType streamType, int componentCount, double[] scale, double[] offset) {
        // Longer arrays are allowed and only the first componentCount entries are used: with 3
        // components and a 4-entry scale, scale[3] is ignored.
        if (scale == null || offset == null || scale.length < componentCount || offset.length < componentCount) {
            throw new IllegalArgumentException();
        }
        mPositionType = streamType;
        mPositionComponents = componentCount;
        mPositionScale = new float[componentCount];
        mPositionOffset = new float[componentCount];
        for (int i = 0; i < componentCount; i++) {
            // The double-to-float cast drops precision beyond float range and accuracy.
            mPositionScale[i] = (float) scale[i];
            mPositionOffset[i] = (float) offset[i];
        }
    }

    public void setTexCoordInfo(MeshStreamType streamType, int componentCount, double[] scale, double[] offset) {
        if (scale == null || offset == null || scale.length < componentCount || offset.length < componentCount) {
            throw new IllegalArgumentException();
        }
        mTexCoordType = streamType;
        mTexCoordComponents = componentCount;
        mTexCoordScale = new float[componentCount];
        mTexCoordOffset = new float[componentCount];
        for (int i = 0; i < componentCount; i++) {
            mTexCoordScale[i] = (float) scale[i];
            mTexCoordOffset[i] = (float) offset[i];
        }
    }

    public void setVertexData(byte[] vertexData) {
        mVertexData = vertexData.clone();
    }
}
