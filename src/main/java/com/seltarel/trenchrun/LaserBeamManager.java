package com.seltarel.trenchrun;

import android.opengl.GLES20;

import com.sytevel.graphics.Material;
import com.sytevel.graphics.View;
import com.sytevel.math.Vector3;
import com.sytevel.util.DoublyLinkedList;
import com.sytevel.util.ResourceHelper;

/**
 * A Laser beam class manager.
 */
public class LaserBeamManager {


    /**
     * This interface allows methods to easily tell if a laser beam is alive or not.
     */
    public interface IsAliveCallback {


        /**
         * Returns true to indicate the laser beam is still alive, false otherwise.
         *
         * @param laserBeam The laser beam to check.
         * @return True if the laser beam is still alive.
         */
        boolean isAlive(LaserBeam laserBeam);
    }


    /**
     * This is the same material every pooled beam was built with. View and projection are set on
     * it once per frame for all beams.
     */
    private Material mMaterial;
    private IsAliveCallback mIsAliveCallback;

    // We keep a reserve pool of laser beams so we don't have to create and destroy them all the time.
    private DoublyLinkedList mFreeList;
    // The laser beams that we can see.
    private DoublyLinkedList mUsedList;


    /**
     * Create a Laser beam manager.
     *
     * @param resources The resources to use for loading the material.
     * @param count The maximum number of laser beams to manage at the same time.
     * @param laserMaterial The material to use for the mesh.
     * @param isAliveCallback The method (typically in another class) that will tell this manager if the laser beam is alive.
     */
    public LaserBeamManager(ResourceHelper resources, int count, Material laserMaterial, IsAliveCallback isAliveCallback) {

        // Create the pool of laser beams.  Call the constructor only once for each laser beam.
        this.mFreeList = new DoublyLinkedList();
        this.mUsedList = new DoublyLinkedList();
        // All count beams are built up front and the pool never grows. A count of 0 leaves every
        // fire request unserved.
        for ( int scan = 0; scan < count; ++scan ) {
            this.mFreeList.addFirst(new LaserBeam(resources, laserMaterial));
        }

        // Lastly, store the material and callback for later.
        this.mMaterial = laserMaterial;
        this.mIsAliveCallback = isAliveCallback;
    }


    /**
     * Render all the visible laser beams that this manager is managing.
     */
    void render(View view) {

        // Only render if there's something to render.
        if ( this.mUsedList.size() != 0 ) {

            // Make sure we blend the beam so transparency works.  Brighter beams show up as being more transparent.
            GLES20.glEnable(GLES20.GL_BLEND);
            // ONE/ONE blending adds the beam's color to what is already drawn, so dark texels add
            // little. Turning off depth writes keeps overlapping beams from hiding one another.
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
            GLES20.glDepthMask(false);

            // Set the render and update the view matrices.
            this.mMaterial.setRenderState();
            this.mMaterial.setUniformMatrix4f("u_viewTrans", view.getViewMatrix());
            this.mMaterial.setUniformMatrix4f("u_projTrans", view.getProjectionMatrix());

            // Determine the first and last drawn laser beam.
            LaserBeam firstNodeToDraw = (LaserBeam)this.mUsedList.peekFirst();
            LaserBeam lastNodeToDraw = (LaserBeam)this.mUsedList.peekLast();

            // Render every laser beam.
            this.mUsedList.startIterator();
            while (true) {
                LaserBeam currentLaserBeam = (LaserBeam)this.mUsedList.getNext();
                if ( currentLaserBeam == null ) {
                    break;
                }

                // Set the state of the given laser beam so it can be rendered.
                currentLaserBeam.render(currentLaserBeam == firstNodeToDraw, currentLaserBeam == lastNodeToDraw);
            }

            // Clear all non-default render state.
            GLES20.glDisable(GLES20.GL_BLEND);
            // Blending and depth writes are set back so later draws start from blending off and
            // depth writes on.
            GLES20.glDepthMask(true);
        }
    }


    /**
     * Fire a laser beam from the given place and in the given direction.
     *
     * @param position The position of the center of the laser beam along its length.
     * @param direction The direction the laser beam will point.
     * @param length The visible length of the laser beam.
     * @param width The visible width of the laser beam.
     * @param speed The speed of the laser beam.
     * @param color The color of the laser beam.
     */
    void startBeam(Vector3 position, Vector3 direction, float length, float width, float speed, LaserBeam.Color color) {

        // If we have a laser beam in reserve, use it.
        LaserBeam newLaserBeam = (LaserBeam)this.mFreeList.removeFirst();
        // When the pool is exhausted, the fire request is silently dropped.
        if ( newLaserBeam != null ) {

            // Set its parameters and put it into the list of beams to be shown.
            newLaserBeam.setParameters(position, direction, length, width, speed, color);
            // The newest beam goes to the front, so it is the first one drawn.
            this.mUsedList.addFirst(newLaserBeam);
        }
    }


    /**
     * Update all the laser beams that this manager is managing.
     *
     * @param dt The elapsed time, in seconds.
     */
    void update(float dt) {

        // Update every laser beam.
        this.mUsedList.startIterator();
        while (true) {
            LaserBeam currentLaserBeam = (LaserBeam)this.mUsedList.getNext();
            if ( currentLaserBeam == null ) {
                break;
            }

            // The beam is moved before the liveness check, so the callback judges its new
            // position.
            currentLaserBeam.update(dt);

            // If it has expired, remove it  from the list.
            if ( !this.mIsAliveCallback.isAlive(currentLaserBeam) ) {
                // The beam is unlinked through the iterator, so iteration can continue. It is
                // taken off the used list before joining the free list because the node object
                // itself is what gets linked into each list.
                this.mUsedList.removeCurrent();
                this.mFreeList.addFirst(currentLaserBeam);
            }
        }
    }
}
