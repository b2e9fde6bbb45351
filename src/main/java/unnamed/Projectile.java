package unnamed;

/**
 * A shot (types 4, 5, 6, 9, 12, 13, 14, 17, 18, 34): flies straight at its velocity, no gravity,
 * hurts the player it touches and is gone on that hit, at a wall or outside the map.
 */
public class Projectile extends Sprite2 {
    public Projectile(int typeId, Sprite sprite) {
        super(typeId, sprite);
    }

    protected void onStep() {
        fly(this);
    }

    /** The shot rules for s (also BossSprite's shot types). */
    static void fly(Sprite2 s) {
        TileMap map = s.world.getTileMap();
        int x = s.posX + s.stepX >> 10, y = s.posY + s.stepY >> 10;
        if (s.resolveWallLeft() || s.resolveWallRight() || x < 0 || y < 0
                || x >= map.columns * map.tileWidth() || y >= map.rows * map.tileHeight()) {
            s.remove();
        } else if (player != null && player.world == s.world && s.hitsSprite(player, 1)
                && !player.isBlocked()) {
            player.takeHit(0, 0, s, 0, -1, false, -1);
            s.remove();
        }
    }
}
