/*
 * Groups the floor and two wall tiles that form one slice of the trench, stored by Side id, and
 * moves or re-randomizes them together. setZPosition keeps the depth and writes it into every
 * tile's matrix.
 */
package com.seltarel.trenchrun;

import com.sytevel.graphics.Mesh;
import com.sytevel.util.DoublyLinkedList;

public class TrenchSegment {
    private float zPosition;
    private final TrenchTile[] tiles;

    public TrenchSegment(Mesh[] meshes, DoublyLinkedList[] meshTileLists, float width, float height) {
        // Sized from Side.size and filled by id, so each Side constant needs a matching tile
        // created here.
        tiles = new TrenchTile[TrenchTile.Side.size];
        tiles[TrenchTile.Side.FLOOR.getId()] = new TrenchTile(meshes, meshTileLists,
                TrenchTile.Side.FLOOR, width, height);
        tiles[TrenchTile.Side.LEFT_WALL.getId()] = new TrenchTile(meshes, meshTileLists,
                TrenchTile.Side.LEFT_WALL, width, height);
        tiles[TrenchTile.Side.RIGHT_WALL.getId()] = new TrenchTile(meshes, meshTileLists,
                TrenchTile.Side.RIGHT_WALL, width, height);
    }

    public float getZPosition() {
        return zPosition;
    }

    /**
     * Each tile rebuilds its matrix from identity, which clears its z offset, so setZPosition must
     * be called again after this.
     */
    public void randomizeModels() {
        for (TrenchTile tile : tiles) {
            tile.randomizeModel();
        }
    }

    public void setZPosition(float zPosition) {
        this.zPosition = zPosition;

        for (TrenchTile tile : tiles) {
            tile.setZPosition(this.zPosition);
        }
    }
}
