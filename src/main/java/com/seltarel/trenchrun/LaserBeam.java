package com.seltarel.trenchrun;

import android.opengl.GLES20;

import com.sytevel.graphics.Material;
import com.sytevel.graphics.Mesh;
import com.sytevel.math.Vector3;
import com.sytevel.util.DoublyLinkedList;
import com.sytevel.util.ResourceHelper;

/**
 * A Laser beam class.
 */
public class LaserBeam extends DoublyLinkedList.Node {


    /**
     * The color of the laser beam.
     */
    public enum Color {
        /**
         * Offsets step by a quarter, so the four colors divide the 0..1 offset range evenly.
         */
        GREEN("green", 0.0f),
        RED("red", 0.25f),
        BLUE("blue", 0.5f),
        PURPLE("purple", 0.75f);


        /**
         * Gets the laser beam color for the given string.
         *
         * @param string The name of the color.
         * @return The laser beam color for the given string.
         */
        public static Color getColor(String string) {

            // Loop through all the values until a match is found.
            for (Color currentColor : values()) {
                // A null or unknown string falls through to GREEN.
                if (currentColor.mPreferenceValue.equals(string)) {
                    return currentColor;
                }
            }

            // No color found.  Use the default.
            return GREEN;
        }


        private final float mTextureOffset;
        private final String mPreferenceValue;


        /**
         * Create a laser beam color.
         *
         * @param preferenceValue The value this laser beam will correspond to in the preferences file.
         * @param textureOffset The offset into the laser beam texture to find this color.
         */
        private Color(String preferenceValue, float textureOffset) {

            this.mPreferenceValue = preferenceValue;
            this.mTextureOffset = textureOffset;
        }


        /**
         * Get the texture offset to give to the laser beam shader to find this color.
         *
         * @return The texture offset for this laser beam color.
         */
        public float getTextureOffset() {
            return this.mTextureOffset;
        }
    }


    /**
     * This is the center of the beam along its length, and it is the point sent to the shader.
     */
    private Vector3 mPosition = new Vector3();
    private Vector3 mDirection = new Vector3();
    private float mLengthHalf;
    private float mWidthHalf;
    private float mSpeed;

    private Material mMaterial;
    private Color mColor;
    /**
     * The uniform locations are looked up once per beam. The manager gives every beam the same
     * material, so they all resolve to the same shader program.
     */
    private int mCenterPositionUniformLocation;
    private int mAxisVectorUniformLocation;
    private int mWidthLengthHalfAndTextureOffsetUniformLocation;

    private Mesh mMesh;


    /**
     * Create a Laser beam for rendering and updating.
     *
     * @param resources The resources to use for loading the material.
     * @param laserMaterial The material to use for the mesh.
     */
    public LaserBeam(ResourceHelper resources, Material laserMaterial) {

        // Get the material's uniform locations so we can set values to compute texture coordinates.
        this.mMaterial = laserMaterial;
        this.mCenterPositionUniformLocation = this.mMaterial.getUniformLocation("u_centerPosition");
        this.mAxisVectorUniformLocation = this.mMaterial.getUniformLocation("u_axisVector");
        // Half width, half length and color offset are packed into a single vec3 uniform.
        this.mWidthLengthHalfAndTextureOffsetUniformLocation = this.mMaterial.getUniformLocation("u_widthLengthHalfAndTextureOffset");

        // Create the mesh.
        this.mMesh = new Mesh(resources, 4, 0, 0, 0,
                new float[] {
                        -1.0f, 0.25f, -1.0f, 1.0f,
                        -1.0f, 0.0f, 1.0f, 1.0f,
                        -0.5f, 0.25f, -1.0f, 0.0f,
                        -0.5f, 0.0f, 1.0f, 0.0f,
                        0.5f, 0.25f, 1.0f, 0.0f,
                        0.5f, 0.0f, -1.0f, 0.0f,
                        0.0f, 0.25f, 1.0f, 1.0f,
                        0.0f, 0.0f, -1.0f, 1.0f,
                });
        this.mMesh.setMaterial(this.mMaterial);
    }


    /**
     * Get the normalized direction this laser is to follow.
     *
     * @return The normalized direction this laser is to follow.
     */
    public Vector3 getDirection() {
        // Returns the beam's own vector rather than a copy, so changing it moves or turns the
        // beam.
        return this.mDirection;
    }


    /**
     * Get the half-length of the laser beam.
     *
     * @return The half-length of the laser beam.
     */
    public float getLengthHalf() {
        return this.mLengthHalf;
    }


    /**
     * Gets the position of this laser beam.  This is the center along the length of the beam.
     *
     * @return The beam position.
     */
    public Vector3 getPosition() {
        return this.mPosition;
    }


    /**
     * Set the shader uniforms for this laser beam and draw it.
     *
     * @param shouldDrawStart True for the first beam drawn.
     * @param shouldDrawEnd True for the last beam drawn.
     */
    public void render(boolean shouldDrawStart, boolean shouldDrawEnd) {

        // Set the uniforms.
        this.mMaterial.setUniform3f(this.mCenterPositionUniformLocation, this.mPosition.x, this.mPosition.y, this.mPosition.z);
        this.mMaterial.setUniform3f(this.mAxisVectorUniformLocation, this.mDirection.x, this.mDirection.y, this.mDirection.z);
        // mColor must be set through setParameters before the first render, or this line fails on
        // null.
        this.mMaterial.setUniform3f(this.mWidthLengthHalfAndTextureOffsetUniformLocation, this.mWidthHalf, this.mLengthHalf, this.mColor.getTextureOffset());

        // And draw it.
        this.mMesh.render(GLES20.GL_TRIANGLE_STRIP, shouldDrawStart, shouldDrawEnd);
    }


    /**
     * Sets the laser beam dimensions.
     *
     * @param length The visible length of the laser beam.
     * @param width The visible width of the laser beam.
     */
    public void setDimensions(float length, float width) {
        // Only halves are stored. For example, a length of 10 is kept as 5, which is what the
        // shader receives.
        this.mLengthHalf = length * 0.5f;
        this.mWidthHalf = width * 0.5f;
    }


    /**
     * Sets the laser beam parameters.  This can be used at any time but it is intended for use when creating this laser beam.
     *
     * @param position The position of the center of the laser beam along its length.
     * @param direction The direction the laser beam will point.
     * @param length The visible length of the laser beam.
     * @param width The visible width of the laser beam.
     * @param speed The speed of the laser beam.
     * @param color The color of the laser beam.
     */
    public void setParameters(Vector3 position, Vector3 direction, float length, float width, float speed, LaserBeam.Color color) {

        // The beam keeps its own vector objects, so the caller's vectors are never stored and can
        // be reused.
        this.mPosition.set(position);
        this.mDirection.set(direction);
        // A normalized direction makes speed a distance per second along the beam's axis.
        this.mDirection.normalize();
        this.mLengthHalf = length * 0.5f;
        this.mWidthHalf = width * 0.5f;
        this.mSpeed = speed;
        this.mColor = color;
    }


    /**
     * Update the laser's position and direction.
     *
     * @param position The new position.
     * @param direction The new direction.
     */
    public void setPositionAndDirection(Vector3 position, Vector3 direction){
        this.mPosition.set(position);
        this.mDirection.set(direction);
        this.mDirection.normalize();
    }


    /**
     * Set the speed of the laser beam.
     */
    public void setSpeed(float speed) {
        this.mSpeed = speed;
    }


    /**
     * Update the laser's position.
     * @param dt The elapsed time, in seconds.
     */
    public void update(float dt) {
        // Moves the beam by speed * dt along its direction. For example, a speed of 100 with dt =
        // 0.016 moves it 1.6 units.
        this.mPosition.x += this.mDirection.x * this.mSpeed * dt;
        this.mPosition.y += this.mDirection.y * this.mSpeed * dt;
        this.mPosition.z += this.mDirection.z * this.mSpeed * dt;
    }
}
