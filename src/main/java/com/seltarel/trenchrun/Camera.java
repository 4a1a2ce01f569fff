package com.seltarel.trenchrun;

import android.opengl.Matrix;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenAccessor;

import com.sytevel.graphics.View;
import com.sytevel.math.Vector3;

public class Camera {


    /**
     * Lets the tween engine animate the raw (target) position. The tween type picks which
     * components are read or written. The returned count is how many floats were written into the
     * array.
     */
    public class Accessor implements TweenAccessor<Camera> {

        public static final int POSITION_X = 0;
        public static final int POSITION_Y = 1;
        public static final int POSITION_XY = 2;


        @Override
        public int getValues(Camera target, int tweenType, float[] returnValues) {

            switch (tweenType) {
                case POSITION_X:
                    return target.getPositionRawX(returnValues);
                case POSITION_Y:
                    return target.getPositionRawY(returnValues);
                case POSITION_XY:
                    return target.getPositionRawXY(returnValues);
                default:
                    // An unknown tween type writes nothing and reports -1.
                    return -1;
            }
        }


        @Override
        public void setValues(Camera target, int tweenType, float[] newValues) {
            switch (tweenType) {
                case POSITION_X:
                    target.setPositionRawX(newValues);
                    break;
                case POSITION_Y:
                    target.setPositionRawY(newValues);
                    break;
                case POSITION_XY:
                    target.setPositionRawXY(newValues);
                    break;
            }
        }
    }


    // These are here so we don't have to instantiate a new Vector all the time.
    private Vector3 mPositionRaw = new Vector3();
    /**
     * The smoothed position trails the raw one and is what the view is built from. Only the raw
     * position is tweened or set directly.
     */
    private Vector3 mPositionSmooth = new Vector3();
    private Vector3 mUpPoint = new Vector3();
    private Vector3 mTempAim = new Vector3();
    private Vector3 mTempUp = new Vector3();
    private Vector3 mTempRight = new Vector3();
    private float[] mTempMatrix = new float[16];


    public Camera() {
        // Every construction registers a new accessor for the Camera class. The accessor is an
        // inner class, so each one belongs to the camera that created it.
        Tween.registerAccessor(Camera.class, new Accessor());
    }


    public int getPositionRawX(float[] returnValues) {

        returnValues[0] = this.mPositionRaw.x;

        // The tween engine reads this return value as the number of components filled in.
        return 1;
    }


    public int getPositionRawXY(float[] returnValues) {

        returnValues[0] = this.mPositionRaw.x;
        returnValues[1] = this.mPositionRaw.y;

        return 2;
    }


    public int getPositionRawY(float[] returnValues) {

        returnValues[0] = this.mPositionRaw.y;

        return 1;

    }


    public Vector3 getPositionSmooth() {
        return this.mPositionSmooth;
    }


    public Vector3 getUpPoint() {
        return this.mUpPoint;
    }


    public void setPositionRaw(float x, float y, float z) {
        this.mPositionRaw.set(x, y, z);
    }


    public void setPositionRawX(float[] newValues) {
        this.mPositionRaw.x = newValues[0];
    }


    public void setPositionRawXY(float[] newValues) {
        this.mPositionRaw.x = newValues[0];
        this.mPositionRaw.y = newValues[1];
    }


    public void setPositionRawY(float[] newValues) {
        this.mPositionRaw.y = newValues[0];
    }


    public void setUpPoint(float x, float y, float z) {
        this.mUpPoint.set(x, y, z);
    }


    public void setupView(View view, float upPointOffsetY, float viewRotation) {
        // The camera's Up point mirrors the smoothed position in X and sits above it by the given offset.
        this.mUpPoint.set(-this.mPositionSmooth.x, this.mPositionSmooth.y + upPointOffsetY, 0.0f);

        // Create a vector pointing to the camera's right, or +X.
        this.mTempRight.set(this.mUpPoint); // temp = up point
        // Up point minus position gives the camera's up direction. Crossing it with Z gives a
        // vector perpendicular to both, and negating it makes it point to the camera's right.
        this.mTempRight.subtract(this.mPositionSmooth); // temp -= camera's position
        this.mTempRight.cross(Vector3.Z);
        this.mTempRight.negate();
        this.mTempRight.normalize();

        // Now create a matrix that will rotate the camera around that axis.
        Matrix.setRotateM(this.mTempMatrix, 0, viewRotation, this.mTempRight.x, this.mTempRight.y, this.mTempRight.z);

        // Use that matrix to rotate the aim and up points around the camera's position.
        this.mTempAim.set(Vector3.Z); // temp = "look at"
        // Z is rotated as a direction, not a point, so the aim point is the camera position plus
        // that rotated direction.
        this.mTempAim.multiply(this.mTempMatrix);
        this.mTempAim.add(this.mPositionSmooth);
        this.mTempUp.set(this.mUpPoint); // temp = up point
        // Moving the up point to be relative to the camera before rotating, and adding the
        // position back afterwards, makes the rotation pivot on the camera instead of the origin.
        this.mTempUp.subtract(this.mPositionSmooth);
        this.mTempUp.multiply(this.mTempMatrix);
        this.mTempUp.add(this.mPositionSmooth);

        // Finally, set the view with all this info.
        view.setPositionAimAndUp(this.mPositionSmooth, this.mTempAim, this.mTempUp);
    }


    /**
     * Each frame the smoothed position covers a fraction of the remaining gap. For example, dt =
     * 0.016 moves it 8% of the way. Any dt of 0.2 or more clamps the fraction to 1 and lands
     * exactly on the raw position.
     */
    public void updatePosition(float dt, boolean snapToPositionRaw) {

        if ( snapToPositionRaw ) {
            // Jump to the raw position.
            this.mPositionSmooth.set(this.mPositionRaw);
        }
        else {
            // Smooth the position toward the raw position.
            this.mPositionSmooth.lerp(this.mPositionRaw, Math.min(5.0f * dt, 1.0f)); // TODO: Constant multiplied by dt should be a constant.
        }
    }
}
