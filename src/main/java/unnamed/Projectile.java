package unnamed;

public class Projectile extends Sprite2 {
    public Projectile(int typeId, Sprite sprite) {
        super(typeId, sprite);
    }
}
