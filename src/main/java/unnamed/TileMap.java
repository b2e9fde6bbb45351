/*
 * Holds a row-major byte grid of tile attributes and answers point queries in world pixels by
 * dividing by the tile size. Points above the grid answer 0 and points anywhere else outside it
 * answer 1.
 */
package unnamed;

/**
 * Grid of tile attributes, queried in world pixels. 0 = empty, 1 = solid ground, 2 = one-way
 * platform, 3/6/10 = solid, 5 = hazard.
 */
public class TileMap {
    /** Map size in tiles. */
    public int columns, rows;
    /** Tile size in pixels. */
    public int tileW = 16, tileH = 16;
    /** Attribute of each tile, row by row. */
    public byte[] attrs;

    public TileMap(int columns, int rows, byte[] attrs) {
        this.columns = columns;
        this.rows = rows;
        this.attrs = attrs;
    }

    /**
     * Attribute at world pixel px, py. Outside the map: open above it, solid to the sides and
     * below (so a search for the ground always ends).
     */
    public int tileAt(int px, int py) {
        if (py < 0) {
            return 0;
        }
        // Integer division truncates toward zero, so px -1 gives cx 0; only the explicit px < 0
        // test below makes the left side solid. Example: px 100, py 256 gives cx 6, cy 16.
        int cx = px / tileW;
        int cy = py / tileH;
        if (px < 0 || cx >= columns || cy >= rows || attrs == null) {
            return 1;
        }
        return attrs[cy * columns + cx];
    }

    public int tileWidth() {
        return tileW;
    }

    public int tileHeight() {
        return tileH;
    }

    /** Pixels per map unit in object records (one tile). */
    public int getUnitSize() {
        return tileW;
    }
}
