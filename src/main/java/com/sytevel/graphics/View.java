package com.sytevel.graphics;

import android.opengl.Matrix;
import android.util.Log;

import com.sytevel.math.Vector3;

/**
 * This class maintains a view which is used to render geometry.
 */
public class View {
    private static final String TAG = View.class.getSimpleName();
    
    /** These are the types of projections the view supports */
    public enum Type {PERSPECTIVE, PARALLEL};
    
    /** The world 'up' vector used during matrix calculations. */
    private static final Vector3 WORLD_UP = new Vector3(0.0f, 1.0f, 0.0f);
    /** True if something has changed and matrices need to be recalculated */
    private boolean mDirty;
    /** Field of view in degrees across the height of the viewport */
    private float mFov;
    /** Universal position of user's eyes */
    private Vector3 mEyePosition = new Vector3(0.0f, 0.0f, 0.0f);
    /** Universal position of the look at center */
    private Vector3 mViewPosition = new Vector3(0.0f, 0.0f, 1.0f);
    /** Projection matrix */
    private float[] mProjectionMatrix = new float[16];
    /** Views can be perspective or parallel */
    private Type mType;
    /** This vector represents the upward direction relative to the view seat */
    private Vector3 mUpVector = new Vector3(0.0f, 1.0f, 0.0f);
    /** The distance to the near clipping plane */
    private float mClipNear;
    /** The distance to the far clipping plane */
    private float mClipFar;
    /** Temporary Vector3 for math operations */
    private Vector3 mTemp = new Vector3();
    /** View matrix */
    private float[] mViewMatrix = new float[16];
    /** Top position of the viewport */
    private int mViewportTop;
    /** Left position of the viewport */
    private int mViewportLeft;
    /** Height of the viewport in pixels */
    private int mViewportHeight;
    /** Width of the viewport in pixels */
    private int mViewportWidth;

    /**
     * <code>View</code> creates a camera object which provides view and projection
     * matrices.
     * 
     * @param type
     *            <b>PERSPECTIVE</b> to create a view with perspective
     *            foreshortening, or <b>PARALLEL</b> to remove that foreshortening
     *            effect.
     */
    public View(Type type) {
        mType = type;
        mDirty = true;
    }
    
    /**
     * Calculate the view and projection matrices for this view
     */
    private void calculateMatrices() {
        // Both matrices are rebuilt together. PARALLEL ignores eye, fov, clip planes and viewport.
        // It uses an identity view and a fixed box from -1 to 1 in x and y and from 0 to 1 in z.
        // PERSPECTIVE needs setViewport first. A height of 0 makes the aspect ratio Infinity or
        // NaN.
        switch (mType) {                
            case PERSPECTIVE:
                Matrix.setLookAtM(mViewMatrix, 0, mEyePosition.x, mEyePosition.y,
                        mEyePosition.z, mViewPosition.x, mViewPosition.y, mViewPosition.z,
                        mUpVector.x, mUpVector.y, mUpVector.z);
                // Aspect is width over height. A 1920×1080 viewport gives about 1.78.
                perspectiveM(mProjectionMatrix, 0, mFov, (float)mViewportWidth / mViewportHeight, mClipNear, mClipFar);
                break;
    
            case PARALLEL:
                Matrix.setIdentityM(mViewMatrix, 0);
                Matrix.orthoM(mProjectionMatrix, 0, -1.0f, 1.0f, -1.0f, 1.0f, 0.0f, 1.0f);
                break;
    
            default:
                break;
        }
    }
    
    /**
     * Define a projection matrix in terms of a field of view angle, an aspect
     * ratio, and z clip planes.
     * 
     * @param m
     *            the float array that holds the perspective matrix
     * @param offset
     *            the offset into float array m where the perspective matrix data
     *            is written
     * @param fovy
     *            field of view in y direction, in degrees
     * @param aspect
     *            width to height aspect ratio of the viewport
     * @param zNear
     *            distance from the viewer to the near clipping plane (always
     *            positive)
     * @param zFar
     *            distance from the viewer to the far clipping plane (always
     *            positive)
     */
    private static void perspectiveM(float[] m, int offset, float fovy, float aspect,
            float zNear, float zFar) {
        // f is the cotangent of half the vertical fov. Multiplying degrees by π/360 converts to
        // radians and halves in one step. A fovy of 90 gives tan(π/4) = 1, so f = 1.
        float f = 1.0f / (float)Math.tan(fovy * (Math.PI / 360.0));
        // Negative whenever near < far. With near 1 and far 101 it is -0.01, so m[10] = -1.02 and
        // m[14] = -2.02.
        float rangeReciprocal = 1.0f / (zNear - zFar);

        // Column-major layout as used by android.opengl.Matrix. The -1 in m[11] copies -z into w
        // for the perspective divide.
        m[offset + 0] = f / aspect;
        m[offset + 1] = 0.0f;
        m[offset + 2] = 0.0f;
        m[offset + 3] = 0.0f;

        m[offset + 4] = 0.0f;
        m[offset + 5] = f;
        m[offset + 6] = 0.0f;
        m[offset + 7] = 0.0f;

        m[offset + 8] = 0.0f;
        m[offset + 9] = 0.0f;
        m[offset + 10] = (zFar + zNear) * rangeReciprocal;
        m[offset + 11] = -1.0f;

        m[offset + 12] = 0.0f;
        m[offset + 13] = 0.0f;
        m[offset + 14] = 2.0f * zFar * zNear * rangeReciprocal;
        m[offset + 15] = 0.0f;
    }
    
    /**
     * Retrieve the current projection matrix, recalculating it if the view
     * has changed.
     * 
     * @return projection matrix
     */
    public float[] getProjectionMatrix() {
        // The dirty flag is shared with getViewMatrix. Whichever getter runs first rebuilds both
        // matrices. The returned array is the internal one and is overwritten on the next rebuild.
        if (mDirty) {
            calculateMatrices();
            mDirty = false;
        }
        return mProjectionMatrix;
    }
    
    /**
     * Retrieve the current view matrix, recalculating it if the view has
     * changed.
     * 
     * @return view matrix
     */
    public float[] getViewMatrix() {
        if (mDirty) {
            calculateMatrices();
            mDirty = false;
        }
        return mViewMatrix;
    }
 
    public int getViewportHeight() {
        return mViewportHeight;
    }
    
    public int getViewportWidth() {
        return mViewportWidth;
    }

    /**
     * Set the distances to the clipping planes which control whether geometry
     * is clipped before it is projected to the viewport.
     * 
     * @param near near clipping plane (positive)
     * @param far far clipping plane (positive)
     */
    public void setClipPlanes(float near, float far) {
        // For PARALLEL views the values are still stored but never used.
        if (mType == Type.PARALLEL)
            Log.e(TAG, "Invalid call for parallel views");
        mClipNear = near;
        mClipFar = far;
        mDirty = true;
    }
    
    /**
     * Set the field of view angle of the view. This is the angle which is used
     * to project geometry into the viewport. This only matters for <code>PERSPECTIVE</code> views.
     * 
     * @param fov
     *            the new field of view in degrees across the viewport height
     *            axis.
     */
    public void setFov(float fov) {
        if (mType == Type.PARALLEL)
            Log.e(TAG, "Invalid call for parallel views");
        mFov = fov;
        mDirty = true;
    }
    
    /**
     * Set the position of the eye, a look point, and a point whose direction
     * from the eye determines which way is up.
     * 
     * @param position
     *            a Vector3 indicating the position of the eye (or the camera) in
     *            world coordinates
     * @param aim
     *            a Vector3 indicating a look point in world coordinates that
     *            will end up in the center of the viewing volume
     * @param up
     *            a point in world coordinates; its direction from the
     *            position is used as the up vector
     */
    public void setPositionAimAndUp(Vector3 position, Vector3 aim, Vector3 up) {
        if (mType == Type.PARALLEL)
            Log.e(TAG, "Invalid call for parallel views");

        mEyePosition.set(position);
        // The direction is normalized, so the look-at point sits one unit in front of the eye.
        // Only its direction matters to setLookAtM.
        mTemp.set(aim); mTemp.subtract(position); mTemp.normalize();
        
        mViewPosition.set(position); // This is the point the camera 'looks at'
        mViewPosition.add(mTemp);

        // Here up is a point, turned into a direction by subtracting the eye position.
        // setPositionAndAim instead derives up from the world up vector.
        mUpVector.set(up);
        mUpVector.subtract(position);
        mUpVector.normalize();
        mDirty = true;
    }
    
    /**
     * Set the position of the eye as well as a point which the eye is focused on.
     * The up vector is derived from the world up vector, so the view has no roll.
     * 
     * @param pos a {@link Vector3} indicating the position of the eye (or the camera) in world coordinates
     * @param aim a {@link Vector3} indicating a look point in world coordinates that will end up in the center of
     * the viewing volume
     */
    public void setPositionAndAim(Vector3 pos, Vector3 aim) {
        if (mType == Type.PARALLEL)
            Log.e(TAG, "Invalid call for parallel views");

        mEyePosition.set(pos);
        mTemp.set(aim); mTemp.subtract(pos); mTemp.normalize();
        
        mViewPosition.set(pos); // This is the point the camera 'looks at'
        mViewPosition.add(mTemp);

        // Two cross products with the view direction and world up give an up vector perpendicular
        // to the view direction, with no roll. When the view direction is parallel to world up,
        // both products are zero and the up vector degenerates.
        mUpVector.set(mTemp);
        mUpVector.cross(WORLD_UP);
        mUpVector.cross(mTemp);
        mDirty = true;
    }

    /**
     * Set the viewport coordinates and dimensions.
     * 
     * @param left
     *            X coordinate of the viewport on the output surface
     * @param top
     *            Y coordinate of the viewport on the output surface
     * @param width
     *            width of the viewport in pixels
     * @param height
     *            height of the viewport in pixels
     */
    public void setViewport(int left, int top, int width, int height) {
        // Marks the matrices dirty because the aspect ratio depends on width and height. Left and
        // top do not affect the matrices.
        mViewportLeft = left;
        mViewportTop = top;
        mViewportWidth = width;
        mViewportHeight = height;
        mDirty = true;
    }
}
