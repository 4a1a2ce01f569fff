/*
 * Reads assets as text, serialized meshes or ETC1 PKM textures, and keeps lists of the materials,
 * textures and meshes that register through the add methods. onSurfaceCreated does nothing on the
 * first surface. On each later surface it rebuilds every registered object in the order materials,
 * textures, meshes. loadTexture reads every PKM level before it touches GL, so a bad file leaves
 * no half-made texture.
 */
package com.sytevel.util;

import android.content.Context;
import android.opengl.ETC1;
import android.opengl.GLES20;
import android.util.Log;

import com.sytevel.graphics.Material;
import com.sytevel.graphics.Mesh;
import com.sytevel.graphics.MeshSerializable;
import com.sytevel.graphics.Texture;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Loads assets and keeps every material, texture and mesh made with it, so that their GL side can
 * be created again when the GL context is lost.
 */
public class ResourceHelper {
    private static final String TAG = ResourceHelper.class.getSimpleName();
    /**
     * The header bytes that come before the ETC1 blocks; loadPkm reads them in full and takes the
     * sizes from offsets 8, 10, 12 and 14.
     */
    private static final int PKM_HEADER_SIZE = 16;

    private final Context mContext;
    private final ArrayList<Material> mMaterials = new ArrayList<Material>();
    private final ArrayList<Texture> mTextures = new ArrayList<Texture>();
    private final ArrayList<Mesh> mMeshes = new ArrayList<Mesh>();
    /**
     * Tells the first surface creation apart from one that follows a context loss.
     */
    private boolean mSurfaceCreated;

    public ResourceHelper(Context context) {
        mContext = context;
    }

    public void addMaterial(Material material) {
        mMaterials.add(material);
    }

    public void addMesh(Mesh mesh) {
        mMeshes.add(mesh);
    }

    public void addTexture(Texture texture) {
        mTextures.add(texture);
    }

    /**
     * @return the asset's text, or null when it cannot be read.
     */
    public String loadText(String name) {
        try {
            final InputStream in = mContext.getAssets().open(name);
            try {
                final ByteArrayOutputStream out = new ByteArrayOutputStream();
                final byte[] buffer = new byte[4096];
                // Bytes are collected first and decoded as UTF-8 at the end, so a multi-byte
                // character split across two 4096-byte reads still decodes correctly.
                for (int read; (read = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, read);
                }
                return out.toString("UTF-8");
            } finally {
                // The stream is closed in finally, both on success and on a read error. An error
                // from open itself goes straight to the catch.
                in.close();
            }
        } catch (IOException ex) {
            Log.e(TAG, "Unable to read " + name);
            return null;
        }
    }

    /**
     * @return the serialized mesh in that asset, or null when it is missing or unreadable.
     */
    public MeshSerializable loadMeshSerializable(String name) {
        try {
            final ObjectInputStream in = new ObjectInputStream(mContext.getAssets().open(name));
            try {
                // Catching Exception also turns a missing class or a failed cast into a logged
                // null.
                return (MeshSerializable) in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception ex) {
            Log.e(TAG, "Unable to load mesh " + name);
            return null;
        }
    }

    /**
     * Creates a texture from ETC1 .pkm assets, one per mip level.
     *
     * @return the GL texture name, or 0 when a name is null or a file is missing.
     */
    public int loadTexture(String[] filenames, boolean generateMipmaps, int wrapS, int wrapT, int minFilter,
            int magFilter) {
        if (filenames == null || filenames.length == 0) {
            return 0;
        }
        // All levels are loaded before any GL call, so a null name or a failed read returns 0
        // without generating a texture name.
        final ByteBuffer[] levels = new ByteBuffer[filenames.length];
        final int[][] sizes = new int[filenames.length][];
        for (int level = 0; level < filenames.length; ++level) {
            if (filenames[level] == null) {
                return 0;
            }
            sizes[level] = new int[2];
            levels[level] = loadPkm(filenames[level], sizes[level]);
            if (levels[level] == null) {
                return 0;
            }
        }

        final int[] name = new int[1];
        GLES20.glGenTextures(1, name, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, name[0]);
        for (int level = 0; level < levels.length; ++level) {
            // Each level uses the original width and height from its own header, and its whole
            // buffer as the image size.
            GLES20.glCompressedTexImage2D(GLES20.GL_TEXTURE_2D, level, ETC1.ETC1_RGB8_OES, sizes[level][0],
                    sizes[level][1], 0, levels[level].capacity(), levels[level]);
        }
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, wrapS);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, wrapT);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, minFilter);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, magFilter);
        if (generateMipmaps) {
            GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
        }
        // Texture 0 is bound afterwards, so later texture parameter calls do not change this
        // texture.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return name[0];
    }

    /**
     * Reads a PKM file: "PKM 10", the format, then the padded and the original width and height,
     * big-endian, and the ETC1 blocks.
     *
     * @param size receives the original width and height.
     * @return the ETC1 data in a direct buffer, or null when the file is missing or not a PKM.
     */
    private ByteBuffer loadPkm(String name, int[] size) {
        try {
            final DataInputStream in = new DataInputStream(mContext.getAssets().open(name));
            try {
                final byte[] header = new byte[PKM_HEADER_SIZE];
                in.readFully(header);
                // Only the six magic bytes are checked; the two format bytes are never read.
                if (!new String(header, 0, 6, "US-ASCII").equals("PKM 10")) {
                    return null;
                }
                final ByteBuffer fields = ByteBuffer.wrap(header);
                // ByteBuffer.wrap reads big-endian by default, which matches the file, and &
                // 0xffff keeps sizes above 32767 from turning negative.
                final int paddedWidth = fields.getShort(8) & 0xffff;
                final int paddedHeight = fields.getShort(10) & 0xffff;
                size[0] = fields.getShort(12) & 0xffff;
                size[1] = fields.getShort(14) & 0xffff;
                // 8 bytes for each 4x4 block
                final byte[] data = new byte[paddedWidth * paddedHeight / 2];
                // readFully needs exactly the block bytes. A padded 64 by 64 image is 256 blocks
                // of 8 bytes, which is 2048 = 64 * 64 / 2 bytes. A short file throws EOFException
                // and so returns null through the catch.
                in.readFully(data);
                // Android's GLES20 calls take direct buffers, so the data is copied into one and
                // rewound so that GL reads from the start.
                final ByteBuffer buffer = ByteBuffer.allocateDirect(data.length);
                buffer.put(data).position(0);
                return buffer;
            } finally {
                in.close();
            }
        } catch (IOException ex) {
            Log.e(TAG, "Unable to load texture " + name);
            return null;
        }
    }

    /**
     * Deletes a texture; 0 is harmless.
     */
    public static void unloadTexture(int name) {
        if (name != 0) {
            // glDeleteTextures takes an array, so the single name is wrapped in one.
            GLES20.glDeleteTextures(1, new int[]{name}, 0);
        }
    }

    /**
     * Called on every surface creation. After the first, the GL context was lost with everything
     * in it, so programs, textures and buffers are made again, programs first because meshes read
     * their locations from them.
     */
    public void onSurfaceCreated() {
        if (mSurfaceCreated) {
            for (Material material : mMaterials) {
                material.restoreGLResources();
            }
            for (Texture texture : mTextures) {
                texture.restoreGLResources(this);
            }
            for (Mesh mesh : mMeshes) {
                mesh.restoreGLResources();
            }
        }
        mSurfaceCreated = true;
    }
}
