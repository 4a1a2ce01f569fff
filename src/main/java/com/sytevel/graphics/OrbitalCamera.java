package com.sytevel.graphics;

import com.sytevel.math.Vector3;

/**
 * A Camera for use with spherical mesh navigation.
 * <p>
 * An OrbitalCamera orbits an Aim point by pitching, revolving, and zooming.
 * Pitch is the elevation angle of the camera above the aim point; at a pitch
 * of zero the camera is level with the aim point. Heading is the angle around
 * the Y axis; at a heading of zero the camera sits on the negative Z side of
 * the aim point.
 * Zoom is the distance between the current camera position and its aim.
 */
public class OrbitalCamera {
    /**
     * Raw values are the targets set by callers. Smooth values trail them and change only in
     * update().
     */
    protected float mHeadingRaw;
    protected float mHeadingSmooth;
    protected float mPitchRaw;
    protected float mPitchSmooth;
    protected float mZoomRaw;
    protected float mZoomSmooth;

    protected Vector3 mAimRaw = new Vector3();
    protected Vector3 mAimSmooth = new Vector3();
    protected Vector3 mPositionSmooth = new Vector3();
    protected Vector3 mLerpTemp = new Vector3();

    protected float mPitchMin;
    protected float mPitchMax;
    protected float mZoomMin;
    protected float mZoomMax;

    /**
     * The limits are not checked. If a minimum exceeds its maximum, setPitch and setZoom always
     * return the minimum. Raw pitch and zoom start at 0, unclamped, until their setters run.
     */
    public OrbitalCamera(float minPitch, float maxPitch, float minZoom, float maxZoom) {
        mPitchMin = minPitch;
        mPitchMax = maxPitch;
        mZoomMin = minZoom;
        mZoomMax = maxZoom;
    }

    /**
     * @return the current focus point
     */
    public Vector3 getAim() {
        // Returns the internal vector, so mutating it moves the aim target without calling setAim.
        return mAimRaw;
    }

    /**
     * @return the smoothed focus point
     */
    public Vector3 getAimSmooth() {
        return mAimSmooth;
    }

    /**
     * @return the current heading as an angle in radians around the Y-axis
     */
    public float getHeading() {
        return mHeadingRaw;
    }

    /**
     * @return the current pitch as an angle in radians
     */
    public float getPitch() {
        return mPitchRaw;
    }

    /**
     * @return the smoothed camera position
     */
    public Vector3 getPositionSmooth() {
        return mPositionSmooth;
    }

    /**
     * @return the current zoom
     */
    public float getZoom() {
        return mZoomRaw;
    }

    /**
     * Set the focus point for the camera to pivot around.
     * @param x the point's X coordinate
     * @param y the point's Y coordinate
     * @param z the point's Z coordinate
     */
    public void setAim(float x, float y, float z) {
        mAimRaw.set(x, y, z);
    }

    /**
     * Set the focus point for the camera to pivot around.
     * @param point the focus point as a Vector3
     */
    public void setAim(Vector3 point) {
        mAimRaw.set(point);
    }

    /**
     * Set the current heading.
     * @param heading radians around the Y axis starting on -Z axis
     */
    public void setHeading(float heading) {
        // Heading is not wrapped. Smoothing interpolates the plain number, so a change from 6.2 to
        // 0.1 turns the long way round rather than crossing 2π.
        mHeadingRaw = heading;
    }

    /**
     * Set the current pitch of the camera, clamped to the set limits.
     * @param pitch current pitch as angle in radians
     */
    public void setPitch(float pitch) {
        // Clamped to [mPitchMin, mPitchMax]. With limits -0.5 and 1.2, a pitch of 2 becomes 1.2.
        mPitchRaw = Math.max(Math.min(pitch, mPitchMax), mPitchMin);
    }

    /**
     * Set the current zoom of the camera between set limits.
     * @param zoom distance between camera and aim point
     */
    public void setZoom(float zoom) {
        mZoomRaw = Math.max(Math.min(zoom, mZoomMax), mZoomMin);
    }

    /**
     * Update smoothed transforms based on the raw changes.
     * @param dt change in time from previous update
     * @param setImmediately if true then the values are updated directly and
     * not smoothed
     */
    public void update(float dt, boolean setImmediately) {
        // Snapping avoids a visible glide after a jump, such as on the first frame.
        if(setImmediately) {
            mHeadingSmooth = mHeadingRaw;
            mPitchSmooth = mPitchRaw;
            mZoomSmooth = mZoomRaw;
            mAimSmooth.set(mAimRaw);
        } else {
            // Each update closes 5·dt of the remaining gap. At dt = 0.016 that is 8% per frame.
            // When dt reaches 0.2 the target is hit exactly, and a larger dt overshoots it.
            final float smoothFactor = 5f;
            mHeadingSmooth += (mHeadingRaw - mHeadingSmooth) * smoothFactor * dt;
            mPitchSmooth += (mPitchRaw - mPitchSmooth) * smoothFactor * dt;
            mZoomSmooth += (mZoomRaw - mZoomSmooth) * smoothFactor * dt;
            mAimSmooth.lerp(mAimRaw, smoothFactor * dt);
        }
        // Spherical offset from the aim. With the aim at the origin, pitch 0, heading 0 and zoom
        // 10, the position is (0, 0, -10). A pitch of π/2 puts the camera at (0, 10, 0).
        float sinPitch = (float)Math.sin(mPitchSmooth);
        float cosPitch = (float)Math.cos(mPitchSmooth);
        float sinHeading = (float)Math.sin(mHeadingSmooth);
        float cosHeading = (float)Math.cos(mHeadingSmooth);
        mPositionSmooth.x = mAimSmooth.x - (cosPitch * mZoomSmooth) * sinHeading;
        mPositionSmooth.y = mAimSmooth.y + mZoomSmooth * sinPitch;
        mPositionSmooth.z = mAimSmooth.z - (cosPitch * mZoomSmooth) * cosHeading;
    }
}
