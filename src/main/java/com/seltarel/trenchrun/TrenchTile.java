/*
 * Places one square trench tile, 5 units on a side, as the floor or a wall, and draws it with a
 * mesh picked at random from a shared array. Each tile also sits in the list in meshTileLists
 * whose index matches its chosen mesh, so those lists group tiles by mesh; randomizeModel moves
 * the tile between lists when it picks a new mesh. The model matrix is rebuilt as a translate, a
 * rotation about Z, a stretch along X to span the trench, and a random quarter turn about Y.
 * setZPosition writes the depth straight into the matrix.
 */
package com.seltarel.trenchrun;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.sytevel.graphics.Mesh;
import com.sytevel.graphics.View;
import com.sytevel.math.MathUtil;
import com.sytevel.util.DoublyLinkedList;

import java.util.Random;

public class TrenchTile extends DoublyLinkedList.Node {
    public enum Side {
        FLOOR(0),
        LEFT_WALL(1),
        RIGHT_WALL(2);

        public static final int size = Side.values().length;

        private final int mId;

        private Side(int id) {
            mId = id;
        }

        public int getId() {
            return mId;
        }
    }


    static final float TILE_DIMENSION = 5.0f;
    static final float TILE_DIMENSION_HALF = TILE_DIMENSION * 0.5f;
    static final float TILE_DIMENSION_QUARTER = TILE_DIMENSION * 0.25f;


    private int mActiveMeshIndex;
    private Mesh mActiveMesh;
    private Random mRandom = new Random();
    private float[] mMatrix = new float[16];
    private float mTranslateX;
    private float mTranslateY;
    private float mRotateZ;
    private float mScaleX;

    private Mesh[] mMeshes;
    private DoublyLinkedList[] mMeshTileLists;

    public TrenchTile(Mesh[] meshes, DoublyLinkedList[] meshTileLists, Side side,
                float trenchWidth, float trenchHeight) {
        mMeshes = meshes;
        mMeshTileLists = meshTileLists;

        switch (side) {
        case FLOOR:
            mTranslateX = 0.0f;
            mTranslateY = 0.0f;
            mRotateZ = 0.0f;
            // Stretches the 5-unit tile across the trench: with a width of 20, mScaleX is 20 / 5 =
            // 4.
            mScaleX = trenchWidth / TILE_DIMENSION;
            break;

        case LEFT_WALL:
            // Walls move half the width to the side, rise half the height and turn about 90
            // degrees about Z; with width 20 and height 10, the left wall sits at x = 10, y = 5
            // with a scale of 10 / 5 = 2.
            mTranslateX = trenchWidth * 0.5f;
            mTranslateY = trenchHeight * 0.5f;
            mRotateZ = MathUtil.radiansToDegrees(1.5707964f);
            mScaleX = trenchHeight / TILE_DIMENSION;
            break;

        case RIGHT_WALL:
            mTranslateX = -trenchWidth * 0.5f;
            mTranslateY = trenchHeight * 0.5f;
            mRotateZ = -MathUtil.radiansToDegrees(1.5707964f);
            mScaleX = trenchHeight / TILE_DIMENSION;
            break;
        }

        // mActiveMeshIndex is still 0 here, so the tile joins list 0, where the remove at the
        // start of randomizeModel expects to find it.
        mMeshTileLists[mActiveMeshIndex].addFirst(this);
        randomizeModel();
    }

    public void randomizeModel() {
        // Must run before the index changes, since the tile is held in the list for its current
        // index.
        mMeshTileLists[mActiveMeshIndex].remove(this);

        final int numMeshes = mMeshes.length;
        // With no meshes, the index and mActiveMesh keep their previous values.
        if (numMeshes > 0) {
            mActiveMeshIndex = mRandom.nextInt(numMeshes);
            mActiveMesh = mMeshes[mActiveMeshIndex];
        }

        mMeshTileLists[mActiveMeshIndex].addFirst(this);
        // Rebuilding from identity also wipes the z translation set by setZPosition.
        Matrix.setIdentityM(mMatrix, 0);

        // android.opengl.Matrix post-multiplies each call, so vertices get the Y quarter turn
        // first, then the scale, the Z rotation and finally the translation.
        Matrix.translateM(mMatrix, 0, mTranslateX, mTranslateY, 0.0f);
        Matrix.rotateM(mMatrix, 0, mRotateZ, 0.0f, 0.0f, 1.0f);
        Matrix.scaleM(mMatrix, 0, mScaleX, 1.0f, 1.0f);

        // Random quarter turn around the Y axis
        final float angle = 1.5707964f * mRandom.nextInt(4);
        // nextInt(4) gives 0 to 3, so the angle is 0, 90, 180 or 270 degrees.
        Matrix.rotateM(mMatrix, 0, MathUtil.radiansToDegrees(angle), 0.0f, 1.0f, 0.0f);
    }

    public void render(View view, boolean setMaterialRenderState, boolean bind, boolean unbind) {
        // One mesh is drawn for many tiles, so this tile's matrix is set on it just before each
        // draw.
        mActiveMesh.setCustomMatrix(mMatrix);
        mActiveMesh.setRenderState(view, setMaterialRenderState);
        mActiveMesh.render(GLES20.GL_TRIANGLES, bind, unbind);
    }

    public void setZPosition(float zPosition) {
        // Index 14 holds the z translation in the column-major 4x4 layout used by
        // android.opengl.Matrix; writing it alone leaves the rest of the transform unchanged.
        mMatrix[14] = zPosition;
    }
}
