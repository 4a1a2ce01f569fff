/*
 * Wraps a GL texture handle and the settings used to load it. The full constructor stores the
 * files and sampling settings, loads them through the helper, and registers with the helper.
 * restoreGLResources reloads using the same stored settings. A handle of 0 means the load failed
 * or the texture was unloaded.
 */
package com.sytevel.graphics;

import android.util.Log;

import com.sytevel.util.ResourceHelper;

public class Texture {
    private static final String TAG = Texture.class.getSimpleName();

    private int mHandle;

    private String[] mFilenames;
    private boolean mGenerateMipmaps;
    private int mWrapModeS;
    private int mWrapModeT;
    private int mMinFilter;
    private int mMagFilter;

    /**
     * Only wraps an existing handle: filenames stay null, settings stay zero, and the texture is
     * not registered with a helper.
     */
    public Texture(int handle) {
        mHandle = handle;
    }

    public Texture(ResourceHelper helper, String[] filenames, boolean generateMipmaps, int wrapModeS,
            int wrapModeT, int minFilter, int magFilter) {
        mFilenames = filenames;
        mGenerateMipmaps = generateMipmaps;
        mWrapModeS = wrapModeS;
        mWrapModeT = wrapModeT;
        mMinFilter = minFilter;
        mMagFilter = magFilter;

        // Runs after the fields are assigned, because load reads the mipmap, wrap and filter
        // fields.
        load(helper, filenames);
        helper.addTexture(this);
    }

    public int getHandle() {
        return mHandle;
    }

    public void load(ResourceHelper helper, String[] filenames) {
        mFilenames = filenames;
        mHandle = helper.loadTexture(filenames, mGenerateMipmaps, mWrapModeS, mWrapModeT,
                mMinFilter, mMagFilter);
        // A failed load is only logged; callers must check for the 0 handle.
        if (mHandle == 0) Log.e(TAG, "Unable to load texture");
    }

    public void restoreGLResources(ResourceHelper helper) {
        load(helper, mFilenames);
    }

    public void unload() {
        ResourceHelper.unloadTexture(mHandle);
        mFilenames = null;
        mHandle = 0;
    }
}
