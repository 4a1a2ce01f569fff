/*
 * Compiles a vertex shader asset and a fragment shader asset into one GL program, prefixing each
 * with the constructor's defines and then the setup defines, and caches the standard matrix
 * uniform and vertex attribute locations. The constructor builds the first program and registers
 * with ResourceHelper, which calls restoreGLResources after the GL context is lost. Drawing code
 * calls setupShader to pick defines, then setRenderState to use the program and bind textures, and
 * then the uniform setters, which act on whichever program is in use at the time.
 */
package com.sytevel.graphics;

import android.opengl.GLES20;
import android.util.Log;

import com.sytevel.util.ResourceHelper;

import java.util.ArrayList;

/**
 * A shader program built from a vertex and a fragment shader asset, with the textures it samples.
 * A program exists from construction on; setupShader rebuilds it with more defines.
 */
public class Material {
    private static final String TAG = Material.class.getSimpleName();

    private final String mVertexSource;
    private final String mFragmentSource;
    private final String mVertexDefines;
    private final String mFragmentDefines;
    private String mSetupVertexDefines;
    private String mSetupFragmentDefines;
    /**
     * Zero means there is no program yet, which makes the first setupShader call, from the
     * constructor, always build one.
     */
    private int mProgram;

    /**
     * Each location is -1 when the linked program has no active variable of that name, and GL
     * ignores uniform calls made with -1.
     */
    private int mModelMatrixUniformLocation;
    private int mModelViewMatrixUniformLocation;
    private int mModelViewProjectionMatrixUniformLocation;
    private int mPositionAttributeLocation;
    private int mNormalAttributeLocation;
    private int mTexCoordAttributeLocation;
    private int mColorAttributeLocation;

    /**
     * Kept in step with mSamplerNames: index i of both lists is bound to texture unit i.
     */
    private final ArrayList<Texture> mTextures = new ArrayList<Texture>();
    private final ArrayList<String> mSamplerNames = new ArrayList<String>();

    public Material(ResourceHelper resourceHelper, String vertexShaderFile, String fragmentShaderFile) {
        this(resourceHelper, vertexShaderFile, fragmentShaderFile, "", "");
    }

    public Material(ResourceHelper resourceHelper, String vertexShaderFile, String fragmentShaderFile,
            String vertexDefines, String fragmentDefines) {
        mVertexSource = resourceHelper.loadText(vertexShaderFile);
        mFragmentSource = resourceHelper.loadText(fragmentShaderFile);
        mVertexDefines = vertexDefines;
        mFragmentDefines = fragmentDefines;
        setupShader("", "");
        resourceHelper.addMaterial(this);
    }

    /**
     * A failed compile is only logged. The shader handle is still returned and linked, so the
     * failure shows up again as a link error.
     */
    private static int compileShader(int type, String source) {
        final int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        final int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e(TAG, "Shader compile failed: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    /**
     * Builds the program from the sources with the constructor's defines and the given ones.
     */
    private void buildProgram() {
        // Defines come first so the source sees them. For example, vertex defines "#define A\n"
        // and setup defines "#define B\n" give "#define A\n#define B\n" followed by the asset
        // text.
        final int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER,
                mVertexDefines + mSetupVertexDefines + mVertexSource);
        final int fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER,
                mFragmentDefines + mSetupFragmentDefines + mFragmentSource);
        mProgram = GLES20.glCreateProgram();
        GLES20.glAttachShader(mProgram, vertexShader);
        GLES20.glAttachShader(mProgram, fragmentShader);
        GLES20.glLinkProgram(mProgram);
        // the program keeps the shaders until it is deleted itself
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        final int[] status = new int[1];
        GLES20.glGetProgramiv(mProgram, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e(TAG, "Program link failed: " + GLES20.glGetProgramInfoLog(mProgram));
        }

        // Locations exist only for a linked program, so they are read after linking. They are
        // refreshed on every rebuild because a new program may place them differently.
        mModelMatrixUniformLocation = getUniformLocation("u_ModelMatrix");
        mModelViewMatrixUniformLocation = getUniformLocation("u_ModelViewMatrix");
        mModelViewProjectionMatrixUniformLocation = getUniformLocation("u_ModelViewProjectionMatrix");
        mPositionAttributeLocation = GLES20.glGetAttribLocation(mProgram, "a_Position");
        mNormalAttributeLocation = GLES20.glGetAttribLocation(mProgram, "a_Normal");
        mTexCoordAttributeLocation = GLES20.glGetAttribLocation(mProgram, "a_TexCoord");
        mColorAttributeLocation = GLES20.glGetAttribLocation(mProgram, "a_Color");
    }

    /**
     * Rebuilds the program when the defines differ from the ones it was built with.
     */
    public void setupShader(String vertexDefines, String fragmentDefines) {
        // Calling again with the same strings does nothing, so it can run before every draw. A
        // change deletes the old program and builds a new one.
        if (mProgram == 0 || !vertexDefines.equals(mSetupVertexDefines)
                || !fragmentDefines.equals(mSetupFragmentDefines)) {
            mSetupVertexDefines = vertexDefines;
            mSetupFragmentDefines = fragmentDefines;
            if (mProgram != 0) {
                GLES20.glDeleteProgram(mProgram);
            }
            buildProgram();
        }
    }

    /**
     * Builds the program again in a new GL context.
     */
    public void restoreGLResources() {
        // The old program handle is not deleted because it belonged to the lost context. The
        // source strings and setup defines kept in the fields are reused.
        buildProgram();
    }

    public void addTexture(Texture texture, String samplerName) {
        mTextures.add(texture);
        mSamplerNames.add(samplerName);
    }

    public void removeAllTextures() {
        mTextures.clear();
        mSamplerNames.clear();
    }

    /**
     * Uses the program and binds each texture to its own unit and sampler.
     */
    public void setRenderState() {
        GLES20.glUseProgram(mProgram);
        for (int unit = 0; unit < mTextures.size(); ++unit) {
            // GL_TEXTURE0 + unit names units 0, 1, 2 in order, so the first texture added goes to
            // unit 0 and its sampler is set to 0.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures.get(unit).getHandle());
            // The sampler location is looked up on every call, not cached.
            GLES20.glUniform1i(getUniformLocation(mSamplerNames.get(unit)), unit);
        }
    }

    /**
     * Looks the name up in the current program; after setupShader rebuilds, locations obtained
     * earlier may no longer apply.
     */
    public int getUniformLocation(String name) {
        return GLES20.glGetUniformLocation(mProgram, name);
    }

    public void setUniform3f(int location, float x, float y, float z) {
        GLES20.glUniform3f(location, x, y, z);
    }

    public void setUniform2f(String name, float x, float y) {
        GLES20.glUniform2f(getUniformLocation(name), x, y);
    }

    public void setUniformMatrix4f(String name, float[] matrix) {
        GLES20.glUniformMatrix4fv(getUniformLocation(name), 1, false, matrix, 0);
    }

    public int getModelMatrixUniformLocation() {
        return mModelMatrixUniformLocation;
    }

    public int getModelViewMatrixUniformLocation() {
        return mModelViewMatrixUniformLocation;
    }

    public int getModelViewProjectionMatrixUniformLocation() {
        return mModelViewProjectionMatrixUniformLocation;
    }

    public int getPositionAttributeLocation() {
        return mPositionAttributeLocation;
    }

    public int getNormalAttributeLocation() {
        return mNormalAttributeLocation;
    }

    public int getTexCoordAttributeLocation() {
        return mTexCoordAttributeLocation;
    }

    public int getColorAttributeLocation() {
        return mColorAttributeLocation;
    }
}
