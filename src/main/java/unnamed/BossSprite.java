/*
 * Overrides only the per-step hook, where the projectile types hand their movement to
 * Projectile.fly and the others keep the default step.
 */
package unnamed;

/**
 * A boss's companion sprite (types 37, 42, 45, 46, 48, 58, 62, 63). The shot types
 * (isProjectileType: all but 37 and 42) fly as a Projectile does; 37 and 42 stay and animate.
 */
public class BossSprite extends Sprite2 {
    public BossSprite(int typeId, Sprite sprite) {
        super(typeId, sprite);
    }

    protected void onStep() {
        if (isProjectileType()) {
            Projectile.fly(this);
        }
    }
}
